/*
 * Declares an engine driven through strings: callers save state- and event-sync queries, add
 * events and push user, segment and lookalike data, and they get diffs, session state and
 * external-state updates back as strings.
 */
package engine

import com.welredor.android.engine.model.Event
import com.welredor.android.engine.model.LookalikeData
import com.welredor.android.engine.model.QueryState

interface ExternalStateEngine {
    // Queries
    fun saveStateQueries(queries: Map<String, QueryState.StateSyncQueryState>)
    fun saveEventQueries(queries: Map<String, QueryState.StateSyncQueryState>)
    /**
     * Compares two query maps of the same type and returns the difference as one string.
     */
    fun computeStateDiff(
        oldQueries: Map<String, QueryState.StateSyncQueryState>,
        newQueries: Map<String, QueryState.StateSyncQueryState>,
    ): String
    fun removeQuery(queryId: String)
    fun addEvents(events: List<Event>)
    /**
     * Returns a query map of the type that saveStateQueries takes, paired with a string.
     */
    fun getSessionState(): Pair<Map<String, QueryState.StateSyncQueryState>, String>

    fun storeEvents(
        workspaceId: String,
        userId: String,
        additionalMetadata: Map<String, List<String>>,
        segments: Set<String>,
        lookalikeData: LookalikeData
    )
    fun updateQueryStates(
        workspaceId: String,
        userId: String,
        propertiesString: String,
        additionalMetadata: Map<String, List<String>>,
        segments: Set<String>,
        lookalikeData: LookalikeData
    )
    fun updateSegments(
        workspaceId: String,
        userId: String,
        additionalMetadata: Map<String, List<String>>,
        segments: Set<String>,
        lookalikeData: LookalikeData
    )
    /**
     * Takes segments last, after lookalikeData, unlike the other update methods, so positional
     * calls must follow this order.
     */
    fun updateLookalikeData(
        userId: String,
        additionalMetadata: Map<String, List<String>>,
        lookalikeData: LookalikeData,
        segments: Set<String>
    )
    fun setVariant(query: String, variant: String)
    /**
     * When value is omitted it defaults to true; the result comes back as a string.
     */
    fun updateExternalState(key: String, value: Boolean = true): String
}
