/*
 * Wraps the factory so a timed duration becomes a merge-states migration metric.
 */
package engine

import app.metrics.Metric

internal class MergeStatesMigrationTimeRef(private val receiver: Metric.MetricFactory) : Function1<Long, Metric> {

    override fun invoke(p1: Long) = receiver.mergeStatesMigrationDuration(p1)

}
