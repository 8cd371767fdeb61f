/*
 * Sends app analytics events to whichever page trackers the user's consent allows, and keeps one
 * mutable parameter map per screen that is copied into the events. initTrackers must run first;
 * until it does, the tracker list is empty and every call returns without sending anything. Most
 * public methods loop over the active trackers in registration order and give each one a fresh
 * snapshot of the parameters for a fixed screen, or for the screen the caller passes. The matching
 * track*View methods call the set*Params methods just before sending. These write titles, search
 * labels and API-supplied values into a screen's map, so later events for that screen carry them
 * too.
 */
package tracking

import android.content.Context
import app.booksort.BookSortPreference
import com.calvifen.marmiton.shared.logic.account.AccountEntity
import com.calvifen.marmiton.shared.logic.ingredient.IngredientEntity
import com.calvifen.marmiton.shared.logic.profile.ProfileEntity
import com.calvifen.marmiton.shared.logic.recipe.RecipeEntity
import com.calvifen.marmiton.shared.logic.recipe.RecipeSummaryEntity
import com.calvifen.marmiton.shared.logic.resources.VideoEntity
import consent.AdProvider
import consent.ConsentChecker

/**
 * As a Kotlin object there is one instance, so every caller in the process shares the tracker list
 * and the screen parameter maps.
 */
@Suppress("unused")
internal object AnalyticsDispatcher {
    /**
     * initTrackers replaces this list as a whole and never edits it. It holds only the trackers
     * whose vendor had consent at the last init, in trackerTypes order, and it stays empty until
     * that first call.
     */
    private var activeTrackers: List<PageTracker> = emptyList()

    fun trackPasswordNotComplex() {
        for (activeTracker in activeTrackers) {
            // The REGISTER parameters are attached whichever screen triggers the check.
            activeTracker.trackPasswordNotComplex(parameterSnapshot(Screen.REGISTER))
        }
    }

    fun trackVideoPlay(
        video: VideoEntity,
    ) {
        for (activeTracker in activeTrackers) {
            // The video type is always the fixed string "recipe" and the parameters always come
            // from RECIPE, whichever screen plays the video.
            activeTracker.trackVideoPlay(
                video = video,
                videoType = "recipe",
                parameterMap = parameterSnapshot(Screen.RECIPE)
            )
        }
    }

    fun trackPasswordUpdate() {
        for (activeTracker in activeTrackers) {
            activeTracker.trackPasswordUpdate(parameterSnapshot(Screen.LOGIN))
        }
    }

    fun trackPreferencesMenuClick() {
        for (activeTracker in activeTrackers) {
            activeTracker.trackPreferencesMenuClick(parameterSnapshot(Screen.PROFILE))
        }
    }

    fun trackCuisineMenuClick() {
        for (activeTracker in activeTrackers) {
            activeTracker.trackCuisineMenuClick(parameterSnapshot(Screen.PROFILE))
        }
    }

    fun trackFoyerMenuClick() {
        for (activeTracker in activeTrackers) {
            activeTracker.trackFoyerMenuClick(parameterSnapshot(Screen.PROFILE))
        }
    }

    fun trackInformationsMenuClick() {
        for (activeTracker in activeTrackers) {
            activeTracker.trackInformationsMenuClick(parameterSnapshot(Screen.PROFILE))
        }
    }

    fun trackCrmTouchpoint() {
        for (activeTracker in activeTrackers) {
            activeTracker.trackCrmTouchpoint(parameterSnapshot(Screen.RECIPE))
        }
    }

    fun trackPseudoUnavailable() {
        for (activeTracker in activeTrackers) {
            activeTracker.trackPseudoUnavailable(parameterSnapshot(Screen.REGISTER))
        }
    }

    fun trackPseudoGeneration() {
        for (activeTracker in activeTrackers) {
            activeTracker.trackPseudoGeneration(parameterSnapshot(Screen.REGISTER))
        }
    }

