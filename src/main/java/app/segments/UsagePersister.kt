/*
 * Turns each named set of query results into a stored usage record, checking its size before it
 * reaches the DAO. persistUsages pairs the latest query states with the latest SDK configuration
 * and maps them through QueryStateMapper into a name, a filtered usage map and the configuration.
 * It skips any result equal to the one before it. Each remaining result is size-checked and
 * inserted on the IO scheduler; failures are reported and then swallowed so the stream keeps
 * running.
 */
package app.segments

import sdk.config.ConfigProvider
import app.converters.MapConverter
import app.logging.LogSink
import app.reporting.ErrorReporter
import app.usage.UsageDao
import app.usage.model.Usage
import app.util.Trio
import com.welredor.android.config.api.model.SdkConfiguration
import com.welredor.android.engine.model.QueryState
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.functions.Function
import io.reactivex.rxkotlin.combineLatest
import io.reactivex.schedulers.Schedulers
import java.util.Date

internal typealias UsageData = Map<String, Map<String, List<String>>>

private typealias QueryStatesType = Pair<String, Map<String, QueryState>>

private typealias ConfigPairType = Pair<QueryStatesType, SdkConfiguration>

private typealias UsageConfigType = Trio<String, UsageData, SdkConfiguration>

internal class UsagePersister(
    private val queryStateObservable: Observable<QueryStatesType>,
    private val configProvider: ConfigProvider,
    private val errorReporter: ErrorReporter,
    private val dao: UsageDao,
    private val logger: LogSink,
    private val currentTimeFunc: () -> Date
) {

    fun persistUsages(): Completable =
        queryStateObservable
            .combineLatest(configProvider.observeConfiguration())
            .map(QueryStateMapper)
            .distinctUntilChanged()
            .flatMapCompletable { (name, usageMap, configuration) ->
                val size = UsageMapper.computeSize(usageMap)
                // The size is the length of the map's JSON text, compared with MAX_SIZE (51200).
                // For example, a map that serialises to 60000 characters fails with "Usage too
                // large: 60000 > 51200" and is never inserted.
                val persist =
                    if (size <= UsageMapper.MAX_SIZE) {
                        Single.fromCallable {
                            // The DAO receives the configuration's usagesLimit along with the
                            // record. The date is read only when the callable runs on
                            // subscription.
                            dao.insertIfBelowLimit(
                                configuration.usagesLimit,
                                Usage(
                                    name = name,
                                    data = usageMap,
                                    date = currentTimeFunc()
                                )
                            )
                        }
                    } else {
                        Single.error(UsageTooLargeThrowable(size, UsageMapper.MAX_SIZE))
                    }
                persist
                    .subscribeOn(Schedulers.io())
                    .doOnError {
                        errorReporter.report("Cannot persist tpd usage: $usageMap", it)
                    }
                    .doOnSuccess {
                        logger.internalDebug { "Persisted tpd usage - $usageMap ($it)" }
                    }
                    .ignoreElement()
                    .onErrorResumeNext(IgnoreErrorMapper)
            }

    private object QueryStateMapper : Function<ConfigPairType, UsageConfigType> {
        override fun apply(it: ConfigPairType): UsageConfigType {
            val (queryStates, configuration) = it
            val (name, states) = queryStates
            return UsageConfigType(
                name,
                UsageMapper.toUsageMap(states),
                configuration
            )
        }
    }

    // Every error ends as completion here, after doOnError has already reported it.
    private object IgnoreErrorMapper : Function<Throwable, Completable> {
        override fun apply(it: Throwable): Completable = Completable.complete()
    }

    companion object UsageMapper {
        /**
         * This limit counts characters of the JSON string, not bytes.
         */
        const val MAX_SIZE = 1024 * 50

        /**
         * Entries whose results are empty are left out. A state map with no results therefore
         * yields an empty map, which is still persisted.
         */
        private fun toUsageMap(
            map: Map<String, QueryState>
        ): UsageData {
            val acc = mutableMapOf<String, Map<String, List<String>>>()

            for (entry in map.asSequence().filter(NonEmptyQueryFilter)) {
                acc[entry.key] = entry.value.results
            }

            return acc
        }

        private fun computeSize(map: UsageData): Int = MapConverter.toJson(map).length

        object NonEmptyQueryFilter : (Map.Entry<String, QueryState>) -> Boolean {
            override fun invoke(entry: Map.Entry<String, QueryState>): Boolean = entry.value.results.isNotEmpty()
        }
    }
}
