// Stand-in for the appirater library (zemariamm, not on Maven Central): the launch counter its base classes share.
// After LAUNCHES_UNTIL_PROMPT launches it offers once to open the store page; "no" or "rate" end the prompting.
package com.zemariamm.appirater;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

final class AppiraterCounter {
	static final int LAUNCHES_UNTIL_PROMPT = 10;
	private static final String PREFS = "appirater";

	private AppiraterCounter() {
	}

	static void countLaunch(final Activity activity) {
		final SharedPreferences prefs = activity.getSharedPreferences(PREFS, Activity.MODE_PRIVATE);
		if (prefs.getBoolean("dontshow", false)) {
			return;
		}
		int launches = prefs.getInt("launch_count", 0) + 1;
		prefs.edit().putInt("launch_count", launches).apply();
		if (launches >= LAUNCHES_UNTIL_PROMPT) {
			new AlertDialog.Builder(activity)
					.setMessage("Rate this app?")
					.setPositiveButton(android.R.string.ok, (d, w) -> {
						prefs.edit().putBoolean("dontshow", true).apply();
						activity.startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://details?id=" + activity.getPackageName())));
					})
					.setNeutralButton(android.R.string.cancel, (d, w) -> prefs.edit().putInt("launch_count", 0).apply())
					.setNegativeButton(android.R.string.no, (d, w) -> prefs.edit().putBoolean("dontshow", true).apply())
					.show();
		}
	}
}
