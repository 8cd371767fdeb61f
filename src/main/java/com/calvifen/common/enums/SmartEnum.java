package com.calvifen.common.enums;

/**
 * The state of a list's ad banner.
 */
public enum SmartEnum {
	READY, LOADED, FAILED
}
