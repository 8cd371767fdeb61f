/*
 * Reads typed values from an org.json JSONObject without throwing. Each getter returns a fallback
 * (null, 0, or the caller's default for booleans) when the object is null, the key is absent, the
 * value is JSON null, or the read throws a JSONException, which is printed. getJSONDate reads its
 * text through getJSONString, then parses it with a pattern chosen from that text.
 */
package com.calvifen.marmiton.base.helper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonHelper {

    public static String getJSONString(JSONObject json, String attribute) {
        String ret = null;
        try {
            // Testing has and isNull first keeps absent and null keys off the exception path, so
            // only failed reads reach the catch.
            if (json != null && json.has(attribute) && !json.isNull(attribute)) {
                ret = json.getString(attribute);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static int getJSONInt(JSONObject json, String attribute) {
        int ret = 0;
        try {
            if (json != null && json.has(attribute) && !json.isNull(attribute)) {
                ret = json.getInt(attribute);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static long getJSONLong(JSONObject json, String attribute) {
        long ret = 0;
        try {
            if (json != null && json.has(attribute) && !json.isNull(attribute)) {
                ret = json.getLong(attribute);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static boolean getJSONBoolean(JSONObject json, String attribute, boolean defaultAsBoolean) {
        boolean ret = defaultAsBoolean;
        try {
            if (json != null && json.has(attribute) && !json.isNull(attribute)) {
                ret = json.getBoolean(attribute);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * The pattern is picked by whether the text contains 'Z' and '.'. A quoted 'Z' is matched as
     * literal text, so those times are read in UTC.
     */
    public static Date getJSONDate(JSONObject json, String attribute) {
        String date = getJSONString(json, attribute);
        // Absent or null values return null before any pattern is built.
        if (date == null) {
            return null;
        }

        Calendar c = Calendar.getInstance();
        SimpleDateFormat sdf;

        if (date.contains("Z")) {
            if (date.contains(".")) {
                sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.S'Z'", Locale.getDefault());
            } else {
                sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault());
            }
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        } else {
            // Without a 'Z' in the text, the unquoted Z pattern letter reads a numeric offset such
            // as +0100 from the text itself, so no time zone is set here.
            sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
        }

        try {
            c.setTime(sdf.parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
        // On a parse failure this returns null.
        return c.getTime();
    }

}
