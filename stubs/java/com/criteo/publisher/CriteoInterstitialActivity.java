// Stand-in for the Criteo SDK: its interstitial screen (the app only names the class).
package com.criteo.publisher;

import android.app.Activity;

public class CriteoInterstitialActivity extends Activity {
}
