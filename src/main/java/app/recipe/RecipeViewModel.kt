/*
 * Turns recipe-screen actions into coroutines launched in `scope`. Each method gets a flow from a
 * repository or manager and passes it to `collectSession` along with the caller's loading, success
 * and error callbacks. Favorite and note changes use `flatMapLatest` to chain into a network-only
 * fetch of the recipe, so the caller gets the updated entity rather than the mutation's own
 * result. Loading details also records the recipe in the history and sends cached and network
 * results to the same callback with different payloads. The class keeps no fields beyond the
 * collaborators passed to its constructor.
 */
package app.recipe

import com.calvifen.marmiton.shared.presentation.data
import com.calvifen.marmiton.shared.presentation.trackingData
import com.calvifen.marmiton.shared.presentation.adsData
import com.calvifen.marmiton.shared.presentation.authorizedFormats
import app.account.AccountManager
import ads.AdType
import ads.AdTypeResolver
import app.cachestrategy.FetchPolicy
import com.calvifen.marmiton.shared.logic.book.BookRepository
import com.calvifen.marmiton.shared.logic.history.HistoryManager
import com.calvifen.marmiton.shared.logic.myweek.MyWeekManager
import com.calvifen.marmiton.shared.logic.recipe.RecipeEntity
import com.calvifen.marmiton.shared.logic.recipe.RecipeRepository
import com.calvifen.marmiton.shared.logic.recipe.RecipeSummaryEntity
import com.calvifen.marmiton.shared.logic.resources.PictureEntity
import com.calvifen.marmiton.shared.logic.review.ReviewManager
import com.calvifen.marmiton.shared.presentation.PaginatedResult
import app.core.DispatcherProvider
import java.io.File
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import picture.PictureManager
import app.session.SessionFlowCollector

/**
 * The coroutine context defaults to `DispatcherProvider.default()` and is handed, with
 * `accountManager`, to the `SessionFlowCollector` constructor.
 */
