/*
 * Loads Google Ad Manager banner and interstitial ads as Kotlin flows, but only when ads are
 * enabled and the Google vendor has consent. A banner request builder goes through a
 * targeted-request flow and a targeting step, and then loadBannerInternal builds the view, links a
 * bidding unit to it and emits the view once it loads. Interstitials go through
 * loadInterstitialAd, which adds a one-load-at-a-time flag and five-minute spacing on the
 * application's sessionStart before loadInterstitialFlow loads the ad. Failures reach collectors
 * as flow exceptions, not as thrown calls.
 */
package app.ads2

import android.app.Application
import android.content.Context
import android.view.View
import android.view.ViewGroup
import app.ads3.AdMaxInitializer
import app.bidding.AdSizeCallback
import app.bidding.BannerAdUnit
import app.bidding.InterstitialAdUnit
import com.calvifen.marmiton.androidApp.MarmitonApplication
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback
import com.google.android.gms.ads.admanager.AppEventListener
import consent.AdProvider
import consent.ConsentChecker
import io.didomi.sdk.Log
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flatMapConcat
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import app.ui.getAdSizes
import app.ui.getAdUnitPath
import ads.AdType

object AdLoader {

    /** The object itself, for callers that reach it as `AdLoader.instance`. */
    val instance get() = this

    fun initialize(context: Application) {
        initializeMobileAds(context)
    }

    /**
     * True while an interstitial is loading. loadInterstitialFlow sets it when collected, and the
     * operators in loadInterstitialAd clear it.
     */
    private var interstitialLoading = false

    fun initializeMobileAds(context: Application) {
        // Without ads enabled and Google vendor consent, the SDK is never initialized. The
        // loaders below refuse under the same checks.
        if (AdSettings.isEnabled() && ConsentChecker.isVendorEnabled(AdProvider.GOOGLE)) {
            AmazonAdLoader.init(context)

            // The request configuration is set before initialize is called.
            MobileAds.setRequestConfiguration(
                RequestConfiguration.Builder().setTestDeviceIds(listOf("0E047AB32491889F533EFFB87E446B2C", "6E14745F56323A725607B9713B778CD0", "441C2510C89852C5A40DB2402492DDA4")).build()
            )
            MobileAds.initialize(context)
        }
    }

    fun loadBanner(container: ViewGroup,
                   adType: AdType,
                   targets: Map<String, Any> = emptyMap(),
                   contentUrl: String = ""
    ): Flow<View> {
        // A refusal comes back as a flow that fails when collected, so callers handle it where
        // they handle load errors.
        if (!AdSettings.isEnabled()) return flow { error("[ADS] ADS disabled") }
        if (!ConsentChecker.isVendorEnabled(AdProvider.GOOGLE)) return flow { error("[ADS] NO CONSENT FOR THAT") }

        // Each builder emitted upstream gets targeting and then its own banner load. flatMapConcat
        // runs these one after another.
        return AmazonAdLoader
            .targetedRequest(adType)
            .flatMapConcat { builder -> AdTargeting.withTargeting(builder) }
            .flatMapConcat { builder ->
                loadBannerInternal(container, adType, targets, contentUrl, builder)
            }
    }

    private fun loadBannerInternal(container: ViewGroup,
                                   adType: AdType,
                                   targets: Map<String, Any>,
                                   contentUrl: String,
                                   adManagerAdRequestBuilder: AdManagerAdRequest.Builder?) = callbackFlow<View> {
        // Clears any earlier ad so the container holds only the view added below.
        container.removeAllViews()
        val adView = AdManagerAdView(container.context)

        adView.setAdSizes(*adType.getAdSizes().toTypedArray())
        // The bidding unit is built with the first size and gets each later size through addSize.
        // For example, sizes [320x50, 300x250] give a unit made with 320x50 plus addSize(300,
        // 250). An empty size list makes first() throw.
        val adUnit = BannerAdUnit(with(AdMaxInitializer) { adType.getAdUnitId() }, container, adType.getAdSizes().first().width, adType.getAdSizes().first().height)
        if (adType.getAdSizes().size > 1) {
            adType.getAdSizes().forEachIndexed { idx, size ->
                if (idx > 0) {
                    adUnit.addSize(size.width, size.height)
                }
            }
        }

        adView.adUnitId = adType.getAdUnitPath()
        adView.adListener = object : AdListener() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                super.onAdFailedToLoad(adError)
                val error = String.format("[GOOGLE] on ad failed to load with error: %s", "$adError")
                // Closing with an exception ends the flow with this error for the collector.
                close(IllegalStateException(error))
            }

