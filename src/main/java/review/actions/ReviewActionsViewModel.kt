package review.actions

import app.account.AccountManager
import app.core.DispatcherProvider
import app.session.SessionFlowCollector
import com.calvifen.marmiton.shared.logic.review.ReviewEntity
import com.calvifen.marmiton.shared.logic.review.ReviewManager
import com.calvifen.marmiton.shared.logic.review.ReviewManager.ReviewSort
import com.calvifen.marmiton.shared.presentation.PaginatedResult
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

/**
 * Each action runs in scope and reports through collectSession's loading, success and error
 * callbacks. The returned Job lets the caller cancel the request.
 */
class ReviewActionsViewModel(
    private val reviewManager: ReviewManager,
    accountManager: AccountManager,
    coroutineContext: CoroutineContext = DispatcherProvider.main()
) : SessionFlowCollector(
    coroutineContext = coroutineContext,
    accountManager = accountManager
) {

    fun fetchReviews(
        recipeId: String,
        sort: ReviewSort,
        page: Int,
        itemsPerPage: Int,
        ratingFilters: List<Int>,
        onLoading: (Boolean) -> Unit,
        onSuccess: (PaginatedResult<List<ReviewEntity>>) -> Unit,
        onError: (Throwable) -> Unit
    ): Job = scope.launch {
        // Paging and rating filters go to the manager unchanged, including an empty filter list.
        val flow = reviewManager.getReviews(recipeId, sort, itemsPerPage, page, ratingFilters)
        collectSession(flow, onLoading, onSuccess, onError)
    }

    fun markReviewUseful(
        recipeId: String,
        reviewId: String,
        useful: Boolean,
        onLoading: (Boolean) -> Unit,
        onSuccess: () -> Unit,
        onError: (Throwable) -> Unit
    ): Job = scope.launch {
        val flow = reviewManager.reportReview(recipeId, reviewId, useful)
        // Wraps onSuccess so the flow's result value is dropped and the caller gets a call with no
        // arguments.
        collectSession(flow, onLoading, onSuccess = { onSuccess() }, onError)
    }

    fun postReview(
        recipeId: String,
        rating: Int,
        content: String,
        onLoading: (Boolean) -> Unit,
        onSuccess: (ReviewEntity) -> Unit,
        onError: (Throwable) -> Unit
    ): Job = scope.launch {
        val flow = reviewManager.fetchReview(recipeId, rating, content)
        collectSession(flow, onLoading, onSuccess, onError)
    }

    fun updateReview(
        recipeId: String,
        review: ReviewEntity,
        isDraft: Boolean,
        notifyAuthor: Boolean,
        onLoading: (Boolean) -> Unit,
        onSuccess: () -> Unit,
        onError: (Throwable) -> Unit
    ): Job = scope.launch {
        // The isDraft and notifyAuthor flags are passed through unchanged with the review.
        val flow = reviewManager.postReview(recipeId, review, isDraft, notifyAuthor)
        collectSession(flow, onLoading, onSuccess = { onSuccess() }, onError)
    }
}
