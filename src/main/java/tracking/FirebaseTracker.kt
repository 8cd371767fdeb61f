/*
 * Sends the app's analytics events and user properties to Firebase Analytics, and switches
 * Firebase, messaging, CRM and consent collection on or off as a PageTracker. Each track method
 * picks a fixed event name and, where relevant, category, action, label and value strings,
 * sometimes chosen from the screen or an entity. It hands these to the private logEvent together
 * with the caller's params. logEvent flattens everything into strings, logs it and forwards it to
 * the analytics instance held in a field. That field is set only by enableTracking and cleared by
 * disableTracking, so events tracked before then or afterwards are logged locally but never reach
 * Firebase.
 */
package tracking

import app.analytics.getFirebaseAnalytics
import android.content.Context
import app.booksort.BookSortPreference
import com.calvifen.marmiton.shared.logic.ingredient.IngredientEntity
import com.calvifen.marmiton.shared.logic.profile.ProfileEntity
import com.calvifen.marmiton.shared.logic.recipe.AuthorEntity
import com.calvifen.marmiton.shared.logic.recipe.RecipeEntity
import com.calvifen.marmiton.shared.logic.recipe.RecipeSummaryEntity
import com.calvifen.marmiton.shared.logic.resources.VideoEntity
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.messaging.FirebaseMessaging
import app.extensions.ConsentSdk
import app.extensions.getSharedInstance
import crm.CrmManager
import io.didomi.sdk.Log
import app.ui.toIsoDate
import app.ui.toBundle

class FirebaseTracker : PageTracker {

    companion object {
        /**
         * Upper bound on each sent parameter value. A value of 150 characters is cut to its first
         * 100; one of exactly 100 passes unchanged.
         */
        private const val MAX_VALUE_LENGTH = 100
    }

    /**
     * Null until enableTracking runs and again after disableTracking. Every send goes through ?.,
     * so a null instance silently drops events and user properties.
     */
    private var analytics: FirebaseAnalytics? = null

    /**
     * Merges the caller's params with the four optional standard fields, turns every value into a
     * string and truncates it, then logs the result and sends it under eventName.
     */
    private fun logEvent(
        eventName: String,
        params: Map<String, Any?>,
        category: String? = null,
        action: String? = null,
        label: String? = null,
        value: String? = null
    ) {
        // Every value is sent as a string cut to MAX_VALUE_LENGTH characters
        val eventParams = mutableMapOf<String, String>().apply {
            // Adding pairs to a map lets a later pair replace an existing key. A non-null
            // category, action, label or value therefore overrides any eventCategory, eventAction,
            // eventLabel or eventValue already in params, while null ones add no key at all.
            val filteredParams = (params + listOfNotNull(
                category?.let { "eventCategory" to category },
                action?.let { "eventAction" to action },
                label?.let { "eventLabel" to label },
                value?.let { "eventValue" to value }
            )).mapValues {
                // A null value in params is not dropped: toString turns it into the text null, so
                // the key is still sent.
                it.value.toString().let { value ->
                    if (value.length >= MAX_VALUE_LENGTH) {
                        value.substring(0, MAX_VALUE_LENGTH)
                    } else {
                        value
                    }
                }
            }
            putAll(filteredParams)
        }.toMap()

        // The log line is written even when analytics is null, so it also shows events that were
        // never sent.
        Log.i("FirebaseEvent $eventName : $eventParams")
        analytics?.logEvent(eventName, eventParams.toBundle())
    }

