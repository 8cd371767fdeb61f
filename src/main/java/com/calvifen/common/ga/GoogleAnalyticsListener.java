package com.calvifen.common.ga;

/**
 * A screen (activity or fragment) that names itself to the analytics: the host activity sends getScreen(), with
 * its custom dimensions, when it is shown.
 */
public interface GoogleAnalyticsListener {
	String getScreen();

	/** Custom dimensions sent with the screen (index to value), or null. */
	java.util.HashMap<Integer, String> getCustomDimensions();
}
