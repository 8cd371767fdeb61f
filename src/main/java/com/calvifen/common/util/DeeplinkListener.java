package com.calvifen.common.util;

import android.support.annotation.NonNull;

/**
 * A screen that handles the deep link (URI string) its activity was started with.
 */
public interface DeeplinkListener {
	void onDeeplinkReceive(@NonNull String deeplink);
}
