/*
 * Holds only the tag, name and properties columns of an alias.
 */
package app.alias

import androidx.room.ColumnInfo

data class AliasInfo(
    @ColumnInfo(name = "tag") val tag: String,
    @ColumnInfo(name = "name") val name: String,
    @ColumnInfo(name = "properties") val properties: Map<String, Any>
)