    fun trackProfileSettingsToggle(optInState: Boolean) {
        for (activeTracker in activeTrackers) {
            // The toggle is reported through the CRM opt-in event. PROFILE_SETTINGS serves as both
            // the reported screen and the parameter source.
            activeTracker.trackCrmOptIn(
                optInState = optInState,
                screen = Screen.PROFILE_SETTINGS,
                parameterMap = parameterSnapshot(Screen.PROFILE_SETTINGS)
            )
        }
    }

    fun trackSponsoredBrandClick(recipe: RecipeSummaryEntity, screen: Screen) {
        for (activeTracker in activeTrackers) {
            // The parameters come from the screen the caller passes. For example, a click reported
            // with HOME_PUBLIC carries the values that setHomePublicParams last wrote for that
            // screen.
            activeTracker.trackSponsoredBrandClick(recipe, parameterSnapshot(screen))
        }
    }

    fun trackSponsoredBrandDisplay(recipe: RecipeSummaryEntity, screen: Screen) {
        for (activeTracker in activeTrackers) {
            activeTracker.trackSponsoredBrandDisplay(recipe, parameterSnapshot(screen))
        }
    }

    fun trackAccountRegistration(account: AccountEntity) {
        // These are two separate loops, so every tracker receives the registration event before
        // any tracker receives the opt-in event.
        for (activeTracker in activeTrackers) activeTracker.trackAccountRegistration(parameterSnapshot(Screen.REGISTER))
        for (activeTracker in activeTrackers) {
            // The opt-in state falls back to false when any link of the profile, preferences and
            // flag chain is null, so a missing value is reported as opted out.
            activeTracker.trackCrmOptIn(
                optInState = account.profile?.preferences?.optInMainNewsletter ?: false,
                screen = Screen.REGISTER,
                parameterMap = parameterSnapshot(Screen.REGISTER)
            )
        }
    }

    fun trackAccountCreated() {
        for (activeTracker in activeTrackers) {
            activeTracker.trackScreenView(Screen.ACCOUNT_CREATED, parameterSnapshot(Screen.ACCOUNT_CREATED))
        }
    }

    fun trackBookView() {
        for (activeTracker in activeTrackers) {
            activeTracker.trackScreenView(Screen.BOOK, parameterSnapshot(Screen.BOOK))
        }
    }

    fun trackCompleteProfileDietPrefs() {
        for (activeTracker in activeTrackers) {
            activeTracker.trackScreenView(
                Screen.COMPLETE_PROFILE_DIET_PREFS,
                parameterSnapshot(Screen.COMPLETE_PROFILE_DIET_PREFS)
            )
        }
    }

    fun trackCompleteProfileEquipment() {
        for (activeTracker in activeTrackers) {
            activeTracker.trackScreenView(
                Screen.COMPLETE_PROFILE_EQUIPMENT,
                parameterSnapshot(Screen.COMPLETE_PROFILE_EQUIPMENT)
            )
        }
    }

    fun trackCompleteProfileFilterIngredient() {
        for (activeTracker in activeTrackers) {
            activeTracker.trackScreenView(
                Screen.COMPLETE_PROFILE_FILTER_INGREDIENT,
                parameterSnapshot(Screen.COMPLETE_PROFILE_FILTER_INGREDIENT)
            )
        }
    }

    fun trackCompleteProfileHomeInfo() {
        for (activeTracker in activeTrackers) {
            activeTracker.trackScreenView(
                Screen.COMPLETE_PROFILE_HOME_INFO,
                parameterSnapshot(Screen.COMPLETE_PROFILE_HOME_INFO)
            )
        }
    }

    fun trackCompleteProfileLookingFor() {
        for (activeTracker in activeTrackers) {
            activeTracker.trackScreenView(
                Screen.COMPLETE_PROFILE_LOOKING_FOR,
                parameterSnapshot(Screen.COMPLETE_PROFILE_LOOKING_FOR)
            )
        }
    }

