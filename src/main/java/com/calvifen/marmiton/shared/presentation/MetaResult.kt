/*
 * MetaResult wraps a decoded payload with optional tracking and ads maps, kept as raw JSON
 * elements, and a semicolon-separated format list. The getters turn the maps into plain Kotlin
 * values through toPlainValue and split the format string on demand, so the stored fields never
 * change. Java serialization goes through writeReplace and JavaForm.readResolve, which turn the
 * maps into JSON text and back. The extension properties at the end give the getters as properties
 * and drop map entries whose plain value is null.
 */
package com.calvifen.marmiton.shared.presentation

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.longOrNull

@Serializable
class MetaResult<T>(
    private val trackingData: Map<String, JsonElement?>? = null,
    private val adsData: Map<String, JsonElement?>? = null,
    private val authorizedFormats: String? = null,
    private val data: T
): java.io.Serializable {

    // Converts a JSON element into plain values: lists, strings, booleans, numbers or null.
    private fun toPlainValue(element: JsonElement?): Any? {
        return when {
            // A JSON null and a missing Kotlin value both map to null.
            element is JsonNull || element == null -> null
            element is JsonArray -> {
                element.map {
                    toPlainValue(it)
                }.toList()
            }
            // The checks run in order, so a quoted "42" or "true" stays a String and only unquoted
            // literals become booleans or numbers. For example, 42 becomes 42L, -7 becomes -7L and
            // 1.5 becomes 1.5f.
            element is JsonPrimitive -> when {
                element.isString -> element.content
                element.content == "true" -> true
                element.content == "false" -> false
                // An unquoted integer with more digits than a Long can hold makes longOrNull
                // return null.
                element.content.contains("""^[-+]?[0-9]*$""".toRegex()) -> element.longOrNull
                element.content.contains("""^[+-]?([0-9]+([.][0-9]*)?|[.][0-9]+)$""".toRegex()) -> element.content.toFloat()
                else -> element.content
            }
            else -> null
        }
    }

    fun getAdsData(): Map<String, Any?>? {
        return adsData?.mapValues {
            toPlainValue(it.value)
        }
    }

    fun getAuthorizedFormats(): List<String>? {
        // For example, "a; b" gives ["a", "b"]. An empty string gives a list holding one empty
        // string.
        return authorizedFormats?.split(";")?.map { it.trim() }
    }

    fun getTrackingData(): Map<String, Any?>? {
        return trackingData?.mapValues {
            toPlainValue(it.value)
        }
    }

    fun getData(): T {
        return data
    }

    // JSON elements are not Java-serializable, so Java serialization carries the maps as JSON text.
    private fun writeReplace(): Any = JavaForm(
        trackingData?.mapValues { it.value?.toString() },
        adsData?.mapValues { it.value?.toString() },
        authorizedFormats,
        data,
    )

    private class JavaForm(
        val trackingData: Map<String, String?>?,
        val adsData: Map<String, String?>?,
        val authorizedFormats: String?,
        val data: Any?,
    ) : java.io.Serializable {
        // Reading runs after writeReplace and turns the JSON text back into elements, so the
        // receiver gets a MetaResult again, not a JavaForm.
        private fun readResolve(): Any = MetaResult(
            trackingData?.mapValues { it.value?.let { text -> Json.parseToJsonElement(text) } },
            adsData?.mapValues { it.value?.let { text -> Json.parseToJsonElement(text) } },
            authorizedFormats,
            data,
        )
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MetaResult<*>) return false

        // Equality compares the raw JSON maps, not the plain values the getters return.
        if (trackingData != other.trackingData) return false
        if (adsData != other.adsData) return false
        if (authorizedFormats != other.authorizedFormats) return false
        if (data != other.data) return false

        return true
    }

    override fun hashCode(): Int {
        var result = trackingData?.hashCode() ?: 0
        result = 31 * result + (adsData?.hashCode() ?: 0)
        result = 31 * result + (authorizedFormats?.hashCode() ?: 0)
        result = 31 * result + (data?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "MetaResult(trackingData=$trackingData, adsData=$adsData, authorizedFormats=$authorizedFormats, data=$data)"
    }
}

// Property forms of the getters above, the way the view models read a result.
val <T> MetaResult<T>.data: T get() = getData()
/**
 * Entries whose plain value is null are removed, including JSON nulls, objects and integers too
 * large for a Long.
 */
val <T> MetaResult<T>.trackingData: Map<String, Any>? get() = getTrackingData()?.withoutNulls()
val <T> MetaResult<T>.adsData: Map<String, Any>? get() = getAdsData()?.withoutNulls()
private fun Map<String, Any?>.withoutNulls(): Map<String, Any> =
    entries.mapNotNull { (key, value) -> value?.let { key to it } }.toMap()
val <T> MetaResult<T>.authorizedFormats: List<String>? get() = getAuthorizedFormats()
