package ads

/**
 * The ad slots of the app: a page path and a format, as the REST API names them in its
 * authorized formats (e.g. "/recipes/" and "mpu").
 */
enum class AdType(val path: String, val format: String) {
    BANNER_HOME_ATF("/home/", "atf"),
    BANNER_HOME_MPU("/home/", "mpu"),
    BANNER_RECIPE_ATF("/recipes/", "atf"),
    BANNER_RECIPE_MPU("/recipes/", "mpu"),
    BANNER_RECIPE_DYNFEED("/recipes/", "dynfeed"),
    BANNER_RECIPE_STORY("/recipes/", "story"),
    BANNER_SEARCH_ATF("/search/", "atf"),
    BANNER_SEARCH_DYNFEED("/search/", "dynfeed"),
    INTERSTITIAL("/", "interstitial");

    val key: String
        get() = path + format

    /** Appended to the ad unit path (see app.ui.getAdUnitPath), e.g. "/home/mpu". */
    val adUnitSuffix: String
        get() = key

    companion object {
        fun fromName(name: String?): AdType? = values().firstOrNull { it.name == name }
        fun fromKey(key: String?): AdType? = values().firstOrNull { it.key == key }
    }
}
