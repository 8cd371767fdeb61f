package com.calvifen.common.object;

import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Base of the web service models: reads their JSON fields, a missing or null field giving the default.
 */
public abstract class AbstractObject {

	protected String getJSONStringData(JSONObject json, String key) {
		return json != null && json.has(key) && !json.isNull(key) ? json.optString(key, null) : null;
	}

	protected int getJSONIntData(JSONObject json, String key) {
		return json != null && json.has(key) && !json.isNull(key) ? json.optInt(key, 0) : 0;
	}

	/** A date of the web services ("yyyy-MM-dd'T'HH:mm:ss", or a day "yyyy-MM-dd"), or null. */
	protected Calendar formatDate(String date) {
		if (date == null) {
			return null;
		}
		for (String pattern : new String[] { "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd" }) {
			try {
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(new SimpleDateFormat(pattern, Locale.US).parse(date));
				return calendar;
			} catch (ParseException e) {
				// next pattern
			}
		}
		return null;
	}

	protected boolean getJSONBooleanData(JSONObject json, String key, boolean defaultValue) {
		return json != null && json.has(key) && !json.isNull(key) ? json.optBoolean(key, defaultValue) : defaultValue;
	}
}
