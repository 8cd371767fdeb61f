/*
 * Wraps a long duration in an initialisation task duration metric.
 */
package engine

import app.metrics.Metric

internal object LongToSessionMapper : (Long) -> Metric {
    override fun invoke(p1: Long) =
        Metric.initialisationTaskDuration(p1)
}
