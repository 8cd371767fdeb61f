/*
 * Decides when to show a dialog asking for background location on Android 11 and later, and reacts
 * to the answer. showIfNeeded asks determineState, which checks the platform permissions and the
 * counters and timestamps in an EvtaZaStore (EvtaZaPrefs by default). showDialog then records the
 * display, sets the retry flag and opens an EvtaZaPrompt. The answer comes back through the
 * ResultCallback, which saves it, tells the app's action callback, then either requests the
 * permission and posts a delayed report or reports the refusal at once. Companion functions take
 * the store and counter as parameters with defaults.
 */
package app.evtaza

import android.app.Activity
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import com.lorveria.ProximityManager
import com.lorveria.LorveRia
import com.lorveria.helper.LogManager
import com.lorveria.permissions.LocPermissionManager
import com.lorveria.toolbox.SPTCallbacks
import com.lorveria.toolbox.SPTEvtaZa
import app.device2.Counter
import app.device2.SystemState
import app.device2.SdkSettings
import app.location.permission.LocationPermissionUtils
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import app.remote.RemoteParameters

class EvtaZaManager {
    /**
     * NONE means no dialog; FIRST_TIME and RETRY choose which path showIfNeeded takes.
     */
    enum class EvtaZaState {
        FIRST_TIME, RETRY, NONE
    }

    /**
     * Replaced on each showDialog with a callback bound to that activity.
     */
    private var dialogCallback: SPTEvtaZa.ResultCallback? = null
    /**
     * Read when the user answers, not when the dialog opens, so a newly set callback also covers a
     * dialog already on screen. A null value means the app is not told.
     */
    private var actionCallback: SPTCallbacks.EvtaZaActionCallback? = null
    /**
     * Main-looper handler, so the delayed report runs on the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Starts as the default config and is replaced only when a custom dialog is stored. Once
     * replaced, it stays for later dialogs even if the stored custom dialog is later gone.
     */
    private var config = EvtaZaConfig()

    /**
     * Posts the report after the remote waitTime, which is read in seconds; a waitTime of 5 gives
     * a 5000 ms delay. Nothing in this class removes the posted task.
     */
    private fun scheduleReport(context: Context) {
        val locationDialogSettings = RemoteParameters.getInstance(context).getLocationDialogSettings()
        val reportDelay = TimeUnit.SECONDS.toMillis(locationDialogSettings.waitTime)

        handler.postDelayed({
            sendReport(context, true)
        }, reportDelay)
    }

    /**
     * Order matters here. recordDisplay stamps the display time that makes hasDisplayedBefore
     * true. The retry flag is set before the dialog opens, so if no answer ever arrives, a later
     * determineState can still choose RETRY. Only an accepted answer clears the flag.
     */
    private fun showDialog(activity: Activity) {
        EvtaZaPrefs.getCustomDialog(activity)?.let {
            config = buildDialogState(it)
        }

        dialogCallback = createDialogCallback(activity)
        recordDisplay(activity)

        EvtaZaPrefs.setNeedRetry(activity, true)

        val evtaZaPrompt = EvtaZaPrompt(config, dialogCallback)
        evtaZaPrompt.show(activity)
    }

