package review.actions

import app.core.PresenterLocator
import com.calvifen.marmiton.shared.logic.review.ReviewEntity
import com.calvifen.marmiton.shared.logic.review.ReviewManager.ReviewSort
import com.calvifen.marmiton.shared.presentation.PaginatedResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import testutil.TestServer

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ReviewActionsViewModelTest {
    @Test
    fun postedReviewIsListedAndCanBeLiked() {
        TestServer.start()
        TestServer.registerNewAccount()
        val reviews = PresenterLocator.getReviewPresenter()

        val posted = TestServer.awaitResult<ReviewEntity> { ok, ko ->
            reviews.postReview("r3", 5, "Très bonne recette, facile.", {}, ok, ko)
        }.getOrThrow()
        val page = TestServer.awaitResult<PaginatedResult<List<ReviewEntity>>> { ok, ko ->
            reviews.fetchReviews("r3", ReviewSort.values().first(), 1, 50, emptyList(), {}, ok, ko)
        }.getOrThrow()
        assertEquals(1, page.page)
        assertTrue(page.data!!.any { it.id == posted.id })

        val other = page.data!!.first { it.id != posted.id }
        TestServer.awaitResult<Unit> { ok, ko -> reviews.markReviewUseful("r3", other.id, true, {}, { ok(Unit) }, ko) }.getOrThrow()
    }
}
