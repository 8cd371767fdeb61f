package com.welredor.android

/**
 * Immutable properties of one event: string keys to values (text, numbers, booleans, dates, lists
 * and nested EventProperties). Insertion order is kept.
 */
class EventProperties private constructor(private val values: Map<String, Any>) {

    fun toMap(): Map<String, Any> = values

    fun toBuilder(): Builder = Builder(values)

    class Builder(initial: Map<String, Any> = emptyMap()) {
        private val values = LinkedHashMap(initial)

        fun with(key: String, value: Any): Builder = apply { values[key] = value }

        fun build(): EventProperties = EventProperties(LinkedHashMap(values))
    }

    override fun equals(other: Any?): Boolean = other is EventProperties && other.values == values

    override fun hashCode(): Int = values.hashCode()

    override fun toString(): String = "EventProperties($values)"

    companion object {
        /** Properties from key/value pairs; a later pair replaces an earlier one of the same key. */
        @JvmStatic
        fun from(vararg pairs: Pair<String, Any>): EventProperties =
            pairs.fold(Builder()) { builder, (key, value) -> builder.with(key, value) }.build()

        /** Properties whose values are themselves properties (aggregations, nested groups). */
        @JvmStatic
        fun fromProperties(vararg pairs: Pair<String, EventProperties>): EventProperties = from(*pairs)
    }
}