    fun trackCompleteProfileSkills() {
        for (activeTracker in activeTrackers) {
            activeTracker.trackScreenView(
                Screen.COMPLETE_PROFILE_SKILLS,
                parameterSnapshot(Screen.COMPLETE_PROFILE_SKILLS)
            )
        }
    }

    fun trackHomeCustomView(apiParams: Map<String, Any>) {
        // The parameters are set before the loop so that each tracker's snapshot already holds
        // apiParams. With the steps reversed, the first view would carry whatever HOME_CUSTOM held
        // before.
        setHomeCustomParams(apiParams)
        for (activeTracker in activeTrackers) {
            activeTracker.trackScreenView(Screen.HOME_CUSTOM, parameterSnapshot(Screen.HOME_CUSTOM))
        }
    }

    fun trackHomePublicView(apiParams: Map<String, Any>) {
        // As with the custom home, the HOME_PUBLIC values must be written before the snapshots are
        // taken.
        setHomePublicParams(apiParams)
        for (activeTracker in activeTrackers) {
            activeTracker.trackScreenView(Screen.HOME_PUBLIC, parameterSnapshot(Screen.HOME_PUBLIC))
        }
    }

    fun trackLegalMentionsView() {
        for (activeTracker in activeTrackers) {
            activeTracker.trackScreenView(Screen.LEGAL_MENTIONS, parameterSnapshot(Screen.LEGAL_MENTIONS))
        }
    }

    fun trackLoginScreenView() {
        for (activeTracker in activeTrackers) {
            activeTracker.trackScreenView(Screen.LOGIN, parameterSnapshot(Screen.LOGIN))
        }
    }

    fun trackOnboardingCommunityView() {
        for (activeTracker in activeTrackers) {
            activeTracker.trackScreenView(
                Screen.ONBOARDING_COMMUNITY,
                parameterSnapshot(Screen.ONBOARDING_COMMUNITY)
            )
        }
    }

    fun trackRecipeStart() {
        for (activeTracker in activeTrackers) {
            activeTracker.trackRecipeStart(parameterSnapshot(Screen.RECIPE))
        }
    }

    fun trackOnboardingIdeaView() {
        for (activeTracker in activeTrackers) {
            activeTracker.trackScreenView(Screen.ONBOARDING_IDEA, parameterSnapshot(Screen.ONBOARDING_IDEA))
        }
    }

    // Enables the trackers whose vendor has consent, disables the others and keeps only the enabled ones.
    fun initTrackers(context: Context) {
        // Each call rebuilds the list from scratch in trackerTypes order. A tracker whose vendor
        // lacks consent gets disableTracking and is left out, so a later call after consent is
        // withdrawn drops it and stops its events.
        activeTrackers = trackerTypes.mapNotNull {
            if (ConsentChecker.isVendorEnabled(it.value)) {
                it.key.enableTracking(context)
                it.key
            } else {
                it.key.disableTracking(context)
                null
            }
        }
    }

    fun trackOnboardingTimeView() {
        for (activeTracker in activeTrackers) {
            activeTracker.trackScreenView(Screen.ONBOARDING_TIME, parameterSnapshot(Screen.ONBOARDING_TIME))
        }
    }

    fun trackProfileScreenView() {
        for (activeTracker in activeTrackers) {
            activeTracker.trackScreenView(Screen.PROFILE, parameterSnapshot(Screen.PROFILE))
        }
    }

    fun trackIngredientClick(ingredient: IngredientEntity) {
        for (activeTracker in activeTrackers) {
            activeTracker.trackIngredientClick(ingredient, parameterSnapshot(Screen.RECIPE))
        }
    }

    fun trackProfileDietPrefsView() {
        for (activeTracker in activeTrackers) {
            activeTracker.trackScreenView(
                Screen.PROFILE_DIET_PREFS,
                parameterSnapshot(Screen.PROFILE_DIET_PREFS)
            )
        }
    }

