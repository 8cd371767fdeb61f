package com.calvifen.common.widget;

/**
 * The state of a home-screen widget's list: first load, loaded, reloading.
 */
public enum WidgetEnum {
	INIT,
	READY,
	REFRESHING
}
