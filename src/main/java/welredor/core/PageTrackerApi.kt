/*
 * Narrows the clock, config and event source types of the combined tracker interfaces and adds the
 * log scope that page trackers write to.
 */
package welredor.core

import sdk.config.ConfigProvider
import app.logging.LogSink
import tracking.TrackingContext

internal interface PageTrackerApi :
    AnalyticsTracker,
    TimeFragment,
    LookingForStepFragment {

    override val clock: TrackingContext
    override val config: EquipmentStepFragment
    override val eventSource: ConfigProvider
    val scope: LogSink
}