    /**
     * Only ingredients with both brandId and brandName set are reported. An empty list, or one
     * with no branded ingredient, sends nothing. With two branded ingredients and two trackers,
     * four display events go out, ingredient by ingredient, each with its own RECIPE snapshot.
     */
    fun trackIngredients(ingredients: List<IngredientEntity>) {
        ingredients
            .filter { it.brandId != null && it.brandName != null }
            .forEach { ingredient ->
                for (activeTracker in activeTrackers) {
                    activeTracker.trackIngredientDisplay(ingredient, parameterSnapshot(Screen.RECIPE))
                }
            }
    }

    fun trackProfileEquipmentView() {
        for (activeTracker in activeTrackers) {
            activeTracker.trackScreenView(
                Screen.PROFILE_EQUIPMENT,
                parameterSnapshot(Screen.PROFILE_EQUIPMENT)
            )
        }
    }

    fun trackLoginAction() {
        for (activeTracker in activeTrackers) {
            activeTracker.trackAccountConnection(parameterSnapshot(Screen.LOGIN))
        }
    }

    fun trackProfileHomeView() {
        for (activeTracker in activeTrackers) {
            activeTracker.trackScreenView(Screen.PROFILE_HOME, parameterSnapshot(Screen.PROFILE_HOME))
        }
    }

    fun trackAddCookbookClick() {
        for (activeTracker in activeTrackers) {
            activeTracker.trackAddCookbookClick(parameterSnapshot(Screen.RECIPE))
        }
    }

    fun trackProfilePersoInfoView() {
        for (activeTracker in activeTrackers) {
            activeTracker.trackScreenView(
                Screen.PROFILE_PERSO_INFO,
                parameterSnapshot(Screen.PROFILE_PERSO_INFO)
            )
        }
    }

    fun trackNutriscoreClick(nutriscore: RecipeEntity.NutriScore) {
        for (activeTracker in activeTrackers) {
            activeTracker.trackNutriscoreClick(nutriscore, parameterSnapshot(Screen.RECIPE))
        }
    }

    fun trackProfileSettingsView() {
        for (activeTracker in activeTrackers) {
            activeTracker.trackScreenView(
                Screen.PROFILE_SETTINGS,
                parameterSnapshot(Screen.PROFILE_SETTINGS)
            )
        }
    }

    /**
     * No parameter snapshot is attached here, unlike trackScreenOpened and trackProfileCompleteClick.
     */
    fun trackScreenView(screen: Screen) {
        for (activeTracker in activeTrackers) {
            // This forwards to the tracker's trackScreenLeave, not to its trackScreenView, even
            // though this method has that name.
            activeTracker.trackScreenLeave(screen)
        }
    }

    fun trackRecipeView(recipe: RecipeEntity, apiParams: Map<String, Any>) {
        // setRecipeParams runs first so the RECIPE snapshot sent below already holds this recipe's
        // title and API values rather than those of the previously viewed recipe.
        setRecipeParams(recipe, apiParams)
        for (activeTracker in activeTrackers) {
            activeTracker.trackScreenView(Screen.RECIPE, parameterSnapshot(Screen.RECIPE))
        }
    }

    fun trackOptInChange(optInState: Boolean) {
        for (activeTracker in activeTrackers) {
            // Only each tracker's opt-in state is updated. No event is sent and no screen
            // parameters are read.
            activeTracker.setOptInState(optInState)
        }
    }

    fun trackRegisterScreenView() {
        for (activeTracker in activeTrackers) {
            activeTracker.trackScreenView(Screen.REGISTER, parameterSnapshot(Screen.REGISTER))
        }
    }

    fun resetSession() {
        for (activeTracker in activeTrackers) {
            // Only the trackers are reset. screenParams is not touched, so the values stored for
            // each screen survive the reset and appear in later events.
            activeTracker.resetTracking()
        }
    }

    fun trackSearchView() {
        for (activeTracker in activeTrackers) {
            activeTracker.trackScreenView(Screen.SEARCH, parameterSnapshot(Screen.SEARCH))
        }
    }

