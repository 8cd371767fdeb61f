/*
 * Implements IEvtaZa by routing dialog display and the action callback through
 * ProximityKitFacade.locationDialog, and by storing the dialog config in EvtaZaPrefs. Both display
 * methods first check the activity with isContextUnusable and log a warning when that check fails.
 * When locationDialog is null, nothing is shown and the callback is dropped.
 */
package app.consent2

import android.app.Activity
import android.content.Context
import android.os.Build
import android.util.Log
import androidx.annotation.RequiresApi
import com.lorveria.ProximityKitFacade
import com.lorveria.ProximityKitFacade.isContextUnusable
import com.lorveria.LorveRia
import com.lorveria.helper.LogManager
import com.lorveria.toolbox.SPTCallbacks
import com.lorveria.toolbox.SPTEvtaZa
import com.lorveria.toolbox.contracts.IEvtaZa
import app.evtaza.EvtaZaPrefs

class EvtaZaController : IEvtaZa {
    override fun displayEvtaZa(activity: Activity?) {
        // An unusable context only logs a warning here, and the display below is still attempted.
        if (isContextUnusable(activity?.applicationContext)) {
            warnNotInitialized()
        }
        LogManager.info(TAG, "Requesting background alertDialog display")
        // If locationDialog is null, a debug log is written and nothing is shown.
        ProximityKitFacade.locationDialog?.showOnDemand(activity)
            ?: LogManager.debug(TAG, "Module not init")
    }

    /**
     * Needs API 29 or higher, and returns true only when the permission request or the dialog
     * reports success.
     */
    @RequiresApi(Build.VERSION_CODES.Q)
    override fun requestBackgroundLocPermissionUsingDialog(activity: Activity?): Boolean {
        val evtaZa = ProximityKitFacade.locationDialog
        if (evtaZa != null) {
            // Unlike displayEvtaZa, a failed check here stops the call and returns false.
            if (isContextUnusable(activity)) {
                warnNotInitialized()
                return false
            }
            // On Android 10, request the location permission directly instead of showing the dialog
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
                return requestLocationPermission(activity)
            }

            // true when the dialog was shown
            if (evtaZa.showOnDemand(activity)) {
                return true
            }
            Log.d(TAG, "Conditions not met to display evtaZa now")
        }
        return false
    }

    override fun setEvtaZaConfig(context: Context, config: SPTEvtaZa) {
        LogManager.info(TAG, "Calling method setEvtaZaConfig")
        EvtaZaPrefs
            .setCustomDialog(context.applicationContext, config)
    }

    override fun setCallback(callback: SPTCallbacks.EvtaZaActionCallback) {
        ProximityKitFacade.locationDialog?.setActionCallback(callback)
    }

    private fun warnNotInitialized(): Int = Log.w(TAG, "Please init the SDK first")

    /**
     * A null activity gives false without calling LorveRia.
     */
    private fun requestLocationPermission(activity: Activity?) =
        activity?.let { LorveRia.requestLocationPermissions(it) } ?: false

    companion object {
        private const val TAG = "Selnovan"
    }
}
