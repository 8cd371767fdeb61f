/*
 * Maps a duration to a metric through the metric's seconds conversion.
 */
package engine

import app.metrics.Metric

internal object TimeMetricMapper : Function1<Long, Metric> {

    override fun invoke(p1: Long): Metric = Metric.toSeconds(p1)

}
