/*
 * Lets callers rewrite the live SdkMetrics through a nullable transform.
 */
package app.metrics

import com.welredor.android.metrics.SdkMetrics

interface MetricsUpdater {
    fun update(transform: (SdkMetrics) -> SdkMetrics?)
}
