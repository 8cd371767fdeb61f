/*
 * Fixes CacheRepository; ProfileLogicFactory uses it for CachedProfileRepository's second
 * argument.
 */
package app.di

import ak.o_2
import com.calvifen.marmiton.shared.core.cache.CacheRepository

class CacheTypeTokenForProfile : o_2<CacheRepository>()
