/*
 * Fixes CacheRepository as the type argument for CacheStoreProvider's cache lookup.
 */
package app.di

import ak.o_2
import com.calvifen.marmiton.shared.core.cache.CacheRepository

class CacheStoreDependencyToken : o_2<CacheRepository>()
