/*
 * Holds one picture's id, URL template, optional credits and reportable flag as a value that both
 * kotlinx.serialization and Java serialization can carry. Equality, hashing and the text form all
 * use these four fields, so instances with equal fields act as one key in sets and maps.
 */
package com.calvifen.marmiton.shared.logic.resources

import kotlinx.serialization.Serializable
import java.io.Serializable as JavaSerializable

@Serializable
class PictureEntity(val id: String,
                    val url: PictureUrlEntity,
                    val credits: String?,
                    val reportable: Boolean) : JavaSerializable {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PictureEntity) return false
        if (id != other.id) return false
        if (url != other.url) return false
        // Kotlin's != is null-safe here, so two null credits match, and null against any text does
        // not.
        return if (credits != other.credits) false else reportable == other.reportable
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + url.hashCode()
        result = 31 * result + if (credits != null) credits.hashCode() else 0
        result = 31 * result + reportable.hashCode()
        return result
    }

    override fun toString(): String {
        return "PictureEntity(" +
                "id=" + id +
                ", url=" + url +
                ", credits=" + credits +
                ", reportable=" + reportable +
                ")"
    }
}
