// Stand-in for Google Analytics v3 for Android (closed SDK): keeps the hits it is given (nothing leaves the device).
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Tracker {
	private final String trackingId;
	private final List<Map<String, String>> hits = new ArrayList<>();

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	public void send(Map<String, String> params) {
		hits.add(params);
	}

	public String getTrackingId() {
		return trackingId;
	}

	public List<Map<String, String>> getHits() {
		return hits;
	}
}
