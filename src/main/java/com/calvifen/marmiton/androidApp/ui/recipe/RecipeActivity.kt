package com.calvifen.marmiton.androidApp.ui.recipe

import ads.AdType
import app.ads2.AdLoader
import kotlinx.coroutines.flow.catch

// Loads the dynamic feed banner into its container, ignoring load errors
internal suspend fun RecipeActivity.adLoadCoroutine(keyValues: Map<String, Any>) {
    // Copies the caller's map so it stays unchanged; "index" is set to "1" even if the caller
    // already set it.
    val customKeyValueList = keyValues.toMutableMap().apply {
        put("index", "1")
    }

    // The flow does nothing until collected, and catch drops every load error.
    AdLoader.loadBanner(
        binding.adDynContainer,
        AdType.BANNER_RECIPE_DYNFEED,
        customKeyValueList,
        ""
    ).catch { }.collect { }
}