    fun trackScreenOpened(screen: Screen) {
        for (activeTracker in activeTrackers) {
            // The event is built with the caller's screen, which is used both as the reported
            // screen and as the parameter source.
            activeTracker.trackScreenEvent(screen, parameterSnapshot(screen))
        }
    }

    fun trackSearchResultView(queryTerm: String, apiParams: Map<String, Any>) {
        // The search label and API values are written before the loop so this view's SEARCH_RESULT
        // snapshot includes them.
        setSearchResultParams(queryTerm, apiParams)
        for (activeTracker in activeTrackers) {
            activeTracker.trackScreenView(Screen.SEARCH_RESULT, parameterSnapshot(Screen.SEARCH_RESULT))
        }
    }

    /** Sends the search event of a results page to each tracker, with the API's tracking parameters. */
    fun trackSearchResultEvent(queryTerm: String, params: Map<String, Any?>) {
        for (activeTracker in activeTrackers) {
            // The parameters come straight from the caller and screenParams is not read. Values
            // set by setSearchResultParams are therefore not added, and null values in params are
            // passed through unchanged.
            activeTracker.trackSearch(queryTerm, Screen.SEARCH_RESULT, params)
        }
    }

    fun trackNotebookConnection() {
        for (activeTracker in activeTrackers) {
            activeTracker.trackNotebookConnection(parameterSnapshot(Screen.BOOK))
        }
    }

    fun trackSelectionView(title: String) {
        // The title is stored first so the SELECTION snapshot sent below carries it.
        setSelectionParams(title)
        for (activeTracker in activeTrackers) {
            activeTracker.trackScreenView(Screen.SELECTION, parameterSnapshot(Screen.SELECTION))
        }
    }

    fun trackNotebookRegistration() {
        for (activeTracker in activeTrackers) {
            activeTracker.trackNotebookRegistration(parameterSnapshot(Screen.BOOK))
        }
    }

    fun trackSearchResultScreen(queryTerm: String, screen: Screen) {
        // The label goes into the SEARCH_RESULT map whatever screen is passed, and only if that
        // map already exists; initScreenParams is not called here. Because the snapshot is taken
        // from the passed screen, the label reaches the event only when that screen is
        // SEARCH_RESULT. For example, queryTerm "tarte" becomes "recherche - tarte".
        screenParams[Screen.SEARCH_RESULT]?.set(
            "content_label",
            "recherche - $queryTerm"
        )
        for (activeTracker in activeTrackers) {
            activeTracker.trackSearch(queryTerm, screen, parameterSnapshot(screen))
        }
    }

    fun trackBookSort(sort: BookSortPreference) {
        for (activeTracker in activeTrackers) {
            activeTracker.trackNotebookSort(sort, parameterSnapshot(Screen.BOOK))
        }
    }

    fun trackAuthorClick(recipe: RecipeEntity) {
        for (activeTracker in activeTrackers) {
            activeTracker.trackAuthorClick(recipe, parameterSnapshot(Screen.RECIPE))
        }
    }

    fun trackAccountEnrich() {
        for (activeTracker in activeTrackers) {
            activeTracker.trackAccountEnrich(parameterSnapshot(Screen.ACCOUNT_CREATED))
        }
    }

    /**
     * The servings count is sent unchanged, with RECIPE parameters whatever screen the caller is on.
     */
    fun trackServingsClick(servings: Int) {
        for (activeTracker in activeTrackers) {
            // The servings count and RECIPE parameters are sent to each tracker in the order the
            // trackers were registered.
            activeTracker.trackServingsClick(servings, parameterSnapshot(Screen.RECIPE))
        }
    }

    fun trackAccountCreatedClose(cta: Boolean) {
        for (activeTracker in activeTrackers) {
            activeTracker.trackAccountCreatedClose(cta, parameterSnapshot(Screen.ACCOUNT_CREATED))
        }
    }

