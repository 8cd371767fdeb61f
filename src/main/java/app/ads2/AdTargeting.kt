package app.ads2

import com.google.android.gms.ads.admanager.AdManagerAdRequest
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * Audience targeting put on every Ad Manager request. The audience SDK hands its targeting step in
 * through [targeting] once it runs; until then requests go out with the keys they already carry.
 */
object AdTargeting {

    @Volatile
    var targeting: ((AdManagerAdRequest.Builder) -> AdManagerAdRequest.Builder)? = null

    fun withTargeting(builder: AdManagerAdRequest.Builder): Flow<AdManagerAdRequest.Builder> = flow {
        emit(targeting?.invoke(builder) ?: builder)
    }
}
