/*
 * Combines a (user, events) pair with three other stream values into a Tuple6 led by the script
 * given at construction, which is the shape StateSyncConsumer destructures.
 */
package engine

import com.welredor.android.engine.model.Event
import com.welredor.android.engine.model.LookalikeData
import app.events.UserIdAndSessionId
import io.reactivex.functions.Function4
import tuple.Tuple6

class ResultCombiner4<T1, T2, T3, T4, R>(private val script: String) : Function4<T1, T2, T3, T4, R> {
    @Suppress("UNCHECKED_CAST", "USELESS_CAST")
    override fun apply(t1: T1, t2: T2, t3: T3, t4: T4): R {
        // t1 must be the pair produced by QueryEventsPairer, and its two parts become the second
        // and third tuple fields.
        val (user, events) = t1 as Pair<UserIdAndSessionId, List<Event>>
        return Tuple6(
            script,
            user,
            events,
            t2 as Map<String, List<String>>,
            t3 as LookalikeData,
            t4 as Boolean
        ) as R
    }
}
