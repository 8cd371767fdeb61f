package com.calvifen.common.smart.object;

/**
 * Where the ad of one SmartAdViewReference is: waiting for its provider, requested, loaded,
 * shown or failed.
 */
public enum SmartLoadingState
{
	WAITING, PENDING, COMPLETE, PRINTED, FAIL
}
