/*
 * Abstraction over whatever supplies the user agent string.
 */
package app.httperrors

interface UserAgentProvider {
    fun getUserAgent(): String
}
