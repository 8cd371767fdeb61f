/*
 * Fixed list of short country or language codes, plus UNKNOWN.
 */
package com.calvifen.cookingApps.common_core.utils;

public enum CountryEnum {
	BDF,
	DE,
	EN,
	ES,
	FR,
	IT,
	PL,
	UNKNOWN
}
