/*
 * The factory builds an EitherAdapter only for an unannotated e.a_2 with exactly two type
 * arguments. Both arguments are resolved through the same Moshi instance.
 */
package app.moshi.adapters

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * Factory for [EitherAdapter].
 */
object EitherAdapterFactory: JsonAdapter.Factory {

    override fun create(
        type: Type,
        annotations: Set<kotlin.Annotation>,
        moshi: Moshi,
    ): JsonAdapter<*>? {
        // Annotated requests and raw or non-generic types are left to other factories by returning
        // null.
        return if (annotations.isEmpty() && type is ParameterizedType) {
            val rawType = type.rawType
            if (rawType == e.a_2::class.java &&  type.actualTypeArguments.size == 2) {
                val leftType = type.actualTypeArguments[0]
                val rightType = type.actualTypeArguments[1]
                // The first type argument feeds leftAdapter and the second feeds rightAdapter.
                EitherAdapter<Any, Any>(
                    leftAdapter = moshi.adapter(leftType),
                    rightAdapter = moshi.adapter(rightType)
                )
            } else {
                null
            }
        } else {
            null
        }
    }


}
