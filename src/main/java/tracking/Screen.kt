/*
 * Each constant holds four fixed tracking strings for one app screen, and toParams turns them into
 * a fresh map under four fixed keys. The companion builds one mutable map per screen from those
 * defaults, so callers can add screen-specific keys. It can also reset one screen's map back to
 * its defaults. Screens whose screenName is empty produce a "screename" of "", and
 * WelredorTracker.trackScreenView returns early on that value unless a caller replaces the key.
 */
package tracking

/**
 * screenName, contentLabel, contentClass and contentSubclass feed the keys that
 * WelredorTracker.trackScreenView reads.
 */
enum class Screen(
    private val screenName: String,
    private val contentLabel: String,
    private val contentClass: String,
    private val contentSubclass: String
) {
    // Onboarding
    ONBOARDING_IDEA(
        "onboarding idea",
        "onboarding idea",
        "onboarding",
        "le plein d'idées"
    ),
    ONBOARDING_TIME(
        "onboarding time",
        "onboarding time",
        "onboarding",
        "gagnez du temps"
    ),
    ONBOARDING_COMMUNITY(
        "onboarding community",
        "onboarding community",
        "onboarding",
        "rejoignez la communauté"
    ),
    ACCOUNT_CREATED(
        "compte créé",
        "registration done",
        "personnal account",
        "created_account"
    ),
    COMPLETE_PROFILE_LOOKING_FOR(
        "onboarding profil",
        "onboarding profil",
        "onboarding",
        "profil de cuisine"
    ),
    /**
     * Like its neighbours, this constant uses the same value for screenName and contentLabel, and
     * differs only in contentSubclass.
     */
    COMPLETE_PROFILE_DIET_PREFS("onboarding diet", "onboarding diet", "onboarding", "regime alimentaire"),
    COMPLETE_PROFILE_SKILLS(
        "onboarding level",
        "onboarding level",
        "onboarding",
        "niveau de cuisine"
    ),
    COMPLETE_PROFILE_EQUIPMENT(
        "profile_equipments",
        "profile_equipments",
        "personnal account",
        "profile_equipments"
    ),
    COMPLETE_PROFILE_FILTER_INGREDIENT(
        "profile_food_preference",
        "profile_food_preference",
        "personnal account",
        "profile_food_preference"
    ),
    COMPLETE_PROFILE_HOME_INFO(
        "profile_my_home",
        "profile_my_home",
        "personnal account",
        "profile_my_home"
    ),

    // Home
    HOME_PUBLIC("homepage", "homepage", "homepage", "homepage discover"),
    /**
     * The first three values are the same as HOME_PUBLIC's, so only content_subclass tells the two
     * home screens apart in the tracked page.
     */
    HOME_CUSTOM("homepage", "homepage", "homepage", "homepage perso"),

    // Recipe
    RECIPE("", "", "recipe", "recette"),
    SEARCH("recherche", "recherche", "search", "recherche"),
    SEARCH_RESULT("résultats de recherche", "recherche - ", "search", "résultats de recherche"),
    /**
     * The empty screenName means a view tracked with the unmodified default map is skipped by
     * trackScreenView. The same applies to RECIPE above.
     */
    SELECTION("", "", "edito", "home selection"),

    // User account
    BOOK("carnet", "carnet", "personnal account", "mon carnet"),
    LOGIN("login", "connexion", "personnal account", "login"),
    REGISTER("register", "inscription", "personnal account", "register"),
    PROFILE("profil", "profil", "personnal account", "profil"),
    PROFILE_PERSO_INFO("mes informations", "mes informations", "personnal account", "mes informations"),

    PROFILE_MENU(
        "mes_menus",
        "mes_menus",
        "menu",
        "menu"
    ),

    PROFILE_MENU_DETAILS(
        "menu_details",
        "menu_details",
        "menu",
        "menu"
    ),

    PROFILE_HOME("mon foyer", "mon foyer", "personnal account", "mon foyer"),
    PROFILE_DIET_PREFS("mes préférences alimentaires", "mes préférences alimentaires", "personnal account", "mes préférences alimentaires"),
    PROFILE_EQUIPMENT("ma cuisine", "ma cuisine", "personnal account", "ma cuisine"),
    /**
     * Unlike most account screens, the screename, content_label and content_subclass strings
     * differ from one another here.
     */
    PROFILE_SETTINGS("paramètres de l'app", "paramètres", "personnal account", "parametres"),

    // Other
    LEGAL_MENTIONS("mentions légales", "mentions legales", "various", "mentions legales"),
    /**
     * Every value is empty, so these constants produce a map whose four entries are all empty
     * strings.
     */
    FLY_MENU_STORE("", "", "", ""),
    FLY_MENU_PRODUCTS("", "", "", ""),
    UNKNOWN("", "", "", "");

    /**
     * These key names, including "screename", must match the lookups in
     * WelredorTracker.trackScreenView.
     */
    fun toParams(): Map<String, Any> = mapOf(
        "screename" to screenName,
        "content_label" to contentLabel,
        "content_class" to contentClass,
        "content_subclass" to contentSubclass,
    )

    /**
     * The name ScreenHelper does not change call sites, since members are still reached as
     * Screen.allScreenParams().
     */
    companion object ScreenHelper {

        fun allScreenParams(): MutableMap<Screen, MutableMap<String, Any>> {
            // The entries are keyed in declaration order, and each value is its own mutable copy.
            // Editing one screen's map leaves the other screens and later toParams results
            // unchanged.
            return entries.associateWith { it.toParams().toMutableMap() }.toMutableMap()
        }

        // The existing map is refilled in place so holders of that instance see the defaults.
        // Extra keys are removed. A screen absent from the map is left untouched.
        fun initScreenParams(
            params: Map<Screen, MutableMap<String, Any>>,
            screen: Screen
        ) {
            // Clearing must come before putAll. Reversing the two calls would leave the map empty
            // instead of holding the defaults.
            params[screen]?.clear()
            params[screen]?.putAll(screen.toParams())
        }
    }
}
