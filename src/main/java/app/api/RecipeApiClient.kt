/*
 * Exposes the recipe service's HTTP endpoints as suspend functions, each of which builds a
 * relative path, an HTTP method and optional query parameters or body and passes them to one
 * request call on the injected provider. The type argument on each call names the wrapper expected
 * back: ResultDTO for unpaged results, ResultPaginatedDTO for paged lists and NoResultDTO for the
 * note update. No state is kept between calls, so they can be made in any order. Only
 * searchRecipes does work of its own, turning selected filters into extra query parameters.
 */
package app.api

import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import com.calvifen.marmiton.shared.core.rest.dto.NoResultDTO
import com.calvifen.marmiton.shared.core.rest.dto.PictureDTO
import com.calvifen.marmiton.shared.core.rest.dto.RecipeDTO
import com.calvifen.marmiton.shared.core.rest.dto.RecipeSelectionDTO
import com.calvifen.marmiton.shared.core.rest.dto.RecipeSummaryDTO
import com.calvifen.marmiton.shared.core.rest.dto.ResultDTO
import com.calvifen.marmiton.shared.core.rest.dto.ResultPaginatedDTO
import com.calvifen.marmiton.shared.core.rest.dto.SearchRecipeFilterDTO
import request.AuthHeaderProvider

class RecipeApiClient(
    private val restClient: AuthHeaderProvider
) {

    /**
     * The raw bytes are sent as the body under a fixed JPEG content type, so callers must supply
     * JPEG data; pictures are posted to the same path that fetchPictures reads.
     */
    suspend fun uploadPicture(recipeId: String, file: ByteArray?) = restClient.request<ResultDTO<PictureDTO>>(
        path = "recipes/$recipeId/pictures",
        method = HttpMethod.Post,
        contentType = ContentType.Image.JPEG,
        body = file
    )


    suspend fun fetchPictures(recipeId: String, page: Int?, limit: Int?) = restClient.request<ResultPaginatedDTO<PictureDTO>>(
        path = "recipes/$recipeId/pictures",
        method = HttpMethod.Get,
        query = mapOf(
            "page" to page?.toString(),
            "limit" to limit?.toString(),

        ),
    )

    /**
     * The width is sent under the short query key w.
     */
    suspend fun fetchRecipe(recipeId: String, width: Int?) = restClient.request<ResultDTO<RecipeDTO>>(
        path = "recipes/$recipeId",
        method = HttpMethod.Get,
        query = mapOf(
            "w" to width?.toString(),
        )
    )


    suspend fun fetchSelections() = restClient.request<ResultDTO<List<RecipeSelectionDTO>>>(
        path = "selections",
        method = HttpMethod.Get,
        query = mapOf()
    )


    suspend fun autocomplete(search: String) = restClient.request<ResultDTO<List<String>>>(
        path = "search/autocomplete",
        method = HttpMethod.Get,
        query = mapOf("search" to search)
    )

    suspend fun searchRecipes(search: String, sort: String, page: Int?, limit: Int?, selectedFilters: Map<String, List<String>>): ResultPaginatedDTO<RecipeSummaryDTO> {
        // filters without selected values are left out of the query
        val filtersQueries = selectedFilters.filter { it.value.isNotEmpty() }.map { it.key to it.value.joinToString(",") }.toMap()
        // For example, filters {diet: [vegan, gluten], time: []} add diet=vegan,gluten and drop
        // time; because the right-hand map wins in a Kotlin map plus, a filter key named search,
        // sort, page or limit would replace the value set here.
        val queries = mapOf(
            "search" to search,
            "sort" to sort,
            "page" to page?.toString(),
            "limit" to limit?.toString(),
        ) + filtersQueries
        return restClient.request<ResultPaginatedDTO<RecipeSummaryDTO>>(
            path = "search",
            method = HttpMethod.Get,
            query = queries
        )
    }


    suspend fun fetchSearchFilters() = restClient.request<ResultDTO<List<SearchRecipeFilterDTO>>>(
        path = "search/filters",
        method = HttpMethod.Get,
        query = mapOf()
    )



    /**
     * The author and selection values are placed into the path as given, and no encoding is done
     * here.
     */
    suspend fun fetchAuthorRecipes( author: String, page: Int?, limit: Int?) = restClient.request<ResultPaginatedDTO<RecipeSummaryDTO>>(
        path = "author/$author/recipes",
        method = HttpMethod.Get,
        query = mapOf(
            "page" to page?.toString(),
            "limit" to limit?.toString()
        )
    )

    suspend fun fetchSelectionRecipes( selection: String, page: Int?, limit: Int?) = restClient.request<ResultPaginatedDTO<RecipeSummaryDTO>>(
        path = "selections/$selection/recipes",
        method = HttpMethod.Get,
        query = mapOf(
            "page" to page?.toString(),
            "limit" to limit?.toString()
        )
    )


    /**
     * The note is sent with PUT, and the markdown travels in the body under the key content rather
     * than in the query.
     */
    suspend fun addNote(recipeId: String, markdown: String) = restClient.request<NoResultDTO>(
        path = "recipes/$recipeId/notes",
        method = HttpMethod.Put,
        body = mapOf("content" to markdown)
    )

}
