/*
 * Turns review requests into coroutines. Each public method launches in the inherited scope, gets
 * a flow from ReviewManager, and passes that flow with the caller's callbacks to collectSession.
 * No state is kept besides reviewManager. Each call returns its Job, so the caller can cancel it.
 */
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
 * coroutineContext defaults to the main dispatcher and is forwarded to SessionFlowCollector, which
 * supplies the scope used by every method.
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
        limit: Int,
        stars: List<Int>,
        onStartAds: (Boolean) -> Unit,
        onSucceed: (PaginatedResult<List<ReviewEntity>>) -> Unit,
        onError: (Throwable) -> Unit
    ): Job = scope.launch {
        // getReviews takes limit before page, the reverse of this method's own parameter order.
        val flow = reviewManager.getReviews(recipeId, sort, limit, page, stars)
        collectSession(flow, onStartAds, onSucceed, onError)
    }

    fun markReviewUseful(
        recipeId: String,
        reviewId: String,
        isUseful: Boolean,
        onLoading: (Boolean) -> Unit,
        onSuccess: () -> Unit,
        onError: (Throwable) -> Unit
    ): Job = scope.launch {
        val flow = reviewManager.likeReview(recipeId, reviewId, isUseful)
        // The wrapping lambda drops the value the flow emits, so a no-argument onSuccess can act
        // as the success callback.
        collectSession(flow, onLoading, onSuccess = { onSuccess() }, onError)
    }

    fun postReview(
        recipeId: String,
        rating: Int,
        comment: String,
        onLoading: (Boolean) -> Unit,
        onReviewPosted: (ReviewEntity) -> Unit,
        onError: (Throwable) -> Unit
    ): Job = scope.launch {
        val flow = reviewManager.postReview(recipeId, rating, comment)
        collectSession(flow, onLoading, onReviewPosted, onError)
    }

    fun updateReview(
        recipeId: String,
        entity: ReviewEntity,
        isUseful: Boolean,
        isAbusive: Boolean,
        isLoggedIn: (Boolean) -> Unit,
        onSuccess: () -> Unit,
        onError: (Throwable) -> Unit
    ): Job = scope.launch {
        // The isUseful and isAbusive flags are passed through unchanged with the review.
        val flow = reviewManager.reportReview(recipeId, entity, isUseful, isAbusive)
        // As in markReviewUseful, the emitted value is dropped before onSuccess runs.
        collectSession(flow, isLoggedIn, onSuccess = { onSuccess() }, onError)
    }
}
