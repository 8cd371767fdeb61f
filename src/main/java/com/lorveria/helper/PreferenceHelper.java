package com.lorveria.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The SDK's key-value store: one SharedPreferences file; objects and lists are kept as JSON
 * (Gson; org.json objects as their own text).
 */
public class PreferenceHelper {

    static final String PREFS_NAME = "com.lorveria.sdk";
    private static final Gson GSON = new Gson();

    static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key) { return getBoolean(context, key, false); }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return prefs(context).getBoolean(key, defaultValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static int getInt(Context context, String key) { return prefs(context).getInt(key, 0); }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static long getLong(Context context, String key) { return prefs(context).getLong(key, 0L); }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public static long retrieveLong(Context context, String key) { return getLong(context, key); }

    public static void storeLong(Context context, String key, long value) { putLong(context, key, value); }

    public static String getString(String key, Context context) { return prefs(context).getString(key, null); }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static String retrieveString(String key, Context context) { return getString(key, context); }

    public static void saveString(String key, String value, Context context) { putString(context, key, value); }

    public static <T> T getObject(Context context, String key, Class<T> type) {
        String json = prefs(context).getString(key, null);
        if (json == null) return null;
        try {
            return GSON.fromJson(json, type);
        } catch (RuntimeException e) {
            LogManager.log("PreferenceHelper", "Couldn't read " + key + ": " + e, LogManager.Level.ERROR);
            return null;
        }
    }

    public static void putObject(Context context, String key, Object value) {
        putString(context, key, value == null ? null : GSON.toJson(value));
    }

    public static <T> T loadObject(Context context, String key, Class<T> type) { return getObject(context, key, type); }

    public static <T> T retrieveObject(Context context, String key, Class<T> type) { return getObject(context, key, type); }

    public static void saveObject(Context context, String key, Object value) { putObject(context, key, value); }

    /** A list stored under key, read back with the array type of its elements; empty when absent. */
    public static <T> ArrayList<T> getList(String key, Class<T[]> arrayType, Context context) {
        String json = prefs(context).getString(key, null);
        ArrayList<T> list = new ArrayList<>();
        if (json == null) return list;
        try {
            if (JSONObject[].class.equals(arrayType)) {
                JSONArray array = new JSONArray(json);
                for (int i = 0; i < array.length(); i++) {
                    @SuppressWarnings("unchecked") T item = (T) array.getJSONObject(i);
                    list.add(item);
                }
            } else {
                T[] items = GSON.fromJson(json, arrayType);
                if (items != null) list.addAll(Arrays.asList(items));
            }
        } catch (JSONException | RuntimeException e) {
            LogManager.log("PreferenceHelper", "Couldn't read list " + key + ": " + e, LogManager.Level.ERROR);
        }
        return list;
    }

    public static void putList(Context context, String key, List<?> list) {
        if (list == null) {
            putString(context, key, null);
        } else if (!list.isEmpty() && list.get(0) instanceof JSONObject) {
            putString(context, key, new JSONArray(list).toString());
        } else {
            putString(context, key, GSON.toJson(list));
        }
    }

    public static <T> ArrayList<T> retrieveList(String key, Class<T[]> arrayType, Context context) {
        return getList(key, arrayType, context);
    }

    public static void storeList(Context context, String key, List<?> list) { putList(context, key, list); }

    public static void putJSONArray(Context context, String key, JSONArray array) {
        putString(context, key, array == null ? null : array.toString());
    }

    public static JSONArray retrieveJSONArray(Context context, String key) {
        String json = prefs(context).getString(key, null);
        if (json == null) return null;
        try {
            return new JSONArray(json);
        } catch (JSONException e) {
            return null;
        }
    }
}
