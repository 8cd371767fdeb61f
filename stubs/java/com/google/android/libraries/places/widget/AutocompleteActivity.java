// Stand-in for Google Places (not served): the full-screen activity that the app's ad code keeps the thumbnail ad off (the SDK's own screen does nothing here).
package com.google.android.libraries.places.widget;

import android.app.Activity;

public class AutocompleteActivity extends Activity {
}
