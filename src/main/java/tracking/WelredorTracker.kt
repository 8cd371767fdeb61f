/*
 * Forwards screen views and a few UI events to the Welredor SDK as a PageTracker. enableTracking
 * stores the SDK instance from WelredorManager. Each accepted trackScreenView then closes the
 * previous PausableTracker session and opens a new page session, whose properties are built from
 * the screen's param map and the userState that setUserProperties keeps up to date. sendEvent
 * attaches events to whichever session is open. resetTracking pauses that session, and
 * trackScreenLeave or trackScreenEvent resume it when the same screen comes back. Nothing is sent
 * until enableTracking has run, and setOptInState(true) or disableTracking closes the session.
 */
package tracking

import android.content.Context
import android.os.Build
import app.ads2.WelredorManager
import app.booksort.BookSortPreference
import app.pageview.PausableTracker
import app.ui.hasNonOverlap
import app.ui.toDate
import com.calvifen.marmiton.shared.logic.ingredient.IngredientEntity
import com.calvifen.marmiton.shared.logic.profile.ProfileEntity
import com.calvifen.marmiton.shared.logic.recipe.RecipeEntity
import com.calvifen.marmiton.shared.logic.recipe.RecipeSummaryEntity
import com.calvifen.marmiton.shared.logic.resources.VideoEntity
import com.welredor.android.EventProperties
import com.welredor.android.Welredor
import io.didomi.sdk.Log
import java.time.LocalDate

class WelredorTracker : PageTracker {

    /**
     * buildProperties calls itself to nest groups, so an inner group that ends up empty is simply
     * missing from its parent.
     */
    companion object PropertiesFactory {

        /**
         * Null values are dropped and LocalDate values go through toDate. If nothing
         * remains, the result is null, so the enclosing call drops that key too. For example,
         * "ops" with no ops_* params is left out of the page properties entirely.
         */
        fun buildProperties(vararg pairs: Pair<String, Any?>): EventProperties? {
            // Only non-null values reach this list, so EventProperties.from never receives a null
            // value.
            val list = ArrayList<Pair<String, Any>>()
            pairs.forEach { (key, value) ->
                val finalValue = when (value) {
                    null -> null

                    // Dates are converted before being sent
                    is LocalDate -> value.toDate()
                    else -> value
                }

                if (finalValue != null) {
                    list.add(key to finalValue)
                }
            }

            // Example: buildProperties("id" to null, "name" to null) returns null rather than an
            // empty EventProperties.
            if (list.isEmpty()) return null

            return EventProperties.from(*list.toTypedArray())
        }
    }

    /**
     * This stays null until enableTracking runs and is set back to null by disableTracking. While
     * it is null, trackPage is not called.
     */
    private var welredor: Welredor? = null
    /**
     * At most one page session is held here. Each accepted trackScreenView replaces it, and pause,
     * resume and event calls all go through it.
     */
    private var activeSession: PausableTracker? = null

    private var lastScreen: Screen? = null
    /**
     * This keeps the whole param map of the last tracked view. Only its values are used, and only
     * by the duplicate check.
     */
    private var lastParams: Map<String, Any?> = mapOf()

    /**
     * The map is new at this point, so the get always returns null and isLoggedIn always starts as
     * false.
     */
    private val userState = mutableMapOf<String, Any?>().apply {
        if (get("isLoggedIn") == null) {
            set("isLoggedIn", false)
        }
    }

    override fun enableTracking(context: Context) {
        WelredorManager.instance.run {
            // Inside run, this.welredor refers to the manager's property, so the labelled this is
            // needed to assign the tracker's own field.
            createWelredor(context)
            this@WelredorTracker.welredor = this.welredor
        }
    }

