package app.ui

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.content.res.Resources

object OrientationUtils {

    /**
     * Lock the orientation of the screen on portrait. If the device is a tablet, this function
     * does nothing.
     */
    fun lockPortrait(activity: Activity) {
        // Only phones are forced to portrait; tablets (smallest width at least 600dp) keep
        // whatever orientation is otherwise allowed.
        if (!isTablet(activity)) {
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    fun isLandscape(resources: Resources): Boolean {
        return resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    }


    /**
     * Returns true if the app is running on a tablet (smallest width of at least 600dp).
     */
    fun isTablet(context: Context): Boolean {
        // smallestScreenWidthDp does not change on rotation, so this gives the same answer in
        // portrait and landscape.
        return context.resources.configuration.smallestScreenWidthDp >= 600
    }
}
