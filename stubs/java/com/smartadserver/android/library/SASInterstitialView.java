// Stand-in for the Smart AdServer Android SDK, old 6.x API (closed SDK): the interstitial form of the placeholder ad
// view; it shows its placeholder and closes on close().
package com.smartadserver.android.library;

import android.content.Context;
import android.util.AttributeSet;

import com.smartadserver.android.library.ui.SASAdView;

public class SASInterstitialView extends SASAdView {
	public SASInterstitialView(Context context) {
		super(context);
	}

	public SASInterstitialView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