    fun setHomeCustomParams(apiParams: Map<String, Any>) {
        // The map and screen go to Screen.initScreenParams before the API values are written. Keys
        // in apiParams therefore overwrite anything that call leaves for HOME_CUSTOM, and they
        // stay there for later HOME_CUSTOM events.
        Screen.initScreenParams(screenParams, Screen.HOME_CUSTOM)
        screenParams[Screen.HOME_CUSTOM]?.putAll(apiParams)
    }

    fun trackProfileCompleteClick(screen: Screen) {
        for (activeTracker in activeTrackers) {
            // The parameters come from the screen passed in, so the stored values for that screen
            // are attached.
            activeTracker.trackProfileCompleteClick(screen, parameterSnapshot(screen))
        }
    }

    fun setHomePublicParams(apiParams: Map<String, Any>) {
        // This follows the same order as setHomeCustomParams: Screen.initScreenParams runs first,
        // then apiParams overwrites any matching keys for HOME_PUBLIC.
        Screen.initScreenParams(screenParams, Screen.HOME_PUBLIC)
        screenParams[Screen.HOME_PUBLIC]?.putAll(apiParams)
    }

    fun trackHomeConnection(screen: Screen) {
        for (activeTracker in activeTrackers) {
            activeTracker.trackHomeConnection(screen, parameterSnapshot(screen))
        }
    }

    fun setRecipeParams(recipe: RecipeEntity, apiParams: Map<String, Any>) {
        Screen.initScreenParams(screenParams, Screen.RECIPE)
        // The title is written under both keys before apiParams is merged, so an API key with the
        // same name wins. For example, with title "Tarte" and apiParams {"content_label" to "x"},
        // the snapshot holds screename "Tarte" and content_label "x".
        screenParams[Screen.RECIPE]?.put("screename", recipe.title)
        screenParams[Screen.RECIPE]?.put("content_label", recipe.title)
        screenParams[Screen.RECIPE]?.putAll(apiParams)
    }

    /**
     * Unlike trackServingsClick, this uses the parameters of the caller's screen.
     */
    fun trackWeeklyRecipeClick(
        recipe: RecipeSummaryEntity,
        position: Int,
        screen: Screen
    ) {
        for (activeTracker in activeTrackers) {
            activeTracker.trackWeeklyRecipeClick(
                recipe,
                position,
                screen,
                parameterSnapshot(screen)
            )
        }
    }

    fun setSearchResultParams(queryTerm: String, apiParams: Map<String, Any>) {
        Screen.initScreenParams(screenParams, Screen.SEARCH_RESULT)
        // The label is built from the query, so "tarte" gives "recherche - tarte". It is written
        // before the putAll, so a content_label key in apiParams replaces it.
        screenParams[Screen.SEARCH_RESULT]?.set(
            "content_label",
            "recherche - $queryTerm"
        )
        screenParams[Screen.SEARCH_RESULT]?.putAll(apiParams)
    }

    fun trackRecipeBlockClick(
        screen: Screen,
        recipe: RecipeSummaryEntity,
        blockTag: String,
        blockLabel: String?,
        position: Int
    ) {
        for (activeTracker in activeTrackers) {
            // The block tag, optional label and position are forwarded unchanged, together with
            // the caller's screen and a snapshot of its parameters.
            activeTracker.trackRecipeBlockClick(
                recipe,
                blockTag,
                blockLabel,
                position,
                screen,
                parameterSnapshot(screen)
            )
        }
    }

    fun setSelectionParams(title: String) {
        // No API values are merged here; the selection title alone fills both screename and
        // content_label after Screen.initScreenParams.
        Screen.initScreenParams(screenParams, Screen.SELECTION)
        screenParams[Screen.SELECTION]?.put("screename", title)
        screenParams[Screen.SELECTION]?.put("content_label", title)
    }

