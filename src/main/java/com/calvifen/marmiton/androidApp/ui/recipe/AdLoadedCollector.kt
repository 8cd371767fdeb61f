/*
 * Collects views from an ad flow; each emitted view only produces a debug log.
 */
package com.calvifen.marmiton.androidApp.ui.recipe

import android.view.View
import io.didomi.sdk.Log
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collector for the ad flow.
 */
object AdLoadedCollector : FlowCollector<View> {

    override suspend fun emit(value: View) {
        onAdLoaded(value)
    }

    /**
     * The view argument is unused.
     */
    suspend fun onAdLoaded(supportAdContainer: View) {
        Log.d("[ADS] ads ok")
    }
}
