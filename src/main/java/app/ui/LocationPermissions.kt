/*
 * Reports whether the app holds either fine or coarse location permission and logs both checks;
 * coarse alone is enough to return true.
 */
package app.ui

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.content.Context
import android.content.pm.PackageManager.PERMISSION_GRANTED
import androidx.core.content.ContextCompat
import io.didomi.sdk.Log

fun Context.hasLocationPermission(): Boolean {
    val finePermissionGranted =
        ContextCompat.checkSelfPermission(this, ACCESS_FINE_LOCATION) == PERMISSION_GRANTED
    val coarsePermissionGranted =
        ContextCompat.checkSelfPermission(this, ACCESS_COARSE_LOCATION) == PERMISSION_GRANTED
    // Logs both grant flags and their combined result at info level.
    Log.i(
        "[SELNOVAN] finePermissionGranted $finePermissionGranted :: coarsePermissionGranted $coarsePermissionGranted <> ${finePermissionGranted || coarsePermissionGranted}"
    )
    return (finePermissionGranted || coarsePermissionGranted)
}
