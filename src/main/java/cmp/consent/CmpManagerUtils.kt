/*
 * Decides whether CMP data needs fetching again. One check compares the configured consent page id
 * with the one held in CmpState. Another passes the stored attempt and success dates and the
 * remote interval settings to TimeWindowUtils.
 */
package cmp.consent

import android.content.Context
import app.remote.RemoteParameters
import com.lorveria.cmp.model.CmpConfig
import com.lorveria.helper.LogManager
import java.util.concurrent.TimeUnit
import kotlin.jvm.JvmStatic
import cmpstate.CmpState
import app.time.TimeWindowUtils

/**
 * CmpManagerUtils class.
 */
object CmpManagerUtils {

    /// region Public methods
    @JvmStatic
    fun isConsentPageIdChanged(
        consentConfig: CmpConfig,
        cmpState: CmpState
    ): Boolean {
        // Get consentPageId from Configuration
        val newConsentPageId = consentConfig.getConsentPageId()
        // The initial true is overwritten in every branch: both null counts as unchanged, exactly
        // one null counts as changed, and two ids are compared with equals, so "a" against "a"
        // gives false.
        var changed = true

        // Check whether consentPageId has changed or not.
        if (newConsentPageId == null && cmpState.consentPageId == null) {
            changed = false
        } else if (newConsentPageId != null && cmpState.consentPageId == null) {
            changed = true
        } else if (newConsentPageId == null) {
            changed = true
        } else {
            changed = newConsentPageId != cmpState.consentPageId
        }

        LogManager.log(
            "CmpManagerUtils",
            "    - checkConsentPageIdChanged: $changed " +
                "(last ${cmpState.consentPageId} " +
                "new $newConsentPageId)",
            LogManager.Level.DEBUG
        )
        return changed
    }

    /**
     * Reads the timestamps that CmpManagerStore writes, so recordCmpSuccess and
     * setLastCmpAttemptDate change its outcome.
     */
    fun shouldGetCmp(context: Context): Boolean {
        // Get dates from preferences
        val lastPostAttemptDate =
            CmpManagerStore.getLastCmpAttemptDate(context)
        val lastPostSuccessDate =
            CmpManagerStore.getLastCmpSuccessDate(context)
        val consentConfig = RemoteParameters.getInstance(context).getConsentConfig()
        // Both intervals are configured in hours and converted to milliseconds, so 24 becomes
        // 86,400,000.
        val timeIntervalMillisecond = TimeUnit.HOURS.toMillis(consentConfig.getPostTimeInterval().toLong())
        val attemptTimeIntervalMillisecond = TimeUnit.HOURS.toMillis(consentConfig.getAttemptPostTimeInterval().toLong())

        // test if the Cmp should be fetched
        val shouldGetCmp = TimeWindowUtils.shouldTrigger(
            lastPostSuccessDate,
            timeIntervalMillisecond,
            lastPostAttemptDate,
            attemptTimeIntervalMillisecond
        )
        LogManager.log("CmpManagerUtils", "    - should get Cmp: ", LogManager.Level.DEBUG)
        return shouldGetCmp
    }
    // endregion
}
