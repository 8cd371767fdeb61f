// Stand-in for the comScore analytics library (closed SDK): notifyStart records the start locally; nothing is sent.
package com.comscore.analytics;

import android.content.Context;

public class Census {
	private static final Census INSTANCE = new Census();
	private String customerId;

	public static Census getInstance() {
		return INSTANCE;
	}

	public void notifyStart(Context context, String customerId, String publisherSecret) {
		this.customerId = customerId;
	}

	public String getCustomerId() {
		return customerId;
	}
}
