/*
 * This factory claims only the exact Any type and returns null for every other type. For Any it
 * wraps the adapter that comes next in Moshi's chain, so reading is unchanged. On writing, Double
 * values that are whole numbers come out without a fractional part.
 */
package app.moshi.adapters

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.lang.reflect.Type

/**
 * Json adapter for default [Any] type.
 */
object AnyAdapterFactory: JsonAdapter.Factory {

    override fun create(
        type: Type?,
        annotations: MutableSet<out kotlin.Annotation>?,
        moshi: Moshi
    ): JsonAdapter<*>? {
        return if (type == Any::class.java) {
            // nextAdapter skips this factory, so the delegate is never another SafeAnyAdapter and
            // lookup cannot recurse.
            val delegate = moshi.nextAdapter<Any>(
                this,
                Any::class.java,
                annotations ?: emptySet(),
            )
            SafeAnyAdapter(delegate)
        } else {
            null
        }
    }

    private class SafeAnyAdapter(private val delegate: JsonAdapter<Any>): JsonAdapter<Any>() {

        override fun toJson(writer: JsonWriter, value: Any?) {
            if (value is Double) {
                // Whole doubles are written as integers
                if (value.toDouble() % 1 == 0.0) {
                    // For example, 3.0 is written as 3, while 2.5 falls to the branch below and is
                    // written as 2.5.
                    writer.value(value.toDouble().toLong())
                } else {
                    writer.value(value.toDouble())
                }
            } else {
                delegate.toJson(writer, value)
            }
        }

        override fun fromJson(reader: JsonReader): Any? {
            // Reading is not changed, so whole numbers read back through the delegate.
            return delegate.fromJson(reader)
        }

    }

}
