/*
 * Contract for alias-keyed data streams whose emissions are tagged with their origin.
 */
package app.segments

import io.reactivex.Observable

internal interface ThirdPartyDataProvider {

    fun fetch(aliases: Map<String, String>): Observable<Pair<Map<String, List<String>>, Source>>

    enum class Source {
        API, CACHE
    }
}
