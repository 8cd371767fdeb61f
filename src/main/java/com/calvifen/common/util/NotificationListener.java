package com.calvifen.common.util;

import android.os.Bundle;
import android.support.annotation.NonNull;

/**
 * A screen that handles the extras of the push notification its activity was opened from.
 */
public interface NotificationListener {
	void onNotificationReceive(@NonNull Bundle bundle);
}
