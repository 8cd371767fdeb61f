package com.calvifen.common.appirater;

/**
 * The store a build is published on, which decides where the rate-app prompt sends the user.
 */
public enum BuildEnum {
	AMAZON,
	PLAY_STORE
}
