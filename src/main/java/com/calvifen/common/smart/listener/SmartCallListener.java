package com.calvifen.common.smart.listener;

/**
 * Told once every ad call of a round has completed or failed.
 */
public interface SmartCallListener
{
	void smartCallCompleted();
}
