package com.calvifen.common.smart;

import android.location.Location;

/**
 * What the ad screens ask the Application: whether the app was just launched or comes back from the background
 * (which interstitial page to call), and the location the ads are targeted with.
 */
public interface SmartApplication {
	boolean isApplicationLaunched();

	void setApplicationLaunched(boolean applicationLaunched);

	boolean isApplicationInBackground();

	void setApplicationInBackground(boolean applicationInBackground);

	Location getLocation();
}
