/*
 * Maps the container handle to a NetworkOnlyStrategy, constructed anew on each invoke. Its cache
 * is resolved through CacheFactoryDependencyToken, and its decoder is not looked up.
 */
package app.di

import ak.d_2
import ak.i_2
import ak.r_2
import app.cachestrategy.NetworkOnlyStrategy
import com.calvifen.marmiton.shared.core.cache.CacheRepository
import yj.h_2

/**
 * Despite its name, this builds NetworkOnlyStrategy from a CacheRepository lookup and
 * DiModule.jsonFormat.
 */
internal object CacheFactoryProvider: (h_2<*>) -> NetworkOnlyStrategy {
    override fun invoke(singleton: h_2<*>): NetworkOnlyStrategy {
        return with(singleton) {
            // The decoder is read from DiModule.jsonFormat, as in CacheStoreProvider and both
            // fallback providers.
            NetworkOnlyStrategy(
                cache = c().f(d_2(r_2.d(CacheFactoryDependencyToken().a()) as i_2<CacheRepository>, CacheRepository::class.java), null),
                decoder = DiModule.jsonFormat
            )
        }
    }
}
