/*
 * Contract for tracking API calls per action, retrying tasks and resetting.
 */
package app.metrics

interface ApiCallTracker {
    fun <T> trackApiCall(action: BridgeAction, task: () -> T): T
    fun <T> runWithRetry(task: () -> T, onRetry: (Long) -> Metric): T
    fun reset()
    fun setListener(metric: Metric)
}
