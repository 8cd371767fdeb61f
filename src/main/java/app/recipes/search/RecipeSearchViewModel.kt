package app.recipes.search

import com.calvifen.marmiton.shared.presentation.data
import com.calvifen.marmiton.shared.presentation.trackingData
import com.calvifen.marmiton.shared.presentation.adsData
import com.calvifen.marmiton.shared.presentation.authorizedFormats
import app.account.AccountManager
import app.cachestrategy.FetchPolicy
import app.core.DispatcherProvider
import app.session.SessionFlowCollector
import com.calvifen.marmiton.shared.logic.recipe.RecipeRepository
import com.calvifen.marmiton.shared.logic.recipe.RecipeRepository.RecipeSortOrder
import com.calvifen.marmiton.shared.logic.recipe.RecipeSelectionEntity
import com.calvifen.marmiton.shared.logic.recipe.RecipeSummaryEntity
import com.calvifen.marmiton.shared.logic.search.SearchRecipeFilterEntity
import com.calvifen.marmiton.shared.logic.search.SearchRecipeFilterEntity.FilterValueEntity
import com.calvifen.marmiton.shared.presentation.PaginatedResult
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * RecipeSearchViewModel manages the search functionality for recipes.
 * It initializes with a RecipeRepository, an AccountManager and a CoroutineContext.
 *
 * The RecipeRepository provides methods for fetching recipes, selections, and search filters.
 * The CoroutineContext defines the context for the coroutines launched in this ViewModel.
 * The default context is obtained from DispatcherProvider.
 *
 * @param recipeManager The RecipeRepository to use for fetching recipe data.
 * @param accountManager The AccountManager passed to the session collector.
 * @param coroutineContext The CoroutineContext for the coroutines launched in this ViewModel. Defaults to the context from DispatcherProvider.
 */
