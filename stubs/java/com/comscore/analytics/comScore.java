// Stand-in for comScore (closed): counts the app's time in the foreground, sends nothing.
package com.comscore.analytics;

public class comScore {
    private static int foreground;

    public static void onEnterForeground() {
        foreground++;
    }

    public static void onExitForeground() {
        if (foreground > 0) {
            foreground--;
        }
    }

    public static boolean isInForeground() {
        return foreground > 0;
    }
}
