/*
 * Looks up ingredient suggestions by sending the search text as the search query value to the
 * autocomplete endpoint and decoding the JSON reply into a result holding a list of
 * IngredientLiteDTO.
 */
package app.api

import app.rest.RestClient
import app.serialization.json
import com.calvifen.marmiton.shared.core.rest.dto.IngredientLiteDTO
import com.calvifen.marmiton.shared.core.rest.dto.ResultDTO
import io.ktor.client.statement.bodyAsText
import kotlinx.serialization.decodeFromString

class IngredientService(private val restClient: RestClient) {

    suspend fun autocompleteIngredients(search: String?): ResultDTO<List<IngredientLiteDTO>> {
        val endPoint = "general/ingredients/autocomplete"
        val queries = mapOf("search" to search)

        val response = restClient.get(endPoint, queries)
            .execute()
        return json.decodeFromString(response.bodyAsText())
    }
}