class RecipeViewModel(
    private val recipeManager: RecipeRepository,
    private val bookManager: BookRepository,
    private val pictureManager: PictureManager,
    private val reviewManager: ReviewManager,
    private val historyManager: HistoryManager,
    private val myWeekManager: MyWeekManager,
    accountManager: AccountManager,
    coroutineContext: CoroutineContext = DispatcherProvider.default()
) : SessionFlowCollector(coroutineContext, accountManager) {

    fun uploadRecipePicture(
        recipeId: String,
        file: File,
        onLoading: ((Boolean) -> Unit),
        onSuccess: ((PictureEntity) -> Unit),
        onError: ((Throwable) -> Unit)
    ) {
        // This method uses a block body around `launch`, so it returns Unit, while the other
        // methods return the launched Job.
        scope.launch {
            recipeManager.uploadPicture(recipeId, file).collectSession(onLoading, onSuccess, onError)
        }
    }

    fun addFavorite(
        recipeId: String,
        bookId: String?,
        onLoading: ((Boolean) -> Unit),
        onSuccess: ((RecipeEntity) -> Unit),
        onError: ((Throwable) -> Unit)
    ) = scope.launch {
        // Each emission of the book update starts a fresh `getRecipe` with `JUST_ASYNC`, and any
        // fetch still running from an earlier emission is cancelled. A null `bookId` is forwarded
        // unchanged.
        bookManager.addRecipeToBook(recipeId, bookId).flatMapLatest {
            recipeManager.getRecipe(recipeId, null, FetchPolicy.JUST_ASYNC)
        }.collectSession(onLoading, { onSuccess(it.data.data) }, onError)
    }

    fun loadRecipePictures(
        recipeId: String,
        page: Int,
        count: Int,
        onLoading: ((Boolean) -> Unit),
        onSuccess: ((PaginatedResult<List<PictureEntity>>) -> Unit),
        onError: ((Throwable) -> Unit)
    ) = scope.launch {
        // `page` and `count` go straight to the repository, and `PaginatedResult` is delivered to
        // `onSuccess` as is.
        recipeManager.getPictures(recipeId, page, count).collectSession(onLoading, onSuccess, onError)
    }

    fun loadRecipeDetails(
        recipeId: String,
        refresh: Boolean,
        width: Int?,
        onLoading: ((Boolean) -> Unit),
        onRecipeLoaded: ((RecipeEntity, Map<String, Any?>?, Map<String, Any?>?, List<AdType>?) -> Unit),
        onError: ((Throwable) -> Unit)
    ) = scope.launch {
        // When refresh is true, the cache is bypassed and only the network result arrives. Otherwise
        // a cached emission may come first, followed by the network one.
        recipeManager.getRecipe(
            recipeId,
            width,
            if (refresh) FetchPolicy.JUST_ASYNC else FetchPolicy.CACHE_THEN_ASYNC
        ).flatMapLatest {
            // record the recipe in the history, then pass the loaded result on unchanged
            historyManager.addRecipe(it.data.data).map { _ -> it }
        }.collectSession(onLoading, { wrapper ->
            if (wrapper.fromCache) {
                // Tracking data, ads data and ad formats are passed as null for cached results, so
                // the callback only gets them from a network emission.
                onRecipeLoaded(wrapper.data.data, null, null, null)
            } else {
                onRecipeLoaded(
                    wrapper.data.data,
                    wrapper.data.trackingData,
                    wrapper.data.adsData,
                    wrapper.data.authorizedFormats?.mapNotNull {
                        AdTypeResolver.resolve(
                            "/recipes/",
                            it
                        )
                    }
                )
            }
        }, onError)
    }

    fun loadAuthorRecipes(
        authorId: String,
        page: Int,
        count: Int,
        skip: Boolean,
        onLoading: ((Boolean) -> Unit),
        onSuccess: ((PaginatedResult<List<RecipeSummaryEntity>>) -> Unit),
        onError: ((Throwable) -> Unit)
    ) = scope.launch {
        // Worked cases for the policy: page 1 with skip false uses `CACHE_THEN_ASYNC`, and page 1
        // with skip true uses `JUST_ASYNC`. Page 3 uses `NO_CACHE` whatever `skip` is.
        recipeManager.getAuthorRecipes(
            authorId,
            page, count,
            // only the first page may be served from the cache
            if (page == 1) {
                if (skip) FetchPolicy.JUST_ASYNC else FetchPolicy.CACHE_THEN_ASYNC
            } else FetchPolicy.NO_CACHE
        ).collectSession(onLoading, onSuccess, onError)
    }

    fun updateReview(
        recipeId: String,
        reviewId: String,
        isUseful: Boolean,
        onLoading: ((Boolean) -> Unit),
        onReviewUpdated: (() -> Unit),
        onError: ((Throwable) -> Unit)
    ) = scope.launch {
        // The value emitted by `likeReview` is ignored, and `onReviewUpdated` is called with no
        // arguments for each emission.
        reviewManager.likeReview(recipeId, reviewId, isUseful).collectSession(onLoading, { onReviewUpdated() }, onError)
    }

    fun sendPersonalNote(
        recipeId: String,
        content: String,
        onLoading: ((Boolean) -> Unit),
        onSuccess: ((RecipeEntity) -> Unit),
        onError: ((Throwable) -> Unit)
    ) = scope.launch {
        // Works like `addFavorite`: once the note is added, the recipe is refetched from the
        // network and only its entity reaches `onSuccess`.
        recipeManager.addNote(recipeId, content).flatMapLatest {
            recipeManager.getRecipe(recipeId, null, FetchPolicy.JUST_ASYNC)
        }.collectSession(onLoading, { onSuccess(it.data.data) }, onError)
    }

    fun removeFavorite(
        recipeId: String,
        onLoading: ((Boolean) -> Unit),
        onSuccess: ((RecipeEntity) -> Unit),
        onError: ((Throwable) -> Unit)
    ) = scope.launch {
        // Only the recipe id is passed, so no book is named for the removal; the refreshed recipe
        // follows as in `addFavorite`.
        bookManager.removeRecipeFromBook(recipeId).flatMapLatest {
            recipeManager.getRecipe(recipeId, null, FetchPolicy.JUST_ASYNC)
        }.collectSession(onLoading, { onSuccess(it.data.data) }, onError)
    }

    fun deletePicture(
        pictureId: String,
        onLoading: ((Boolean) -> Unit),
        onSuccess: (() -> Unit),
        onError: ((Throwable) -> Unit)
    ) = scope.launch {
        // Whatever the deletion flow emits is discarded, and `onSuccess` is called with no
        // arguments.
        pictureManager.deletePicture(pictureId).collectSession(onLoading, { onSuccess() }, onError)
    }

}
