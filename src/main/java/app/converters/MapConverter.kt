/*
 * Room converters that store a String-keyed map as JSON text through a single Moshi adapter built
 * once for the object.
 */
package app.converters

import androidx.room.TypeConverter
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.io.IOException

object MapConverter {
    @TypeConverter
    @Throws(IOException::class)
    @JvmStatic
    fun toMap(flattenedMap: String): Map<String, Any> {
        // If the text parses to JSON null, this throws IllegalArgumentException. Malformed JSON
        // instead throws the IOException that Moshi raises.
        return mapAdapter
                .fromJson(flattenedMap)
                ?: throw IllegalArgumentException("Unable to deserialize properties: $flattenedMap")
    }

    @TypeConverter
    @JvmStatic
    fun toJson(map: Map<String, Any>): String = mapAdapter.toJson(map)

    // Moshi adapters are thread-safe, so a single shared instance is used.
    private val moshi = Moshi.Builder().build()
    /**
     * The parameterized type tells Moshi the key and value types, which the erased Map class
     * cannot carry.
     */
    private val mapAdapter: JsonAdapter<Map<String, Any>> = moshi.adapter<Map<String, Any>>(
            Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java))
}
