/*
 * Serializable REST picture whose credits are optional and which is reportable by default;
 * toEntity turns it into a domain picture.
 */
package com.calvifen.marmiton.shared.core.rest.dto

import com.calvifen.marmiton.shared.logic.resources.PictureEntity
import com.calvifen.marmiton.shared.logic.resources.PictureUrlEntity
import kotlinx.serialization.Serializable

@Serializable
data class PictureDTO(
    val id: String,
    val url: String,
    val credits: String? = null,
    val reportable: Boolean = true
) {
    fun toEntity(): PictureEntity? {
        // A blank url, such as one made only of spaces, gives null rather than an entity, so
        // callers must handle a missing picture.
        if (url.isBlank()) return null
        return PictureEntity(
            id = id,
            url = PictureUrlEntity(url),
            credits = credits,
            reportable = reportable,
        )
    }
}
