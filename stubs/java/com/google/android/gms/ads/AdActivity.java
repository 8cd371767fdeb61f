// Stand-in for Google Mobile Ads / Ad Manager: the SDK's full-screen ad screen (the app only names the class).
package com.google.android.gms.ads;

import android.app.Activity;

public class AdActivity extends Activity {
}
