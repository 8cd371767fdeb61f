package app.rest

import io.ktor.client.statement.HttpResponse
import io.ktor.http.HttpMethod
import request.AuthHeaderProvider

/**
 * Builds the REST calls of the app services; each call runs when execute is called, through the
 * provider, which adds the host and the bearer token.
 */
class RestClient(private val provider: AuthHeaderProvider) {

    class Call(private val block: suspend () -> HttpResponse) {
        suspend fun execute(): HttpResponse = block()
    }

    fun get(endPoint: String, queries: Map<String, String?>) =
        Call { provider.send(HttpMethod.Get, endPoint, queries, null) }

    fun post(endPoint: String, queries: Map<String, String?>, body: Any?) =
        Call { provider.send(HttpMethod.Post, endPoint, queries, body) }

    fun delete(endPoint: String, queries: Map<String, String?>, body: Any? = null) =
        Call { provider.send(HttpMethod.Delete, endPoint, queries, body) }
}
