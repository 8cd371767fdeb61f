package app.events

import io.reactivex.Observable

/**
 * Interface responsible for providing a stream of query state changes for a particular user
 */
internal interface QueryStateStream {

    /**
     * Each emission carries the user id and session id for a state change.
     */
    fun getStateChanges(): Observable<UserIdAndSessionId>
}
