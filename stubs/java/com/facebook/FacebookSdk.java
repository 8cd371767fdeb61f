// Stand-in for the Facebook Android SDK 4.x (closed SDK): the SDK's start; it only notes that it was started.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
	private static volatile boolean initialized;

	private FacebookSdk() {
	}

	public static boolean isInitialized() {
		return initialized;
	}

	public static synchronized void sdkInitialize(Context context) {
		initialized = true;
	}
}
