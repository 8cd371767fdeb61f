// Stand-in for Crashlytics (closed): keeps the keys set for crash reports.
package com.crashlytics.android;

import java.util.HashMap;
import java.util.Map;

public class Crashlytics {
    private static final Map<String, Object> keys = new HashMap<>();

    public static void setBool(String key, boolean value) {
        keys.put(key, value);
    }

    public static void logException(Throwable throwable) {
    }
}
