// Stand-in for the DataBerries location SDK (closed SDK): it is initialized and told of permission answers, and
// collects nothing.
package com.databerries;

import android.app.Activity;

public final class DataBerries {
	private static boolean initialized;

	private DataBerries() {
	}

	public static void initialize(Activity activity) {
		initialized = true;
	}

	public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	}

	public static boolean isInitialized() {
		return initialized;
	}
}
