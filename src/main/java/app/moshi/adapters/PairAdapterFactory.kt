/*
 * The factory builds a PairAdapter for an unannotated Pair with exactly two type arguments.
 * Annotated or raw requests get null, so other factories can handle them.
 */
package app.moshi.adapters

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * Factory for [PairAdapter].
 */
object PairAdapterFactory: JsonAdapter.Factory {

    override fun create(
        type: Type,
        annotations: Set<kotlin.Annotation>,
        moshi: Moshi,
    ): JsonAdapter<*>? {
        return if (annotations.isEmpty() && type is ParameterizedType) {
            val rawType = type.rawType
            // Only the exact Pair class matches, so subclasses are not claimed.
            if (rawType == Pair::class.java && type.actualTypeArguments.size == 2) {
                val firstType = type.actualTypeArguments[0]
                val secondType = type.actualTypeArguments[1]
                // Each element adapter is resolved separately, so the two positions may have
                // different types.
                PairAdapter<Any, Any>(
                    firstAdapter = moshi.adapter(firstType),
                    secondAdapter = moshi.adapter(secondType)
                )
            } else {
                null
            }
        } else {
            null
        }
    }


}
