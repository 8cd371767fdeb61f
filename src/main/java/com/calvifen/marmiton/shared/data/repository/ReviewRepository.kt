/*
 * Maps recipe review actions onto REST calls under recipes/{id}/reviews and hands each request to
 * the injected AuthHeaderProvider. Each method builds a relative URL from the recipe id and, where
 * needed, a review id. It puts its arguments in query parameters or a serializable body and
 * returns the decoded DTO. No state is kept between calls.
 */
package com.calvifen.marmiton.shared.data.repository

import com.calvifen.marmiton.shared.core.rest.dto.NoResultDTO
import com.calvifen.marmiton.shared.core.rest.dto.ResultDTO
import com.calvifen.marmiton.shared.core.rest.dto.ResultPaginatedDTO
import com.calvifen.marmiton.shared.core.rest.dto.ReviewDTO
import kotlinx.serialization.Serializable
import request.AuthHeaderProvider
import util.toParameterValue

class ReviewRepository(
    private val restClient: AuthHeaderProvider
) {
    suspend fun getReviews(
        id: String,
        sort: String,
        page: Int?,
        limit: Int?,
        rating: List<Int>
    ): ResultPaginatedDTO<ReviewDTO> {
        val url = "recipes/$id/reviews"
        // page and limit become null when absent, and toParameterValue turns the rating list into
        // a single string value.
        val parameters = mapOf<String, String?>(
            "sort" to sort,
            "page" to page?.toString(),
            "limit" to limit?.toString(),
            "rating" to rating.toParameterValue()
        )
        return restClient.signedGet(url, parameters)
    }

    suspend fun likeReview(
        id: String,
        reviewId: String
    ): NoResultDTO {
        val url = "recipes/$id/reviews/$reviewId/like"
        // Type arguments are spelled out because there is no body to infer them from; unlikeReview
        // sends DELETE to this same path to undo the like.
        return restClient.post<NoResultDTO, Unit>(url)
    }

    suspend fun postReview(
        id: String,
        rating: Int,
        content: String
    ): ResultDTO<ReviewDTO> {
        val url = "recipes/$id/reviews"
        val params = PostReviewParams(rating = rating, content = content)
        return restClient.post(url, body = params)
    }

    suspend fun reportReview(
        id: String,
        reviewId: String,
        blockReview: Boolean,
        blockUser: Boolean
    ): NoResultDTO {
        val url = "recipes/$id/reviews/$reviewId/report"
        val params = ReportReviewParams(
            blockReview = blockReview,
            blockUser = blockUser
        )
        return restClient.post(url, body = params)
    }

    suspend fun unlikeReview(
        id: String,
        reviewId: String
    ): NoResultDTO {
        val url = "recipes/$id/reviews/$reviewId/like"
        return restClient.delete(url)
    }

    /**
     * Property names become the request body keys, so renaming a field changes what the server
     * receives.
     */
    @Serializable
    private data class ReportReviewParams(
        val blockReview: Boolean,
        val blockUser: Boolean
    )

    @Serializable
    private data class PostReviewParams(
        val rating: Int,
        val content: String
    )
}
