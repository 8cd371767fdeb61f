/*
 * Holds a serializable video payload with every field optional, and converts it into a
 * VideoEntity, formatting the thumbnail URL and converting the upload date to a Java Instant.
 */
package com.calvifen.marmiton.shared.core.rest.dto

import com.calvifen.marmiton.shared.logic.resources.PictureUrlEntity
import com.calvifen.marmiton.shared.logic.resources.VideoEntity
import kotlinx.datetime.Instant
import kotlinx.serialization.Serializable
import time.serialization.toJavaInstant
import util.UrlFormatter

@Serializable
data class VideoDTO(
    val dailymotionId: String? = null,
    val thumbnailUrl: String? = null,
    val uploadDate: Instant? = null,
    val title: String? = null,
    val editor: String? = null,
    val url: String? = null,
    val adsParams: String? = null,
) {
    fun toEntity(): VideoEntity? {
        // Without a dailymotionId no entity is built, so callers get null.
        val dailymotionId = dailymotionId ?: return null

        // The thumbnail becomes a PictureUrlEntity only when UrlFormatter.format yields a value; a
        // null upload date stays null.
        return VideoEntity(
            dailymotionId = dailymotionId,
            thumbnailUrl = UrlFormatter.format(this.thumbnailUrl)
                ?.let { PictureUrlEntity(url = it) },
            uploadDate = this.uploadDate?.toJavaInstant(),
            title = this.title,
            editor = this.editor,
            url = this.url,
            adsParams = this.adsParams,
        )
    }
}
