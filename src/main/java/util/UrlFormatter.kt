package util

/**
 * Normalises the URLs the server sends: blank gives null, a protocol-relative "//host/x" gets https.
 */
object UrlFormatter {
    fun format(url: String?): String? = when {
        url.isNullOrBlank() -> null
        url.startsWith("//") -> "https:$url"
        else -> url
    }
}

fun String?.toUrlOrNull(): String? = UrlFormatter.format(this)

/**
 * Several values of one query parameter, comma-separated; an empty list sends none.
 */
fun List<Any>.toParameterValue(): String? = takeIf { it.isNotEmpty() }?.joinToString(",")
