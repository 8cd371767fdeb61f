/*
 * Keeps JSON-encoded values in an optional key-value storage, under keys prefixed with the current
 * user id, and builds cached request flows. put saves a value inside a CacheWrapper stamped with
 * the save time, and asFlow reads that wrapper back, checks its age against a ttl and then emits
 * it or throws CacheMissException. store and getCached handle bare values with no wrapper. request
 * starts a builder chain whose fetch block, FetchPolicy, serializer, ttl and force flag are handed
 * to the CachedFlowFactory that the policy supplies.
 */
package com.calvifen.marmiton.shared.core.cache

import cache.CacheAwareWrapper
import cache.CacheMissException
import cache.CachedFlowFactory
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json
import app.logging2.Logger
import app.account.SessionManager
import storage.ConfigLoader
import kotlinx.datetime.Clock
import app.cachestrategy.FetchPolicy

class CacheRepository(
    private val cacheStorage: ConfigLoader?,
    private val sessionManager: SessionManager,
    private val json: Json,
) {

    companion object

    // Removes the entry stored under the current user id
    suspend fun clear() {
        sessionManager.getUserId()?.let {
            this.cacheStorage?.remove(it)
        }
    }

    /**
     * Returns null when there is no storage or no entry, and decodes with the serializer as given,
     * so it reads entries written by store, not wrapped ones from put.
     */
    suspend fun <T> getCached(key: String, deserializationStrategy: KSerializer<T>): T? {
        val prefixedKey = prefixKey(key)
        return cacheStorage?.get(prefixedKey)?.let { data -> json.decodeFromString(deserializationStrategy, data) }
    }

    suspend fun remove(key: String) {
        cacheStorage?.remove(prefixKey(key))
    }

    suspend fun <T> put(key: String, value: T?, serializationStrategy: KSerializer<T>) {
        cacheStorage?.let { storage ->
            val prefixKey = prefixKey(key)
            if (value != null) {
                // This timestamp is what isFresh later compares against when asFlow reads the
                // entry.
                val wrapper = CacheWrapper(value, Clock.System.now().toEpochMilliseconds())
                val encoded = json.encodeToString(
                    CacheWrapper.serializer(serializationStrategy),
                    wrapper
                )
                storage.store(key = prefixKey, data = encoded)
            } else {
                // Passes the unprefixed key because remove adds the prefix itself.
                remove(key)
            }
        }
    }

    suspend fun <T> store(key: String, value: T?, serializationStrategy: KSerializer<T>) {
        cacheStorage?.let { storage ->
            val prefixedKey = prefixKey(key)
            if (value != null) {
                val encoded = json.encodeToString(serializationStrategy, value)
                storage.store(key = prefixedKey, data = encoded)
            } else {
                remove(key)
            }
        }
    }

    // Cache keys are scoped to the current user
    private fun prefixKey(key: String): String {
        // For user id 42 and key recipes this gives 42_recipes; a null user id renders as
        // null_recipes.
        return "${sessionManager.getUserId()}_$key"
    }

    // An entry is valid without a ttl, when forced, or while younger than the ttl
    private fun isFresh(wrapper: CacheWrapper<*>, isForce: Boolean, ttl: Long?): Boolean {
        // With cachedDate 1000 and ttl 500, the entry is fresh while now is below 1500 and stale
        // from 1500 on.
        return ttl == null || isForce || Clock.System.now().toEpochMilliseconds() < wrapper.cachedDate + ttl
    }

    fun <T> asFlow(
        key: String,
        serializer: KSerializer<T>,
        force: Boolean,
        ttl: Long?
    ): Flow<CacheAwareWrapper<T>> {
        return flow {
            val prefixedKey = prefixKey(key)
            Logger.instance.logVerbose("Looking in cache for $prefixedKey with ttl $ttl")
            // A missing storage and an absent entry both throw here, inside the flow, so the
            // exception reaches the collector rather than the caller of asFlow.
            val cache = cacheStorage?.get(prefixedKey) ?: throw CacheMissException()
            val decoded = json.decodeFromString(
                CacheWrapper.serializer(serializer),
                cache
            )
            if (!isFresh(wrapper = decoded, isForce = force, ttl = ttl)) {
                Logger.instance.logInfo("Cache was not found or invalid for $prefixedKey")
                throw CacheMissException()
            }
            Logger.instance.logInfo("Cache was found and considered valid for $prefixedKey")
            // The true flag marks the value as coming from the cache.
            emit(CacheAwareWrapper<T>(true, decoded.data))
        }
    }

    fun request(key: String) = KeyedRequest(key)

    /**
     * The key of a request whose fetch block (and so its type) is not given yet.
     */
    class KeyedRequest(private val key: String) {
        // The block's return type fixes T, and the new builder already holds the block.
        fun <T : Any> fetch(asyncBlock: suspend () -> T) = CacheRequestBuilder<T>(key).setAsyncBlock(asyncBlock)
        fun <T : Any> fetcher(asyncBlock: suspend () -> T) = fetch(asyncBlock)
    }

    class CacheRequestBuilder<T : Any>(
        private val key: String,
    ) {

        companion object

        private var asyncBlock: (suspend () -> T)? = null
        private var strategy: CachedFlowFactory? = null
        /**
         * If buildFlow or buildResultFlow runs before a serializer is set, reading this property
         * throws UninitializedPropertyAccessException.
         */
        private lateinit var serializer: KSerializer<T>
        private var ttl: Long? = null
        private var force = false

        fun setAsyncBlock(asyncBlock: suspend () -> T): CacheRequestBuilder<T> {
            this.asyncBlock = asyncBlock
            return this
        }

        fun setStrategy(strategyType: FetchPolicy): CacheRequestBuilder<T> {
            this.strategy = strategyType.factory()
            return this
        }

        fun setSerializer(serializer: KSerializer<T>): CacheRequestBuilder<T> {
            this.serializer = serializer
            return this
        }

        fun setTtl(ttl: Long?): CacheRequestBuilder<T> {
            this.ttl = ttl
            return this
        }

        fun setForce(force: Boolean): CacheRequestBuilder<T> {
            this.force = force
            return this
        }

        fun buildFlow(): Flow<T> {
            // A strategy and a fetch block must be set before this call, or the non-null
            // assertions throw NullPointerException.
            return strategy!!.cachedFlow(asyncBlock!!, key, serializer, ttl, force)
        }

        fun buildResultFlow(): Flow<CacheAwareWrapper<T>> {
            // Takes the same inputs as buildFlow, but the factory's createFlow returns results
            // wrapped in CacheAwareWrapper.
            return strategy!!.createFlow(asyncBlock!!, key, serializer, ttl, force)
        }

        fun policy(strategyType: FetchPolicy) = setStrategy(strategyType)
        fun strategy(strategyType: FetchPolicy) = setStrategy(strategyType)
        fun withPolicy(strategyType: FetchPolicy) = setStrategy(strategyType)
        fun maxAge(ttl: Long?) = setTtl(ttl)
        fun expiration(ttl: Long?) = setTtl(ttl)
        fun withMaxAge(ttl: Long?) = setTtl(ttl)
        fun serializer(serializer: KSerializer<T>) = setSerializer(serializer)
        fun withSerializer(serializer: KSerializer<T>) = setSerializer(serializer)
        /**
         * The value is passed to the factory as its force argument.
         */
        fun allowStale(force: Boolean) = setForce(force)
        fun build() = buildFlow()
        fun asFlow() = buildFlow()
        fun asResultFlow() = buildResultFlow()
    }
}
