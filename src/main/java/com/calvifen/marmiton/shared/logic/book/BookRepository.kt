/*
 * Fetches books and a book's recipes from the remote book service and caches them through
 * CacheRepository, under string keys built from fixed prefixes, book ids and sort names. Read
 * methods hand the cache builder a fetch lambda that it runs when it needs fresh data. Write
 * methods call the service, remove the cache keys the change affects, and emit the service's
 * success flag as a one-value flow. Invalidation reaches a cached entry only when the removed key
 * matches the key it was stored under character for character.
 */
package com.calvifen.marmiton.shared.logic.book

import app.api.BookService
import app.booksort.BookSortPreference
import app.cachestrategy.FetchPolicy
import app.prefs.SharedPrefsProvider
import app.prefs.UserPrefs
import com.calvifen.marmiton.shared.core.cache.CacheRepository
import com.calvifen.marmiton.shared.core.rest.dto.BookDTO
import com.calvifen.marmiton.shared.core.rest.dto.RecipeSummaryDTO
import com.calvifen.marmiton.shared.logic.recipe.RecipeSummaryEntity
import com.calvifen.marmiton.shared.presentation.PaginatedResult
import kotlinx.coroutines.flow.flow
import kotlinx.serialization.builtins.ListSerializer

class BookRepository(
    private val remoteDataSource: BookService,
    private val preferenceManager: UserPrefs,
    private val cacheManager: CacheRepository,
) {

    // Loads pages of 50 until a shorter page arrives, then applies the stored sort preference.
    private suspend fun loadRecipesPage(
        bookId: String,
        page: Int,
        recipes: List<RecipeSummaryEntity>,
        sort: BookSortPreference,
    ): List<RecipeSummaryEntity> {
        val response = remoteDataSource.getCategoryRecipes(bookId, page, 50)
        val result = response.toPaginatedResult(page, RecipeSummaryMapper)
        // A null data field counts as an empty page, which ends the recursion.
        val pageRecipes = result.data ?: emptyList()
        val combined = recipes + pageRecipes
        return if (pageRecipes.size >= 50) {
            // Example: pages of 50, 50 and 12 recipes lead to requests for pages 1, 2 and 3 and
            // 112 recipes in total. A final page of exactly 50 costs one more request that returns
            // nothing.
            loadRecipesPage(bookId, page + 1, combined, sort)
        } else {
            // The order comes from preferenceManager, not from the sort argument, and DATE keeps
            // the server's order.
            when (preferenceManager.bookSortPreference) {
                BookSortPreference.ALPHA -> combined.sortedWith(RecipeTitleComparator)
                BookSortPreference.DATE -> combined
            }
        }
    }

    suspend fun observeSortedRecipes(
        bookId: String,
        sort: BookSortPreference,
        policy: FetchPolicy,
    ) = run {
        // The chosen sort is written to shared preferences before the cache request is built.
        SharedPrefsProvider.put("KEY_BOOK_SORT_PREFERENCE", sort.name)
        // Example key for book "42" sorted ALPHA: CacheManager.KEY_ALL_BOOK_RECIPES_42_ALPHA.
        cacheManager
            .request("CacheManager.KEY_ALL_BOOK_RECIPES" + '_' + bookId + '_' + sort.name)
            .fetch { loadRecipesPage(bookId, 1, emptyList(), sort) }
            .policy(policy)
            .maxAge(2678400000L)
            .serializer(ListSerializer(RecipeSummaryEntity.serializer()))
            .build()
    }

    suspend fun observeBooks(query: String, page: Int, itemsPerPage: Int, policy: FetchPolicy) = run {
        cacheManager
            .request("CacheManager.KEY_BOOKS")
            .fetch { remoteDataSource.searchBooks(query, page, itemsPerPage).toPaginatedResult(page, BookMapper) }
            // The one key holds the first page of all books, which each edit removes; a search or
            // a later page goes to the network alone.
            .policy(if (query.isEmpty() && page == 1) policy else FetchPolicy.NO_CACHE)
            .maxAge(2678400000L)
            .serializer(PaginatedResult.serializer(ListSerializer(BookEntity.serializer())))
            .build()
    }

    suspend fun addRecipeToBook(recipeId: String, bookId: String?) = flow<Boolean> {
        // The removals below run whether the service reports success or failure.
        val success: Boolean = remoteDataSource.addRecipeToBook(recipeId, bookId).checkSuccess()
        cacheManager.remove("CacheManager.KEY_BOOKS")
        // With bookId "42" this removes CacheManager.KEY_BOOK_RECIPES_42; with null it removes the
        // bare key.
        cacheManager.remove(
            if (bookId != null) "CacheManager.KEY_BOOK_RECIPES" + '_' + bookId else "CacheManager.KEY_BOOK_RECIPES",
        )
        cacheManager.remove("CacheManager.KEY_RECIPE" + '_' + recipeId)
        emit(success)
    }

    suspend fun removeRecipeFromBook(recipeId: String) = flow<Boolean> {
        val success: Boolean = remoteDataSource.removeRecipeFromBook(recipeId).checkSuccess()
        cacheManager.remove("CacheManager.KEY_BOOKS")
        // No book id is known here, so only the bare recipes key is removed.
        cacheManager.remove("CacheManager.KEY_BOOK_RECIPES")
        cacheManager.remove("CacheManager.KEY_RECIPE" + '_' + recipeId)
        emit(success)
    }

    suspend fun removeRecipesFromBook(bookId: String, recipeIds: List<String>) = flow<Boolean> {
        val success: Boolean = remoteDataSource.removeRecipesFromCategory(bookId, recipeIds).checkSuccess()
        cacheManager.remove("CacheManager.KEY_BOOKS")
        // The book's recipes are cached once per sort order (observeSortedRecipes), so each entry
        // is dropped.
        BookSortPreference.values().forEach { sort ->
            cacheManager.remove("CacheManager.KEY_ALL_BOOK_RECIPES" + '_' + bookId + '_' + sort.name)
        }
        // Each removed recipe's own cached entry is dropped too.
        recipeIds.forEach { recipeId ->
            cacheManager.remove("CacheManager.KEY_RECIPE" + '_' + recipeId)
        }
        emit(success)
    }

    /**
     * Passed to toPaginatedResult to convert each DTO on a page.
     */
    private object BookMapper : (BookDTO) -> BookEntity {
        override fun invoke(it: BookDTO): BookEntity {
            return it.toEntity()
        }
    }

    private object RecipeSummaryMapper : (RecipeSummaryDTO) -> RecipeSummaryEntity {
        override fun invoke(it: RecipeSummaryDTO): RecipeSummaryEntity {
            return it.toEntity()
        }
    }

    /**
     * compareValues places a null title before any non-null one.
     */
    private object RecipeTitleComparator : Comparator<RecipeSummaryEntity> {
        override fun compare(a: RecipeSummaryEntity, b: RecipeSummaryEntity): Int {
            return compareValues(a.title, b.title)
        }
    }
}
