/*
 * Inspects each outgoing HTTP request. When the request carries the tracking header naming a
 * metric and a Content-Length that parses as an Int, the interceptor records that length under
 * that name through the tracker. It then forwards the request without the tracking header.
 * Otherwise the request is forwarded unchanged.
 */
package app.metrics

import tuple.d_2
import tuple.f_2
import tuple.h_2
import vi.d0
import vi.w

// Records the request's Content-Length under the metric name given in the tracking header.
class MetricsInterceptor(private val metricTracker: ApiCallTracker) : w {

    override fun a(chain: w.a_2): d0 {
        val request = chain.request()

        return f_2.c(request.d(TRACK_REQUEST_SIZE_NAME_HEADER))
            .b { metricName ->
                f_2.c(request.d("Content-Length"))
                    .b { f_2.c(it.toIntOrNull()) }
                    .c { headerLength -> metricName to headerLength }
            }
            .let { maybeMetricNameToWeight ->
                when (maybeMetricNameToWeight) {
                    is d_2 -> chain.a(request)
                    is h_2 -> {
                        // The pair was built as metric name to parsed Content-Length, so length is
                        // already an Int.
                        val (metricName, length) = maybeMetricNameToWeight.g()
                        metricTracker.setListener(Metric.customMetric(metricName, length))

                        // strip out the headers we've used for the interceptor
                        val newRequest = request.i().e(request.f().g()
                            .i(TRACK_REQUEST_SIZE_NAME_HEADER)
                            .f())
                            .b()

                        chain.a(newRequest)
                    }
                }
            }
    }

    companion object {
        /**
         * Read on each request and removed before forwarding, so it is not sent onward.
         */
        private const val TRACK_REQUEST_SIZE_NAME_HEADER = "TrackRequestSizeMetric"
    }
}
