/*
 * Exposes a stream of state-sync query maps, each paired with a string.
 */
package engine

import com.welredor.android.engine.model.QueryState
import io.reactivex.Observable

interface StateSyncSource {

    fun observeStates(): Observable<Pair<String, Map<String, QueryState.StateSyncQueryState>>>

}
