package app.evtaza

import android.app.Activity
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import com.lorveria.ProximityManager
import com.lorveria.LorveRia
import com.lorveria.helper.LogManager
import com.lorveria.toolbox.SPTCallbacks
import com.lorveria.toolbox.SPTEvtaZa
import app.device2.SdkSettings
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import app.remote.RemoteParameters

/**
 * Shows the background location pre-prompt and reports the answer. Nothing is shown below Android
 * R (API 30).
 */
class EvtaZaManager {
    enum class EvtaZaState {
        FIRST_TIME, RETRY, NONE
    }

    private var dialogCallback: SPTEvtaZa.ResultCallback? = null
    private var actionCallback: SPTCallbacks.EvtaZaActionCallback? = null
    /**
     * The delayed report is posted to the main looper, so it runs on the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Kept across showDialog calls. It is replaced only when a custom dialog is stored, otherwise
     * the last one is reused.
     */
    private var config = EvtaZaConfig()

    private fun scheduleReport(context: Context) {
        val locationDialogSettings = RemoteParameters.getInstance(context).getLocationDialogSettings()
        // The remote value is in seconds and is converted to milliseconds, e.g. 5 becomes 5000.
        val reportDelay = TimeUnit.SECONDS.toMillis(locationDialogSettings.waitTime)

        handler.postDelayed({
            sendReport(context, true)
        }, reportDelay)
    }

    private fun showDialog(activity: Activity) {
        EvtaZaPrefs.getCustomDialog(activity)?.let {
            config = EvtaZaManager2.buildDialogState(it)
        }

        dialogCallback = createDialogCallback(activity)
        EvtaZaManager2.recordDisplay(activity)

        // Set before showing. Only an acceptance clears it, so a refusal or an unanswered dialog
        // leaves a retry pending.
        EvtaZaPrefs.setNeedRetry(activity, true)

        val evtaZaPrompt = EvtaZaPrompt(config, dialogCallback)
        evtaZaPrompt.show(activity)
    }

    fun showIfNeeded(activity: Activity?): Boolean {
        if (activity == null) return false

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val context = activity.applicationContext
            val state = EvtaZaManager2.determineState(context)

            return when (state) {
                // RETRY refreshes the stored state before showing; NONE shows nothing and returns
                // false.
                EvtaZaState.RETRY -> {
                    refreshAndShow(activity)
                    true
                }
                EvtaZaState.FIRST_TIME -> {
                    showFirstTime(activity)
                    true
                }
                else -> false
            }
        }
        return false
    }

    fun showOnDemand(activity: Activity?): Boolean {
        if (activity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val context = activity.applicationContext

            if (context != null && EvtaZaManager2.canShowBackgroundPrompt(context)) {
                val requestModeActions = SdkSettings.getLocationRequestMode(activity)

                // Shown here only when the request mode is onDemand and the background prompt is
                // still allowed.
                if (requestModeActions == LorveRia.LocationRequestMode.onDemand) {
                    showDialog(activity)
                    return true
                }
            }
        }

        return false
    }

    private fun refreshAndShow(activity: Activity) {
        EvtaZaManager2.recordRetryAttempt(activity.applicationContext)
        showDialog(activity)
    }

    private fun showFirstTime(activity: Activity) {
        showDialog(activity)
    }

    private fun createDialogCallback(activity: Activity?): SPTEvtaZa.ResultCallback {
        return SPTEvtaZa.ResultCallback { accepted ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && activity != null) {
                LogManager.debug(TAG, "EvtaZa accepted: $accepted")
                EvtaZaManager2.saveRequestResult(activity, accepted)

                // The mutable property is read once into a local, so the null check and the call
                // use the same callback.
                val callback = actionCallback
                callback?.onAction(accepted)

                // Acceptance clears the retry flag, asks for the permission without a dialog of
                // its own, and reports after the remote delay. A refusal is reported at once.
                if (accepted) {
                    EvtaZaPrefs.setNeedRetry(activity, false)

                    ProximityManager.getInstance(activity).requestBackgroundLocPermissionNoDialog(activity)

                    val context = activity.applicationContext
                    scheduleReport(context)
                } else {
                    val context = activity.applicationContext
                    sendReport(context, false)
                }
            }
        }
    }

    fun clearState(context: Context) {
        // State is reset only while the background prompt can still be shown.
        if (EvtaZaManager2.canShowBackgroundPrompt(context)) {
            EvtaZaManager2.incrementLaunchesSinceForeground(context)
        }
    }

    fun updateConfig(context: Context, json: JSONObject) {
        EvtaZaManager2.applyRemoteConfig(context, json)
    }

    fun setActionCallback(callback: SPTCallbacks.EvtaZaActionCallback) {
        actionCallback = callback
    }

    private fun sendReport(context: Context, accepted: Boolean) {
        val api = EvtaZaApi()
        api.reportPrepopup(context, accepted)
    }

    companion object {
        private const val TAG = "EvtaZaManager"
    }
}
