package com.calvifen.common.appirater;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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

	@Test
	public void rateOnAPhoneWithoutAStoreClosesThePromptForGood() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		for (int i = 0; i < 5; i++) {
			Appirater_V4.checkAppirater(activity, "appirater_launch", BuildEnum.PLAY_STORE);
		}
		Dialog prompt = ShadowDialog.getLatestDialog();
		// No app of this phone opens market:// links.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

		prompt.findViewById(R.id.appirater_love_button).performClick();

		assertFalse(prompt.isShowing());
		assertTrue(activity.getSharedPreferences("com.calvifen.common.appirater", Context.MODE_PRIVATE)
				.getBoolean("appirater_showed", false));
	}
}
