/*
 * An event tracker that can also be paused, resumed and closed.
 */
package app.pageview

import java.io.Closeable

interface PausableTracker : EventTracker, Closeable {
    fun resume()
    fun pause()
}
