/*
 * Builds, for one engine, the pipeline that reads the current user and session, syncs the engine
 * and maps the outcome to the four-value result.
 */
package engine

import com.welredor.android.engine.model.LookalikeData
import tuple.Quadruple
import io.reactivex.SingleSource
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

internal class EngineSyncTransformer(val outer: EngineSyncComposer) : Function<ExtendedEngineApi, SingleSource<Quadruple<ExtendedEngineApi, Map<String, List<String>>, LookalikeData, Pair<String, Set<String>>>>> {

    override fun apply(engine: ExtendedEngineApi): SingleSource<Quadruple<ExtendedEngineApi, Map<String, List<String>>, LookalikeData, Pair<String, Set<String>>>> =
        with(outer.outer) {
            // Only the first emitted user and session is used, and the Single fails if none
            // arrives; mapping moves to the computation scheduler after the sync, which ends on
            // the engine's scheduler.
            userIdAndSessionIdProvider.userIdAndSessionIdObservable().firstOrError()
                .flatMap(SyncEngineFlatMapper(this@EngineSyncTransformer, engine))
                .observeOn(Schedulers.computation())
                .map(EngineResultMapper(engine))
        }

}
