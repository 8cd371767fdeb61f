/*
 * Carries CacheRepository; ReviewLogicProvider resolves ReviewManager's cache argument through it.
 */
package app.di

import ak.o_2
import com.calvifen.marmiton.shared.core.cache.CacheRepository

class ReviewLogicCacheToken : o_2<CacheRepository>()
