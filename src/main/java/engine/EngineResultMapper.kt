/*
 * Reduces the ten-value sync tuple to a four-value result. The engine given at construction is
 * paired with the third-party data, lookalike data and segments taken from positions six to eight.
 */
package engine

import com.welredor.android.engine.model.LookalikeData
import com.welredor.android.engine.model.QueryState
import database.EventEntity
import functional.Alternative
import functional.Decuple
import tuple.Quadruple
import io.reactivex.functions.Function
import app.events.UserIdAndSessionId

internal class EngineResultMapper(private val engine: ExtendedEngineApi) :
    Function<Decuple<String, UserIdAndSessionId, Alternative<Map<String, QueryState.EventSyncQueryState>, Map<String, QueryState.StateSyncQueryState>>, List<EventEntity>, List<Long>, Map<String, List<String>>, LookalikeData, Pair<String, Set<String>>, Boolean, Int>, Quadruple<ExtendedEngineApi, Map<String, List<String>>, LookalikeData, Pair<String, Set<String>>>> {

    override fun apply(p1: Decuple<String, UserIdAndSessionId, Alternative<Map<String, QueryState.EventSyncQueryState>, Map<String, QueryState.StateSyncQueryState>>, List<EventEntity>, List<Long>, Map<String, List<String>>, LookalikeData, Pair<String, Set<String>>, Boolean, Int>): Quadruple<ExtendedEngineApi, Map<String, List<String>>, LookalikeData, Pair<String, Set<String>>> {
        // Positional destructuring drops the script, ids, migration result, events and event ids,
        // and never names the trailing flag and integer, so reordering the tuple's type parameters
        // would change which values are kept without any compile error.
        val (_, _, _, _, _, thirdPartyData, lookalikeData, segments) = p1
        return Quadruple(engine, thirdPartyData, lookalikeData, segments)
    }

}
