// Stand-in for the Didomi consent SDK: its TV preferences screen (the app only names the class).
package io.didomi.sdk.preferences.ctv

import android.app.Activity

class TVPreferencesDialogActivity : Activity()
