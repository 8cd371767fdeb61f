/*
 * Bundles an id, title, optional summary and a VideoEntity into a value that kotlinx.serialization
 * and Java serialization can carry. Equality, hashing and the text form cover all four fields, and
 * the video is compared through VideoEntity's own equals and hashCode.
 */
package com.calvifen.marmiton.shared.logic.resources

import kotlinx.serialization.Serializable
import java.io.Serializable as JavaSerializable

@Serializable
class WelroToEntity(val id: String,
                      val title: String,
                      val summary: String?,
                      val video: VideoEntity) : JavaSerializable {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is WelroToEntity) return false
        if (id != other.id) return false
        if (title != other.title) return false
        // Two null summaries count as equal, and a null summary never equals a present one.
        if (if (summary != null) summary != other.summary else other.summary != null) return false
        return if (video != other.video) false else true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + title.hashCode()
        // A null summary adds 0, in line with the equals rule that all null summaries are alike.
        result = 31 * result + if (summary != null) summary.hashCode() else 0
        result = 31 * result + video.hashCode()
        return result
    }

    override fun toString(): String {
        return "WelroToEntity(" +
                "id=" + id +
                ", title=" + title +
                ", summary=" + summary +
                ", video=" + video +
                ")"
    }
}
