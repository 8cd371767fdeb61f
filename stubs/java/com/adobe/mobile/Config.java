// Stand-in for the Adobe Mobile SDK (closed): keeps the lifecycle state, sends nothing.
package com.adobe.mobile;

import android.app.Activity;
import android.content.Context;

public final class Config {
    private static Context context;
    private static boolean debugLogging;
    private static boolean collecting;

    private Config() {
    }

    public static void setContext(Context newContext) {
        context = newContext.getApplicationContext();
    }

    public static void setDebugLogging(boolean enabled) {
        debugLogging = enabled;
    }

    public static void collectLifecycleData() {
        collecting = true;
    }

    public static void collectLifecycleData(Activity activity) {
        collecting = true;
    }

    public static void pauseCollectingLifecycleData() {
        collecting = false;
    }
}
