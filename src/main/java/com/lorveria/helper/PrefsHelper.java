package com.lorveria.helper;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/** Small helpers over the SDK's preferences and consent JSON. */
public class PrefsHelper {

    /** True when a value is stored under key. */
    public static boolean hasValue(Context context, String key) {
        return PreferenceHelper.prefs(context).contains(key);
    }

    /** One object with the keys of both; on a clash the second wins. Either may be null. */
    public static JSONObject mergeJson(JSONObject first, JSONObject second) {
        JSONObject merged = new JSONObject();
        for (JSONObject source : new JSONObject[]{first, second}) {
            if (source == null) continue;
            Iterator<String> keys = source.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                try {
                    merged.put(key, source.get(key));
                } catch (JSONException e) {
                    LogManager.log("PrefsHelper", "Couldn't merge " + key, LogManager.Level.ERROR);
                }
            }
        }
        return merged;
    }
}
