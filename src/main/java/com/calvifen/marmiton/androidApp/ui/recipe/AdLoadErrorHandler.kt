package com.calvifen.marmiton.androidApp.ui.recipe

import android.view.View
import io.didomi.sdk.Log
import kotlinx.coroutines.flow.FlowCollector

/**
 * Handler for errors raised by the ad flow.
 */
object AdLoadErrorHandler {

    suspend operator fun invoke(
        collector: FlowCollector<View>,
        throwable: Throwable
    ) {
        // Only logs the failure; nothing is emitted to the collector.
        Log.w("ERROR", throwable)
    }
}
