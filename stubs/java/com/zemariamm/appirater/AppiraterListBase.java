// Stand-in for the appirater library's AppiraterListBase (zemariamm, not on Maven Central): the ListActivity form
// of AppiraterBase.
package com.zemariamm.appirater;

import android.app.ListActivity;
import android.os.Bundle;

public abstract class AppiraterListBase extends ListActivity {
	protected boolean incrementeAppiRater = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppiraterCounter.countLaunch(this);
	}

	protected void onCreateWithoutAppirating(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