    /**
     * Page properties have up to five groups. "site" is always present. "content", "ops" and
     * "search" come from params. "user" comes from userState plus a device string made of
     * manufacturer and model. Search filters are passed without casts, so any non-null type is
     * kept, and a LocalDate is converted to a date.
     */
    override fun trackScreenView(screen: Screen, params: Map<String, Any?>) {
        // A params map without a "screename" key yields null, which is not equal to "", so such a
        // view is still tracked.
        if (params["screename"] == "") return

        // A repeat of the same screen is skipped unless hasNonOverlap reports a
        // difference between the old and new parameter values. Only values are compared, not keys.
        if (screen == lastScreen && !lastParams.values.hasNonOverlap(params.values)) {
            return
        }

        Log.i("Welredor track page $screen with params $params")

        // These are stored before tracking because trackScreenEvent and trackScreenLeave compare against
        // lastScreen.
        lastParams = params
        lastScreen = screen

        // The old session is closed before the new one opens, so two page sessions are never left
        // open at once.
        activeSession?.close()
        // When welredor is null (before initialize or after shutdown), activeSession becomes
        // null. sendEvent, pause and resume then do nothing. A param of the wrong type fails its
        // as? cast, becomes null and is dropped. Comma lists are split, so "3,7" becomes ["3",
        // "7"].
        activeSession = welredor?.trackPage(
            buildProperties(
                "site" to buildProperties(
                    "platform" to "marmiton.app",
                ),
                "content" to buildProperties(
                    "label" to params["content_label"] as? String,
                    "class" to params["content_class"] as? String,
                    "subclass" to params["content_subclass"] as? String,
                    "ID" to params["content_id"] as? Int,
                    "recipeIngredientsID" to (params["content_recipeIngredientsIds"] as? String)?.split(
                        ","
                    ),
                    "recipeNutriscore" to params["content_recipeNutriscore"] as? String,
                    "ustensilsIDs" to (params["content_ustensilsID"] as? String)?.split(","),
                    "recipeDiets" to (params["recipe_diets"] as? String)?.split(","),
                    "cookingTime" to params["recipe_cooktime"] as? Int,
                    "recipeType" to params["recipe_type"] as? String,
                    "recipeDifficulty" to params["recipe_difficulty"] as? String,
                    "recipeCost" to params["recipe_cost"] as? String,
                    "recipeSelection" to params["recipe_selection"] as? String,
                    "preparationTime" to params["recipe_prepTime"] as? Int,
                ),
                "ops" to buildProperties(
                    "id" to params["ops_id"] as? Int,
                    "name" to params["ops_name"] as? String,
                    "brand" to params["ops_brand"] as? String,
                ),
                "search" to buildProperties(
                    "dishTypeFilter" to params["search_dishTypeFilter"],
                    "dietFilter" to params["search_dietFilter"],
                    "difficultyFilter" to params["search_difficultyFilter"],
                    "costFilter" to params["search_costFilter"],
                    "prepTimeFilter" to params["search_prepTimeFilter"],
                    "cookingTypeFilter" to params["search_cookingTypeFilter"]
                ),
                "user" to buildProperties(
                    *(userState.toList() + ("device" to "${Build.MANUFACTURER} ${Build.MODEL}"))
                        .toTypedArray()
                )
            ),
            null,
            null,
            null
        )
    }

    override fun resetTracking() {
        Log.i("Welredor page tracker paused")
        // lastScreen is kept, so a later trackScreenLeave or trackScreenEvent for the same screen
        // resumes this paused session.
        activeSession?.pause()
    }

    override fun trackScreenLeave(screen: Screen) {
        // For any screen other than lastScreen, this method does nothing.
        if (screen == lastScreen) {
            Log.i("Welredor page tracker resumed")
            activeSession?.resume()
        }
    }

    /**
     * Returning to the last tracked screen resumes its session. Any other screen starts a new page
     * through trackScreenView, which still applies the duplicate check.
     */
    override fun trackScreenEvent(screen: Screen, params: Map<String, Any?>) {
        if (screen == lastScreen) {
            Log.i("Welredor page tracker resumed")
            // In this branch the new params are ignored. A repeat call for the current screen with
            // changed values resumes the old session and sends no new page.
            activeSession?.resume()
        } else {
            trackScreenView(screen, params)
        }
    }

    override fun trackSearch(queryTerm: String, screen: Screen, params: Map<String, Any?>) {
        sendEvent(
            "UAEvent",
            "Site Search",
            when (screen) {
                Screen.SEARCH -> "homepage"
                Screen.SEARCH_RESULT -> "search"
                else -> null
            },
            queryTerm
        )
    }

    override fun trackNutriscoreClick(value: RecipeEntity.NutriScore, params: Map<String, Any?>) {
        // The label is the NutriScore's value property. The params are not sent.
        sendEvent("UAEvent", "Recettes", "nutriscore", value.value)
    }

    override fun trackServingsClick(servings: Int, params: Map<String, Any?>) {
        // The servings count is sent as an Int label.
        sendEvent("UAEvent", "Statistics", "Servings - Click", servings)
    }

    override fun setOptInState(closing: Boolean) {
        // When closing is false, the call changes nothing.
        if (closing) {
            Log.i("Welredor page tracker closed")
            activeSession?.close()
            activeSession = null
            // Clearing lastScreen means the next view of the same screen passes the duplicate
            // check. welredor is kept, so that next view opens a new session.
            lastScreen = null
        }
    }

