package app.book

import app.account.AccountManager
import app.booksort.BookSortPreference
import app.cachestrategy.FetchPolicy
import app.core.DispatcherProvider
import app.session.SessionFlowCollector
import com.calvifen.marmiton.shared.logic.book.BookEntity
import com.calvifen.marmiton.shared.logic.book.BookRepository
import com.calvifen.marmiton.shared.logic.recipe.RecipeSummaryEntity
import com.calvifen.marmiton.shared.presentation.PaginatedResult
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.launch

/**
 * The favorites books and their recipes, for the favorites tab and the book screen.
 */
class BookPresenter(
    private val bookManager: BookRepository,
    accountManager: AccountManager,
    coroutineContext: CoroutineContext = DispatcherProvider.default()
) : SessionFlowCollector(coroutineContext, accountManager) {

    /**
     * One page of books; only the first page may come from the cache.
     */
    fun collectPage(
        query: String?,
        page: Int,
        pagesize: Int,
        forceRefresh: Boolean,
        onStateChange: (Boolean) -> Unit,
        onDataLoaded: (PaginatedResult<List<BookEntity>>) -> Unit,
        onError: (Throwable) -> Unit
    ) = scope.launch {
        val policy = when {
            page != 1 -> FetchPolicy.NO_CACHE
            forceRefresh -> FetchPolicy.JUST_ASYNC
            else -> FetchPolicy.CACHE_OR_ASYNC
        }
        collectSession(bookManager.observeBooks(query.orEmpty(), page, pagesize, policy), onStateChange, onDataLoaded, onError)
    }

    fun loadRecipes(
        bookId: String,
        sort: BookSortPreference,
        forceReload: Boolean,
        onLoading: (Boolean) -> Unit,
        onSuccess: (List<RecipeSummaryEntity>) -> Unit,
        onError: (Throwable) -> Unit
    ) = scope.launch {
        val policy = if (forceReload) FetchPolicy.JUST_ASYNC else FetchPolicy.CACHE_OR_ASYNC
        collectSession(bookManager.observeSortedRecipes(bookId, sort, policy), onLoading, onSuccess, onError)
    }

    fun removeRecipes(
        bookId: String,
        recipeIds: List<String>,
        onLoading: (Boolean) -> Unit,
        onSuccess: () -> Unit,
        onError: (Throwable) -> Unit
    ) = scope.launch {
        collectSession(bookManager.removeRecipesFromBook(bookId, recipeIds), onLoading, { onSuccess() }, onError)
    }

    fun onDestroy() = cancelScope()
}
