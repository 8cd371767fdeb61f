package com.calvifen.marmiton.androidApp.ui.recipe

import android.view.View
import io.didomi.sdk.Log
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collector for the ad flow that sizes the bottom margin to the banner ad container.
 */
class AdReadyCollector(
    private val activity: RecipeActivity
) : FlowCollector<View> {

    override suspend fun emit(value: View) {
        onAdReady(value)
    }

    suspend fun onAdReady(supportAdContainer: View) {
        Log.d("[ADS] ads ok")
        // Posted so the banner container is laid out first; read immediately, its height could
        // still be zero.
        activity.binding.bannerAdContainer.post { this.adjustAdHeight() }
    }

    private fun adjustAdHeight() {
        activity.binding.bottomMargin.apply {
            // Reassigning layoutParams makes the view request a layout with the new height.
            layoutParams = layoutParams.apply {
                height = activity.binding.bannerAdContainer.height
            }
        }
    }
}
