/*
 * Merges six zipped results into one SyncSnapshot for the user fixed at construction, spreading
 * the nested Quadruple's parts across several snapshot slots.
 */
package engine

import app.events.UserIdAndSessionId
import com.welredor.android.engine.model.LookalikeData
import com.welredor.android.engine.model.QueryState
import welredor.core.EventEntity
import io.reactivex.functions.Function6
import tuple.ApiResult
import tuple.Quadruple
import tuple.SyncSnapshot

class ResultCombiner6<T1, T2, T3, T4, T5, T6, R>(private val user: UserIdAndSessionId) :
    Function6<T1, T2, T3, T4, T5, T6, R> {
    /**
     * t2 is a Quadruple of the API result, event entities, ids and segment pair; its first three
     * parts fill consecutive slots, but its fourth is placed after the lookalike data, followed by
     * t5 as a Boolean and t6 as an Int.
     */
    @Suppress("USELESS_CAST", "UNCHECKED_CAST")
    override fun apply(t1: T1, t2: T2, t3: T3, t4: T4, t5: T5, t6: T6) =
        SyncSnapshot(
            t1 as String,
            user,
            (t2 as Quadruple<ApiResult<Map<String, QueryState.EventSyncQueryState>,
                                        Map<String, QueryState.StateSyncQueryState>>,
                    List<EventEntity>,
                    List<Long>,
                    Pair<String, Set<String>>>).first,
            t2.second,
            t2.third,
            t3 as Map<String, List<String>>,
            t4 as LookalikeData,
            t2.fourth,
            t5 as Boolean,
            t6 as Int
        ) as R
}
