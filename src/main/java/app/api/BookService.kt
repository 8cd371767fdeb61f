/*
 * Wraps the book endpoints of a REST API: each suspend method builds a relative endpoint path, a
 * query map and, for some calls, a body, hands them to the injected RestClient, awaits execute(),
 * then decodes the response text with the shared json instance into the DTO type its signature
 * declares. Recipes are added to or removed from the book by recipe id, books are searched with
 * paging, and a category's recipes are listed or removed in bulk. The methods share no state
 * beyond the client, so they can be called in any order.
 */
package app.api

import app.rest.RestClient
import app.serialization.json
import com.calvifen.marmiton.shared.core.rest.dto.BookDTO
import com.calvifen.marmiton.shared.core.rest.dto.NoResultDTO
import com.calvifen.marmiton.shared.core.rest.dto.RecipeSummaryDTO
import com.calvifen.marmiton.shared.core.rest.dto.ResultPaginatedDTO
import io.ktor.client.statement.bodyAsText
import kotlinx.serialization.decodeFromString

class BookService(private val restClient: RestClient) {

    suspend fun addRecipeToBook(
        recipeId: String?,
        categoryId: String?,
    ): NoResultDTO {
        val endPoint = "book/recipes/$recipeId"
        // The body is a one-entry map such as categoryId to "c1", or null when no category id is
        // given.
        val body: Map<String, String>? = categoryId?.let { mapOf("categoryId" to it) }

        // The endpoint takes no query values, so an empty map fills the client's queries argument.
        val queries: Map<String, String?> = mapOf()
        val response = restClient.post(endPoint, queries, body)
            .execute()
        return json.decodeFromString(response.bodyAsText())
    }

    suspend fun searchBooks(
        search: String?,
        page: Int?,
        limit: Int?,
    ): ResultPaginatedDTO<BookDTO> {
        val endPoint = "book/categories"
        // Null arguments stay in the map as null values, and numbers are sent as text, so page 2
        // becomes "2".
        val queries = mapOf(
            "search" to search,
            "page" to page?.toString(),
            "limit" to limit?.toString(),
        )
        val response = restClient.get(endPoint, queries)
            .execute()
        return json.decodeFromString(response.bodyAsText())
    }

    suspend fun getCategoryRecipes(
        categoryId: String?,
        page: Int?,
        limit: Int?,
    ): ResultPaginatedDTO<RecipeSummaryDTO> {
        val endPoint = "book/categories/$categoryId/recipes"
        val queries = mapOf(
            "page" to page?.toString(),
            "limit" to limit?.toString(),
        )
        val response = restClient.get(endPoint, queries)
            .execute()
        return json.decodeFromString(response.bodyAsText())
    }

    suspend fun removeRecipeFromBook(recipeId: String?): NoResultDTO {
        val endPoint = "book/recipes/$recipeId"
        val queries: Map<String, String?> = mapOf()
        val response = restClient.delete(endPoint, queries)
            .execute()
        return json.decodeFromString(response.bodyAsText())
    }

    suspend fun removeRecipesFromCategory(
        categoryId: String?,
        recipeIds: List<String>?,
    ): NoResultDTO {
        val endPoint = "book/categories/$categoryId/recipes"
        val queries: Map<String, String?> = mapOf()
        // The recipe ids travel as the body of the DELETE request, not in the path.
        val response = restClient.delete(endPoint, queries, recipeIds)
            .execute()
        return json.decodeFromString(response.bodyAsText())
    }
}
