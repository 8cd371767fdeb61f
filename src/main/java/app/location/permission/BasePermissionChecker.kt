/*
 * Wraps Android runtime-permission checks and records in preferences, keyed by permission name,
 * which permissions were ever requested. requestPermissions writes that record before asking the
 * activity, and isPermanentlyDenied reads it back. A permission counts as permanently denied only
 * when it is not granted, no rationale would be shown, and the record exists. Rationale checks
 * need an Activity context. Manifest-based queries return null or false when package info cannot
 * be loaded.
 */
package app.location.permission

import android.app.Activity
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build.VERSION_CODES
import androidx.annotation.RequiresApi
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.lorveria.helper.PreferenceHelper

open class BasePermissionChecker {
    /**
     * Returning null here makes both manifest-based queries fall through to their null or false
     * result.
     */
    private fun fetchPackageInfo(context: Context): PackageInfo? {
        try {
            return context.packageManager.getPackageInfo(
                context.packageName,
                PackageManager.GET_PERMISSIONS
            )
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            return null
        }
    }


    private fun isPermissionRevoked(context: Context, permission: String): Boolean {
        return if (!isPermissionCheckEnabled()) {
            false
        } else {
            ContextCompat.checkSelfPermission(
                context,
                permission
            ) != PackageManager.PERMISSION_GRANTED
        }
    }


    @RequiresApi(api = VERSION_CODES.M)
    open fun requestPermissions(activity: Activity?, permission: Array<String>) {
        for (perm in permission) {
            if (activity != null) {
                // Marking before the system dialog lets isPermanentlyDenied tell "never asked"
                // apart from "denied with don't ask again", since both states hide the rationale.
                markPermissionRequested(activity.applicationContext, perm)
            };
        }
        if (activity != null) {
            activity.requestPermissions(permission, MISSED_PERMISSIONS_REQUEST_CODE);
        }
    }


    /**
     * Example: not granted, Activity context, no rationale, record set gives true; the same state
     * without the record gives false.
     */
    fun isPermanentlyDenied(context: Context, permission: String): Boolean {
        return (isPermissionRevoked(context, permission)
                && isRationaleHidden(context, permission)
                && wasPermissionRequested(context, permission))
    }

    /**
     * Returns the permissions requested in the Manifest that are currently granted
     *  @return null if requested permissions do not exist or are empty.
     */
    fun getNotGrantedPermissions(context: Context): Array<String>? {
        val packageInfo = fetchPackageInfo(context)
        if (packageInfo != null) {
            val requestedPerms = packageInfo.requestedPermissions
            if (requestedPerms != null && requestedPerms.isNotEmpty()) {
                val permList = ArrayList<String>()
                for (perm in requestedPerms) {
                    if (ContextCompat.checkSelfPermission(context, perm) == PackageManager.PERMISSION_GRANTED) {
                        permList.add(perm)
                    }
                }
                // An empty array, not null, comes back when the manifest declares permissions but
                // none are granted.
                return permList.toTypedArray()
            }
        }
        return null
    }

    fun isPermissionRequestedAndGranted(context: Context, permissionKey: String): Boolean {
        val packageInfo = fetchPackageInfo(context)

        if (packageInfo != null) {
            val requestedPerms = packageInfo.requestedPermissions
            if (requestedPerms != null && requestedPerms.isNotEmpty()) {
                for (perm in requestedPerms) {
                    val isPermGranted =
                        ContextCompat.checkSelfPermission(
                            context,
                            permissionKey
                        ) == PackageManager.PERMISSION_GRANTED
                    // True only when permissionKey is both declared in the manifest and granted; a
                    // granted key missing from requestedPermissions yields false.
                    if (perm == permissionKey && isPermGranted) {
                        return true
                    }
                }
                return false
            }
        }
        return false
    }


    private  fun isRationaleHidden(
        context: Context,
        permission: String
    ): Boolean {
        // A non-Activity context gives false, so isPermanentlyDenied is then false and
        // isPermissionDenied reduces to the grant check.
        return (context is Activity) && (!ActivityCompat.shouldShowRequestPermissionRationale(
            context,
            permission
        ))
    }

    private fun wasPermissionRequested(
        context: Context,
        permission: String
    ): Boolean {
        // Reads the flag written by markPermissionRequested under the same permission key,
        // defaulting to false.
        return PreferenceHelper.getBoolean(context, permission, false)
    }

    fun isPermissionDenied(context: Context, permission: String): Boolean {
        return isPermissionRevoked(context, permission) && !isRationaleHidden(
            context,
            permission
        )
    }

    fun markPermissionRequested(
        context: Context?,
        permission: String?
    ): Unit? {
        // With a null context nothing is stored and null is returned.
        return if (context != null) PreferenceHelper.putBoolean(context, permission, true) else null
    }


    companion object {
        /**
         * Identifies this request in the activity's permission-result callback.
         */
        private const val MISSED_PERMISSIONS_REQUEST_CODE = 44245

        // Runtime permission checks are always enabled
        private fun isPermissionCheckEnabled(): Boolean {
            return true
        }
    }
}
