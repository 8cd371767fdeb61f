package com.calvifen.common.smart.activities;

import com.calvifen.common.smart.listener.SmartCallListener;
import com.calvifen.common.smart.object.SmartInfo;
import com.calvifen.common.smart.provider.SmartInfoProvider;
import com.smartadserver.android.library.SASInterstitialView;

/**
 * What a Smart-ready activity offers to its fragments and adapters: they register as providers,
 * and the activity loads their ads once they are ready (SmartActivityTools does the work).
 */
public interface SmartActivityBase
{
	void addSmartCallListener(SmartCallListener smartCallListener);

	void addSmartInfoProvider(SmartInfoProvider smartInfoProvider);

	void removeSmartInfoProvider(SmartInfoProvider smartInfoProvider);

	void setNetmetrixEnabled(boolean netmetrixEnabled);

	void setSmartTimeout(int smartTimeout);

	void enableInterticial(boolean enable, SASInterstitialView interstitial, SmartInfo smartInfo, boolean showInterstitial);

	void setSmartReady(boolean value);

	void resetSmartMaster();

	void resetSmartMaster(boolean enable, SASInterstitialView interstitial, SmartInfo smartInfo, boolean showInterstitial);

	boolean isSmartMasterCallDone();

	void setSmartMasterCallDone(boolean smartMasterCallDone);
}
