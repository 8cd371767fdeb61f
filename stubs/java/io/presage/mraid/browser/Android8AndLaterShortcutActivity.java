// Stand-in for the Ogury SDK: one of its browser screens (the app only names the class).
package io.presage.mraid.browser;

import android.app.Activity;

public class Android8AndLaterShortcutActivity extends Activity {
}
