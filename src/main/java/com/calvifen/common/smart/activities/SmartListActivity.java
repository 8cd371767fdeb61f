package com.calvifen.common.smart.activities;

import android.annotation.TargetApi;
import android.app.ListActivity;
import android.os.Build;

import com.calvifen.common.smart.listener.SmartCallListener;
import com.calvifen.common.smart.object.SmartInfo;
import com.calvifen.common.smart.provider.SmartInfoProvider;
import com.calvifen.common.smart.tools.SmartActivityTools;
import com.smartadserver.android.library.SASInterstitialView;

/**
 * Abstract class to make SmartInfoProvider available. The user should implement this activity 
 * and not SmartActivityBase
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public abstract class SmartListActivity extends ListActivity implements SmartActivityBase
{
	/**
	 * SmartActivityTools managing everything
	 */
	private SmartActivityTools smartActivityTools = new SmartActivityTools(this);

	/**
	 * Add a listener to SmartCall
	 * @param smartCallListener the listener
	 */
	@Override
	public void addSmartCallListener(SmartCallListener smartCallListener)
	{
		// Every call goes to the SmartActivityTools built with this activity during construction,
		// before any lifecycle callback. This wrapper keeps no state of its own.
		smartActivityTools.addSmartCallListeners(smartCallListener);
	}

	/**
	 * Set a SmartInfoProvider to the master
	 * @param smartInfoProvider the provider
	 */
	@Override
	public void addSmartInfoProvider(SmartInfoProvider smartInfoProvider)
	{
		// The listener and provider methods are left overridable here. The interstitial,
		// readiness, reset and master-call methods are final.
		smartActivityTools.addSmartInfoProvider(smartInfoProvider);
	}

	/**
	 * Remove a SmartInfoProvider from the master
	 * @param smartInfoProvider the provider
	 */
	@Override
	public void removeSmartInfoProvider(SmartInfoProvider smartInfoProvider)
	{
		smartActivityTools.removeSmartInfoProvider(smartInfoProvider);
	}

	/**
	 * Activate netmetrix
	 * @param netmetrixEnabled true to enable netmetrix
	 */
	@Override
	public void setNetmetrixEnabled(boolean netmetrixEnabled)
	{
		smartActivityTools.setNetmetrixEnabled(netmetrixEnabled);
	}

	/**
	 * Set the smart objet timeout
	 * @param smartTimeout the new timeout
	 */
	@Override
	public void setSmartTimeout(int smartTimeout)
	{
		smartActivityTools.setSmartTimeout(smartTimeout);
	}

	/**
	 * Enable the insterticial
	 */
	@Override
	public final void enableInterticial(boolean enable, SASInterstitialView interstitial, SmartInfo smartInfo, boolean showInterstitial)
	{
		smartActivityTools.enableInterticial(enable, interstitial, smartInfo, showInterstitial);
	}

	/**
	 * Set smart ready
	 * @param value the new readyness value
	 */
	@Override
	public final void setSmartReady(boolean value)
	{
		smartActivityTools.setSmartReady(value);
	}

	/**
	 * Reset smart master
	 */
	@Override
	public final void resetSmartMaster()
	{
		smartActivityTools.resetSmartMaster();
	}

	/**
	 * Reset smart master
	 */
	@Override
	public final void resetSmartMaster(boolean enable, SASInterstitialView interstitial, SmartInfo smartInfo, boolean showInterstitial)
	{
		// This overload forwards the same four interstitial arguments as enableInterticial.
		smartActivityTools.resetSmartMaster(enable, interstitial, smartInfo, showInterstitial);
	}

	/**
	 * ${@inheritDoc}
	 */
	@Override
	public final boolean isSmartMasterCallDone()
	{
		// The two notions are inverse: the call counts as done exactly when the tools no longer
		// report being the master.
		return  !smartActivityTools.isSmartMaster();
	}

	/**
	 * ${@inheritDoc}
	 */
	@Override
	public final void setSmartMasterCallDone(boolean smartMasterCallDone)
	{
		// The value is inverted on the way in too. setSmartMasterCallDone(true) sets the master
		// flag to false, and isSmartMasterCallDone then returns true.
		smartActivityTools.setSmartMaster(!smartMasterCallDone);
	}
}
