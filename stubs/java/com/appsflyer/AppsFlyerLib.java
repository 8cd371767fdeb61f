// Stand-in for the AppsFlyer SDK (closed SDK): tracking starts with a dev key; events, the user id and e-mails
// are kept in memory (getEvents) and nothing is sent.
package com.appsflyer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {
	private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();
	private final List<String> events = new ArrayList<>();
	private String devKey;
	private String customerUserId;
	private List<String> userEmails = new ArrayList<>();
	private String gcmProjectNumber;

	public static AppsFlyerLib getInstance() {
		return INSTANCE;
	}

	public void startTracking(Application application, String devKey) {
		this.devKey = devKey;
	}

	public void setGCMProjectNumber(String projectNumber) {
		this.gcmProjectNumber = projectNumber;
	}

	public void setCustomerUserId(String id) {
		this.customerUserId = id;
	}

	public void setUserEmails(AppsFlyerProperties.EmailsCryptType cryptType, String... emails) {
		this.userEmails = new ArrayList<>(Arrays.asList(emails));
	}

	public synchronized void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
		if (devKey != null) {
			events.add(eventName);
		}
	}

	public void sendDeepLinkData(Activity activity) {
		if (devKey != null && activity.getIntent() != null && activity.getIntent().getData() != null) {
			events.add("deeplink:" + activity.getIntent().getData());
		}
	}

	public synchronized List<String> getEvents() {
		return new ArrayList<>(events);
	}

	public String getCustomerUserId() {
		return customerUserId;
	}
}
