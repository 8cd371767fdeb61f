/*
 * Gives callers one shared entry point to the app's presenters, view models, stores and user
 * preferences, all resolved through the Kodein providers that DiModule.appModule() supplies. Each
 * public property calls its provider when it is read, so what comes back on repeated reads depends
 * on how that binding is scoped. The getter JVM names and the get-prefixed functions offer the
 * same objects under the names that different callers use.
 */
package app.core

import account.AccountPresenter
import app.book.BookPresenter
import app.home.HomeViewModel
import app.myweek.MyWeekViewModel
import app.prefs.UserPrefs
import app.profile.load.ProfileLoader
import app.recipe.RecipeViewModel
import app.recipes.search.RecipeSearchViewModel
import app.ui.ingredient.IngredientSearchViewModel
import app.di.DiModule
import com.calvifen.marmiton.shared.presentation.shopping.ShoppingPresenter
import org.kodein.di.provider
import review.actions.ReviewActionsViewModel
import welroto.WelroToStore

/**
 * Centralized locator to provide access to presenters from shared module.
 */
object PresenterLocator {
    /**
     * Each delegate yields a function rather than an instance, so nothing is resolved until a
     * public getter below invokes it.
     */
    private val recipePresenterProvider: () -> RecipeViewModel by DiModule.appModule().provider<RecipeViewModel>()
    private val searchPresenterProvider: () -> RecipeSearchViewModel by DiModule.appModule().provider<RecipeSearchViewModel>()
    private val reviewPresenterProvider: () -> ReviewActionsViewModel by DiModule.appModule().provider<ReviewActionsViewModel>()
    private val accountPresenterProvider: () -> AccountPresenter by DiModule.appModule().provider<AccountPresenter>()
    private val profilePresenterProvider: () -> ProfileLoader by DiModule.appModule().provider<ProfileLoader>()
    private val ingredientPresenterProvider: () -> IngredientSearchViewModel by DiModule.appModule().provider<IngredientSearchViewModel>()
    private val bookPresenterProvider: () -> BookPresenter by DiModule.appModule().provider<BookPresenter>()
    private val homePresenterProvider: () -> HomeViewModel by DiModule.appModule().provider<HomeViewModel>()
    private val preferenceManagerProvider: () -> UserPrefs by DiModule.appModule().provider<UserPrefs>()
    private val shoppingPresenterProvider: () -> ShoppingPresenter by DiModule.appModule().provider<ShoppingPresenter>()
    /**
     * These two delegates drop the Provider suffix but are still function providers; nothing in
     * this object reads them.
     */
    private val myWeekPresenter: () -> MyWeekViewModel by DiModule.appModule().provider<MyWeekViewModel>()
    private val welroToPresenter: () -> WelroToStore by DiModule.appModule().provider<WelroToStore>()

    val recipePresenter: RecipeViewModel
        /**
         * Renaming the getter on the JVM frees the name getRecipePresenter for the explicit
         * function further down, which would otherwise clash with it. The same pattern holds for
         * the getters that follow.
         */
        @JvmName("recipePresenter") get() = recipePresenterProvider()
    val searchPresenter: RecipeSearchViewModel
        @JvmName("searchPresenter") get() = searchPresenterProvider()
    val reviewPresenter: ReviewActionsViewModel
        @JvmName("reviewPresenter") get() = reviewPresenterProvider()
    val accountPresenter: AccountPresenter
        @JvmName("accountPresenter") get() = accountPresenterProvider()
    val profilePresenter: ProfileLoader
        @JvmName("profilePresenter") get() = profilePresenterProvider()
    val ingredientPresenter: IngredientSearchViewModel
        @JvmName("ingredientPresenter") get() = ingredientPresenterProvider()
    val bookPresenter: BookPresenter
        @JvmName("bookPresenter") get() = bookPresenterProvider()
    /**
     * Without a JvmName this getter compiles to getHomePresenter, which is why no explicit
     * function of that name is declared below.
     */
    val homePresenter: HomeViewModel
        get() = homePresenterProvider()
    /**
     * This property is named userPrefs but backed by preferenceManagerProvider. Both resolve the UserPrefs
     * binding on each access, like the presenters above.
     */
    val userPrefs: UserPrefs
        get() = preferenceManagerProvider()

    // The same objects for callers that use the getter forms, the instance or the preferences'
    // other names.
    val instance: PresenterLocator
        get() = this
    /**
     * Same UserPrefs resolution as userPrefs, through one more provider call on each read; the JVM
     * rename leaves getPreferenceManager free for the function below.
     */
    val preferenceManager: UserPrefs
        @JvmName("preferenceManager") get() = userPrefs

    /**
     * Each function forwards to its property, so it resolves a fresh provider call on every
     * invocation.
     */
    fun getRecipePresenter() = recipePresenter
    fun getSearchPresenter() = searchPresenter
    fun getReviewPresenter() = reviewPresenter
    fun getAccountPresenter() = accountPresenter
    fun getProfilePresenter() = profilePresenter
    fun getIngredientPresenter() = ingredientPresenter
    fun getBookPresenter() = bookPresenter
    fun getPreferenceManager() = preferenceManager
}
