/*
 * Carries a network failure kind and an optional message. Equality and hashing use both fields, so
 * two instances with the same kind and text compare equal.
 */
package com.calvifen.marmiton.shared.core.rest.exception

import network.NetworkErrorKind
import kotlinx.serialization.Serializable

@Serializable
class UnKnownRestException(val type: NetworkErrorKind, override val message: String?) : Exception(message) {
    override fun toString(): String {
        return "UnKnownRestException(type=$type, message=$message)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is UnKnownRestException) return false
        if (type != other.type) return false
        if (message != other.message) return false
        return true
    }

    override fun hashCode(): Int {
        var result = type.hashCode()
        // Uses the usual 31-multiplier combination, with a null message adding 0.
        result = 31 * result + (message?.hashCode() ?: 0)
        return result
    }
}
