// Stand-in for Google Mobile Ads / Ad Manager: the SDK's test screen (the app only names the class).
package com.google.android.gms.ads;

import android.app.Activity;

public class OutOfContextTestingActivity extends Activity {
}
