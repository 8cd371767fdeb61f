package com.calvifen.common.smart.object;

import com.smartadserver.android.library.ui.SASAdView;

/**
 * An ad view to fill, with its Smart format id and the state of its loading.
 */
public class SmartAdViewReference
{
	private SASAdView adView;
	private int formatId;
	private SmartLoadingState loadingState = SmartLoadingState.WAITING;

	public SmartAdViewReference(SASAdView adView, int formatId)
	{
		this.adView = adView;
		this.formatId = formatId;
	}

	public SASAdView getAdView()
	{
		return adView;
	}

	public void setAdView(SASAdView adView)
	{
		this.adView = adView;
	}

	public int getFormatId()
	{
		return formatId;
	}

	public SmartLoadingState getLoadingState()
	{
		return loadingState;
	}

	public void setLoadingState(SmartLoadingState loadingState)
	{
		this.loadingState = loadingState;
	}
}
