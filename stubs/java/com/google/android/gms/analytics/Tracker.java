// Stand-in for Google Analytics for Android v4 (Play Services, closed SDK): keeps the hits it is given.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Tracker {
	private final String trackingId;
	private final List<Map<String, String>> hits = new ArrayList<>();

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	private String screenName;
	private boolean advertisingIdCollection;

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public void enableAdvertisingIdCollection(boolean enabled) {
		this.advertisingIdCollection = enabled;
	}

	public void send(Map<String, String> params) {
		if (screenName != null && !params.containsKey("&cd")) {
			params = new java.util.HashMap<>(params);
			params.put("&cd", screenName);
		}
		hits.add(params);
	}

	public List<Map<String, String>> getHits() {
		return hits;
	}

	public String getTrackingId() {
		return trackingId;
	}
}
