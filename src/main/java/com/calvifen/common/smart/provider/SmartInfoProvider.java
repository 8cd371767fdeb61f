package com.calvifen.common.smart.provider;

import com.calvifen.common.smart.listener.SmartStatusChangeListener;
import com.calvifen.common.smart.object.SmartAdViewReference;
import com.calvifen.common.smart.object.SmartInfo;

/**
 * A screen part that holds ad views: it tells its Smart page (getSmartInfo), the views to fill
 * (getSmartViewReferences), and when it is ready for them to be loaded.
 */
public interface SmartInfoProvider
{
	SmartInfo getSmartInfo();

	SmartAdViewReference[] getSmartViewReferences();

	void addSmartStatusChangeListener(SmartStatusChangeListener listener);

	void removeSmartStatusChangeListener(SmartStatusChangeListener listener);

	void notifySmartStateListener(SmartInfoProvider source, boolean previousSmartStatus, boolean newSmartStatus, boolean usedForce);

	boolean isReady();
}