    // Consent
    override fun enableTracking(context: Context) {
        // The consent SDK gets its context before getFirebaseAnalytics is asked for the instance
        // on the next line. The application context is stored rather than the passed one so a
        // short-lived activity context is not kept.
        ConsentSdk.getSharedInstance().context = context.applicationContext
        analytics = ConsentSdk.getFirebaseAnalytics()
        ConsentSdk.getSharedInstance().setConsentToSellDataForAllUsers(true)
        // Requests the messaging token, which disableTracking deletes; the returned task is not
        // awaited here.
        FirebaseMessaging.getInstance().getToken()
        FirebaseMessaging.getInstance().setAutoInitEnabled(true)
        CrmManager.getInstance().setEnabled(true)
        // Collection is switched on only after the instance has been fetched above, because this
        // call goes through the field.
        analytics?.setAnalyticsCollectionEnabled(true)
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)
    }

    override fun disableTracking(context: Context) {
        // Collection must be turned off before the field is cleared on the next line. In the other
        // order the ?. call would reach nothing and collection would stay on.
        analytics?.setAnalyticsCollectionEnabled(false)
        analytics = null
        FirebaseMessaging.getInstance().deleteToken()
        FirebaseMessaging.getInstance().setAutoInitEnabled(false)
        CrmManager.getInstance().setEnabled(false)
        ConsentSdk.getSharedInstance().setConsentToSellDataForAllUsers(false)
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(false)
    }

    override fun setOptInState(optIn: Boolean) {
    }

    override fun resetTracking() {
    }

    // User properties
    override fun setUserProperties(entity: ProfileEntity?) {
        // With a null profile the user ID is set to null and user_isLoggedIn becomes false. The
        // newsletter and registration-date properties are then set to null as well.
        analytics?.setUserId(entity?.hashId)
        analytics?.setUserProperty("user_isLoggedIn", (entity != null).toString())
        analytics?.setUserProperty("user_newsletterOptin", entity?.preferences?.optInMainNewsletter?.toString())
        // The registration date is converted with toIsoDate only when it is present.
        analytics?.setUserProperty("user_registrationDate", entity?.registrationDate?.let {
            it.toIsoDate()
        })
    }

    // Screenview
    override fun trackScreenView(
        screen: Screen,
        params: Map<String, Any?>
    ) {
        // Every screen is logged under the same event name with no standard fields, so anything
        // that tells screens apart has to come in params.
        logEvent("screen_views", params)
    }

    // Screen custom events
    override fun trackScreenEvent(
        screen: Screen,
        params: Map<String, Any?>
    ) {

    }

    // Screen leave
    override fun trackScreenLeave(
        screen: Screen
    ) {

    }

    // CRM Touchpoint
    override fun trackCrmTouchpoint(
        params: Map<String, Any?>
    ) {
        // The label is null and therefore omitted, so among the standard fields only category,
        // action and the value recipe are sent.
        logEvent("crm_touchpoint", params, "CRM", "touchpoint", null, "recipe")
    }

    // CRM Opt-in
    override fun trackCrmOptIn(
        optIn: Boolean,
        screen: Screen,
        params: Map<String, Any?>
    ) {
        val eventName = if (optIn) "crm_opt_in" else "crm_opt_out"
        val action = if (optIn) "opt-in" else "opt-out"
        // Only these two screens name an origin; from any other screen the value is null and no
        // eventValue is sent. Example: optIn false on PROFILE_SETTINGS gives crm_opt_out with
        // action opt-out, label click and value profile.
        val from = when (screen) {
            Screen.PROFILE_SETTINGS -> "profile"
            Screen.REGISTER -> "register"
            else -> null
        }
        logEvent(eventName, params, "CRM", action, "click", from)
    }

    // Account connection
    override fun trackAccountConnection(
        params: Map<String, Any?>
    ) {
        logEvent("account_connection", params, "Personal account", "Account connection", "Confirmation", "email")
    }

    // Account registration
    override fun trackAccountRegistration(
        params: Map<String, Any?>
    ) {
        logEvent("account_registration", params, "Personal account", "Account registration", "Confirmation", "email")
    }

    // Home connection
    override fun trackHomeConnection(
        screen: Screen,
        params: Map<String, Any?>
    ) {
        // HOME_CUSTOM maps to home_perso and every other screen to home_discover. The prefix
        // starts the event name and is also the category, e.g. home_perso_connexion with category
        // home_perso.
        val prepend = if (screen == Screen.HOME_CUSTOM) "home_perso" else "home_discover"
        logEvent("${prepend}_connexion", params, prepend, "Connection", "Click")
    }

    // Home registration
    override fun trackHomeRegistration(
        screen: Screen,
        params: Map<String, Any?>
    ) {
        // Same screen split as trackHomeConnection, giving home_perso_registration or
        // home_discover_registration.
        val prepend = if (screen == Screen.HOME_CUSTOM) "home_perso" else "home_discover"
        logEvent("${prepend}_registration", params, prepend, "Registration", "Click")
    }

    // Notebook connection
    override fun trackNotebookConnection(
        params: Map<String, Any?>
    ) {
        logEvent("notebook_connexion", params, "Mon carnet", "Connection", "Click")
    }

    // Notebook registration
    override fun trackNotebookRegistration(
        params: Map<String, Any?>
    ) {
        logEvent("notebook_registration", params, "Mon carnet", "Registration", "Click")
    }

    // Notebook sort
    override fun trackNotebookSort(
        sort: BookSortPreference,
        params: Map<String, Any?>
    ) {
        // This when has no else branch, so adding another BookSortPreference entry stops
        // compilation until a label is chosen for it.
        val label = when (sort) {
            BookSortPreference.DATE -> "to_date"
            BookSortPreference.ALPHA -> "to_alpha"
        }
        logEvent("notebook_change_sort", params, "Mon carnet", "classement", label)
    }

    // Onboarding connection
    override fun trackOnboardingConnection(
        params: Map<String, Any?>
    ) {
        logEvent("onboarding_connexion", params, "Onboarding", "Connection", "Click")
    }

    // Onboarding registration
    override fun trackOnboardingRegistration(
        params: Map<String, Any?>
    ) {
        logEvent("onboarding_registration", params, "Onboarding", "Registration", "Click")
    }

    // Account enrich
    override fun trackAccountEnrich(
        params: Map<String, Any?>
    ) {
        logEvent("created_account_enrich", params, "Created_Account", "Enrich", "Click")
    }

    // Account created close
    override fun trackAccountCreatedClose(
        cta: Boolean,
        params: Map<String, Any?>
    ) {
        // true gives the value CTA, false gives Cross.
        val label = if (cta) "CTA" else "Cross"
        logEvent("created_account_close", params, "Created_Account", "Close", "Click", label)
    }

    // Cuisine menu click
    override fun trackCuisineMenuClick(
        params: Map<String, Any?>
    ) {
        logEvent("menu_cuisine", params, "Menu", "Ma cuisine", "Click")
    }

    // Preferences menu click
    override fun trackPreferencesMenuClick(
        params: Map<String, Any?>
    ) {
        logEvent("menu_preferences", params, "Menu", "Mes préférences alimentaires", "Click")
    }

    // Informations menu click
    override fun trackInformationsMenuClick(
        params: Map<String, Any?>
    ) {
        logEvent("menu_informations", params, "Menu", "Mes informations", "Click")
    }

    // Foyer menu click
    override fun trackFoyerMenuClick(
        params: Map<String, Any?>
    ) {
        logEvent("menu_foyer", params, "Menu", "Mon foyer", "Click")
    }

    override fun trackWeeklyRecipeClick(
        recipe: RecipeSummaryEntity,
        rank: Int,
        screen: Screen,
        params: Map<String, Any?>
    ) {
        val prepend = if (screen == Screen.HOME_CUSTOM) "home_perso" else "home_discover"
        // The rank is sent unchanged as the label, so rank 0 is sent as 0, whereas
        // trackRecipeBlockClick adds one.
        logEvent("${prepend}_week_marmiton", params, prepend, "la semaine Cuisinea", rank.toString())
    }

    override fun trackRecipeBlockClick(
        recipe: RecipeSummaryEntity,
        blockTag: String,
        blockTitle: String?,
        rank: Int,
        screen: Screen,
        params: Map<String, Any?>
    ) {
        val prepend = if (screen == Screen.HOME_CUSTOM) "home_perso" else "home_discover"
        // The block tag becomes part of the event name and is also the action, and the label is
        // rank plus one. Example: blockTag seasonal at rank 2 on HOME_CUSTOM logs
        // home_perso_seasonal with label 3. Only parameter values are truncated, not the event
        // name.
        logEvent("${prepend}_$blockTag", params, prepend, blockTag, (rank + 1).toString())
    }

    override fun trackProfileCompleteClick(
        screen: Screen,
        params: Map<String, Any?>
    ) {
        // Same home_perso or home_discover split as the other home events.
        val prepend = if (screen == Screen.HOME_CUSTOM) "home_perso" else "home_discover"
        logEvent("${prepend}_profile_complete", params, prepend, "Complete ton profil", "Click")
    }

    // Add cookbook click
    override fun trackAddCookbookClick(
        params: Map<String, Any?>
    ) {
        logEvent("recipe_add_cookbook_click", params, "Recettes", "AddCookbook - SummaryBlock - Click", "utilisateur_connecté")
    }

    // Search
    override fun trackSearch(
        queryTerm: String,
        screen: Screen,
        params: Map<String, Any?>
    ) {
        // SEARCH maps to homepage and SEARCH_RESULT to search; any other screen leaves the action
        // null, so no eventAction is sent. The query term is the label and is cut to 100
        // characters like every other value.
        val searchGroup = when (screen) {
            Screen.SEARCH -> "homepage"
            Screen.SEARCH_RESULT -> "search"
            else -> null
        }
        logEvent("search", params, "Site Search", searchGroup, queryTerm)
    }

    // Pseudo generation
    override fun trackPseudoGeneration(
        params: Map<String, Any?>
    ) {
        // Only category and action are set here, as in the other pseudo and password update or
        // complexity events, so no eventLabel or eventValue keys are sent.
        logEvent("pseudo_generation", params, "Pseudo", "génération")
    }

    // Pseudo unavailable
    override fun trackPseudoUnavailable(
        params: Map<String, Any?>
    ) {
        logEvent("pseudo_unavailable", params, "Pseudo", "Indisponible")
    }

    // Password forgot
    override fun trackPasswordForgot(
        params: Map<String, Any?>
    ) {
        logEvent("password_forgot", params, "Password", "Mot de passe oublié", "Click")
    }

    // Password update
    override fun trackPasswordUpdate(
        params: Map<String, Any?>
    ) {
        logEvent("update_password", params, "Password", "mise à jour")
    }

    // Password not complex
    override fun trackPasswordNotComplex(
        params: Map<String, Any?>
    ) {
        logEvent("password_not_complex", params, "Password", "Erreur complexité")
    }

    // Ingredient click
    override fun trackIngredientClick(
        value: IngredientEntity,
        params: Map<String, Any?>
    ) {
        // The label is the ingredient id and the value is its name.single.
        logEvent(
            eventName = "recipe_ingredient_click",
            params = params,
            category = "Recettes",
            action = "ingredientClick",
            label = value.id,
            value = value.name.single
        )

        // Also log brand if is available
        if (value.brandId != null || value.brandName != null) {
            // This second event is sent when either brand field is present, and a missing one is
            // written into the label as the text null. Example: a brand name with no id gives
            // [name] null - ingredient name.
            logEvent(
                "recipe_ops_ingredient_click",
                params,
                "OPS",
                "Recipe - BrandIngredient - Click",
                "[${value.brandName}] ${value.brandId} - ${value.name.single}"
            )
        }
    }

    // Ingredient display
    override fun trackIngredientDisplay(
        ingredient: IngredientEntity,
        params: Map<String, Any?>
    ) {
        // Unlike the click, the display event has no brand check, so it is sent for every
        // ingredient, with absent brand fields written as null in the label.
        logEvent(
            "recipe_ops_ingredient_display",
            params,
            "OPS",
            "Recipe - BrandIngredient - Display",
            "[${ingredient.brandName}] ${ingredient.brandId} - ${ingredient.name.single}"
        )
    }

    // Utensil click
    override fun trackUtensilClick(
        value: RecipeEntity.UtensilEntity,
        params: Map<String, Any?>
    ) {
        // Both brand fields must be present here, whereas trackIngredientClick needs only one;
        // otherwise nothing is logged.
        if (value.brandName != null && value.brandId != null)
            logEvent(
                "recipe_ops_utensil_click",
                params,
                "OPS",
                "Recipe - BrandUtensil - Click",
                "[${value.brandName}] ${value.brandId} - ${value.name}"
            )
    }

    // Utensil display
    override fun trackUtensilDisplay(
        utensil: RecipeEntity.UtensilEntity,
        params: Map<String, Any?>
    ) {
        // Sent for every utensil, without the brand check used in trackUtensilClick.
        logEvent(
            "recipe_ops_utensil_display",
            params,
            "OPS",
            "Recipe - BrandUtensil - Display",
            "[${utensil.brandName}] ${utensil.brandId} - ${utensil.name}"
        )
    }

    // Author click
    override fun trackAuthorClick(
        recipe: RecipeEntity,
        params: Map<String, Any?>
    ) {
        // Nothing is logged when the recipe has no author or its author is neither a person nor a
        // brand. A person's name is wrapped in brackets in the label and a brand's is not, and
        // each case goes to its own event name.
        recipe.author?.let { author ->
            if (author is AuthorEntity.AuthorPersonEntity) {
                logEvent(
                    "recipe_ops_author_click",
                    params,
                    "OPS",
                    "AuthorAllRecipes - Click",
                    "[${author.name}] - ${recipe.shareUrl}"
                )
            } else if (author is AuthorEntity.AuthorBrandEntity){
                logEvent(
                    "recipe_ops_all_recipes_click",
                    params,
                    "OPS",
                    "BrandRecipe - RecipePageBrandLink - Click",
                    "${author.name} - ${recipe.shareUrl}"
                )
            }
        }
    }

    // Nutriscore click
    override fun trackNutriscoreClick(
        value: RecipeEntity.NutriScore,
        params: Map<String, Any?>
    ) {
        // The NutriScore's value field becomes the label.
        logEvent("nutriscore_click", params, "Recettes", "nutriscore", value.value)
    }

    // Recipe start
    override fun trackRecipeStart(
        params: Map<String, Any?>
    ) {
        logEvent("recipe_start", params, "Recettes", "commencer la recette", "Click")
    }

    // Servings click
    override fun trackServingsClick(
        servings: Int,
        params: Map<String, Any?>
    ) {
        // The chosen number of servings is sent as text in the label.
        logEvent("recipe_serving_click", params, "Statistics", "Servings - Click", servings.toString())
    }

    // Step by step
    override fun trackStepByStepClick(
        step: Int,
        params: Map<String, Any?>
    ) {
        // The step number is sent as text in the label.
        logEvent("recipe_step_by_step_click", params, "Recettes", "StepByStep - Button - Click", step.toString())
    }

    // Sponsored brand click
    override fun trackSponsoredBrandClick(
        recipe: RecipeSummaryEntity,
        params: Map<String, Any?>
    ) {
        // The recipe must be flagged sponsored and carry a brand name, or no event is sent. The
        // label joins the id and brand name as id - brand.
        if (recipe.sponsored && recipe.brandName != null) {
            logEvent(
                "recipe_sponso_brand_click",
                params,
                "Statistics",
                "BrandRecipe - Click",
                "${recipe.id} - ${recipe.brandName}"
            )
        }
    }

    // Sponsored brand display
    override fun trackSponsoredBrandDisplay(
        recipe: RecipeSummaryEntity,
        params: Map<String, Any?>
    ) {
        // Same condition and label format as trackSponsoredBrandClick.
        if (recipe.sponsored && recipe.brandName != null) {
            logEvent(
                "recipe_sponso_brand_display",
                params,
                "Statistics",
                "BrandRecipe - Display",
                "${recipe.id} - ${recipe.brandName}"
            )
        }
    }

    override fun trackVideoPlay(
        video: VideoEntity,
        context: String,
        params: Map<String, Any?>
    ) {
        // The video fields are merged into params before logEvent, so they replace any
        // video_title, video_editor or video_url the caller passed. The title is also the label,
        // and context is a non-null String, so eventValue is always present.
        logEvent(
            "video_play",
            params + mapOf(
                "video_title" to video.title,
                "video_editor" to video.editor,
                "video_url" to video.url
            ),
            "Video",
            "Play",
            video.title,
            context
        )
    }

    override fun trackVideoComplete(
        video: VideoEntity,
        context: String,
        params: Map<String, Any?>
    ) {
        // Mirrors trackVideoPlay with event video_complete and action Completed; the same video
        // keys override the caller's.
        logEvent(
            "video_complete",
            params + mapOf(
                "video_title" to video.title,
                "video_editor" to video.editor,
                "video_url" to video.url
            ),
            "Video",
            "Completed",
            video.title,
            context
        )
    }
}
