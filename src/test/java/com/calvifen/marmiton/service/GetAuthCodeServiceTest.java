package com.calvifen.marmiton.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GetAuthCodeServiceTest {

	@Test
	public void authCodeRequestAnswersTheResponseHandlerWithoutACodeWhileGoogleNowIsDisabled() {
		Application app = RuntimeEnvironment.getApplication();
		Intent request = new Intent(app, GetAuthCodeService.class).putExtra("method", "GetAuthCode").putExtra("user_id", "u1");

		Robolectric.buildIntentService(GetAuthCodeService.class, request).create().handleIntent();

		List<Intent> sent = Shadows.shadowOf(app).getBroadcastIntents();
		Intent answer = sent.get(sent.size() - 1);
		assertEquals("com.calvifen.marmiton.googlenow.BROADCAST", answer.getAction());
		assertEquals("GetAuthCode", answer.getStringExtra("method"));
		assertEquals("u1", answer.getStringExtra("user_id"));
		assertFalse(answer.hasExtra("authCode"));
		// The manifest's ResponseHandler takes it.
		assertEquals(ResponseHandler.class.getName(), app.getPackageManager()
				.queryBroadcastReceivers(new Intent(answer.getAction()).setPackage(app.getPackageName()), 0).get(0).activityInfo.name);
	}

	@Test
	public void anObtainedAuthCodeIsPostedToTheServerOverHttps() {
		Application app = RuntimeEnvironment.getApplication();
		new ResponseHandler().onReceive(app, new Intent("com.calvifen.marmiton.googlenow.BROADCAST")
				.putExtra("method", "GetAuthCode").putExtra("user_id", "u1").putExtra("authCode", "code1"));

		Intent post = Shadows.shadowOf(app).getNextStartedService();
		assertEquals(HttpPostService.class.getName(), post.getComponent().getClassName());
		assertEquals("https://api.recipes.example/googlenow/user", post.getStringExtra("method"));
	}

	@Test
	public void theServersReplyToThePostedAuthCodeReportsThePost() {
		Application app = RuntimeEnvironment.getApplication();
		HashMap<String, String> params = new HashMap<>();
		params.put("user_id", "u1");
		params.put("auth_code", "code1");
		new ResponseHandler().onReceive(app, new Intent("com.calvifen.marmiton.googlenow.BROADCAST")
				.putExtra("method", "https://api.recipes.example/googlenow/user").putExtra("user_id", "u1").putExtra("params", params)
				.putExtra("statusCode", 200).putExtra("responseText", "{\"user_id\":\"u1\"}"));

		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("MarmitonGoogleNow");
		assertEquals("Successfully posted credentials to the server.", logs.get(logs.size() - 1).msg);
	}
}
