/*
 * Wraps the LorveRia SDK so that it runs only with the user's consent for SELNOVAN, and stores a
 * short department prefix derived from the id the SDK reports. activate or init starts the SDK.
 * fetchDepartment asks for the id and saves the prefix to user preferences before calling back,
 * and getDepartmentSuspend turns that callback into a suspending call with a timeout. activate
 * without consent, or checkLocationPermission without permission, clears the stored prefix.
 */
package selnovan

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import app.core.PresenterLocator
import app.prefs.UserPrefs
import app.ui.hasLocationPermission
import com.lorveria.LorveRia
import consent.AdProvider
import consent.ConsentChecker
import io.didomi.sdk.Log
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.coroutines.resume

object SelnoVanManager {

    /**
     * Resolved on first use, so PresenterLocator must be set up before any call that reads or
     * writes the prefix.
     */
    private val storage: UserPrefs by lazy {
        PresenterLocator.instance.preferenceManager
    }

    // five digits: first two; otherwise a leading zero plus the first digit
    private fun extractPrefix(departmentId: Int?): String?{
        var prefix: String? = null
        if (departmentId != null) {
            val s = departmentId.toString()
            // 75001 has five digits and gives "75"; 1234 gives "01"; a null id gives null.
            prefix = if (s.length == 5) {
                s.substring(0, 2)
            } else {
                "0" + s.substring(0, 1)
            }
        }
        return prefix
    }

    private fun handleDepartment(onDepartment: ((String?) -> Unit)?, departmentId: Int?){
        val prefix = extractPrefix(departmentId)
        // Saved before the callback runs, so code reached from the callback already reads the new
        // prefix.
        storage.setDepartmentNumber(prefix)
        onDepartment?.invoke(prefix)
    }

    fun checkLocationPermission(activity: Activity): Boolean {
        val ret = ContextCompat.checkSelfPermission(
            activity.applicationContext, Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
        if (ret) {
            LorveRia.updatePermission(activity, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION))
        } else {
            storage.setDepartmentNumber(null)
        }

        return ret
    }

    fun activate(context: Context){
        if(ConsentChecker.instance.isVendorEnabled(AdProvider.SELNOVAN)){
            init(context)
            LorveRia.activate(context)
        }else {
            LorveRia.deactivate(context)
            storage.setDepartmentNumber(null)
        }
    }

    fun init(context: Context) {
        if(!ConsentChecker.instance.isVendorEnabled(AdProvider.SELNOVAN)) {
            Log.w("[SELNOVAN] not consent for this SDK")
            return
        }
        LorveRia.init(context, LorveRia.LocationRequestMode.onDemand, LorveRia.CmpMode.notCmp)
        Log.d("[SELNOVAN] init")
    }

    fun fetchDepartment(context: Context, onDepartment: ((String?) -> Unit)? = null) {
        if(!ConsentChecker.instance.isVendorEnabled(AdProvider.SELNOVAN)){
            Log.w("[SELNOVAN] not consent for this SDK")
            return
        }
        // Both early returns skip onDepartment entirely, so a caller waiting on the callback gets
        // nothing.
        if(!context.hasLocationPermission()){
            Log.w("[SELNOVAN] no permission for ACCESS_FINE_LOCATION OR ACCESS_COARSE_LOCATION")
            return
        }

        LorveRia.Departments.setDepartmentChangeCallback(context, 50)
        LorveRia.Departments.getDepartment(context.applicationContext) { departmentId ->
            handleDepartment(onDepartment, departmentId)
        }
    }

    /**
     * Returns null on timeout and when the SDK reports no id. It also returns null after the full
     * timeout when consent or permission is missing, since fetchDepartment then never calls back.
     */
    suspend fun getDepartmentSuspend(context: Context, timeoutMs: Long): String? {
        return withTimeoutOrNull(timeoutMs) {
            suspendCancellableCoroutine { cont ->
                fetchDepartment(context) { department ->
                    cont.resume(department)
                }
            }
        }
    }
}
