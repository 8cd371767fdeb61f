/*
 * Receives data maps; the manager calls it only for API-sourced results.
 */
package app.segments

internal interface ThirdPartyDataTracker {

    fun track(map: Map<String, List<String>>)
}
