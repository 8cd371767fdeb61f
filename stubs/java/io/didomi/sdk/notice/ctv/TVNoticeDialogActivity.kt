// Stand-in for the Didomi consent SDK: its TV notice screen (the app only names the class).
package io.didomi.sdk.notice.ctv

import android.app.Activity

class TVNoticeDialogActivity : Activity()
