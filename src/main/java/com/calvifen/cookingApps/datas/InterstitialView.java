/*
 * Extends the ad library's interstitial view; resetStatusOnClic clears the inherited mAdWasOpened
 * flag so the ad counts as not opened again.
 */
package com.calvifen.cookingApps.datas;

import android.content.Context;
import android.util.AttributeSet;

import com.smartadserver.android.library.SASInterstitialView;

public class InterstitialView extends SASInterstitialView{

	public InterstitialView(Context context) {
		super(context);
	}

	public InterstitialView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
	}

	public void resetStatusOnClic() {
		mAdWasOpened = false;
	}
}
