// Stand-in for the Smart AdServer SDK: its interstitial screen (the app only names the class).
package com.smartadserver.android.library.ui;

import android.app.Activity;

public class SASInterstitialActivity extends Activity {
}
