/*
 * A single-method contract for sending a named event with optional properties.
 */
package app.pageview

import com.welredor.android.EventProperties

interface EventTracker {
    fun track(eventName: String, properties: EventProperties?)
}
