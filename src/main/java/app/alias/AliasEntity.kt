/*
 * Room row for the aliases table, keyed by tag, with properties mapped through MapConverter and a
 * stale flag.
 */
package app.alias

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import app.converters.MapConverter

@TypeConverters(MapConverter::class)
@Entity(tableName = "aliases")
data class AliasEntity(
    @PrimaryKey
    val tag: String,
    val name: String,
    val properties: Map<String, Any>,
    val welredorId: String,
    val staleProperties: Boolean
) {
    companion object
}
