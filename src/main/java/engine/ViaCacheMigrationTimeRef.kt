/*
 * Wraps the factory so a timed duration becomes a cache-replay migration metric.
 */
package engine

import app.metrics.Metric

internal class ViaCacheMigrationTimeRef(private val receiver: Metric.MetricFactory) : Function1<Long, Metric> {

    override fun invoke(p1: Long) = receiver.cacheReplayMigrationDuration(p1)

}
