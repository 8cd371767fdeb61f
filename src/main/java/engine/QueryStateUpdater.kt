/*
 * Declares how event and profile data reach query state: store events, recompute query states,
 * refresh segments or update lookalike data. Each method is scoped by user id and most by
 * workspace id.
 */
package engine

import com.welredor.android.engine.model.Event
import com.welredor.android.engine.model.LookalikeData
import com.welredor.android.engine.model.QueryState

interface QueryStateUpdater {
    fun storeEvents(workspaceId: String, userId: String, values: List<Event>)
    /**
     * Needs the event-sync query map and two event lists, all events and those to sync, so both
     * lists must be passed.
     */
    fun updateQueryStates(
        workspaceId: String,
        userId: String,
        propertiesString: String,
        queries: Map<String, QueryState.EventSyncQueryState>,
        allEvents: List<Event>,
        eventsToSync: List<Event>,
        additionalMetadata: Map<String, List<String>>,
        segments: Set<String>,
        lookalikeData: LookalikeData,
        lookalikebyCountry: Int
    )
    fun updateSegments(
        workspaceId: String,
        userId: String,
        events: List<Event>,
        additionalMetadata: Map<String, List<String>>,
        segments: Set<String>,
        lookalikeData: LookalikeData,
        lookalikebyCountry: Int,
    )
    /**
     * Unlike the other update methods, this takes no workspace id, no events and no
     * lookalikebyCountry, and its segments come last.
     */
    fun updateLookalikeData(
        userId: String,
        additionalMetadata: Map<String, List<String>>,
        lookalikeData: LookalikeData,
        segments: Set<String>
    )
}
