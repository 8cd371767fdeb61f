/*
 * Defines a fixed set of named cache entries. Each entry is a singleton whose create method turns
 * a RepositoryFactory into a Setting bound to that entry's name. Plain strings go through the
 * factory's string repository. Every other value type is described as a java.lang.reflect.Type and
 * handed to the typed repository. Those types are built with Moshi's Types, so generic arguments
 * such as List<Int> or Pair<String, Date> are kept despite erasure. The name is the only state a
 * key holds, and both helpers pass it unchanged to RepositorySetting.
 */
package app.httperrors

import com.welredor.android.engine.model.LookalikeData
import com.welredor.android.engine.model.QueryState
import com.welredor.android.state.PersistedState
import com.squareup.moshi.Types
import java.lang.reflect.Type
import java.util.Date

/**
 * The private constructor lets only the objects nested here extend CacheKey, so the set of keys is
 * exactly the list below.
 */
abstract class CacheKey private constructor(val name: String) {
    object VersionKey : CacheKey("version")
    object UserIdKey : CacheKey("userId") {
        fun create(factory: RepositoryFactory): Setting<String> = createString(factory)
    }

    object ScriptKey : CacheKey("script") {
        fun create(factory: RepositoryFactory): Setting<String> = createString(factory)
    }

    object SessionIdKey : CacheKey("sessionId") {
        fun create(factory: RepositoryFactory): Setting<String> = createString(factory)
    }

    object LastActivityTimestampKey : CacheKey("lastActivityTimestamp") {
        fun create(factory: RepositoryFactory): Setting<String> = createString(factory)
    }

    object ConfigurationKey : CacheKey("configuration")

    object CachedSegmentsKey : CacheKey("cachedSegments") {
        fun create(factory: RepositoryFactory): Setting<List<Int>> {
            // Integer::class.java is the boxed class; Int::class.java would name the primitive
            // int, which cannot be a generic type argument, so the built type reads as
            // List<Integer>.
            val type = Types.newParameterizedType(List::class.java, Integer::class.java)
            return createTyped(factory, type)
        }
    }

    object CachedReactionsKey : CacheKey("cachedReactions") {
        fun create(factory: RepositoryFactory): Setting<Map<String, List<Int>>> {
            val listType = Types.newParameterizedType(List::class.java, Integer::class.java)
            // The list type is nested as the map's value argument, giving Map<String,
            // List<Integer>>.
            val type = Types.newParameterizedType(Map::class.java, String::class.java, listType)
            return createTyped(factory, type)
        }
    }

    object UserIdToLatestFetchedEventTimeKey : CacheKey("userIdToLatestFetchedEventTime") {
        fun create(factory: RepositoryFactory): Setting<Pair<String, Date>> {
            val type = Types.newParameterizedType(Pair::class.java, String::class.java, Date::class.java)
            return createTyped(factory, type)
        }
    }

    object UserIdToLastEventFetchMillisKey : CacheKey("userIdToLastEventFetchMillis") {
        fun create(factory: RepositoryFactory): Setting<Pair<String, Long>> {
            // java.lang.Long is named for the same reason as Integer above, because
            // Long::class.java in Kotlin resolves to the primitive long.
            val type = Types.newParameterizedType(Pair::class.java, String::class.java, java.lang.Long::class.java)
            return createTyped(factory, type)
        }
    }

    object LookalikeDataKey : CacheKey("lookalikeData") {
        fun create(factory: RepositoryFactory): Setting<LookalikeData> =
            createTyped(factory, LookalikeData::class.java)
    }

