/*
 * Reads display state from the Android framework: orientation from the resource configuration,
 * rotation in degrees from the default display, a width-versus-height check that depends on that
 * rotation, and whether the screen is off or behind the keyguard. Every method is stateless and
 * queries resources or system services on each call, so a result reflects only the moment it was
 * taken.
 */
package adsdk

import android.app.KeyguardManager
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.PowerManager
import android.view.Surface
import android.view.WindowManager

object DisplayUtils {
    @JvmStatic
    fun getOrientation(context: Context): Int {
        // Any configuration value other than landscape, including undefined, maps to portrait.
        return if (context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        else ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    @JvmStatic
    fun getDisplayRotation(context: Context): Int {
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = windowManager.defaultDisplay
        // Converts the Surface constant to degrees; an unrecognised rotation yields -1, which
        // isPortrait then handles like 90 or 270.
        when (display.rotation) {
            Surface.ROTATION_0 -> return 0
            Surface.ROTATION_90 -> return 90
            Surface.ROTATION_180 -> return 180
            Surface.ROTATION_270 -> return 270
            else -> return -1
        }
    }
    // Compares the screen dimensions against the current display rotation
    @JvmStatic
    fun isPortrait(context: Context): Boolean {
        val r = context.resources
        val dm = r.displayMetrics
        val i = getDisplayRotation(context)
        // At rotation 0 or 180 a 1080x1920 screen returns true; at 90 or 270 the test flips, so a
        // 1920x1080 screen returns true instead.
        if (i == 0 || i == 180) return dm.widthPixels < dm.heightPixels
        else return dm.widthPixels > dm.heightPixels
    }
    @JvmStatic
    fun isScreenLocked(context: Context?): Boolean {
        // A null context is reported as not locked.
        if (context != null) {
            val km = context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
            val pm = context.getSystemService(Context.POWER_SERVICE) as PowerManager
            // Either condition alone counts as locked: screen off, or keyguard restricting input.
            if (!pm.isScreenOn || km.inKeyguardRestrictedInputMode()) {
                return true
            }
        }
        return false
    }
}
