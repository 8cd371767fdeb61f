/*
 * Sends authenticated HTTP calls through a Ktor client. Every call goes to the configured host and
 * base path, carries a bearer header when the session has a token, and has its response decoded
 * from JSON into the type the caller asks for. send picks one of four URL builders by HTTP method
 * and turns the body into a request payload. The reified helpers wrap send or sendSigned and pass
 * the response to decode.
 */
package request

import app.account.SessionManager
import app.core.EnvironmentHolder
import app.serialization.json
import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.content.ByteArrayContent
import io.ktor.http.content.TextContent
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.serializer

class AuthHeaderProvider(
    private val client: HttpClient,
    private val sessionManager: SessionManager
) {
    /**
     * Both values are read once, when the provider is built, so an environment switched later does
     * not reach an existing instance.
     */
    val baseUrl: String = EnvironmentHolder.environment.apiHost
    val appId: String = EnvironmentHolder.environment.apiBasePath

    fun getHttpClient(): HttpClient {
        return client
    }

    /**
     * Returns null and adds no header when the session has no token, so the call goes out without
     * authorization.
     */
    fun HttpRequestBuilder.addAuthHeader(): Unit? {
        return sessionManager.getAccessToken()?.let { token ->
            header("Authorization", "Bearer $token")
        }
    }

    /**
     * Sends one call to baseUrl + appId + path, with the bearer token of the session when there is
     * one. The body, when given, is sent as it is with its content type.
     */
    suspend fun send(
        method: HttpMethod,
        path: String,
        query: Map<String, String?>,
        body: Any?,
        contentType: ContentType = ContentType.Application.Json,
    ): HttpResponse = client.request {
        this.method = method
        val urlConfig = when (method) {
            HttpMethod.Get -> QueryUrlConfig(this@AuthHeaderProvider, path, query, this)
            HttpMethod.Post, HttpMethod.Put -> AuthorizedUrlConfig(this@AuthHeaderProvider, path, query, this)
            else -> TokenUrlConfig(this@AuthHeaderProvider, path, query, this)
        }
        url(urlConfig)
        addAuthHeader()
        // A ByteArray or String is sent as given. Any other object is first turned into a
        // JsonElement by toJson, so mapOf("n" to 2) goes out as {"n":2}. A null body leaves the
        // request without content.
        when (body) {
            null -> Unit
            is ByteArray -> setBody(ByteArrayContent(body, contentType))
            is String -> setBody(TextContent(body, contentType))
            else -> setBody(TextContent(json.encodeToString(JsonElement.serializer(), toJson(body)), contentType))
        }
    }

    /**
     * Same as send, for calls that carry a signature of the session: the query goes through
     * SignedUrlConfig.
     */
    suspend fun sendSigned(path: String, query: Map<String, String?>): HttpResponse = client.request {
        // Always a GET with no body, whatever the path.
        method = HttpMethod.Get
        url(SignedUrlConfig(this@AuthHeaderProvider, path, query, this))
        addAuthHeader()
    }

    suspend inline fun <reified T> request(
        path: String,
        method: HttpMethod,
        query: Map<String, String?> = emptyMap(),
        contentType: ContentType = ContentType.Application.Json,
        body: Any? = null,
    ): T = decode(send(method, path, query, body, contentType))

    suspend inline fun <reified T> get(endPoint: String, queries: Map<String, String?> = emptyMap()): T =
        decode(send(HttpMethod.Get, endPoint, queries, null))

    suspend inline fun <reified T> signedGet(endPoint: String, queries: Map<String, String?> = emptyMap()): T =
        decode(sendSigned(endPoint, queries))

    /**
     * The body is encoded with its own serializer before send, which then takes the String branch
     * and sends that JSON unchanged.
     */
    suspend inline fun <reified T, reified B> post(
        endPoint: String,
        queries: Map<String, String?> = emptyMap(),
        body: B? = null,
    ): T = decode(send(HttpMethod.Post, endPoint, queries, body?.let { json.encodeToString(serializer<B>(), it) }))

    suspend inline fun <reified T> delete(endPoint: String, queries: Map<String, String?> = emptyMap()): T =
        decode(send(HttpMethod.Delete, endPoint, queries, null))

    /**
     * A caller that asks for the HttpResponse gets it as it came; any other type is decoded from
     * the JSON body.
     */
    suspend inline fun <reified T> decode(response: HttpResponse): T =
        if (T::class == HttpResponse::class) response as T else json.decodeFromString(serializer<T>(), response.bodyAsText())

    /**
     * Builds JSON without serializers. Maps become objects keyed by each key's toString, iterables
     * become arrays, and anything that is not a number, boolean or JsonElement becomes a string
     * from toString; mapOf(1 to listOf(true, null)) gives {"1":[true,null]}.
     */
    private fun toJson(value: Any?): JsonElement = when (value) {
        null -> JsonNull
        is JsonElement -> value
        is Number -> JsonPrimitive(value)
        is Boolean -> JsonPrimitive(value)
        is Map<*, *> -> JsonObject(value.entries.associate { it.key.toString() to toJson(it.value) })
        is Iterable<*> -> kotlinx.serialization.json.JsonArray(value.map { toJson(it) })
        else -> JsonPrimitive(value.toString())
    }
}
