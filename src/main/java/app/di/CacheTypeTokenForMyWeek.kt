/*
 * Fixes CacheRepository; MyWeekLogicFactory uses it for MyWeekManager's first argument.
 */
package app.di

import ak.o_2
import com.calvifen.marmiton.shared.core.cache.CacheRepository

class CacheTypeTokenForMyWeek : o_2<CacheRepository>()
