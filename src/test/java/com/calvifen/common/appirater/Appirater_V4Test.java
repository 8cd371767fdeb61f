package com.calvifen.common.appirater;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class Appirater_V4Test {

	@Test
	public void ratePromptShowsOnceTheActionRanItsCount() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// appirater_launch is 5: the first four launches are only counted.
		for (int i = 0; i < 4; i++) {
			Appirater_V4.checkAppirater(activity, "appirater_launch", BuildEnum.PLAY_STORE);
		}
		assertNull(ShadowDialog.getLatestDialog());

		Appirater_V4.checkAppirater(activity, "appirater_launch", BuildEnum.PLAY_STORE);
		assertNotNull(ShadowDialog.getLatestDialog());
	}
}
