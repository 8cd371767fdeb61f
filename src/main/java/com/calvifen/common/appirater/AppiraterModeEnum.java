package com.calvifen.common.appirater;

/**
 * Modes of the rate-app prompt, stored by ordinal: NORMAL shows it once the conditions are met, ALWAYS forces it,
 * NEVER never shows it.
 */
public enum AppiraterModeEnum {
	NORMAL,
	ALWAYS,
	NEVER
}
