/*
 * Combines three zipped stream values into a Tuple5 whose first two fields are the user and
 * changed flag fixed at construction.
 */
package engine

import app.events.UserIdAndSessionId
import com.welredor.android.engine.model.LookalikeData
import io.reactivex.functions.Function3
import tuple.Tuple5

class ResultCombiner3<T1, T2, T3, R>(
    private val user: UserIdAndSessionId,
    private val userChanged: Boolean
) : Function3<T1, T2, T3, R> {
    /**
     * The casts expect t1 to be the third-party map, t2 to be LookalikeData and t3 to be a
     * Boolean; a value that is not a Map, LookalikeData or Boolean throws ClassCastException.
     */
    @Suppress("UNCHECKED_CAST", "USELESS_CAST")
    override fun apply(t1: T1, t2: T2, t3: T3) =
        Tuple5(
            user,
            userChanged,
            t1 as Map<String, List<String>>,
            t2 as LookalikeData,
            t3 as Boolean
        ) as R
}
