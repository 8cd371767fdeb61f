package com.calvifen.marmiton.base.helper;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.calvifen.marmiton.base.R;

/**
 * Gives an activity the app's AppCompat theme when the manifest gives it none of its own, so the
 * support-library screens can start whatever theme the application declares.
 */
public class ThemeUtils {
    public static void ensureRuntimeTheme(Activity activity) {
        int theme = 0;
        try {
            ActivityInfo info = activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0);
            theme = info.theme;
        } catch (PackageManager.NameNotFoundException e) {
            Log.d("ThemeUtils", "No activity info: " + e.getMessage());
        }
        activity.setTheme(theme != 0 ? theme : R.style.GenBTheme);
    }
}
