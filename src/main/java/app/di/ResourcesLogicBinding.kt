/*
 * Builds a ResourceManager from a RecipeStore and a CacheRepository, both fetched through the h_2
 * argument. RecipeStore is the type that CacheStoreWrapperBinding returns, and
 * ResourcesSessionBinding consumes the ResourceManager result.
 */
package app.di

import ak.d_2
import ak.i_2
import ak.o_2
import ak.r_2
import app.api.RecipeStore
import com.calvifen.marmiton.shared.core.cache.CacheRepository
import com.calvifen.marmiton.shared.logic.resources.ResourceManager
import yj.h_2

internal object ResourcesLogicBinding : (h_2<*>) -> ResourceManager {
    /**
     * The type argument RecipeStore, not the cache-store name, sets what this token requests.
     */
    class ResourcesCacheStoreTypeToken : o_2<RecipeStore>()
    class ResourcesCacheTypeToken : o_2<CacheRepository>()

    override fun invoke(singleton: h_2<*>): ResourceManager {
        return ResourceManager(
            singleton.c().f(
                d_2(r_2.d(ResourcesCacheStoreTypeToken().a()) as i_2<RecipeStore>, RecipeStore::class.java),
                null
            ),
            singleton.c().f(
                d_2(r_2.d(ResourcesCacheTypeToken().a()) as i_2<CacheRepository>, CacheRepository::class.java),
                null
            )
        )
    }
}
