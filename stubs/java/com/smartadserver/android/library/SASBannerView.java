// Stand-in for the Smart AdServer Android SDK, old 6.x API (closed SDK): the banner form of the placeholder ad view.
package com.smartadserver.android.library;

import android.content.Context;
import android.util.AttributeSet;

import com.smartadserver.android.library.ui.SASAdView;

public class SASBannerView extends SASAdView {
	public SASBannerView(Context context) {
		super(context);
	}

	public SASBannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
