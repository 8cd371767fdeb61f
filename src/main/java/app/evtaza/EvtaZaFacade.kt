/*
 * Passes each call straight to one EvtaZaManager that it owns. The dialog config and action
 * callback set through a facade therefore stay with that facade's manager.
 */
package app.evtaza

import android.app.Activity
import android.content.Context
import com.lorveria.toolbox.SPTCallbacks
import org.json.JSONObject

class EvtaZaFacade {
    private val manager = EvtaZaManager()

    fun clearEvtaZaState(context: Context) {
        manager.clearState(context)
    }

    fun updateConfig(context: Context, json: JSONObject) {
        manager.updateConfig(context, json)
    }

    fun setActionCallback(callback: SPTCallbacks.EvtaZaActionCallback) {
        manager.setActionCallback(callback)
    }

    /**
     * Takes a non-null activity, unlike the manager's nullable parameter.
     */
    fun showIfNeeded(activity: Activity): Boolean {
        return manager.showIfNeeded(activity)
    }

    fun showOnDemand(activity: Activity?): Boolean {
        return manager.showOnDemand(activity)
    }
}
