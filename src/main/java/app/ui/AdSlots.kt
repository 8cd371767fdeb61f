/*
 * Maps each AdType to its ad unit path and the AdSize list offered when requesting it. The path is
 * the shared AD_UNIT_PATH prefix joined directly to the type's adUnitSuffix, with no separator
 * added.
 */
package app.ui

import ads.AdType
import com.google.android.gms.ads.AdSize

private const val AD_UNIT_PATH = "/YOUR_NETWORK_CODE/demo/app"

fun AdType.getAdUnitPath() = "$AD_UNIT_PATH$adUnitSuffix"

/**
 * The when is exhaustive over AdType, so a new type will not compile until its sizes are listed;
 * INTERSTITIAL returns an empty list.
 */
fun AdType.getAdSizes(): List<AdSize> {
    return when (this) {
        AdType.BANNER_HOME_MPU -> listOf(AdSize.MEDIUM_RECTANGLE, AdSize(300, 300))
        AdType.BANNER_HOME_ATF -> listOf(AdSize.BANNER, AdSize.LARGE_BANNER)
        AdType.BANNER_RECIPE_MPU -> listOf(AdSize.MEDIUM_RECTANGLE, AdSize.LARGE_BANNER, AdSize(300, 300))
        AdType.BANNER_RECIPE_ATF -> listOf(AdSize.BANNER, AdSize.LARGE_BANNER)
        AdType.BANNER_RECIPE_STORY -> listOf(AdSize(300, 600))
        AdType.BANNER_RECIPE_DYNFEED -> listOf(AdSize.MEDIUM_RECTANGLE, AdSize(300, 300))
        AdType.BANNER_SEARCH_DYNFEED -> listOf(AdSize.MEDIUM_RECTANGLE, AdSize(300, 300))
        AdType.BANNER_SEARCH_ATF -> listOf(AdSize.BANNER, AdSize.LARGE_BANNER, AdSize(300, 100))
        AdType.INTERSTITIAL -> emptyList()
    }
}
