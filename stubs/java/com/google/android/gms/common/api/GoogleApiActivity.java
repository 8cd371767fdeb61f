// Stand-in for Google Play services (closed): the full-screen activity that the app's ad code keeps the thumbnail ad off (the SDK's own screen does nothing here).
package com.google.android.gms.common.api;

import android.app.Activity;

public class GoogleApiActivity extends Activity {
}