    fun trackHomeRegistration(screen: Screen) {
        for (activeTracker in activeTrackers) {
            // Like trackHomeConnection, this uses the caller's screen for both the reported screen
            // and the parameters.
            activeTracker.trackHomeRegistration(screen, parameterSnapshot(screen))
        }
    }

    fun trackProfileUpdate(profile: ProfileEntity?) {
        for (activeTracker in activeTrackers) {
            // The profile is passed as it is, null included, to each tracker's user properties. No
            // screen parameters are attached.
            activeTracker.setUserProperties(profile)
        }
    }

    fun trackOnboardingConnection() {
        for (activeTracker in activeTrackers) {
            activeTracker.trackOnboardingConnection(
                parameterSnapshot(Screen.ONBOARDING_COMMUNITY)
            )
        }
    }

    fun trackStepByStepClick(step: Int) {
        for (activeTracker in activeTrackers) {
            // The step number is forwarded unchanged, with RECIPE parameters whatever screen the
            // caller is on.
            activeTracker.trackStepByStepClick(step, parameterSnapshot(Screen.RECIPE))
        }
    }

    fun trackOnboardingRegistration() {
        for (activeTracker in activeTrackers) {
            activeTracker.trackOnboardingRegistration(
                parameterSnapshot(Screen.ONBOARDING_COMMUNITY)
            )
        }
    }

    fun trackUtensilClick(utensil: RecipeEntity.UtensilEntity, screen: Screen) {
        for (activeTracker in activeTrackers) {
            // Unlike trackIngredientClick, which always uses RECIPE, this uses the caller's screen
            // for the parameters.
            activeTracker.trackUtensilClick(utensil, parameterSnapshot(screen))
        }
    }

    fun trackOnboardingCommunityShow() {
        for (activeTracker in activeTrackers) {
            activeTracker.trackOnboardingRegistration(
                parameterSnapshot(Screen.ONBOARDING_COMMUNITY)
            )
        }
    }

    fun trackUtensils(utensils: List<RecipeEntity.UtensilEntity>, screen: Screen) {
        // This uses the same branded-only filter as trackIngredients, but with the caller's
        // screen. Each utensil and tracker pair gets its own snapshot.
        utensils
            .filter { it.brandId != null && it.brandName != null }
            .forEach { utensil ->
                for (activeTracker in activeTrackers) {
                    activeTracker.trackUtensilDisplay(utensil, parameterSnapshot(screen))
                }
            }
    }

    fun trackPasswordForgot() {
        for (activeTracker in activeTrackers) {
            activeTracker.trackPasswordForgot(parameterSnapshot(Screen.LOGIN))
        }
    }

    fun trackVideoComplete(
        video: VideoEntity,
    ) {
        for (activeTracker in activeTrackers) {
            // The video type is the fixed string "recipe" and the parameters come from RECIPE, as
            // in trackVideoPlay.
            activeTracker.trackVideoComplete(video, "recipe", parameterSnapshot(Screen.RECIPE))
        }
    }

    /**
     * Built once by Screen.allScreenParams when the object initialises and never reassigned. The
     * set*Params methods and trackSearchResultScreen edit its inner maps in place, so what they
     * write persists across events.
     */
    private val screenParams: MutableMap<Screen, MutableMap<String, Any>> = Screen.allScreenParams()

    private fun parameterSnapshot(screen: Screen): Map<String, Any> {
        // toMap copies the map, so a tracker keeping the result never sees later writes to
        // screenParams and cannot change them through it. A screen with no entry yields an empty
        // map rather than an error.
        return screenParams[screen]?.toMap() ?: emptyMap()
    }

    /**
     * mapOf keeps insertion order, so trackers are enabled and then called in this order:
     * FirebaseTracker first, then WelredorTracker. Each value is the consent vendor that gates
     * its key.
     */
    private val trackerTypes: Map<PageTracker, AdProvider> = mapOf(
        FirebaseTracker() to AdProvider.GOOGLE_ANALYTICS,
        WelredorTracker() to AdProvider.WELREDOR
    )
}
