package ads

/**
 * The app's ad slots. Each suffix is appended to the ad unit path (see app.ui.getAdUnitPath); the
 * REST API names a slot by its key, the suffix without its slash (e.g. "home_mpu").
 */
enum class AdType(val adUnitSuffix: String) {
    BANNER_HOME_MPU("/home_mpu"),
    BANNER_HOME_ATF("/home_atf"),
    BANNER_RECIPE_MPU("/recipe_mpu"),
    BANNER_RECIPE_ATF("/recipe_atf"),
    BANNER_RECIPE_STORY("/recipe_story"),
    BANNER_RECIPE_DYNFEED("/recipe_dynfeed"),
    BANNER_SEARCH_DYNFEED("/search_dynfeed"),
    BANNER_SEARCH_ATF("/search_atf"),
    INTERSTITIAL("/interstitial");

    val key: String
        get() = adUnitSuffix.removePrefix("/")

    companion object {
        fun fromName(name: String?): AdType? = values().firstOrNull { it.name == name }
        fun fromKey(key: String?): AdType? = values().firstOrNull { it.key == key }
    }
}
