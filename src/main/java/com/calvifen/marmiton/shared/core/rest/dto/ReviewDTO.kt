/*
 * Deserializable review payload; toEntity builds a ReviewEntity by converting the author through
 * its own toEntity and the kotlinx Instant into a java.time Instant, copying the other fields
 * unchanged.
 */
package com.calvifen.marmiton.shared.core.rest.dto

import com.calvifen.marmiton.shared.logic.review.ReviewEntity
import kotlinx.datetime.Instant
import kotlinx.serialization.Serializable
import time.serialization.toJavaInstant

@Serializable
data class ReviewDTO(
    val id: String,
    val content: String,
    val author: AuthorDTO,
    val date: Instant,
    val rating: Int,
    val likesCount: Int,
    val isUseful: Boolean? = null
) {
    fun toEntity() = ReviewEntity(
        id = id,
        content = content,
        author = author.toEntity(),
        dateTime = date.toJavaInstant(),
        rating = rating,
        likesCount = likesCount,
        isUseful = isUseful
    )
}
