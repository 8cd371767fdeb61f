// Stand-in for Google Analytics for Android v4 (Play Services, closed SDK): builds hit parameters.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {
	public static class EventBuilder {
		private final Map<String, String> map = new HashMap<>();

		public EventBuilder() {
			map.put("&t", "event");
		}

		public EventBuilder setCategory(String category) {
			map.put("&ec", category);
			return this;
		}

		public EventBuilder setAction(String action) {
			map.put("&ea", action);
			return this;
		}

		public EventBuilder setLabel(String label) {
			map.put("&el", label);
			return this;
		}

		public EventBuilder setCustomDimension(int index, String value) {
			map.put("&cd" + index, value);
			return this;
		}

		public Map<String, String> build() {
			return new HashMap<>(map);
		}
	}
}
