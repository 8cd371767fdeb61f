/*
 * Converts stored EventEntity records into engine Event objects one by one through
 * EventEntityMapper, keeping their order; an empty list gives an empty list.
 */
package engine

import com.welredor.android.engine.model.Event
import welredor.core.EventEntity
import welredor.core.EventEntityMapper
import io.reactivex.functions.Function

object EventListMapper : Function<List<EventEntity>, List<Event>> {
    override fun apply(it: List<EventEntity>) = it.map { entity -> EventEntityMapper.toEvent(entity) }
}
