/*
 * OkHttp interceptor that sets each request's Cache-Control to max-age=0, so a cached response is
 * not reused without revalidation.
 */
package app.network

import okhttp3.CacheControl
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import java.io.IOException
import java.util.concurrent.TimeUnit

object NoCacheInterceptor : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = withoutCache(chain.request())
        return chain.proceed(request)
    }

    private fun withoutCache(request: Request): Request {
        // Replaces any Cache-Control header the caller had set.
        val cacheControl = CacheControl.Builder().maxAge(0, TimeUnit.SECONDS).build()
        return request.newBuilder().cacheControl(cacheControl).build()
    }
}