    /**
     * Returns true only when a dialog was shown, and always returns false below Android 11 (API
     * 30). The state checks use the application context, while the dialog uses the activity.
     */
    fun showIfNeeded(activity: Activity?): Boolean {
        if (activity == null) return false

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val context = activity.applicationContext
            val state = determineState(context)

            return when (state) {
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

    /**
     * Skips determineState, so no launch, day or retry limit applies. It still needs an eligible
     * prompt and the onDemand request mode, and it still records the display and sets the retry
     * flag.
     */
    fun showOnDemand(activity: Activity?): Boolean {
        if (activity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val context = activity.applicationContext

            if (context != null && canShowBackgroundPrompt(context)) {
                val requestModeActions = SdkSettings.getLocationRequestMode(activity)

                if (requestModeActions == LorveRia.LocationRequestMode.onDemand) {
                    showDialog(activity)
                    return true
                }
            }
        }

        return false
    }

    /**
     * The retry counter goes up before the dialog is shown. With maxRetry 2, the second retry
     * leaves nbRetry at 2, and hasRetriedTooManyTimes then blocks a third.
     */
    private fun refreshAndShow(activity: Activity) {
        recordRetryAttempt(activity.applicationContext)
        showDialog(activity)
    }

    private fun showFirstTime(activity: Activity) {
        showDialog(activity)
    }

    /**
     * The guard repeats the API 30 check. If it fails, the answer is dropped and nothing is saved
     * or reported.
     */
    private fun createDialogCallback(activity: Activity?): SPTEvtaZa.ResultCallback {
        return SPTEvtaZa.ResultCallback { accepted ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && activity != null) {
                LogManager.debug(TAG, "EvtaZa accepted: $accepted")
                saveRequestResult(activity, accepted)

                val callback = actionCallback
                callback?.onAction(accepted)

                // Accepting clears the retry flag, asks ProximityManager for the background
                // permission and delays the report. Refusing reports at once and leaves the retry
                // flag set.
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

    /**
     * Nothing is reset here. While the prompt is eligible, it only adds one to the
     * launches-since-foreground count that canDisplayFirstTime compares with the minimum launches.
     * On API 29 this still counts, although showIfNeeded needs API 30.
     */
    fun clearState(context: Context) {
        if (canShowBackgroundPrompt(context)) {
            incrementLaunchesSinceForeground(context)
        }
    }

    fun updateConfig(context: Context, json: JSONObject) {
        applyRemoteConfig(context, json)
    }

    fun setActionCallback(callback: SPTCallbacks.EvtaZaActionCallback) {
        actionCallback = callback
    }

    /**
     * Builds a new EvtaZaApi for each report; that class holds no per-instance state.
     */
    private fun sendReport(context: Context, accepted: Boolean) {
        val api = EvtaZaApi()
        api.reportPrepopup(context, accepted)
    }

    /**
     * Decides whether the background-location dialog may be shown, and updates its counters in a
     * EvtaZaStore.
     */
    internal companion object {
        private const val TAG = "EvtaZaManager"

        /**
         * Determine the current display state based on permissions, history, and launch counters.
         */
        fun determineState(
            context: Context,
            state: Counter = SystemState.getInstance(context),
            store: EvtaZaStore = EvtaZaPrefs,
            backgroundAllowed: Boolean = canShowBackgroundPrompt(context)
        ): EvtaZaManager.EvtaZaState {
            // Default arguments are evaluated on each call, so eligibility and the store are read
            // fresh unless the caller passes its own values.
            if (!backgroundAllowed) return EvtaZaManager.EvtaZaState.NONE
            if (needsPermissionRequest(context)) {
                return EvtaZaManager.EvtaZaState.NONE
            }
            // A dialog shown before can lead only to RETRY or NONE, never back to FIRST_TIME. For
            // example, once its retries are used up, a device stays at NONE.
            val hasDisplayed = hasDisplayedBefore(context, store)
            if (hasDisplayed && canRetry(context, state, store)) return EvtaZaManager.EvtaZaState.RETRY
            return if (!hasDisplayed && canDisplayFirstTime(context, store)) EvtaZaManager.EvtaZaState.FIRST_TIME else EvtaZaManager.EvtaZaState.NONE
        }

        /**
         * Apply remote configuration constraints.
         */
        fun applyRemoteConfig(
            context: Context,
            config: JSONObject,
            store: EvtaZaStore = EvtaZaPrefs
        ) {
            // Only keys present under location_request are written; missing keys leave the stored
            // values as they are. A location_request that is not a JSON object makes the cast
            // throw, and a value that cannot be read as an int makes getInt throw.
            if (!config.has("location_request")) {
                return
            }
            val locationConfig = config["location_request"] as JSONObject
            if (locationConfig.has("ios_promote_min_days")) {
                store.setMinDays(context, locationConfig.getInt("ios_promote_min_days"))
            }
            if (locationConfig.has("ios_promote_min_launches")) {
                store.setMinLaunches(context, locationConfig.getInt("ios_promote_min_launches"))
            }
            if (locationConfig.has("number_max_retry")) {
                store.setMaxRetry(context, locationConfig.getInt("number_max_retry"))
            }
            if (locationConfig.has("retry_min_days")) {
                store.setRetryMinDays(context, locationConfig.getInt("retry_min_days"))
            }
            if (locationConfig.has("retry_min_launches")) {
                store.setRetryMinLaunches(context, locationConfig.getInt("retry_min_launches"))
            }
        }

        /**
         * Persist the result of a permission request.
         */
        fun saveRequestResult(
            context: Context,
            accepted: Boolean,
            store: EvtaZaStore = EvtaZaPrefs
        ) {
            // Stamps the answer time as the last request time; reportPrepopup later sends it as
            // lastSystemLocationRequestDate.
            store.setLastRequestTime(context, System.currentTimeMillis())
            store.setDialogAccepted(context, accepted)
        }

        /**
         * Check whether a retry presentation is allowed.
         */
        fun canRetry(
            context: Context,
            state: Counter,
            store: EvtaZaStore,
            lastRequestElapsedMs: Long = System.currentTimeMillis() - store.getLastDisplayTime(context)
        ): Boolean {
            // lastRequestElapsedMs defaults to the time since the last display, not since the last
            // answer. The checks run in order, and the first failing one returns false.
            if (!store.isRetryNeeded(context)) {
                LogManager.log("EvtaZaManager", "No need to retry")
                return false
            }
            if (hasRetriedTooManyTimes(context, store)) {
                return false
            }
            if (isRetryLaunchTooLow(context, state, store)) {
                return false
            }
            // With retryMinDays 3 and a display 71 hours ago, toDays truncates the gap to 2 days,
            // so the retry is still too soon.
            if (isRetryTooSoonByDays(context, store, lastRequestElapsedMs)) {
                return false
            }
            LogManager.log("EvtaZaManager", "SDK allowed to display retry evtaZa")
            return true
        }

        /**
         * Check availability conditions for the first display.
         */
        fun canDisplayFirstTime(context: Context, store: EvtaZaStore): Boolean {
            if (isDisplayLaunchesTooLow(context, store)) {
                return false
            }
            if (isDisplayTooSoonByDays(context, store)) {
                return false
            }
            LogManager.log("EvtaZaManager", "SDK allowed to display first time evtaZa")
            return true
        }

        /**
         * Register that the dialog has been presented.
         */
        fun recordDisplay(context: Context, store: EvtaZaStore = EvtaZaPrefs) {
            // Stamps the display time first; hasDisplayedBefore depends only on that time being
            // non-zero.
            store.setLastDisplayTime(context, System.currentTimeMillis())
            incrementDisplayCount(context, store)
        }

        /**
         * Increment the number of launches since foreground grant.
         */
        fun incrementLaunchesSinceForeground(
            context: Context,
            store: EvtaZaStore = EvtaZaPrefs
        ) {
            val updated = store.getLaunchSinceForeground(context) + 1
            store.setLaunchSinceForeground(context, updated)
        }

        /**
         * Record a retry dialog presentation.
         */
        fun recordRetryAttempt(
            context: Context,
            store: EvtaZaStore = EvtaZaPrefs
        ) {
            incrementRetryCount(context, store)
        }

        /**
         * Build the dialog configuration, falling back to defaults when no custom dialog is given.
         */
        fun buildDialogState(dialog: SPTEvtaZa?): EvtaZaConfig {
            // A null dialog gives EvtaZaConfig() with isDefaultConfig true. A given dialog goes
            // through the SPTEvtaZa constructor and its empty-text fallbacks.
            return if (dialog == null) EvtaZaConfig() else EvtaZaConfig(dialog)
        }

        /**
         * Determine whether background location prompting is eligible.
         */
        fun canShowBackgroundPrompt(context: Context): Boolean {
            // Needs all three conditions: API 29 or later, background location not held, and fine
            // location held. The checks short-circuit, so below API 29 the permission checks and
            // their logs are skipped.
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && isBackgroundNotGranted(context) && isForegroundAlreadyGranted(context)
        }

        private fun isRetryLaunchTooLow(context: Context, state: Counter, store: EvtaZaStore): Boolean {
            val minRetryLaunches = store.getRetryMinLaunches(context)
            // The launch count comes from the Counter passed in, not from the store.
            val launchCount = state.count()
            if (launchCount < minRetryLaunches) {
                LogManager.log("EvtaZaManager", "Can't retry: $launchCount/$minRetryLaunches launches")
                return true
            }
            return false
        }

        private fun isDisplayTooSoonByDays(
            context: Context,
            store: EvtaZaStore,
            lastRequestElapsedMs: Long = store.getForegroundGrantTime(context)
        ): Boolean {
            val minDays = store.getMinDays(context)
            // Here lastRequestElapsedMs holds the foreground grant time, and the age is measured
            // from it. With minDays 2 and a grant 47 hours ago, toDays gives 1, so the display is
            // too soon. A grant time of 0 gives an age of decades and never blocks.
            val elapsedDays = TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - lastRequestElapsedMs)
            if (elapsedDays < minDays) {
                LogManager.log("EvtaZaManager", "Can't display: $elapsedDays/$minDays days")
                return true
            }
            return false
        }

        private fun isBackgroundNotGranted(context: Context): Boolean {
            val notGranted = LocationPermissionUtils().hasBackgroundLocation(context).not()
            LogManager.log("EvtaZaManager", "Background Not Granted: $notGranted")
            return notGranted
        }

        private fun isRetryTooSoonByDays(context: Context, store: EvtaZaStore, lastRequestElapsedMs: Long): Boolean {
            val minDays = store.getRetryMinDays(context)
            val lastRequestTimeElapsedDays = TimeUnit.MILLISECONDS.toDays(lastRequestElapsedMs)
            if (lastRequestTimeElapsedDays < minDays) {
                LogManager.log("EvtaZaManager", "Can't retry: $lastRequestTimeElapsedDays/$minDays days")
                return true
            }
            return false
        }

        private fun isForegroundAlreadyGranted(context: Context): Boolean {
            val granted = LocationPermissionUtils().hasFineLocation(context)
            LogManager.log("EvtaZaManager", "Foreground already granted: $granted")
            return granted
        }

        private fun isDisplayLaunchesTooLow(context: Context, store: EvtaZaStore): Boolean {
            val neededLaunches = store.getMinLaunches(context)
            val launchSinceForeground = store.getLaunchSinceForeground(context)
            if (launchSinceForeground < neededLaunches) {
                LogManager.log("EvtaZaManager", "Can't display: $launchSinceForeground/$neededLaunches launches")
                return true
            }
            return false
        }

        private fun hasRetriedTooManyTimes(context: Context, store: EvtaZaStore): Boolean {
            // A retry is blocked once nbRetry reaches maxRetry, so a maxRetry of 0 blocks every
            // retry.
            if (store.getNbRetry(context) >= store.getMaxRetry(context)) {
                LogManager.log("EvtaZaManager", "Retried too many times")
                return true
            }
            return false
        }

        private fun incrementRetryCount(context: Context, store: EvtaZaStore) {
            val retryCount = store.getNbRetry(context)
            store.setNbRetry(context, retryCount + 1)
        }

        private fun hasDisplayedBefore(context: Context, store: EvtaZaStore): Boolean {
            // A last display time of 0 counts as never shown.
            return store.getLastDisplayTime(context) != 0L
        }

        private fun incrementDisplayCount(context: Context, store: EvtaZaStore) {
            // This total is sent as nbTimesPrepopupDisplayed in the report.
            val nbTimesDisplayed = store.getNbTimesDisplayed(context)
            store.setNbTimesDisplayed(context, nbTimesDisplayed + 1)
        }

        private fun needsPermissionRequest(context: Context): Boolean {
            val locationPermissionOnDemand = SdkSettings.isLocationOnDemand(context)
            // In on-demand location mode, a missing fine-location permission stops the dialog. In
            // any other mode this check never blocks.
            if (locationPermissionOnDemand && LocationPermissionUtils().hasFineLocation(context).not()) {
                return true
            }
            return false
        }
    }
}
