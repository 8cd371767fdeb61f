// Stand-in for the appirater library's AppiraterBase (zemariamm, not on Maven Central): an Activity that counts
// launches in its preferences on onCreate and, once the count reaches its threshold, asks the user to rate the app.
package com.zemariamm.appirater;

import android.app.Activity;
import android.os.Bundle;

public abstract class AppiraterBase extends Activity {
	/** Counts this launch towards the rating prompt. */
	protected boolean incrementeAppiRater = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppiraterCounter.countLaunch(this);
	}

	/** Creates the activity without counting a launch. */
	protected void onCreateWithoutAppirating(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
