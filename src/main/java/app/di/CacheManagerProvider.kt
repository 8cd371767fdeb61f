package app.di

import ak.d_2
import ak.i_2
import ak.r_2
import app.account.SessionManager
import com.calvifen.marmiton.shared.core.cache.CacheRepository
import config.ConfigLoader
import yj.h_2

/**
 * Singleton factory for [CacheRepository]; its dependencies are resolved from the container by type token.
 */
internal object CacheManagerProvider: (h_2<*>) -> CacheRepository {
    /**
     * Despite its name, this parameter is used as the with receiver.
     */
    override fun invoke(notUsed: h_2<*>): CacheRepository {
        return with(notUsed) {
            // Two arguments come from token lookups, but decoder comes directly from
            // DiModule.jsonFormat.
            CacheRepository(
                localCacheStore = c().f(d_2(r_2.d(CacheManagerLocalToken().a()) as i_2<ConfigLoader>, ConfigLoader::class.java), null),
                sessionManager = c().f(d_2(r_2.d(CacheManagerRemoteToken().a()) as i_2<SessionManager>, SessionManager::class.java), null),
                decoder = DiModule.jsonFormat
            )
        }
    }
}
