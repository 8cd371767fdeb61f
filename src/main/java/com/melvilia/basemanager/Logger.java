package com.melvilia.basemanager;

import android.util.Log;

/**
 * The beacon SDK's logger: messages go to the Android log under one tag; debug messages only while
 * debug is enabled.
 */
public class Logger {
    private static final String TAG = "BeaconManager";
    private boolean debugEnabled = false;

    public void setDebugEnabled(boolean debugEnabled) {
        this.debugEnabled = debugEnabled;
    }

    public void debug(String message) {
        if (debugEnabled) Log.d(TAG, String.valueOf(message));
    }

    public void info(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public void warn(String message) {
        Log.w(TAG, String.valueOf(message));
    }

    public void error(String message) {
        Log.e(TAG, String.valueOf(message));
    }
}
