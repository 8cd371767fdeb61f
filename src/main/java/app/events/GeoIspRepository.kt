package app.events

import app.cache.RequestCache
import app.timing.ExpiringValue
import com.welredor.android.event.api.EventApi
import com.welredor.android.event.api.model.GeoIspInformation
import io.reactivex.Single
import java.util.concurrent.TimeUnit

/**
 * Repository for getting geoIsp information. This caches the result for a period before requesting a new one.
 *
 * @property eventApi request source
 * @property getCurrentTimeMillis a function that returns the current time
 */
class GeoIspRepository(
    private val eventApi: EventApi,
    getCurrentTimeMillis: () -> Long
) : GeoIspSource {

    private var inFlightRequest: Single<GeoIspInformation>? = null
    /**
     * A fetched result stays valid for 30 minutes.
     */
    private val cache = ExpiringValue<GeoIspInformation>(30L, cacheTimeUnit, getCurrentTimeMillis)

    override fun getGeoIsp(): Single<GeoIspInformation> {
        return RequestCache.cachedOrRequest(cache, ::createRequest)
    }

    /**
     * Synchronized so concurrent callers reuse the single pending request instead of each starting
     * a new API call.
     */
    @Synchronized
    private fun createRequest(): Single<GeoIspInformation> {
        var request = inFlightRequest

        if (request == null) {
            // Deferred, so the API call and the inFlightRequest assignment happen only on
            // subscription.
            request = Single.defer {
                eventApi.getGeoInformation()
                    .also { inFlightRequest = it }
            }
                .k {
                    // Clears the field so the next call builds a fresh request.
                    inFlightRequest = null
                }
        }

        return request
    }

    companion object {
        private val cacheTimeUnit = TimeUnit.MINUTES
    }
}
