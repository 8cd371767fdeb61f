package com.calvifen.common.schemizer;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the deep-link scheme configuration ("schemizer") that the app settings carry, with whether push (Batch)
 * is on, so that later deep links are routed with the latest configuration.
 */
public final class SchemizerManager {
	public static final String PREFS = "com.calvifen.common.schemizer";

	private SchemizerManager() {
	}

	public static void run(Context context, JSONObject appSettings, boolean batchEnabled) {
		if (context == null || appSettings == null) {
			return;
		}
		JSONObject schemizer = appSettings.optJSONObject("schemizer");
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
		if (schemizer != null) {
			editor.putString("schemizer", schemizer.toString());
		}
		editor.putBoolean("batch_enabled", batchEnabled);
		editor.apply();
	}

	/** The configuration last stored, or null. */
	public static JSONObject getConfiguration(Context context) {
		String s = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("schemizer", null);
		try {
			return s != null ? new JSONObject(s) : null;
		} catch (JSONException e) {
			return null;
		}
	}
}
