/*
 * Fixes CacheRepository as the type argument; CacheFactoryProvider's cache lookup uses it.
 */
package app.di

import ak.o_2
import com.calvifen.marmiton.shared.core.cache.CacheRepository

class CacheFactoryDependencyToken : o_2<CacheRepository>()
