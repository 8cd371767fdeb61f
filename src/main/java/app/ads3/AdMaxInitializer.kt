/*
 * Sets up the AdmaxSdk once ads are enabled and consent allows it, and maps each AdType to an ad
 * unit id. The private network value picks both the site id from getNetworkId and the branch taken
 * by the AdType.getAdUnitId extension. Because network is a val set to NONE, the NONE branches are
 * the ones reached. initialize checks AdSettings and ConsentChecker, configures AdmaxSdk, sets
 * TargetingParams and mutes MobileAds, then sets the initialized flag so later calls skip setup.
 */
package app.ads3

import ads.AdType
import android.app.Application
import app.ads2.AdSettings
import app.bidding.TargetingParams
import app.bidding.BidProvider
import app.bidding.AdmaxSdk
import com.google.android.gms.ads.MobileAds
import consent.AdProvider
import consent.ConsentChecker
import io.didomi.sdk.Log

object AdMaxInitializer {

    /** The object itself, for callers that reach it as `AdMaxInitializer.instance`. */
    val instance get() = this

    /**
     * Networks that select the site and ad unit ids; only the value held in network has any
     * effect.
     */
    private enum class AdNetwork {
        CRITEO,
        APP_NEXUS,
        NONE
    }

    /**
     * This is a val holding NONE, so every lookup below takes its NONE branch.
     */
    private val network = AdNetwork.NONE

    /**
     * Criteo and AppNexus share one site id, while NONE uses a separate default id.
     */
    fun getNetworkId(): String {
        return when (network) {
            AdNetwork.CRITEO, AdNetwork.APP_NEXUS -> "<admax-site-id>"
            AdNetwork.NONE -> "<admax-site-id-default>"
        }
    }

    /**
     * Each when is used as an expression with no else, so adding an AdType entry will not compile
     * until every network branch handles it.
     */
    fun AdType.getAdUnitId(): String {
        return when (network) {

            AdNetwork.CRITEO -> {
                when (this) {
                    AdType.BANNER_RECIPE_ATF, AdType.BANNER_HOME_ATF, AdType.BANNER_SEARCH_ATF -> {
                        "<criteo-atf-ad-unit-id>"
                    }
                    AdType.BANNER_RECIPE_MPU, AdType.BANNER_RECIPE_DYNFEED, AdType.BANNER_RECIPE_STORY, AdType.BANNER_HOME_MPU, AdType.BANNER_SEARCH_DYNFEED -> {
                        "<criteo-mpu-ad-unit-id>"
                    }
                    AdType.INTERSTITIAL -> "<criteo-interstitial-ad-unit-id>"
                }
            }

            AdNetwork.APP_NEXUS -> {
                when (this) {
                    AdType.BANNER_RECIPE_ATF, AdType.BANNER_HOME_ATF, AdType.BANNER_SEARCH_ATF -> {
                        "<appnexus-ad-unit-id>"
                    }
                    AdType.BANNER_RECIPE_MPU, AdType.BANNER_RECIPE_DYNFEED, AdType.BANNER_RECIPE_STORY, AdType.BANNER_HOME_MPU, AdType.BANNER_SEARCH_DYNFEED -> {
                        "<appnexus-ad-unit-id>"
                    }
                    AdType.INTERSTITIAL -> "<appnexus-ad-unit-id>"
                }
            }

            // Unlike the other networks, NONE gives MPU, dynamic feed and story banners their own
            // ids; for example, BANNER_SEARCH_DYNFEED resolves to the dynfeed id, not the MPU id.
            AdNetwork.NONE -> {
                when (this) {
                    AdType.BANNER_RECIPE_ATF, AdType.BANNER_HOME_ATF, AdType.BANNER_SEARCH_ATF -> {
                        "<atf-ad-unit-id>"
                    }
                    AdType.BANNER_RECIPE_MPU, AdType.BANNER_HOME_MPU -> {
                        "<mpu-ad-unit-id>"
                    }
                    AdType.BANNER_RECIPE_DYNFEED, AdType.BANNER_SEARCH_DYNFEED -> {
                        "<dynfeed-ad-unit-id>"
                    }
                    AdType.BANNER_RECIPE_STORY -> {
                        "<story-ad-unit-id>"
                    }
                    AdType.INTERSTITIAL -> "<interstitial-ad-unit-id>"
                }
            }
        }
    }

    /**
     * Guards the one-time setup in initialize and is only ever set to true.
     */
    private var initialized = false

    fun initialize(application: Application) {
        // Setup runs at most once, and only when ads are enabled and the ADMAX vendor has
        // consent. A call made before consent is given does nothing, so a later call can still
        // initialize.
        if(AdSettings.isEnabled() && !initialized && ConsentChecker.isVendorEnabled(AdProvider.ADMAX)) {
            AdmaxSdk.setDebugEnabled(true)
            // Errors the SDK reports are passed to logError.
            AdmaxSdk.setErrorHandler{ logError(it) }
            AdmaxSdk.setNetworkId(getNetworkId())
            AdmaxSdk.setProvider(BidProvider.ADMAX)
            AdmaxSdk.setEnabled(true)
            AdmaxSdk.setContext(application.applicationContext)
            AdmaxSdk.init(application)

            // Targeting values are set after AdmaxSdk.init has run.
            TargetingParams.setSiteDomain("recipes.example")
            TargetingParams.setStoreUrl("https://play.google.com/store/apps/details?id=com.example.recipes.app")

            MobileAds.setAppMuted(true)
            // Set last, so the flag is only true once every setup step above has run.
            initialized = true
        }
    }

    /**
     * Logs under the tag "AdMaxException" through the Didomi SDK's Log class.
     */
    private fun logError(throwable: Throwable) {
        Log.e("AdMaxException", throwable)
    }
}
