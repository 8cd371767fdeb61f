package com.calvifen.common.smart.listener;

import com.calvifen.common.smart.object.SmartStatusChangeEvent;

/**
 * Told when a SmartInfoProvider becomes ready or stops being ready.
 */
public interface SmartStatusChangeListener
{
	void statusChanged(SmartStatusChangeEvent event);
}
