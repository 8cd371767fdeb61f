/*
 * Wraps an Ad Manager request builder so that callers set the usual request options through
 * chained calls. Each option is forwarded to one inner builder, and the wrapper itself is
 * returned. build() then adds the Permutive segments, time and user ID before building, so that
 * targeting is always applied on the last step. Repeated calls are passed through unchanged, so
 * their effect follows the inner builder's own rules.
 */
package com.welredor.android.ads

import android.location.Location
import android.os.Bundle
import androidx.annotation.Keep
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.mediation.MediationExtrasReceiver
import com.google.android.gms.ads.mediation.NetworkExtras
import com.google.android.gms.ads.mediation.customevent.CustomEvent
import sdk.Permutive

@Keep
class WelredorAdManagerAdRequestBuilder(private val welredor: Permutive) {

    /**
     * Holds every option set so far, and it is never exposed, so only build() turns it into a
     * request.
     */
    private val builder: AdManagerAdRequest.Builder = AdManagerAdRequest.Builder()

    /**
     * apply returns the wrapper itself, which lets the calls chain.
     */
    fun addCustomTargeting(key: String, value: String): WelredorAdManagerAdRequestBuilder = apply {
        builder.addCustomTargeting(key, value)
    }

    fun addCustomTargeting(key: String, values: List<String>): WelredorAdManagerAdRequestBuilder = apply {
        builder.addCustomTargeting(key, values)
    }

    fun addCategoryExclusion(categoryExclusion: String): WelredorAdManagerAdRequestBuilder = apply {
        builder.addCategoryExclusion(categoryExclusion)
    }

    fun addCustomEventExtrasBundle(
        adapterClass: Class<out CustomEvent>,
        customEventExtras: Bundle
    ): WelredorAdManagerAdRequestBuilder = apply {
        builder.addCustomEventExtrasBundle(adapterClass, customEventExtras)
    }

    fun addKeyword(keyword: String): WelredorAdManagerAdRequestBuilder = apply {
        builder.addKeyword(keyword)
    }

    /**
     * Marked deprecated here and forwarded to the inner deprecated method, whose warning is
     * suppressed.
     */
    @Suppress("DEPRECATION")
    @Deprecated("")
    fun addNetworkExtras(networkExtras: NetworkExtras): WelredorAdManagerAdRequestBuilder = apply {
        builder.addNetworkExtras(networkExtras)
    }

    fun addNetworkExtrasBundle(
        adapterClass: Class<out MediationExtrasReceiver>,
        networkExtras: Bundle
    ): WelredorAdManagerAdRequestBuilder = apply {
        builder.addNetworkExtrasBundle(adapterClass, networkExtras)
    }

    fun setContentUrl(contentUrl: String): WelredorAdManagerAdRequestBuilder = apply {
        builder.setContentUrl(contentUrl)
    }

    fun setHttpTimeoutMillis(timeoutMillis: Int): WelredorAdManagerAdRequestBuilder = apply {
        builder.setHttpTimeoutMillis(timeoutMillis)
    }

    fun setLocation(location: Location): WelredorAdManagerAdRequestBuilder = apply {
        builder.setLocation(location)
    }

    fun setNeighboringContentUrls(neighboringContentUrls: List<String>): WelredorAdManagerAdRequestBuilder = apply {
        builder.setNeighboringContentUrls(neighboringContentUrls)
    }

    fun setPublisherProvidedId(publisherProviderId: String): WelredorAdManagerAdRequestBuilder = apply {
        builder.setPublisherProvidedId(publisherProviderId)
    }

    fun setRequestAgent(requestAgent: String): WelredorAdManagerAdRequestBuilder = apply {
        builder.setRequestAgent(requestAgent)
    }

    /**
     * Each call reads the segments, time and user ID again, so two builds from one wrapper can
     * carry different time values.
     */
    fun build(): AdManagerAdRequest = builder.buildWithWelredorTargeting(welredor)
}
