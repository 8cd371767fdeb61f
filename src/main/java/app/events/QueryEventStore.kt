package app.events

import app.db.EventEntity
import com.welredor.android.engine.model.QueryState
import engine.StateProvider
import io.reactivex.Completable
import io.reactivex.Observable

/**
 * Store for query states and events, each saved under a userId. observeEventKeys streams pairs of
 * an id and its set of keys.
 */
interface QueryEventStore {

    /**
     * Saves the provided query states for the user given by [userId]
     * @param userId the user to associate the query states with
     * @param states the query states to save
     */
    fun saveQueryStates(userId: String, states: Map<String, QueryState>)

    /**
     * Resets the stored events using the given [stateProvider]
     */
    fun resetEvents(stateProvider: StateProvider): Completable

    /**
     * Saves the provided [events] for the user given by [userId]
     */
    fun saveEvents(userId: String, events: Sequence<EventEntity>)

    /**
     * Observes the stored event keys
     *
     * @return pairs of an id and its set of keys
     */
    fun observeEventKeys(): Observable<Pair<String, Set<String>>>
}
