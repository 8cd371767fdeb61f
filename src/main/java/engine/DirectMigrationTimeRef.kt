/*
 * Wraps the factory so a timed duration becomes a direct-migration metric.
 */
package engine

import app.metrics.Metric

internal class DirectMigrationTimeRef(private val receiver: Metric.MetricFactory) : Function1<Long, Metric> {

    override fun invoke(p1: Long) = receiver.directStateMigrationDuration(p1)

}
