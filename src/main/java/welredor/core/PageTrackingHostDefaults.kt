/*
 * Creates a new Tracker that relies only on that interface's default members.
 */
package welredor.core

import pageview.Tracker

internal object PageTrackingHostDefaults {

    fun PageTrackingHost.createDefaultTracker(): Tracker =
        object : Tracker {}
}
