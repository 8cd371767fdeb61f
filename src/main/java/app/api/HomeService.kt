/*
 * Fetches home-screen blocks from the REST API: getCustomHome sends advertising, department and
 * consent data as query values, while getDiscoverHome sends none, and both decode the response
 * text with the shared json instance into a result wrapping a list of home blocks.
 */
package app.api

import app.consent.DisabledPurposesEncoder
import app.rest.RestClient
import app.serialization.json
import com.calvifen.marmiton.shared.core.rest.dto.HomeBlockDTO
import com.calvifen.marmiton.shared.core.rest.dto.ResultDTO
import io.ktor.client.statement.bodyAsText
import kotlinx.serialization.decodeFromString

class HomeService(private val restClient: RestClient) {

    suspend fun getCustomHome(
        advertisingId: String?,
        departmentId: String?,
        disabledPurposes: Set<String?>?,
    ): ResultDTO<List<HomeBlockDTO>> {
        val endPoint = "home/custom"
        // The set of disabled purposes is turned into a single query value by
        // DisabledPurposesEncoder before sending.
        val queries = mapOf(
            "advertisingId" to advertisingId,
            "departmentId" to departmentId,
            "disabledPurposes" to DisabledPurposesEncoder.encode(disabledPurposes),
        )

        val response = restClient.get(endPoint, queries).execute()
        return json.decodeFromString(response.bodyAsText())
    }

    suspend fun getDiscoverHome(): ResultDTO<List<HomeBlockDTO>> {
        val endPoint = "home/discover"
        val queries: Map<String, String?> = mapOf()
        val response = restClient.get(endPoint, queries).execute()
        return json.decodeFromString(response.bodyAsText())
    }
}
