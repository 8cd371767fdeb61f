/*
 * Reports whether the device declares the Fire TV system feature or the leanback (TV) feature,
 * each by a direct package manager query.
 */
package app.device

import android.content.Context
import android.content.pm.PackageManager

object DeviceFeatures {
    fun isFireTv(context: Context): Boolean {
        return context.packageManager.hasSystemFeature("amazon.hardware.fire_tv")
    }
    fun isLeanbackDevice(context: Context): Boolean {
        return context.packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK)
    }
}
