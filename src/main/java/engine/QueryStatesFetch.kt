/*
 * Reads the engine's session state, returning the state map paired with a string.
 */
package engine

import com.welredor.android.engine.model.QueryState

internal class QueryStatesFetch(private val outer: SyncEngineAction) :
    Function0<Pair<Map<String, QueryState.StateSyncQueryState>, String>> {

    override fun invoke() = outer.outer.outer.engine.getSessionState()

}
