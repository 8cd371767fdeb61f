/*
 * Exposes the current user id both as a stream and as a direct read.
 */
package app.identity

import io.reactivex.Observable

interface UserIdProvider {
    fun observeUserId(): Observable<String>
    fun getUserId(): String
}
