/*
 * Adds fixed identification headers to every outgoing OkHttp request: user agent, API key,
 * platform, application id, version and JSON content type.
 */
package app.network

import app.httperrors.UserAgentProvider
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

internal class HeaderInterceptor(
    private val userAgentProvider: UserAgentProvider,
    private val apiKey: String,
    private val applicationId: String
) : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        // header() replaces any existing value of the same name, so values a caller set for these
        // headers are overwritten.
        val request = chain.request()
            .newBuilder()
            .header("User-Agent", userAgentProvider.userAgent)
            .header("X-API-Key", apiKey)
            .header("X-Platform", "android")
            .header("X-Application-Id", applicationId)
            .header("X-Version", "1.5.10 (35)")
            .header("Content-Type", "application/json")
            .build()

        return chain.proceed(request)
    }
}
