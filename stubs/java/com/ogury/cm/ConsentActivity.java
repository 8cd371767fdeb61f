// Stand-in for the Ogury SDK: its consent screen (the app only names the class).
package com.ogury.cm;

import android.app.Activity;

public class ConsentActivity extends Activity {
}
