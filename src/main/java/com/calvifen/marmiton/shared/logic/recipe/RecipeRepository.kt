/*
 * Wraps the recipe API client so that callers get recipe data as flows of entities. Recipe,
 * selection, author, search-filter and selection-recipe reads go through the cache repository's
 * request builder, with a key, a fetch lambda that maps API responses to entities, a fetch policy
 * and a serializer. Picture, note, search and suggestion calls bypass the cache and run inside
 * cold `flow` builders, so nothing is sent until a collector starts. Adding a note removes the
 * cached recipe under the same key that `getRecipe` uses.
 */
package com.calvifen.marmiton.shared.logic.recipe

import app.api.RecipeApiClient
import app.cachestrategy.FetchPolicy
import app.core.readBytes
import kotlinx.coroutines.flow.flow
import com.calvifen.marmiton.shared.core.cache.CacheRepository
import com.calvifen.marmiton.shared.logic.resources.PictureEntity
import com.calvifen.marmiton.shared.logic.search.SearchRecipeFilterEntity
import com.calvifen.marmiton.shared.presentation.MetaResult
import com.calvifen.marmiton.shared.presentation.PaginatedResult
import java.io.File
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer

class RecipeRepository(
    private val recipeRepository: RecipeApiClient,
    private val cacheManager: CacheRepository,
) {
    /**
     * The `value` string, not the enum name, is what `searchRecipes` sends to the API, for example
     * PERTINENCE sends "pertinence".
     */
    enum class RecipeSortOrder(val value: String) {
        RATING("rating"),
        REVIEWS_COUNT("reviewsCount"),
        PERTINENCE("pertinence"),
    }
    
    // The blocked reviews and users lists are read from the cache before building the recipe entity
    suspend fun getRecipe(id: String, width: Int?, fetchPolicy: FetchPolicy) = run {
        // Both block lists are read once, before the request is built, and the fetch lambda
        // captures them, so a later fetch filters with the lists as they were at call time. A
        // missing cache entry yields an empty list, which blocks nothing.
        val blockedReviews = cacheManager.getCached("CacheManager.KEY_REVIEWS_BLOCKED", ListSerializer(String.serializer())) ?: emptyList()
        val blockedUsers = cacheManager.getCached("CacheManager.KEY_USERS_BLOCKED", ListSerializer(String.serializer())) ?: emptyList()
        cacheManager
            .request("CacheManager.KEY_RECIPE_$id")
            .fetch {
                // `toEntity` receives both block lists, so the recipe entity is built from the
                // reviews and users minus the blocked ones, then wrapped with its meta data.
                recipeRepository.fetchRecipe(id, width).toMetaResult {
                    it.toEntity(blockedReviews, blockedUsers)
                }
            }
            .withPolicy(fetchPolicy)
            .withSerializer(MetaResult.serializer(RecipeEntity.serializer()))
            .asResultFlow()
    }
    
    /**
     * The max age `86400000 * 31L` is computed as a Long because of the `L` suffix; it equals
     * 2,678,400,000, which is above Int's maximum of 2,147,483,647 and would overflow as an Int.
     */
    suspend fun getRecipeSelections(fetchPolicy: FetchPolicy) = cacheManager
        .request("CacheManager.KEY_SELECTIONS")
        .fetch {
            recipeRepository.fetchSelections().getDataOrThrow().map { it.toEntity() }
        }
        .withPolicy(fetchPolicy)
        .withMaxAge(86400000 * 31L)
        .withSerializer(ListSerializer(RecipeSelectionEntity.serializer()))
        .asFlow()
    
    /**
     * Page and page size are part of the cache key, so each page is cached on its own; a null page
     * or size appears as "null" in the key, for example `KEY_AUTHOR_RECIPES_a1_null_null`.
     */
    suspend fun getAuthorRecipes(authorId: String, page: Int?, itemsPerPage: Int?, fetchPolicy: FetchPolicy) = cacheManager
        .request("CacheManager.KEY_AUTHOR_RECIPES_${authorId}_${page}_$itemsPerPage")
        .fetch {
            recipeRepository.fetchAuthorRecipes(authorId, page, itemsPerPage).toPaginatedResult(page) { it.toEntity() }
        }
        .withPolicy(fetchPolicy)
        .withMaxAge(86400000 * 31L)
        .withSerializer(PaginatedResult.serializer(ListSerializer(RecipeSummaryEntity.serializer())))
        .asFlow()
    
    suspend fun getSelectionRecipes(selectionId: String, page: Int?, itemsPerPage: Int?, fetchPolicy: FetchPolicy) = cacheManager
        .request("CacheManager.KEY_SELECTION_RECIPES_${selectionId}_${page}_$itemsPerPage")
        .fetch {
            recipeRepository.fetchSelectionRecipes(selectionId, page, itemsPerPage).toPaginatedResult(page) { it.toEntity() }
        }
        .withPolicy(fetchPolicy)
        .withMaxAge(86400000 * 31L)
        .withSerializer(PaginatedResult.serializer(ListSerializer(RecipeSummaryEntity.serializer())))
        .asFlow()
    
    suspend fun getSearchFilters(fetchPolicy: FetchPolicy) = cacheManager
        .request("CacheManager.KEY_SEARCH_FILTER")
        .fetch {
            recipeRepository.fetchSearchFilters().getDataOrThrow().map { it.toEntity() }
        }
        .withPolicy(fetchPolicy)
        .withMaxAge(86400000 * 31L)
        .withSerializer(ListSerializer(SearchRecipeFilterEntity.serializer()))
        .asFlow()
    
    suspend fun uploadPicture(id: String, file: File) = flow {
        // The `!!` throws if `toEntity` returns null, and the exception surfaces in the collector,
        // since the upload runs only on collection.
        val entity = recipeRepository
            .uploadPicture(id, file.readBytes())
            .getDataOrThrow()
            .toEntity()!!
        emit(entity)
    }
    
    suspend fun getPictures(id: String, page: Int, itemsPerPage: Int) = flow {
        val entity = recipeRepository
            .fetchPictures(id, page, itemsPerPage)
            .toPaginatedResult(page) { it.toEntity() }
        emit(entity)
    }
    
    // The cached recipe is dropped so that it is fetched again on next access
    suspend fun addNote(recipeId: String, note: String) = flow {
        // The cached recipe is removed after the note call returns and before the result is
        // emitted, so a collector that reloads the recipe when it receives the result does not get
        // the old cached copy.
        val result = recipeRepository.addNote(recipeId, note).checkSuccess()
        cacheManager.remove("CacheManager.KEY_RECIPE_$recipeId")
        emit(result)
    }
    
    suspend fun searchRecipes(
        query: String,
        sortOrder: RecipeSortOrder,
        page: Int,
        itemsPerPage: Int,
        filters: Map<SearchRecipeFilterEntity, List<SearchRecipeFilterEntity.FilterValueEntity>>,
    ) = flow {
        // Filters are sent as ids only, for example {diet entity → [veg value]} becomes {"diet" →
        // ["veg"]}; if two filter entities share an id, `mapKeys` keeps the last one.
        val filtersList = filters.mapKeys { it.key.id }.mapValues { it.value.map { value -> value.id } }
        val result = recipeRepository.searchRecipes(query, sortOrder.value, page, itemsPerPage, filtersList).toMetaResult(page) { it.toEntity() }
        emit(result)
    }
    
    suspend fun getSuggestions(query: String) = flow {
        // The autocomplete data is emitted as returned, with no mapping or caching.
        emit(recipeRepository.autocomplete(query).getDataOrThrow())
    }
}
