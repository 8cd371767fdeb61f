/*
 * Declares a closeable query engine that saves, inspects and removes queries by string id. It also
 * adds or processes events and initialises, updates and removes environments.
 */
package engine

import com.welredor.android.engine.model.Environment
import com.welredor.android.engine.model.Event
import com.welredor.android.engine.model.QueryState
import java.io.Closeable

interface QueryEngine: Closeable {
    // Queries
    fun saveStateSyncQueries(queries: Map<String, QueryState.StateSyncQueryState>)
    fun saveEventSyncQueries(queries: Map<String, QueryState.StateSyncQueryState>)
    fun getQueryIds(): Set<String>
    /**
     * The result is typed Any?, so callers must cast it and handle null.
     */
    fun getQueryResult(queryId: String): Any?
    fun computeStateDiff(
        oldQueries: Map<String, QueryState.StateSyncQueryState>,
        newQueries: Map<String, QueryState.StateSyncQueryState>,
    ): String
    fun removeQuery(queryId: String)
    fun getQueryStatus(queryId: String): String
    fun addEvents(events: List<Event>)
    /**
     * Nullable, so callers must handle the case where no pair of session ids is returned.
     */
    fun getSessionIds(): Pair<String, String>?

    // Environment
    fun initEnvironment(environment: Environment)

    fun updateEnvironment(environment: Environment)

    fun removeEnvironment(environmentId: Environment)

    /**
     * Both listeners take plain strings: the first for query errors, the second for exceptions.
     */
    fun setListeners(queryErrorListener: ((String) -> Unit), exceptionListener: ((String) -> Unit))

    fun processEvents(events: List<Event>)
}
