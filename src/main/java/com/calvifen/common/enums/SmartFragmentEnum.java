package com.calvifen.common.enums;

/**
 * Whether a fragment's ads are loaded by hand or already loaded.
 */
public enum SmartFragmentEnum {
	MANUAL, LOADED
}
