// Stand-in for the Ogury SDK: one of its full-screen ad screens (the app only names the class).
package io.presage.interstitial.ui;

import android.app.Activity;

public class InterstitialAndroid8RotableActivity extends Activity {
}
