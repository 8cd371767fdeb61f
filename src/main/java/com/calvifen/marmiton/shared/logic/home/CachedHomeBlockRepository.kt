/*
 * Loads home-page block lists through the cache. Each method builds a cache request from a key
 * string and gives it a fetcher that calls the home service and maps the response with a block
 * mapper. It then applies the caller's fetch policy, a seven-day expiry and a serializer for a
 * MetaResult of HomeBlockEntity lists, and returns the result as a flow. Custom and public blocks
 * are stored under different keys.
 */
package com.calvifen.marmiton.shared.logic.home

import app.api.HomeService
import com.calvifen.marmiton.shared.core.cache.CacheRepository
import com.calvifen.marmiton.shared.presentation.MetaResult
import kotlinx.serialization.builtins.ListSerializer
import app.cachestrategy.FetchPolicy

/**
 * In the custom key, disabledPurposes is sorted before joining. For example, {"b","a"} becomes
 * "a,b", so the order of the set never changes the key.
 */
class CachedHomeBlockRepository(
    private val homeRepository: HomeService,
    private val cacheManager: CacheRepository
) {
    /**
     * The cache key holds departmentId, advertisingId and disabledPurposes, so calls that differ in
     * any of them read and write separate cached entries.
     */
    suspend fun loadCustomBlocks(
        advertisingId: String,
        departmentId: String?,
        disabledPurposes: Set<String>,
        strategy: FetchPolicy
    ) = cacheManager.request("CacheManager.KEY_HOME_CUSTOM_${departmentId}_${advertisingId}_${disabledPurposes.sorted().joinToString(",")}")
        .fetcher { homeRepository.getCustomHome(advertisingId, departmentId, disabledPurposes).toMetaResult(HomeCustomBlockMapper) }
        .strategy(strategy)
        // 7 days in milliseconds
        .expiration(604_800_000L)
        .serializer(MetaResult.serializer(ListSerializer(HomeBlockEntity.serializer())))
        .asResultFlow()

    /**
     * The key is fixed and has no per-user parts, so every call shares one cached entry, filled
     * from getDiscoverHome through HomePublicBlockMapper.
     */
    suspend fun loadPublicBlocks(strategy: FetchPolicy) = cacheManager.request("CacheManager.KEY_HOME_PUBLIC")
        .fetcher { homeRepository.getDiscoverHome().toMetaResult(HomePublicBlockMapper) }
        .strategy(strategy)
        // 7 days in milliseconds
        .expiration(604_800_000L)
        .serializer(MetaResult.serializer(ListSerializer(HomeBlockEntity.serializer())))
        .asResultFlow()
}
