/*
 * Keeps the cache repository and the week repository passed in by the caller; its companion object
 * declares no members.
 */
package com.calvifen.marmiton.shared.logic.myweek

import com.calvifen.marmiton.shared.core.cache.CacheRepository
import com.calvifen.marmiton.shared.data.repository.MyWeekRepository

class MyWeekManager(private val cacheManager: CacheRepository,
                    private val myWeekRepository: MyWeekRepository) {

    companion object
}
