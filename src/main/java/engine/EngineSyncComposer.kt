/*
 * Turns a stream of engines into a stream of sync results by running the transformer's
 * single-value pipeline for each engine; flatMapSingle lets several engines' syncs overlap.
 */
package engine

import com.welredor.android.engine.model.LookalikeData
import tuple.Quadruple
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer

internal class EngineSyncComposer(val outer: EngineCoordinator) : ObservableTransformer<ExtendedEngineApi, Quadruple<ExtendedEngineApi, Map<String, List<String>>, LookalikeData, Pair<String, Set<String>>>> {

    override fun apply(upstream: Observable<ExtendedEngineApi>): ObservableSource<Quadruple<ExtendedEngineApi, Map<String, List<String>>, LookalikeData, Pair<String, Set<String>>>> =
        upstream.flatMapSingle(EngineSyncTransformer(this))

}
