package com.calvifen.common.smart.fragments;

import android.content.Context;
import android.view.ViewGroup;

import com.calvifen.common.smart.activities.SmartActivityBase;
import com.smartadserver.android.library.ui.SASAdView;

/**
 * A fragment that handles an ad embedded in a SASAdView to be used in a ViewPager.
 * It handles the prefetch of the ad.
 */
public abstract class SmartViewPagerAdFragment extends SmartFragmentV4 {

   /**
    * Inflates your AdView, which must then be returned by {@link #getAdView()}
    * @param context The context to be used to inflate your AdView
    * @param parent The parent to be used to inflate the AdView
    */
	public abstract void initView(Context context, ViewGroup parent);
	
	/**
	 * Return an adView that could be used for the prefetch
	 */
	protected abstract SASAdView getAdView();
	
	/**
	 * Handle the prefetch part.
	 * @param context The context to be used by the ad
	 * @param activity The smartactivity base to be used to notify the ad of its smartready state 
	 */
	public final void prefetchAd(Context context, SmartActivityBase activity) {
		// Registered with the activity directly because this can run before the fragment is
		// resumed. If no listener is registered yet, the ready event below is replayed on the
		// first resume.
		activity.addSmartInfoProvider(this);
		if(getAdView() == null){
			initView(context, null);	//Only care about the adView
			// A subclass whose initView leaves getAdView() null fails here at once, before it is
			// marked ready.
			if(getAdView() == null){
				throw new IllegalStateException("The method initView(context, parent) has to" + 
											" inflate the adView returned by the getAdView() method.");
			}
		}
		//Now it is available to be displayed
		setSmartReady(true);
	}
}
