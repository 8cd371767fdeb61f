/*
 * Contract for syncing third-party data and observing it as string-keyed string lists.
 */
package app.segments

import io.reactivex.Completable
import io.reactivex.Observable

interface ThirdPartyDataRepository {
    fun sync(): Completable
    fun observeThirdPartyData(): Observable<Map<String, List<String>>>
}