    object ThirdPartyDataKey : CacheKey("thirdPartyData") {
        fun create(factory: RepositoryFactory): Setting<Pair<Map<String, String>, Map<String, List<String>>>> {
            val thirdPartyType = Types.newParameterizedType(Map::class.java, String::class.java, String::class.java)
            val segmentsType = Types.newParameterizedType(List::class.java, String::class.java)
            val segmentsMapType = Types.newParameterizedType(Map::class.java, String::class.java, segmentsType)
            // The type is composed inside out: Map<String, String> and Map<String, List<String>>
            // are built first and then become the two arguments of Pair.
            val pairType = Types.newParameterizedType(Pair::class.java, thirdPartyType, segmentsMapType)
            return createTyped(factory, pairType)
        }
    }

    object UserIdToMetricChanceKey : CacheKey("userIdToMetricChance") {
        fun create(factory: RepositoryFactory): Setting<Pair<String, Int>> {
            val type = Types.newParameterizedType(Pair::class.java, String::class.java, Integer::class.java)
            return createTyped(factory, type)
        }
    }

    object QueryStatesKey : CacheKey("queryStates") {
        fun create(
            factory: RepositoryFactory
        ): Setting<Pair<String, Map<String, QueryState.EventSyncQueryState>>> {
            val mapType = Types.newParameterizedType(
                Map::class.java,
                String::class.java,
                QueryState.EventSyncQueryState::class.java
            )
            // The map type from above becomes Pair's second argument, so the stored value is a
            // string alongside a map from string to EventSyncQueryState.
            val type = Types.newParameterizedType(Pair::class.java, String::class.java, mapType)
            return createTyped(factory, type)
        }
    }

    object InternalQueryStatesKey : CacheKey("internalQueryStates") {
        fun create(
            factory: RepositoryFactory
        ): Setting<Pair<String, Map<String, QueryState.StateSyncQueryState>>> {
            val mapType = Types.newParameterizedType(
                Map::class.java,
                String::class.java,
                QueryState.StateSyncQueryState::class.java
            )
            // This has the same shape as QueryStatesKey, but the map values are
            // StateSyncQueryState.
            val type = Types.newParameterizedType(Pair::class.java, String::class.java, mapType)
            return createTyped(factory, type)
        }
    }

    object ExternalQueryStatesKey : CacheKey("externalQueryStates") {
        fun create(factory: RepositoryFactory): Setting<Pair<String, String>> {
            val type = Types.newParameterizedType(Pair::class.java, String::class.java, String::class.java)
            return createTyped(factory, type)
        }
    }

    object MigratedLegacyQueryStatesKey : CacheKey("migratedLegacyQueryStates") {
        fun create(factory: RepositoryFactory): Setting<Pair<String, String>> {
            val type = Types.newParameterizedType(Pair::class.java, String::class.java, String::class.java)
            return createTyped(factory, type)
        }
    }

    object LastSentStateKey : CacheKey("lastSentState") {
        fun create(factory: RepositoryFactory): Setting<PersistedState> =
            createTyped(factory, PersistedState::class.java)
    }

    object DeviceIdKey : CacheKey("deviceId") {
        fun create(factory: RepositoryFactory): Setting<String> = createString(factory)
    }

    object StateSyncChanceKey : CacheKey("stateSyncChance") {
        /**
         * No return type is written here; it is inferred as Setting<Int> from the explicit type
         * argument, while the factory receives the boxed Integer class.
         */
        fun create(factory: RepositoryFactory) = createTyped<Int>(factory, Integer::class.java)
    }

    object StateSyncScriptKey : CacheKey("stateSyncScript") {
        fun create(factory: RepositoryFactory): Setting<String> = createString(factory)
    }

    /**
     * This takes no Type and asks the factory for its string repository instead of a typed one.
     */
    protected fun createString(factory: RepositoryFactory): Setting<String> =
        RepositorySetting<String>(name, factory.createStringRepository())

    /**
     * T is an unchecked type argument: nothing here compares it with type, so each create must
     * pass a Type describing the same T it declares.
     */
    protected fun <T> createTyped(factory: RepositoryFactory, type: Type): Setting<T> =
        RepositorySetting<T>(name, factory.createRepository(type))
}
