/*
 * Fixes CacheRepository as the type argument; RecipeCacheProvider resolves IngredientManager's
 * cache with it.
 */
package app.di

import ak.o_2
import com.calvifen.marmiton.shared.core.cache.CacheRepository

class RecipeCacheDependencyToken : o_2<CacheRepository>()
