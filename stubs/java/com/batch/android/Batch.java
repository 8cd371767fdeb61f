// Stand-in for the Batch SDK (closed SDK): the push settings the app makes are kept (no push service here).
package com.batch.android;

import java.util.EnumSet;

public final class Batch {
	private Batch() {
	}

	public static final class Push {
		private static EnumSet<PushNotificationType> notificationsType = EnumSet.allOf(PushNotificationType.class);

		private Push() {
		}

		public static synchronized void setNotificationsType(EnumSet<PushNotificationType> types) {
			notificationsType = EnumSet.copyOf(types);
		}

		public static synchronized EnumSet<PushNotificationType> getNotificationsType() {
			return EnumSet.copyOf(notificationsType);
		}
	}
}
