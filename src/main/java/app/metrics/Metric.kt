/*
 * Holds one metric sample as a name, a numeric value and optional labels. Because the constructor
 * is internal, code outside the module builds samples only through the companion factory. Each
 * factory method fixes the metric name and converts its input to a Double, turning durations into
 * seconds through toSeconds. Some methods add labels such as thread, connectivity or a fixed
 * sdk_version. equals and hashCode cover all three parts, so samples with equal name, value and
 * labels match as map keys or set entries.
 */
package app.metrics

class Metric internal constructor(val name: String, val value: Double, val labels: Map<String, Any> = emptyMap()) {

    companion object MetricFactory {

        fun calculateDeltaQueryDuration(duration: Long): Metric {
            return Metric("sdk_calculate_delta_querylanguage_seconds", toSeconds(duration))
        }

        fun queryEventsDuration(duration: Long): Metric {
            return Metric("sdk_events_querylanguage_seconds", toSeconds(duration))
        }

        /**
         * Labels the sample with the bridge method name and with ui or background, so a
         * main-thread call taking 250 gives value 0.25 and thread ui.
         */
        fun functionCallDuration(function: BridgeAction, duration: Long, isMainThread: Boolean): Metric {
            return Metric(
                "sdk_function_call_duration_seconds",
                toSeconds(duration),
                mapOf("function_name" to function.methodName, "thread" to if (isMainThread) "ui" else "background")
            )
        }

        /**
         * Counts one initialisation per call; the value is always 1.0 and only the connectivity
         * label varies.
         */
        fun initialisationTotal(deviceIsOnline: Boolean): Metric {
            return Metric(
                "sdk_initialisation_total",
                1.0,
                mapOf("connectivity" to if (deviceIsOnline) "online" else "offline")
            )
        }

        fun initialisationTaskDuration(duration: Long): Metric {
            return Metric("sdk_initialisation_task_duration_seconds", toSeconds(duration), mapOf("sdk_version" to "1.5.10"))
        }

        fun mergeStatesMigrationDuration(duration: Long): Metric {
            return Metric("sdk_merge_states_migration_seconds", toSeconds(duration), mapOf("sdk_version" to "1.5.10"))
        }

        fun directStateMigrationDuration(duration: Long): Metric {
            return Metric("sdk_direct_state_migration_seconds", toSeconds(duration), mapOf("sdk_version" to "1.5.10"))
        }

        fun cacheReplayMigrationDuration(duration: Long): Metric {
            return Metric("sdk_cache_replay_migration_seconds", toSeconds(duration), mapOf("sdk_version" to "1.5.10"))
        }

        fun externalStateQueryDuration(duration: Long): Metric {
            return Metric("sdk_external_state_querylanguage_seconds", toSeconds(duration))
        }

        fun eventsBatchNoResponseTotal(totalEvents: Int): Metric {
            return Metric("sdk_events_batch_no_response_total", totalEvents.toDouble())
        }

        fun eventsBatchSizeTotal(batchSizeBytes: Int): Metric {
            return Metric("sdk_events_batch_size_total", batchSizeBytes.toDouble())
        }

        fun heapMemoryLimitFractionUsed(fractionUsed: Double): Metric {
            return Metric("sdk_heap_memory_limit_fraction_used", fractionUsed)
        }

        fun heapMemoryBytesUsed(bytesUsed: Long): Metric {
            return Metric("sdk_heap_memory_bytes_used", bytesUsed.toDouble())
        }

        fun queryStatesByteTotal(bytesUsed: Int): Metric {
            return Metric("sdk_query_states_byte_total", bytesUsed.toDouble())
        }

        /**
         * Carries no labels; the caller chooses the name, as MetricsInterceptor does with its
         * tracking header.
         */
        fun customMetric(name: String, value: Int): Metric {
            return Metric(name, value.toDouble())
        }

        /**
         * Divides by a Double literal so integer division does not drop the fraction: 1_500
         * becomes 1.5, not 1.
         */
        private fun toSeconds(duration: Long) = (duration / 1_000.0)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Metric) return false

        if (name != other.name) return false
        // Uses compareTo rather than ==, so NaN equals NaN and 0.0 differs from -0.0, in line with
        // Double.hashCode in hashCode below.
        if (value.compareTo(other.value) != 0) return false
        if (labels != other.labels) return false

        return true
    }

    override fun hashCode(): Int {
        var result = name.hashCode()
        result = 31 * result + value.hashCode()
        result = 31 * result + labels.hashCode()
        return result
    }

    override fun toString(): String {
        return "Metric(name=$name, value=$value, labels=$labels)"
    }
}
