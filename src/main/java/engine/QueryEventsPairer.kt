/*
 * Tags each emitted event list with the user captured at construction, producing the (user,
 * events) pair that ResultCombiner4 destructures.
 */
package engine

import app.events.UserIdAndSessionId
import com.welredor.android.engine.model.Event
import io.reactivex.functions.Function

internal class QueryEventsPairer(private val user: UserIdAndSessionId) :
    Function<List<Event>, Pair<UserIdAndSessionId, List<Event>>> {
    override fun apply(it: List<Event>) = user to it
}
