package com.calvifen.common.task;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

import java.net.URL;

/**
 * Loads the app settings web service and keeps its answer ("data") in the preferences, for the screens that
 * read them later (getStoredSettings).
 */
public class AppSettingsTask extends RequestTask {
	public static final String PREFS = "com.calvifen.common.appsettings";
	private final Context appContext;

	public AppSettingsTask(Context ctx, URL url) {
		super(ctx, null, url);
		this.appContext = ctx.getApplicationContext();
	}

	@Override
	protected Void doInBackground(Void... params) {
		super.doInBackground(params);
		if (jSon != null && jSon.has("data")) {
			SharedPreferences prefs = appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
			prefs.edit().putString("settings", jSon.optJSONObject("data") != null ? jSon.optJSONObject("data").toString() : null)
					.putLong("loaded_at", System.currentTimeMillis()).apply();
		}
		return null;
	}

	public static JSONObject getStoredSettings(Context context) {
		String s = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("settings", null);
		try {
			return s != null ? new JSONObject(s) : null;
		} catch (org.json.JSONException e) {
			return null;
		}
	}
}
