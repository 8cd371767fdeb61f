package com.garvaza.adotmobsdk.configuration;

import android.content.Context;
import android.content.SharedPreferences;

import preferences.PreferencesHelper;

/** The SDK's store at this version: the geolocation SDK's, each value saved as it is put. */
public class ConfigurationStore extends PreferencesHelper {
    public ConfigurationStore(Context context) {
        super(context);
    }

    @Override
    public SharedPreferences.Editor putFloat(String key, float value) {
        SharedPreferences.Editor editor = super.putFloat(key, value);
        editor.apply();
        return editor;
    }

    @Override
    public SharedPreferences.Editor putString(String key, String value) {
        SharedPreferences.Editor editor = super.putString(key, value);
        editor.apply();
        return editor;
    }
}
