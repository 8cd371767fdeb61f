package com.calvifen.marmiton.activities;

import com.calvifen.common.appirater.BuildEnum;

/**
 * Build constants of the drawer app (what its build generated): the store it is published on decides where the
 * rate-app prompt sends the user.
 */
public final class BuildConfig {
	public static final boolean DEBUG = false;
	public static final String APPLICATION_ID = "com.calvifen.marmiton.activities";
	public static final BuildEnum BUILD_STORE = BuildEnum.PLAY_STORE;

	private BuildConfig() {
	}
}
