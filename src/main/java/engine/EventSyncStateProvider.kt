/*
 * Streams pairs of a string key and a map of string keys to event-sync query states.
 */
package engine

import com.welredor.android.engine.model.QueryState
import io.reactivex.Observable

interface EventSyncStateProvider {
  fun observeEventSyncState(): Observable<Pair<String, Map<String, QueryState.EventSyncQueryState>>>
}
