/*
 * Room entity for a metric context; the unique index allows only one row for each combination of
 * eventCount, segmentCount and referrer.
 */
package app.metrics2

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(
    tableName = "metric_contexts",
    indices = [Index(value = ["eventCount", "segmentCount", "referrer"], unique = true)]
)
data class MetricContextEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val eventCount: Int,
    val segmentCount: Int,
    val referrer: String
)
