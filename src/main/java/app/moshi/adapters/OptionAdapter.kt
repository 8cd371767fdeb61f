/*
 * Reading hands the parsed value to e.f_2.c. Writing emits the value of an e.h_2 through
 * valueAdapter and JSON null otherwise.
 */
package app.moshi.adapters

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import java.io.EOFException

/**
 * Json adapter for an optional value.
 */
class OptionAdapter<T>(private val valueAdapter: JsonAdapter<T>): JsonAdapter<e.e_2<T>>() {

    override fun fromJson(reader: JsonReader): e.e_2<T>? {
        // Running out of input yields an empty option
        return try {
            // An EOFException from the value adapter gives e.e_2.a.a() instead of failing. Other
            // exceptions propagate.
            e.f_2.c(valueAdapter.fromJson(reader))
        } catch (eof: EOFException) {
            e.e_2.a.a()
        }
    }

    override fun toJson(writer: JsonWriter, option: e.e_2<T>?) {
        // Both e.d_2 and a null option are written as JSON null.
        when(option) {
            is e.h_2 -> valueAdapter.toJson(writer, option.g())
            is e.d_2 -> writer.nullValue()
            else -> writer.nullValue()
        }
    }
}
