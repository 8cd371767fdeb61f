/*
 * The factory makes an OptionAdapter only for an unannotated e.e_2 with exactly one type argument.
 * It returns null for everything else.
 */
package app.moshi.adapters

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * Factory for [OptionAdapter].
 */
object OptionAdapterFactory: JsonAdapter.Factory {

    override fun create(
        type: Type,
        annotations: Set<kotlin.Annotation>,
        moshi: Moshi,
    ): JsonAdapter<*>? {
        // Returning null here lets Moshi try the next factory.
        return if (annotations.isEmpty() && type is ParameterizedType) {
            val rawType = type.rawType
            if (rawType == e.e_2::class.java && type.actualTypeArguments.size == 1) {
                // The single type argument decides which adapter reads and writes the inner value.
                OptionAdapter<Any>(
                    valueAdapter = moshi.adapter(type.actualTypeArguments[0])
                )
            } else {
                null
            }
        } else {
            null
        }
    }
}
