/*
 * A Pair is encoded as a JSON array of exactly two elements, with each element using its own
 * adapter. For example, [1, "a"] reads as Pair(1, "a").
 */
package app.moshi.adapters

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter

/**
 * Json adapter for [Pair].
 */
class PairAdapter<L, R>(
    private val firstAdapter: JsonAdapter<L>,
    private val secondAdapter: JsonAdapter<R>
): JsonAdapter<Pair<L, R>>() {

    override fun fromJson(reader: JsonReader): Pair<L, R>? {
        reader.beginArray()
        // A JSON null in either position is rejected, so [null, 2] fails here.
        val first = firstAdapter.fromJson(reader) ?: throw IllegalArgumentException("first is null")
        val second = secondAdapter.fromJson(reader) ?: throw IllegalArgumentException("second is null")
        // A third element is rejected before endArray, so [1, 2, 3] throws.
        if (reader.hasNext()) {
            throw IllegalArgumentException("Json Pair contains more than 2 elements")
        } else {
            reader.endArray()
            return Pair(first, second)
        }
    }

    override fun toJson(writer: JsonWriter, pair: Pair<L, R>?) {
        if (pair != null) {
            writer.beginArray()
            firstAdapter.toJson(writer, pair.first)
            secondAdapter.toJson(writer, pair.second)
            writer.endArray()
        } else {
            // A null pair becomes JSON null, not an empty array.
            writer.nullValue()
        }
    }

}
