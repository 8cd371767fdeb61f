package com.lorveria.helper;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's logger. Messages go to logcat; below WARNING they are written only when the host app
 * is debuggable (or after setLevel).
 */
public class LogManager {

    public enum Level { VERBOSE, DEBUG, INFO, WARNING, ERROR }

    private static Level minLevel = Level.WARNING;

    public static void init(Context context) {
        if (context == null) return;
        boolean debuggable = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        minLevel = debuggable ? Level.VERBOSE : Level.WARNING;
    }

    public static void setLevel(Level level) {
        minLevel = level;
    }

    public static void log(String tag, String message, Level level) {
        if (level == null || level.ordinal() < minLevel.ordinal()) return;
        String text = String.valueOf(message);
        switch (level) {
            case VERBOSE: Log.v(tag, text); break;
            case DEBUG: Log.d(tag, text); break;
            case INFO: Log.i(tag, text); break;
            case WARNING: Log.w(tag, text); break;
            default: Log.e(tag, text); break;
        }
    }

    public static void log(String tag, String message) { log(tag, message, Level.DEBUG); }

    public static void logJson(String message, JSONObject json, Level level) {
        String body;
        try {
            body = json == null ? "null" : json.toString(2);
        } catch (JSONException e) {
            body = String.valueOf(json);
        }
        log("LorveRia", message + body, level);
    }

    public static void debug(String tag, String message) { log(tag, message, Level.DEBUG); }

    public static void info(String tag, String message) { log(tag, message, Level.INFO); }

    public static void warning(String tag, String message) { log(tag, message, Level.WARNING); }

    public static void error(String tag, String message) { log(tag, message, Level.ERROR); }

    public static void logMessage(String tag, String message) { log(tag, message, Level.DEBUG); }

    public static void logWarning(String tag, String message) { log(tag, message, Level.WARNING); }

    public static void logError(String tag, String message) { log(tag, message, Level.ERROR); }

    /** Always written, whatever the level: the status rows the SDK prints at start. */
    public static void logConsole(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }
}
