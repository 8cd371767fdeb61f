package app.ui

import android.app.Activity
import androidx.core.app.ActivityCompat
import app.prefs.SharedPrefsProvider

object PermissionRationale {

    // Once a rationale was needed, no rationale any more means the user chose "don't ask again".
    fun isPermanentlyDenied(activity: Activity, permission: String): Boolean {
        val shouldShowRequestPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)
        val prefsAccessor = SharedPrefsProvider.Companion
        val key = "KEY_RATIONALE_PREFIX_$permission"
        // Until a rationale has been seen once, calls only record the current answer and return
        // false. A first denial, before any rationale, is never reported as permanent.
        if (!prefsAccessor[key, false]) {
            prefsAccessor[key] = shouldShowRequestPermissionRationale
        } else {
            if (!shouldShowRequestPermissionRationale) {
                return true
            }
        }
        return false
    }

}
