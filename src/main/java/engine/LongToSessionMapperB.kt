/*
 * Long-to-metric mapper that StateSyncConsumer hands to runWithRetry together with each sync
 * action.
 */
package engine

import app.metrics.Metric

internal object LongToSessionMapperB : (Long) -> Metric {
    override fun invoke(p1: Long) = Metric.initialisationTaskDuration(p1)
}