    override fun setUserProperties(entity: ProfileEntity?) {
        if (entity != null) {
            // On login, keys left from earlier calls are only replaced by the steps below, not
            // cleared first.
            userState.put("isLoggedIn", true)
        } else {
            // On logout, clear() followed by put leaves isLoggedIn false as the only key.
            userState.clear()
            userState.put("isLoggedIn", false)
        }

        val registrationDate = entity?.registrationDate
        // userState is read only when trackScreenView builds properties, so these changes appear
        // with the next tracked page. A LocalDate value here would be converted by
        // buildProperties.
        if (registrationDate != null) {
            userState.put("registrationDate", registrationDate)
        } else {
            userState.remove("registrationDate")
        }

        val preferences = entity?.preferences
        if (preferences != null) {
            // The newsletter opt-in is read from the profile's preferences, and the key is removed
            // when preferences is null.
            userState.put("newsletterOptin", preferences.optInMainNewsletter)
        } else {
            userState.remove("newsletterOptin")
        }
    }

    override fun disableTracking(context: Context) {
        // context is not used. lastScreen and lastParams are kept, so after re-enabling, the
        // duplicate check still compares against the last tracked view.
        WelredorManager.instance.close()
        activeSession?.close()
        activeSession = null
        welredor = null
    }

    /**
     * This override and the following empty ones satisfy PageTracker, so calls to them send
     * nothing to Welredor.
     */
    override fun trackCrmTouchpoint(params: Map<String, Any?>) {}

    override fun trackHomeConnection(screen: Screen, params: Map<String, Any?>) {}

    override fun trackAccountConnection(params: Map<String, Any?>) {}

    override fun trackAccountRegistration(params: Map<String, Any?>) {}

    override fun trackHomeRegistration(screen: Screen, params: Map<String, Any?>) {}

    override fun trackNotebookConnection(params: Map<String, Any?>) {}

    override fun trackIngredientClick(ingredient: IngredientEntity, params: Map<String, Any?>) {}

    override fun trackNotebookRegistration(params: Map<String, Any?>) {}

    override fun trackVideoPlay(video: VideoEntity, videoType: String, params: Map<String, Any?>) {}

    override fun trackOnboardingConnection(params: Map<String, Any?>) {}

    override fun trackOnboardingRegistration(params: Map<String, Any?>) {}

    override fun trackVideoComplete(video: VideoEntity, context: String, params: Map<String, Any?>) {}

    override fun trackAccountCreatedClose(cta: Boolean, params: Map<String, Any?>) {}

    override fun trackRecipeBlockClick(
        recipe: RecipeSummaryEntity,
        blockTag: String,
        blockTitle: String?,
        position: Int,
        screen: Screen,
        params: Map<String, Any?>
    ) {}

    override fun trackUtensilClick(value: RecipeEntity.UtensilEntity, params: Map<String, Any?>) {}

    override fun trackAccountEnrich(params: Map<String, Any?>) {}

    override fun trackCuisineMenuClick(params: Map<String, Any?>) {}

    override fun trackCrmOptIn(optInState: Boolean, screen: Screen, params: Map<String, Any?>) {}

    override fun trackPreferencesMenuClick(params: Map<String, Any?>) {}

    override fun trackInformationsMenuClick(params: Map<String, Any?>) {}

    override fun trackFoyerMenuClick(params: Map<String, Any?>) {}

    override fun trackProfileCompleteClick(screen: Screen, params: Map<String, Any?>) {}

    override fun trackIngredientDisplay(value: IngredientEntity, params: Map<String, Any?>) {}

    override fun trackAuthorClick(recipe: RecipeEntity, params: Map<String, Any?>) {}

    override fun trackAddCookbookClick(params: Map<String, Any?>) {}

    override fun trackPseudoGeneration(params: Map<String, Any?>) {}

    override fun trackStepByStepClick(step: Int, params: Map<String, Any?>) {}

    override fun trackUtensilDisplay(utensil: RecipeEntity.UtensilEntity, params: Map<String, Any?>) {}

    override fun trackPseudoUnavailable(params: Map<String, Any?>) {}

    override fun trackNotebookSort(sort: BookSortPreference, params: Map<String, Any?>) {}

    override fun trackPasswordForgot(params: Map<String, Any?>) {}

    override fun trackPasswordUpdate(params: Map<String, Any?>) {}

    override fun trackSponsoredBrandClick(recipe: RecipeSummaryEntity, params: Map<String, Any?>) {}

    override fun trackPasswordNotComplex(params: Map<String, Any?>) {}

    override fun trackWeeklyRecipeClick(
        recipe: RecipeSummaryEntity,
        position: Int,
        screen: Screen,
        params: Map<String, Any?>
    ) {}

    override fun trackRecipeStart(params: Map<String, Any?>) {}

    override fun trackSponsoredBrandDisplay(recipe: RecipeSummaryEntity, params: Map<String, Any?>) {}

    fun sendEvent(name: String, category: Any?, action: Any?, label: Any?) {
        // Events attach to the open page session only. When there is none, the call does nothing.
        // Null category, action or label values are dropped, and if all three are null, track
        // receives null properties.
        activeSession?.track(
            name,
            buildProperties(
                "category" to category,
                "action" to action,
                "label" to label
            )
        )
    }
}
