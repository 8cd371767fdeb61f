package ads

/**
 * The app's ad slots. Each suffix is appended to the ad unit path (see app.ui.getAdUnitPath).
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
    INTERSTITIAL("/interstitial")
}
