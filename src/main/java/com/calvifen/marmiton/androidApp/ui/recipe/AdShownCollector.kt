/*
 * Collects views from an ad flow and logs a debug line for each emission.
 */
package com.calvifen.marmiton.androidApp.ui.recipe

import android.view.View
import io.didomi.sdk.Log
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collector for the ad flow.
 */
object AdShownCollector : FlowCollector<View> {

    override suspend fun emit(value: View) {
        onAdLoaded(value)
    }

    /**
     * Called by emit; ignores the view.
     */
    suspend fun onAdLoaded(supportAdContainer: View) {
        Log.d("[ADS] ads ok")
    }
}
