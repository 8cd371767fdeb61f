/*
 * Fixes CacheRepository as the type argument for ReviewCacheProvider's cache lookup.
 */
package app.di

import ak.o_2
import com.calvifen.marmiton.shared.core.cache.CacheRepository

class ReviewCacheDependencyToken : o_2<CacheRepository>()
