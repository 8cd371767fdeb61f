/*
 * String helpers for building request URLs: they trim a URL to its base directory, encode query
 * pairs and fill in bracketed macros.
 */
package app.web

import java.io.UnsupportedEncodingException
import java.net.MalformedURLException
import java.net.URL
import java.net.URLEncoder

object UrlUtils {

    @JvmStatic
    fun baseUrl(rawUrl: String?): String? {
        try {
            val url = URL(rawUrl)
            val sb = StringBuilder()
            sb.append(url.protocol)
            sb.append("://")
            sb.append(url.host)
            // Keeps the path through its last slash, so /a/b/c.html gives /a/b/; port, query and
            // fragment are dropped.
            sb.append(url.path.substring(0, url.path.lastIndexOf("/") + 1))
            return sb.toString()
        } catch (e: MalformedURLException) {
            return null
        }
    }

    @JvmStatic
    fun buildQuery(parameters: Map<String, String?>): String {
        val sb = StringBuilder()
        // Pairs with null values are skipped entirely, and & goes only between pairs that are
        // written; keys are appended unencoded.
        for ((key, value) in parameters) {
            if (value != null) {
                if (sb.length > 0) {
                    sb.append("&")
                }
                sb.append(key)
                sb.append("=")
                sb.append(encode(value))
            }
        }
        return sb.toString()
    }

    @JvmStatic
    fun applyMacros(url: String, macros: Map<String, String>): String {
        if (macros.isEmpty()) {
            return url
        }
        var replaceUrl = url
        for ((macro, value) in macros) {
            // A macro id replaces every [id] in the URL; placeholders with no map entry stay as
            // they are.
            replaceUrl = replaceUrl.replace("[$macro]", value)
        }
        return replaceUrl
    }

    @JvmStatic
    fun encode(parameter: String): String {
        return try {
            // URLEncoder encodes a literal + as %2B and a space as +, so this swap turns a b+c
            // into a%20b%2Bc.
            URLEncoder.encode(parameter, "UTF-8").replace("+", "%20")
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
            parameter
        }
    }
}
