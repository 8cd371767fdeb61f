package com.calvifen.common.smart;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.calvifen.common.ga.GoogleAnalyticsListener;
import com.calvifen.common.object.Smart;
import com.calvifen.common.util.DeeplinkListener;
import com.calvifen.common.util.NotificationListener;
import com.calvifen.cookingApps.common_core.utils.AnalyticsTracker;

/**
 * Base of the ad-carrying screens. It holds the page's ad placement (smartInfo) and, once the page has one, asks
 * the SmartAdCallListener (the fragment shown) to load its banners; it sends the screen of the
 * GoogleAnalyticsListener shown; it hands a deep link (the intent's data) to a DeeplinkListener and the extras of
 * a push notification ("messageID") to a NotificationListener.
 */
public abstract class SmartActivity extends AppCompatActivity {
	public static final String MESSAGE_ID_KEY = "messageID";

	protected Smart smartInfo;
	protected String deeplink;
	protected boolean fromDeeplink = false;
	protected boolean fromNotification = false;
	protected String messageId;
	private SmartAdCallListener smartAdCallListener;
	private GoogleAnalyticsListener googleAnalyticsListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		readIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		readIntent(intent);
	}

	private void readIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		if (intent.getData() != null) {
			deeplink = intent.getData().toString();
			fromDeeplink = true;
			if (this instanceof DeeplinkListener) {
				((DeeplinkListener) this).onDeeplinkReceive(deeplink);
			}
		}
		Bundle extras = intent.getExtras();
		if (extras != null && extras.containsKey(MESSAGE_ID_KEY)) {
			messageId = extras.getString(MESSAGE_ID_KEY);
			fromNotification = true;
			if (this instanceof NotificationListener) {
				((NotificationListener) this).onNotificationReceive(extras);
			}
		}
	}

	public Smart getSmartInfo() {
		return smartInfo;
	}

	/** Sets the page's placement and has the current listener load its ads. */
	public void setSmartInfo(Smart smartInfo) {
		this.smartInfo = smartInfo;
		loadSmartAd();
	}

	public void setSmartAdCallListener(SmartAdCallListener smartAdCallListener) {
		this.smartAdCallListener = smartAdCallListener;
	}

	/** Sets the screen shown and sends it to the analytics. */
	public void setGoogleAnalyticsListener(GoogleAnalyticsListener googleAnalyticsListener) {
		this.googleAnalyticsListener = googleAnalyticsListener;
		loadGoogleAnalytics();
	}

	public String getMessageId() {
		return messageId;
	}

	public boolean isFromDeeplink() {
		return fromDeeplink;
	}

	/** Loads the page's ads: the fragment shown (SmartAdCallListener) loads its banners. */
	public void loadSmartAd() {
		callSmartAd();
	}

	protected void callSmartAd() {
		if (smartInfo != null && smartAdCallListener != null) {
			smartAdCallListener.callSmartAd(smartInfo);
		}
	}

	protected void loadGoogleAnalytics() {
		GoogleAnalyticsListener listener = googleAnalyticsListener != null ? googleAnalyticsListener
				: (this instanceof GoogleAnalyticsListener ? (GoogleAnalyticsListener) this : null);
		if (listener != null && listener.getScreen() != null) {
			AnalyticsTracker.sendScreen(this, listener.getScreen(), listener.getCustomDimensions());
		}
	}
}
