/*
 * Wraps the review repository in cold flows that each emit one value: a page of reviews checked
 * against local block lists, a posted review, a like or unlike outcome, or a report outcome.
 * Blocked review ids and author ids live in the cache as string lists under two fixed keys.
 * getReviews reads these lists and reportReview appends to them. Nothing runs until a flow is
 * collected, and each collection repeats the repository call.
 */
package com.calvifen.marmiton.shared.logic.review

import com.calvifen.marmiton.shared.core.cache.CacheRepository
import com.calvifen.marmiton.shared.data.repository.ReviewRepository
import com.calvifen.marmiton.shared.presentation.PaginatedResult
import kotlinx.coroutines.flow.flatMapConcat
import kotlinx.coroutines.flow.flow
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer

class ReviewManager(
    private val reviewRepository: ReviewRepository,
    private val cacheManager: CacheRepository
) {

    fun getReviews(
        recipeId: String,
        sort: ReviewSort,
        pageSize: Int,
        page: Int,
        ratingFilters: List<Int>
    ) = flow<PaginatedResult<List<ReviewEntity>>> {
        // Both lists are read again at every collection, so blocks saved by reportReview apply the
        // next time a page is collected.
        val blockedReviews = loadBlockedReviews()
        val blockedUsers = loadBlockedUsers()
        val reviews = reviewRepository.getReviews(
            id = recipeId,
            sort = sort.label,
            limit = pageSize,
            page = page,
            rating = ratingFilters
        ).toPaginatedResult(page) {
            // Each returned review is converted to an entity and passed with both block lists to
            // markBlocked.
            ReviewEntity.markBlocked(it.toEntity(), blockedReviews, blockedUsers)
        }
        emit(reviews)
    }

    fun postReview(recipeId: String, rating: Int, content: String) = flow<ReviewEntity> {
        val reviewEntity = reviewRepository.postReview(recipeId, rating, content).getDataOrThrow()
            .toEntity()
        emit(reviewEntity)
    }

    fun likeReview(recipeId: String, reviewId: String, like: Boolean) = flow<Boolean> {
        // The like flag picks the endpoint, and both branches reduce the response to a Boolean
        // through checkSuccess.
        val success = if (like) {
            reviewRepository.likeReview(recipeId, reviewId).checkSuccess()
        } else {
            reviewRepository.unlikeReview(recipeId, reviewId).checkSuccess()
        }
        emit(success)
    }

    fun reportReview(
        recipeId: String,
        review: ReviewEntity,
        blockReview: Boolean,
        blockAuthor: Boolean
    ) = flow<Boolean> {
        val result = reviewRepository.reportReview(
            id = recipeId,
            reviewId = review.id,
            blockReview = blockReview,
            blockUser = blockAuthor,
        ).checkSuccess()
        emit(result)
    }.flatMapConcat { result ->
        // Remember the blocked review and/or author locally, whatever the report result was
        flow {
            val blockedReviews = loadBlockedReviews()
            val blockedUsers = loadBlockedUsers()
            // When neither flag is set, the cache is left untouched and only the report result is
            // emitted.
            if (blockReview) {
                // The new list is the old one plus the id with no duplicate check, so reporting
                // the same review twice stores its id twice.
                cacheManager.store(
                    "CacheManager.KEY_REVIEWS_BLOCKED",
                    blockedReviews + review.id,
                    ListSerializer(String.serializer())
                )
            }
            if (blockAuthor) {
                cacheManager.store(
                    "CacheManager.KEY_USERS_BLOCKED",
                    blockedUsers + review.author.id,
                    ListSerializer(String.serializer())
                )
            }
            emit(result)
        }
    }

    private suspend fun loadBlockedReviews(): List<String> {
        // A null from getCached becomes an empty list, so callers can append to it or filter with
        // it directly.
        return cacheManager.getCached(
            "CacheManager.KEY_REVIEWS_BLOCKED",
            ListSerializer(String.serializer())
        ) ?: emptyList()
    }

    private suspend fun loadBlockedUsers(): List<String> {
        return cacheManager.getCached(
            "CacheManager.KEY_USERS_BLOCKED",
            ListSerializer(String.serializer())
        ) ?: emptyList()
    }

    /**
     * The label is the string sent as the repository's sort argument, for example NEWEST sends
     * "date".
     */
    enum class ReviewSort(val label: String) {
        RATING("rating"),
        LIKES_COUNT("likesCount"),
        NEWEST("date")
    }
}
