/*
 * Records a named event with a string-to-string map of details.
 */
package engine

interface EventTracker {
    fun track(eventName: String, eventInfo: Map<String, String>)
}
