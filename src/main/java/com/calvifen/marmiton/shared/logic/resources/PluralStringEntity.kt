/*
 * Pairs the singular and plural forms of a text as a serializable value. Two instances are equal,
 * and hash alike, exactly when both forms match.
 */
package com.calvifen.marmiton.shared.logic.resources

import kotlinx.serialization.Serializable
import java.io.Serializable as JavaSerializable

@Serializable
class PluralStringEntity(val single: String, val plural: String) : JavaSerializable {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PluralStringEntity) return false
        if (single != other.single) return false
        return if (plural != other.plural) false else true
    }

    override fun hashCode(): Int {
        var result = single.hashCode()
        // Multiplying by 31 makes field order matter, so swapping single and plural usually
        // changes the hash.
        result = 31 * result + plural.hashCode()
        return result
    }

    override fun toString(): String {
        return "PluralStringEntity(" +
                "single=" + single +
                ", plural=" + plural +
                ")"
    }
}