class RecipeSearchViewModel(
    private val recipeManager: RecipeRepository,
    accountManager: AccountManager,
    coroutineContext: CoroutineContext = DispatcherProvider.defaultContext()
) : SessionFlowCollector(coroutineContext, accountManager) {

    /**
     * Fetches recipe suggestions based on the given search text.
     *
     * This function launches a coroutine that fetches recipe suggestions from the RecipeManager based on the provided search text.
     * The callers are responsible to provided the lambda to handle the success, error and loading states of the operation.
     *
     * @param text The search text to use for fetching recipe suggestions.
     * @param onLoading The function to call when the operation starts and on completion.
     * @param onSuccess The function to call with the fetched data if the operation is successful.
     * @param onError The function to call with the error if the operation fails.
     */
    fun searchByText(
        search: String,
        onLoading: (isLoading: Boolean) -> Unit,
        onSuccess: (list: List<String>) -> Unit,
        onError: (error: Throwable) -> Unit
    ): Job {
        // Each call launches a new coroutine in the inherited scope. Nothing here cancels an
        // earlier search, so the returned Job is the caller's only handle for dropping a stale
        // query.
        return scope.launch {
            collectSession(
                flow = recipeManager.getSuggestions(search),
                onLoading = onLoading,
                onSuccess = onSuccess,
                onError = onError
            )
        }
    }

    /**
     * Fetches the recipes of a given selection.
     *
     * This function launches a coroutine that fetches the recipes of a selection from the RecipeManager based
     * on the provided selection ID.
     * The callers are responsible to provided the lambda to handle the success, error and loading states of the operation.
     *
     * @param selectionId The selection ID to use for fetching recipe selections.
     * @param page The page number to fetch.
     * @param itemsPerPage The number of items per page.
     * @param forceRefresh Whether to force a refresh of the data.
     * @param onLoading The function to call when the operation starts and on completion.
     * @param onSuccess The function to call with the fetched data if the operation is successful.
     * @param onError The function to call with the error if the operation fails.
     */
    fun loadSelectionRecipes(
        selectionId: String,
        page: Int,
        itemsPerPage: Int,
        forceRefresh: Boolean,
        onLoading: (isLoading: Boolean) -> Unit,
        onSuccess: (list: PaginatedResult<List<RecipeSummaryEntity>>) -> Unit,
        onError: (error: Throwable) -> Unit
    ): Job {
        // The fetch policy is chosen per call from page and forceRefresh before the flow is
        // requested.
        return scope.launch {
            // Only the first page may be served from the cache
            val fetchPolicy = if (page == 1) {
                // forceRefresh is only read for page 1. JUST_ASYNC skips the cache on a forced
                // refresh, and CACHE_THEN_ASYNC is used otherwise.
                if (forceRefresh) FetchPolicy.JUST_ASYNC else FetchPolicy.CACHE_THEN_ASYNC
            } else {
                // Every page other than 1, including 0 or a negative value, gets NO_CACHE whatever
                // forceRefresh says.
                FetchPolicy.NO_CACHE
            }
            // The repository call is made inside the launched coroutine, so it runs in the scope's
            // context rather than on the caller's thread.
            val flow = recipeManager.getSelectionRecipes(
                selectionId = selectionId,
                page = page,
                itemsPerPage = itemsPerPage,
                fetchPolicy = fetchPolicy
            )
            // The callbacks are forwarded unchanged, so collectSession alone decides when
            // onLoading, onSuccess and onError fire.
            collectSession(
                flow = flow,
                onLoading = onLoading,
                onSuccess = onSuccess,
                onError = onError
            )
        }
    }

    /**
     * Loads the available filters for the searchRecipe request from the RecipeManager.
     *
     * @param forceRefresh Whether to force a refresh of the data.
     * @param onLoading The function to call when the operation starts and on completion.
     * @param onSuccess The function to call with the fetched data if the operation is successful.
     * @param onError The function to call with the error if the operation fails.
     */
    fun loadSearchFilters(
        forceRefresh: Boolean,
        onLoadingStateChange: (isLoading: Boolean) -> Unit,
        onSuccess: (list: List<SearchRecipeFilterEntity>) -> Unit,
        onFailure: (error: Throwable) -> Unit
    ): Job {
        // The returned Job lets the caller cancel the filter load.
        return scope.launch {
            // Filters use CACHE_OR_ASYNC when not forced, which is a different policy from the
            // CACHE_THEN_ASYNC used for selections and first pages.
            val fetchPolicy = if (forceRefresh) FetchPolicy.JUST_ASYNC else FetchPolicy.CACHE_OR_ASYNC
            val flow = recipeManager.getSearchFilters(fetchPolicy = fetchPolicy)
            collectSession(
                flow = flow,
                onLoading = onLoadingStateChange,
                onSuccess = onSuccess,
                onError = onFailure
            )
        }
    }

    /**
     * Fetches the available recipe selections from the RecipeRepository.
     *
     * @param forceRefresh Whether to force a refresh of the data
     * @param onLoading The lambda to call when the operation starts and on completion
     * @param onSuccess The lambda to call with the fetched data if the operation is successful
     * @param onError The lambda to call with the error if the operation fails
     */
    fun loadSelections(
        forceRefresh: Boolean,
        onLoading: (isLoading: Boolean) -> Unit,
        onSuccess: (list: List<RecipeSelectionEntity>) -> Unit,
        onError: (error: Throwable) -> Unit
    ): Job {
        // The returned Job lets the caller cancel the selections load.
        return scope.launch {
            // The forceRefresh mapping here matches the one for page 1 of loadSelectionRecipes.
            collectSession(
                flow = recipeManager.getRecipeSelections(
                    fetchPolicy = if (forceRefresh) FetchPolicy.JUST_ASYNC else FetchPolicy.CACHE_THEN_ASYNC
                ),
                onLoading = onLoading,
                onSuccess = onSuccess,
                onError = onError
            )
        }
    }

    /**
     * Fetches a list of recipes based on the provided search criteria.
     *
     * @param search The search query.
     * @param sortOrder The sort order for the search results. Can be null, in which case [RecipeSortOrder.RATING] is used.
     * @param page The page number for paginated results.
     * @param itemsPerPage The number of items per page for paginated results.
     * @param filters A map of [SearchRecipeFilterEntity] and the selected items.
     * @param onLoading A lambda to call when the operation starts and on completion
     * @param onSuccess A lambda to call with the fetched data if the operation is successful.
     * @param onError A lambda to call with the error if the operation fails.
     */
    fun searchRecipes(
        search: String,
        sortOrder: RecipeSortOrder?,
        page: Int,
        itemsPerPage: Int,
        filters: Map<SearchRecipeFilterEntity, List<FilterValueEntity>>,
        onLoading: ((isLoading: Boolean) -> Unit),
        onSuccess: (list: PaginatedResult<List<RecipeSummaryEntity>>, trackings: Map<String, Any?>?, ads: Map<String, Any?>?) -> Unit,
        onError: (error: Throwable) -> Unit
    ): Job {
        // The returned Job lets the caller cancel this search page request.
        return scope.launch {
            // A null sortOrder is replaced by RATING here, so the repository always receives a
            // non-null order. Search text, page and filters are passed through unchanged.
            val flow = recipeManager.searchRecipes(
                query = search,
                sortOrder = sortOrder ?: RecipeSortOrder.RATING,
                page = page,
                itemsPerPage = itemsPerPage,
                filters = filters
            )
            // The repository's result is unpacked into three callback arguments: the paginated
            // data, trackingData and adsData. The callback type allows the last two to be null.
            collectSession(
                flow = flow,
                onLoading = onLoading,
                onSuccess = { result->
                    onSuccess.invoke(result.data, result.trackingData, result.adsData)
                },
                onError = onError
            )
        }
    }
}
