/*
 * Declares one callback that receives a whole batch of events.
 */
package engine

import com.welredor.android.engine.model.Event

interface EngineEventListener {
    fun onEvents(events: List<Event>)
}
