package ads

/**
 * The app's ad slots: a page path and a format, as the REST API names them in its authorized
 * formats (e.g. "/recipes/" and "mpu"), and the suffix appended to the ad unit path (see
 * app.ui.getAdUnitPath). Home blocks name a slot by its key, the suffix without its slash.
 */
enum class AdType(val path: String, val format: String, val adUnitSuffix: String) {
    BANNER_HOME_MPU("/home/", "mpu", "/home_mpu"),
    BANNER_HOME_ATF("/home/", "atf", "/home_atf"),
    BANNER_RECIPE_MPU("/recipes/", "mpu", "/recipe_mpu"),
    BANNER_RECIPE_ATF("/recipes/", "atf", "/recipe_atf"),
    BANNER_RECIPE_STORY("/recipes/", "story", "/recipe_story"),
    BANNER_RECIPE_DYNFEED("/recipes/", "dynfeed", "/recipe_dynfeed"),
    BANNER_SEARCH_DYNFEED("/search/", "dynfeed", "/search_dynfeed"),
    BANNER_SEARCH_ATF("/search/", "atf", "/search_atf"),
    INTERSTITIAL("/", "interstitial", "/interstitial");

    val key: String
        get() = adUnitSuffix.removePrefix("/")

    companion object {
        fun fromName(name: String?): AdType? = values().firstOrNull { it.name == name }
        fun fromKey(key: String?): AdType? = values().firstOrNull { it.key == key }
    }
}
