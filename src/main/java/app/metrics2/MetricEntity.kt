/*
 * Room entity for a single metric sample: a name, a value, a time and a dimensions map, stored
 * through the listed converters. Each row points to a metric_contexts row through contextId.
 */
package app.metrics2

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import app.converters.DateConverter
import app.converters.MapConverter
import java.util.Date

@Entity(
    tableName = "metrics",
    foreignKeys = [
        ForeignKey(
            entity = MetricContextEntity::class,
            parentColumns = ["id"],
            childColumns = ["contextId"],
            onDelete = ForeignKey.CASCADE
        )
    ],
    indices = [Index("contextId")]
)
@TypeConverters(
    MapConverter::class,
    DateConverter::class,
)
data class MetricEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val name: String,
    val value: Double,
    val time: Date,
    val contextId: Long,
    val dimensions: Map<String, Any>
)
