package ads

/**
 * Finds the ad slot of a page for one of the formats the server authorizes there.
 */
object AdTypeResolver {
    fun resolve(path: String, format: String): AdType? =
        AdType.values().firstOrNull { it.path == path && it.format == format }
}
