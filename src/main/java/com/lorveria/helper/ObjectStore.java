package com.lorveria.helper;

import android.content.Context;

/** Whole objects kept under one key, as JSON in the SDK's preferences. */
public class ObjectStore {

    public static <T> T load(Context context, String key, Class<T> type) {
        return PreferenceHelper.getObject(context, key, type);
    }

    public static void save(Context context, String key, Object value) {
        PreferenceHelper.putObject(context, key, value);
    }
}
