/*
 * Room converters storing an int list as comma-joined text, e.g. [4, 7] as "4,7".
 */
package app.converters

import androidx.room.TypeConverter

object IntListConverter {

    @TypeConverter
    @JvmStatic
    fun toIntList(flattenedList: String): List<Int> =
        when (flattenedList) {
            "" -> emptyList()
            else -> flattenedList.split(",").map { it.toInt() }
        }

    @TypeConverter
    @JvmStatic
    fun toFlatString(list: List<Int>): String =
        list.joinToString(",")
}
