/*
 * Fixes CacheRepository as the type argument; BookCacheProvider looks up its cache with it.
 */
package app.di

import ak.o_2
import com.calvifen.marmiton.shared.core.cache.CacheRepository

class BookCacheDependencyToken : o_2<CacheRepository>()
