/*
 * Supplies the http.agent system property, read lazily once, with a fixed fallback.
 */
package app.httperrors

class DefaultUserAgentProvider : UserAgentProvider {
    private val userAgent by lazy { System.getProperty("http.agent") ?: "Android SDK 1.5.10" }
    override fun getUserAgent(): String = userAgent
}
