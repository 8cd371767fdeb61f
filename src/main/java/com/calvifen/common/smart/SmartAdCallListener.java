package com.calvifen.common.smart;

import android.support.annotation.NonNull;

import com.calvifen.common.object.Smart;

/**
 * A fragment that loads its own ad banners when its activity has the page's placement.
 */
public interface SmartAdCallListener {
	void callSmartAd(@NonNull Smart smartInfo);
}
