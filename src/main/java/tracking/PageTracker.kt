package tracking

import android.content.Context
import app.booksort.BookSortPreference
import com.calvifen.marmiton.shared.logic.ingredient.IngredientEntity
import com.calvifen.marmiton.shared.logic.profile.ProfileEntity
import com.calvifen.marmiton.shared.logic.recipe.RecipeEntity
import com.calvifen.marmiton.shared.logic.recipe.RecipeSummaryEntity
import com.calvifen.marmiton.shared.logic.resources.VideoEntity

/**
 * One analytics back end behind AnalyticsDispatcher. Each call gets a read-only snapshot of the
 * parameters stored for its screen.
 */
interface PageTracker {
    fun enableTracking(context: Context)
    fun disableTracking(context: Context)
    fun setOptInState(optIn: Boolean)
    fun resetTracking()
    fun setUserProperties(entity: ProfileEntity?)
    fun trackScreenView(screen: Screen, params: Map<String, Any?>)
    fun trackScreenEvent(screen: Screen, params: Map<String, Any?>)
    fun trackScreenLeave(screen: Screen)
    fun trackCrmTouchpoint(params: Map<String, Any?>)
    fun trackCrmOptIn(optInState: Boolean, screen: Screen, parameterMap: Map<String, Any?>)
    fun trackAccountConnection(params: Map<String, Any?>)
    fun trackAccountRegistration(params: Map<String, Any?>)
    fun trackHomeConnection(screen: Screen, params: Map<String, Any?>)
    fun trackHomeRegistration(screen: Screen, params: Map<String, Any?>)
    fun trackNotebookConnection(params: Map<String, Any?>)
    fun trackNotebookRegistration(params: Map<String, Any?>)
    fun trackNotebookSort(sort: BookSortPreference, params: Map<String, Any?>)
    fun trackOnboardingConnection(params: Map<String, Any?>)
    fun trackOnboardingRegistration(params: Map<String, Any?>)
    fun trackAccountEnrich(params: Map<String, Any?>)
    fun trackAccountCreatedClose(cta: Boolean, params: Map<String, Any?>)
    fun trackCuisineMenuClick(params: Map<String, Any?>)
    fun trackPreferencesMenuClick(params: Map<String, Any?>)
    fun trackInformationsMenuClick(params: Map<String, Any?>)
    fun trackFoyerMenuClick(params: Map<String, Any?>)
    fun trackWeeklyRecipeClick(recipe: RecipeSummaryEntity, rank: Int, screen: Screen, params: Map<String, Any?>)
    fun trackRecipeBlockClick(
        recipe: RecipeSummaryEntity,
        blockTag: String,
        blockTitle: String?,
        rank: Int,
        screen: Screen,
        params: Map<String, Any?>
    )
    fun trackProfileCompleteClick(screen: Screen, params: Map<String, Any?>)
    fun trackAddCookbookClick(params: Map<String, Any?>)
    fun trackSearch(queryTerm: String, screen: Screen, params: Map<String, Any?>)
    fun trackPseudoGeneration(params: Map<String, Any?>)
    fun trackPseudoUnavailable(params: Map<String, Any?>)
    fun trackPasswordForgot(params: Map<String, Any?>)
    fun trackPasswordUpdate(params: Map<String, Any?>)
    fun trackPasswordNotComplex(params: Map<String, Any?>)
    fun trackIngredientClick(value: IngredientEntity, params: Map<String, Any?>)
    fun trackIngredientDisplay(ingredient: IngredientEntity, params: Map<String, Any?>)
    fun trackUtensilClick(value: RecipeEntity.UtensilEntity, params: Map<String, Any?>)
    fun trackUtensilDisplay(utensil: RecipeEntity.UtensilEntity, params: Map<String, Any?>)
    fun trackAuthorClick(recipe: RecipeEntity, params: Map<String, Any?>)
    fun trackNutriscoreClick(value: RecipeEntity.NutriScore, params: Map<String, Any?>)
    fun trackRecipeStart(params: Map<String, Any?>)
    fun trackServingsClick(servings: Int, params: Map<String, Any?>)
    fun trackStepByStepClick(step: Int, params: Map<String, Any?>)
    fun trackSponsoredBrandClick(recipe: RecipeSummaryEntity, params: Map<String, Any?>)
    fun trackSponsoredBrandDisplay(recipe: RecipeSummaryEntity, params: Map<String, Any?>)
    fun trackVideoPlay(video: VideoEntity, videoType: String, parameterMap: Map<String, Any?>)
    fun trackVideoComplete(video: VideoEntity, context: String, params: Map<String, Any?>)
}
