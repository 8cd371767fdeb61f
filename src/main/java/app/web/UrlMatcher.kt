/*
 * Chooses between a production URL and a cache-busted fallback, and recognises either one when it
 * comes back.
 */
package app.web

class UrlMatcher(private val prodUrl: String, private val fallbackUrl: String?, private val cacheBust: Boolean) {

    fun resolveUrl(): String {
        return if (this.cacheBust && this.fallbackUrl != null) {
            // Timestamp query defeats caching of the fallback URL
            val sb = StringBuilder()
            sb.append(this.fallbackUrl)
            sb.append("?")
            sb.append(System.currentTimeMillis())
            sb.toString()
        } else {
            this.prodUrl
        }
    }

    fun matches(url: String): Boolean {
        // A prefix match, so the fallback still matches after resolveUrl appends ?<millis>.
        return this.prodUrl == url || this.fallbackUrl != null && url.startsWith(this.fallbackUrl)
    }
}
