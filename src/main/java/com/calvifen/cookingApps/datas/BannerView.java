package com.calvifen.cookingApps.datas;

import android.content.Context;
import android.util.AttributeSet;

import com.smartadserver.android.library.SASBannerView;

/**
 * The banner of the old list screens, which can forget that its ad was opened (see InterstitialView).
 */
public class BannerView extends SASBannerView {

	public BannerView(Context context) {
		super(context);
	}

	public BannerView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
	}

	public void resetStatusOnClic() {
		mAdWasOpened = false;
	}
}