            override fun onAdLoaded() {
                super.onAdLoaded()
                Log.i("[GOOGLE] on ad loaded")
                container.visibility = View.VISIBLE
                // Emission waits for the size observer. If it reports a size, the view is first
                // narrowed to that single size. The result of trySend is not checked.
                AdSizeCallback.observe(adView) { size ->
                    if (size != null) {
                        adView.setAdSizes(AdSize(size.width, size.height))
                    }
                    trySend(adView)
                }
            }
        }
        // On a bidWon app event, bidding on the unit is turned off, and a bid is requested only if
        // none is ready.
        adView.appEventListener = AppEventListener { name, _ ->
            if ("bidWon" == name) {
                adUnit.setBiddingEnabled(false)
                if (!adUnit.isBidReady) {
                    adUnit.requestBid()
                }
            }
        }

        container.addView(adView)

        val builder = adManagerAdRequestBuilder ?: AdManagerAdRequest.Builder()

        targets.forEach { (k, v) ->
            builder.addCustomTargeting(k, v.toString())
        }

        if (contentUrl.isNotEmpty()) {
            builder.setContentUrl(contentUrl)
        }

        val request = builder.build()
        // The ad loads only from the unit's prepare callback, after the unit has received the
        // built request.
        adUnit.prepareRequest(request) {
            adView.loadAd(request)
        }

        // Keeps the channel open after the load so the callbacks can still emit. Cancelling
        // collection only logs a message, and the request already sent keeps going.
        awaitClose {
            Log.w("[GOOGLE] loading canceled, no way to properly cancel ad request")
        }
    }

    fun loadInterstitialAd(context: Context): Flow<AdManagerInterstitialAd> {
        if (!AdSettings.isEnabled()) return flow { error("[ADS] ADS disabled") }
        if (!ConsentChecker.isVendorEnabled(AdProvider.GOOGLE)) return flow { error("[ADS] NO CONSENT FOR THAT") }
        if (interstitialLoading) return flow { error("[ADS] ADS ALREADY LOADING") }
        // At most one interstitial every five minutes
        if ((System.currentTimeMillis() - MarmitonApplication.instance.sessionStart) > 5 * 60 * 1000) {
            MarmitonApplication.instance.sessionStart = System.currentTimeMillis()
            // The flag is cleared on the first ad, on an error (which is rethrown) and on
            // completion, because the callback flow stays open until cancelled.
            return loadInterstitialFlow(context, AdType.INTERSTITIAL, null)
                .catch { interstitialLoading = false; throw it }
                .onCompletion { interstitialLoading = false }
                .onEach { interstitialLoading = false }
        } else {
            return flow { error("[ADS] can't show interstitial, as it was shown not long ago") }
        }
    }

    fun loadInterstitialFlow(context: Context,
                             adType: AdType,
                             adManagerAdRequestBuilder: AdManagerAdRequest.Builder?): Flow<AdManagerInterstitialAd> = callbackFlow {
        val adUnit = InterstitialAdUnit(with(AdMaxInitializer) { adType.getAdUnitId() })
        val request = (adManagerAdRequestBuilder ?: AdManagerAdRequest.Builder()).build()
        // This is set only when the flow is collected, even when the function is called directly
        // rather than through loadInterstitialAd.
        interstitialLoading = true
        adUnit.prepareRequest(request) {
            AdManagerInterstitialAd.load(context, adType.getAdUnitPath(), request, object : AdManagerInterstitialAdLoadCallback() {
                override fun onAdLoaded(interstitialAd: AdManagerInterstitialAd) {
                    super.onAdLoaded(interstitialAd)
                    Log.i("[GOOGLE] on ad loaded")
                    // The bidWon listener, with the same rule as banners, is attached before the
                    // ad is emitted.
                    interstitialAd.appEventListener = AppEventListener { name, _ ->
                        if ("bidWon" == name) {
                            adUnit.setBiddingEnabled(false)
                            if (!adUnit.isBidReady) {
                                adUnit.requestBid()
                            }
                        }
                    }
                    trySend(interstitialAd)
                }

                override fun onAdFailedToLoad(adError: LoadAdError) {
                    super.onAdFailedToLoad(adError)
                    val error = String.format("[GOOGLE] on ad failed to load with error: %s", "$adError")
                    close(IllegalStateException(error))
                }
            })
        }

        awaitClose {
            Log.w("loading interstitial canceled, no way to properly cancel ad request")
        }
    }
}
