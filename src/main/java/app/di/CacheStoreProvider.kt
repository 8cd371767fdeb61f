/*
 * Produces a new CacheOnlyStrategy on each invoke from the container handle. Its cache lookup
 * depends on a CacheRepository that can be resolved for CacheStoreDependencyToken.
 */
package app.di

import ak.d_2
import ak.i_2
import ak.r_2
import app.cachestrategy.CacheOnlyStrategy
import com.calvifen.marmiton.shared.core.cache.CacheRepository
import yj.h_2

/**
 * Builds CacheOnlyStrategy from a looked-up CacheRepository plus the DiModule.jsonFormat decoder.
 */
internal object CacheStoreProvider: (h_2<*>) -> CacheOnlyStrategy {
    override fun invoke(singleton: h_2<*>): CacheOnlyStrategy {
        return with(singleton) {
            // This uses the same lookup chain as the other providers: a new token, then a(), r_2.d
            // and c().f.
            CacheOnlyStrategy(
                cache = c().f(d_2(r_2.d(CacheStoreDependencyToken().a()) as i_2<CacheRepository>, CacheRepository::class.java), null),
                decoder = DiModule.jsonFormat
            )
        }
    }
}
