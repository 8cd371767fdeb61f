package app.bidding;

import android.util.Log;

/**
 * The SDK's log. Debug lines are written only while AdmaxSdk's debug flag is on.
 */
public final class Logger {
    private Logger() {
    }

    public static void debug(String tag, String message) {
        if (AdmaxSdk.isDebugEnabled()) {
            Log.d(tag, message);
        }
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }

    public static void error(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
        AdmaxSdk.reportError(throwable);
    }
}
