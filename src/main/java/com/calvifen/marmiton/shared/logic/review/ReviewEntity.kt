/*
 * Models a review with its author, time, rating and like count, serializable by
 * kotlinx.serialization and Java serialization, and markBlocked returns a copy whose blockedByUser
 * flag reflects given block lists.
 */
package com.calvifen.marmiton.shared.logic.review

import com.calvifen.marmiton.shared.logic.recipe.AuthorEntity
import java.time.Instant
import kotlinx.serialization.Serializable
import time.serialization.InstantSerializer

@Serializable
data class ReviewEntity(
    val id: String,
    val content: String,
    val author: AuthorEntity,
    @Serializable(with = InstantSerializer::class)
    val dateTime: Instant,
    val rating: Int,
    val likesCount: Int,
    val isUseful: Boolean?,
    val blockedByUser: Boolean = false
) : java.io.Serializable {
    companion object {
        fun markBlocked(review: ReviewEntity, blockedReviews: List<String>, blockedUsers: List<String>): ReviewEntity {
            // Either list matching sets the flag; with no match it becomes false, so an earlier
            // true is cleared rather than kept.
            val isBlocked = blockedReviews.contains(review.id) || blockedUsers.contains(review.author.id)
            return review.copy(blockedByUser = isBlocked)
        }
    }
}
