/*
 * Wraps one Smart AdServer banner view that is built in the constructor, together with a response
 * handler whose callbacks do nothing. The onResume variants ask that banner to load an ad for a
 * screen. onDestroy releases the banner and clears both fields, so every later onResume call does
 * nothing.
 */
package com.calvifen.marmiton.util;

import android.content.Context;

import com.smartadserver.android.library.SASBannerView;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.ui.SASAdView;

public class NetMetrix {
	
	private SASBannerView swedishBannerView;
	private SASAdView.AdResponseHandler swedishResponseHandler;
	
	public NetMetrix(Context appContext)
	{
		// Banner configuration and loading
		swedishBannerView = new SASBannerView(appContext);
		swedishBannerView.setLoaderView(null);
		swedishBannerView.addStateChangeListener(null);
		// Both callbacks are empty, so load successes and failures are silently dropped.
		swedishResponseHandler = new SASAdView.AdResponseHandler() {
	        
	        @Override
	        public void adLoadingCompleted(SASAdElement adElement) {}
	        
	        @Override
	        public void adLoadingFailed(Exception e) {
	        }
		};
	}
	
	public void onDestroy()
	{
		// The null check lets onDestroy run twice without throwing.
		if (swedishBannerView != null)
		{
            swedishBannerView.onDestroy();
		}
        // Each onResume method checks this field first, so clearing it turns them into no-ops.
        swedishBannerView = null;
        swedishResponseHandler = null;
	}
	
	/**
	 * Same as the four-argument overload with masterPage passed as false.
	 */
	public void onResume(int formatAnalytics, String nameScreen, String keyWordSmart)
	{
		if (swedishBannerView != null)
		{
	        swedishBannerView.loadAd(formatAnalytics, nameScreen, 22884, false, keyWordSmart, swedishResponseHandler);
		}
	}
	
	public void onResume(int formatAnalytics, String nameScreen, String keyWordSmart, boolean masterPage)
	{
		if (swedishBannerView != null)
		{
	        swedishBannerView.loadAd(formatAnalytics, nameScreen, 22884, masterPage, keyWordSmart, swedishResponseHandler);
		}
	}
	
	/**
	 * The three fixed-page variants differ only in the SmartHelper page constant; each passes true
	 * and an empty keyword.
	 */
	public void onResumeOtherPage()
	{
		if (swedishBannerView != null)
		{
	        swedishBannerView.loadAd(24255, SmartHelper.SMART_OTHER_PAGE, 22884, true , "" , swedishResponseHandler);
		}
	}
	
	public void onResumeAdvancedSearch()
	{
		if (swedishBannerView != null)
		{
	        swedishBannerView.loadAd(24255, SmartHelper.SMART_ADVANCED_SEARCH_PAGE, 22884, true, "", swedishResponseHandler);
		}
	}
	
	public void onResumeEquivalencyGuide()
	{
		if (swedishBannerView != null)
		{
	        swedishBannerView.loadAd(24255, SmartHelper.SMART_EQUIVALENCY_GUIDE_PAGE, 22884, true, "", swedishResponseHandler);
		}
	}
}
