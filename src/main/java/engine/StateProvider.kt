/*
 * Streams pairs of a string key and a map of query states.
 */
package engine

import com.welredor.android.engine.model.QueryState
import io.reactivex.Observable

interface StateProvider {
  fun observeStates(): Observable<Pair<String, Map<String, QueryState>>>
}
