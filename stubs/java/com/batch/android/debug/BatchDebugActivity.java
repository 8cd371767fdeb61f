// Stand-in for the Batch push SDK (closed): the full-screen activity that the app's ad code keeps the thumbnail ad off (the SDK's own screen does nothing here).
package com.batch.android.debug;

import android.app.Activity;

public class BatchDebugActivity extends Activity {
}
