// Stand-in for Google Play Services app indexing (closed SDK): the actions started and not yet ended are kept
// (getActiveActions); nothing goes to Google.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.List;

public final class AppIndex {
	public static final com.google.android.gms.common.api.Api API = new com.google.android.gms.common.api.Api("AppIndex.API");
	public static final AppIndexApi AppIndexApi = new AppIndexApi();

	private AppIndex() {
	}

	public static final class AppIndexApi {
		private final List<Action> active = new ArrayList<>();

		public synchronized void start(GoogleApiClient client, Action action) {
			active.add(action);
		}

		public synchronized void end(GoogleApiClient client, Action action) {
			for (int i = 0; i < active.size(); i++) {
				if (active.get(i).getAppUri().equals(action.getAppUri())) {
					active.remove(i);
					return;
				}
			}
		}

		public synchronized List<Action> getActiveActions() {
			return new ArrayList<>(active);
		}
	}
}
