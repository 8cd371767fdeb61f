/*
 * Adds Permutive targeting to an Ad Manager request builder: reaction segments, the current time
 * and the current user ID. The segments come from the "dfp" reactions inside a tracked API call,
 * and each one is turned into integer text. They are logged before they are attached.
 */
@file:JvmName("AdManagerAdRequestUtils")

package com.welredor.android.ads

import androidx.annotation.Keep
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import dateformat.IsoDateFormatter
import app.logging.LogSink
import app.metrics.BridgeAction
import sdk.Permutive

@Keep
fun AdManagerAdRequest.Builder.addWelredorTargeting(welredor: Permutive): AdManagerAdRequest.Builder {
    // The segments are read once and then both logged and sent, so the log shows exactly what the
    // request carries.
    val welredorSegments = getWelredorSegments(welredor)
    logSegments(welredor.logger(), welredorSegments)

    return addCustomTargeting(KEY_WELREDOR_SEGMENTS, welredorSegments)
        .addCustomTargeting(KEY_WELREDOR_TIME, IsoDateFormatter.formatNow())
        .addCustomTargeting(KEY_WELREDOR_USER_ID, welredor.currentUserId())
}

@Keep
fun AdManagerAdRequest.Builder.buildWithWelredorTargeting(welredor: Permutive): AdManagerAdRequest =
    addWelredorTargeting(welredor).build()

fun getWelredorSegments(welredor: Permutive): List<String> {
    // The list built inside the block is returned through trackApiCall, and the call is tracked as
    // an add-reaction-segments action.
    return welredor.trackApiCall(BridgeAction.ADD_REACTION_SEGMENTS) {
        // A missing "dfp" entry gives an empty list, so the "welredor" key is still added, with
        // no values.
        val cohortSegments = welredor.currentReactions[KEY_COHORT_SEGMENTS] ?: emptyList()
        // Each value goes through toInt() before toString(), so the targeting values are integer
        // text.
        cohortSegments.map { it.toInt().toString() }
    }
}

private fun logSegments(
    logger: LogSink,
    welredorSegments: List<String>
) {
    // The log is written at warning level, and it shows a placeholder message when there are no
    // segments.
    logger.warning {
        "Permutive segments appended to Google Ad request: " +
            (
                welredorSegments
                    .joinToString()
                    .ifEmpty { "Segment list is empty" }
                )
    }
}

/**
 * These three are the key names sent to Ad Manager, while "dfp" is the reactions key read from
 * Permutive.
 */
private const val KEY_WELREDOR_SEGMENTS = "welredor"
private const val KEY_WELREDOR_TIME = "ptime"
private const val KEY_WELREDOR_USER_ID = "puid"
private const val KEY_COHORT_SEGMENTS = "dfp"
