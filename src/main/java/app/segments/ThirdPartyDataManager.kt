/*
 * Merges the stored aliases with the SDK configuration, keeps only the aliases whose tag appears
 * in the configuration's z() list, and turns them into a tag-to-name map. It then fetches
 * third-party data for that map. Every result is pushed into a subject that replays the latest
 * value to observers. Only API-sourced results reach the tracker. Nothing flows until sync() is
 * subscribed, and observers see no value before its first result.
 */
package app.segments

import app.alias.AliasInfo
import app.logging.LogSink
import cache.alias.AliasDao
import com.welredor.android.config.api.model.SdkConfiguration
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.functions.Function
import io.reactivex.rxkotlin.Observables
import io.reactivex.subjects.BehaviorSubject
import sdk.config.ConfigProvider

internal class ThirdPartyDataManager(
    private val configProvider: ConfigProvider,
    private val provider: ThirdPartyDataProvider,
    private val thirdPartyDataTracker: ThirdPartyDataTracker,
    private val dao: AliasDao,
    private val logger: LogSink
) : ThirdPartyDataRepository {

    /**
     * Holds no value until sync emits, then replays the latest map to each new subscriber.
     */
    private val thirdPartyDataRelay: BehaviorSubject<Map<String, List<String>>> = BehaviorSubject.create()

    override fun observeThirdPartyData(): Observable<Map<String, List<String>>> {
        return thirdPartyDataRelay.hide()
    }

    override fun sync(): Completable {
        // combineLatest re-emits when either source changes. distinctUntilChanged makes config
        // changes that leave the kept aliases unchanged skip a refetch. switchMap drops the
        // previous fetch stream, including its session polling.
        return Observables.combineLatest(
            dao.aliases().toObservable(),
            configProvider.observeConfiguration()
        )
            .map(AliasFilter)
            .distinctUntilChanged()
            .map(AliasMapper)
            .switchMap { provider.fetch(it) }
            .doOnNext { (data, source) ->
                thirdPartyDataRelay.onNext(data)

                // Only freshly fetched data is reported, not cached data
                if (source == ThirdPartyDataProvider.Source.API) {
                    thirdPartyDataTracker.track(data)
                }
            }
            .ignoreElements()
    }

    private object AliasFilter : Function<Pair<List<AliasInfo>, SdkConfiguration>, List<AliasInfo>> {
        override fun apply(pair: Pair<List<AliasInfo>, SdkConfiguration>): List<AliasInfo> {
            val (aliasInfoList, configuration) = pair
            // An alias is kept only if its tag is contained in configuration.z().
            return aliasInfoList.filter { it.tag in configuration.z() }
        }
    }

    private object AliasMapper : Function<List<AliasInfo>, Map<String, String>> {
        override fun apply(list: List<AliasInfo>): Map<String, String> {
            // Duplicate tags collapse: for [t→a, t→b], toMap keeps t→b.
            return list.map { it.tag to it.name }.toMap()
        }
    }
}
