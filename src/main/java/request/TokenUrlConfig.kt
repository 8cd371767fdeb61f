/*
 * Builds the URL for calls from AuthHeaderProvider.send whose method is not GET, POST or PUT,
 * DELETE included. It uses the provider's host, its base path and the call path, and adds every
 * query entry that has a value.
 */
package request

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.parameter
import io.ktor.http.URLBuilder
import io.ktor.http.appendPathSegments
import io.ktor.http.takeFrom

class TokenUrlConfig(
    private val provider: AuthHeaderProvider,
    private val path: String,
    private val params: Map<String, String?>,
    private val requestBuilder: HttpRequestBuilder
) : (URLBuilder, URLBuilder) -> Unit {
    fun configureUrl(url: URLBuilder, builder: URLBuilder) {
        // The base URL carries the protocol, host and port.
        url.takeFrom(provider.baseUrl)

        url.appendPathSegments(provider.appId + path)

        params.forEach { (key, value) ->
            value?.let { requestBuilder.parameter(key, it) }
        }
    }

    /**
     * Lets the config be passed straight to HttpRequestBuilder.url, which calls it with the
     * request's URL builder.
     */
    override fun invoke(
        url: URLBuilder,
        builder: URLBuilder,
    ) {
        configureUrl(url, builder)
    }
}
