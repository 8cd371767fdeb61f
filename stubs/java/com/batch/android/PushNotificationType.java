// Stand-in for the Batch SDK (closed SDK): the kinds of alert a push notification may use.
package com.batch.android;

public enum PushNotificationType {
	NONE,
	SOUND,
	VIBRATE,
	LIGHTS,
	ALERT
}
