/*
 * Registers the app's dependency bindings with the container passed in as listener, one block per
 * bound class. Each block calls listener.d with a key built from a type token and a class literal,
 * then passes the returned object a binding built by s_2 or l_2 around a factory object. The s_2
 * bindings also receive listener.b(), listener.a() and listener.c() plus null and true, while l_2
 * bindings receive only listener.a(). Every presenter and view model, plus ProfileLoader,
 * CookbookServiceProvider and WelroToStore, goes through l_2; the repositories, services, stores,
 * preferences and cache strategies go through s_2.
 */
package app.di

import account.AccountPresenter
import ak.d_2
import ak.r_2
import app.account.AccountManager
import app.account.SessionManager
import app.api.BookService
import app.api.HomeService
import app.api.IngredientService
import app.api.RecipeApiClient
import app.api.RecipeStore
import app.api.SettingsStore
import app.api.ShoppingRepository
import request.AuthHeaderProvider
import app.book.BookRepository
import app.cachestrategy.CacheOnlyStrategy
import app.cachestrategy.CacheWithLoggedFallback
import app.cachestrategy.CacheWithNetworkFallback
import app.cachestrategy.NetworkFlowStrategy
import app.cachestrategy.NetworkOnlyStrategy
import app.cachestrategy.NetworkWithCacheFallback
import app.config.ConfigLoader
import app.cookbook.CookbookServiceProvider
import app.home.HomeViewModel
import app.ingredient.IngredientManager
import app.myweek.MyWeekViewModel
import app.prefs.UserPrefs
import app.profile.load.ProfileLoader
import app.recipe.RecipeViewModel
import app.recipes.search.RecipeSearchViewModel
import review.actions.ReviewActionsViewModel
import welroto.WelroToStore
import app.ui.ingredient.IngredientSearchViewModel
import com.calvifen.marmiton.shared.core.cache.CacheRepository
import com.calvifen.marmiton.shared.data.repository.AccountRepository
import com.calvifen.marmiton.shared.data.repository.MyWeekRepository
import com.calvifen.marmiton.shared.data.repository.ProfileRepository
import com.calvifen.marmiton.shared.data.repository.ReviewRepository
import com.calvifen.marmiton.shared.logic.book.BookLogicRepository
import com.calvifen.marmiton.shared.logic.history.HistoryManager
import com.calvifen.marmiton.shared.logic.home.CachedHomeBlockRepository
import com.calvifen.marmiton.shared.logic.myweek.MyWeekManager
import com.calvifen.marmiton.shared.logic.profile.CachedProfileRepository
import com.calvifen.marmiton.shared.logic.recipe.RecipeRepository
import com.calvifen.marmiton.shared.logic.resources.ResourceManager
import com.calvifen.marmiton.shared.logic.review.ReviewManager
import com.calvifen.marmiton.shared.logic.shopping.ShoppingRepositoryCache
import com.calvifen.marmiton.shared.presentation.shopping.ShoppingPresenter
import kf.a_2
import nf.b_2
import xj.c_2
import yj.l_2
import yj.s_2

/**
 * Holds no state of its own; all of its work happens in registerBindings. To add a binding, copy a
 * block of the matching kind. The class literal inside d_2 decides which type is bound. Each block
 * builds its key and its binding from two different token classes, and its last argument is the
 * factory, whose name does not always match the bound type. Keep the null, null arguments to
 * listener.d and the null, true pair given to s_2, as every existing block does.
 */
object AppBindings {
    // s_2 registers a singleton binding, l_2 a provider (new instance per lookup)
    fun registerBindings(listener: c_2.g_2) {

        // UserPrefs
        listener.d(d_2(r_2.d(ResourcesTypeToken2().a()), UserPrefs::class.java), null, null)
            .a(s_2(listener.b(), listener.a(), listener.c(), d_2(r_2.d(ConfigTypeToken().a()), UserPrefs::class.java), null, true, ShoppingBasketStateFactory))
        // nf.b_2
        listener.d(d_2(r_2.d(ExternalServiceTypeToken().a()), b_2::class.java), null, null)
            .a(s_2(listener.b(), listener.a(), listener.c(), d_2(r_2.d(ExternalServiceTypeToken2().a()), b_2::class.java), null, true, ConfigProvider))
        // kf.a_2
        listener.d(d_2(r_2.d(HttpClientTypeToken().a()), a_2::class.java), null, null)
            .a(s_2(listener.b(), listener.a(), listener.c(), d_2(r_2.d(HttpClientTypeToken2().a()), a_2::class.java), null, true, LogicProvider))
        // ConfigLoader
        listener.d(d_2(r_2.d(ResourcesHolderTypeToken().a()), ConfigLoader::class.java), null, null)
            .a(s_2(listener.b(), listener.a(), listener.c(), d_2(r_2.d(RecipeStateTypeToken().a()), ConfigLoader::class.java), null, true, ConfigBinding))
        // CacheRepository
        listener.d(d_2(r_2.d(CacheTypeToken2().a()), CacheRepository::class.java), null, null)
            .a(s_2(listener.b(), listener.a(), listener.c(), d_2(r_2.d(CacheTypeToken().a()), CacheRepository::class.java), null, true, CacheManagerProvider))
        // CacheWithLoggedFallback
        listener.d(d_2(r_2.d(ProfileRepositoryTypeToken3().a()), CacheWithLoggedFallback::class.java), null, null)
            .a(s_2(listener.b(), listener.a(), listener.c(), d_2(r_2.d(CookbookTypeToken().a()), CacheWithLoggedFallback::class.java), null, true, ReviewCacheProvider))
        // CacheWithNetworkFallback
        listener.d(d_2(r_2.d(RecipeRepositoryTypeToken().a()), CacheWithNetworkFallback::class.java), null, null)
            .a(s_2(listener.b(), listener.a(), listener.c(), d_2(r_2.d(ProfileDataTypeToken().a()), CacheWithNetworkFallback::class.java), null, true, BookCacheProvider))
        // CacheOnlyStrategy
        listener.d(d_2(r_2.d(SyncStoreTypeToken().a()), CacheOnlyStrategy::class.java), null, null)
            .a(s_2(listener.b(), listener.a(), listener.c(), d_2(r_2.d(MyWeekStoreTypeToken().a()), CacheOnlyStrategy::class.java), null, true, CacheStoreProvider))
        // NetworkOnlyStrategy
        listener.d(d_2(r_2.d(NetworkOnlyStrategyTypeToken().a()), NetworkOnlyStrategy::class.java), null, null)
            .a(s_2(listener.b(), listener.a(), listener.c(), d_2(r_2.d(ShoppingStoreTypeTokenForKitchen().a()), NetworkOnlyStrategy::class.java), null, true, CacheFactoryProvider))
        // NetworkWithCacheFallback
        listener.d(d_2(r_2.d(NetworkWithCacheFallbackTypeToken().a()), NetworkWithCacheFallback::class.java), null, null)
            .a(s_2(listener.b(), listener.a(), listener.c(), d_2(r_2.d(CacheServiceTypeToken().a()), NetworkWithCacheFallback::class.java), null, true, CacheBinding))
        // NetworkFlowStrategy
        listener.d(d_2(r_2.d(NetworkFlowStrategyTypeToken().a()), NetworkFlowStrategy::class.java), null, null)
            .a(s_2(listener.b(), listener.a(), listener.c(), d_2(r_2.d(ServiceTypeToken().a()), NetworkFlowStrategy::class.java), null, true, CacheServiceBinding))
        // AuthHeaderProvider
        listener.d(d_2(r_2.d(AuthHeaderTypeToken().a()), AuthHeaderProvider::class.java), null, null)
            .a(s_2(listener.b(), listener.a(), listener.c(), d_2(r_2.d(SessionTypeToken().a()), AuthHeaderProvider::class.java), null, true, ResourceProviderBinding))
        // HistoryManager
        listener.d(d_2(r_2.d(HistoryManagerTypeToken().a()), HistoryManager::class.java), null, null)
            .a(s_2(listener.b(), listener.a(), listener.c(), d_2(r_2.d(HistoryTypeToken().a()), HistoryManager::class.java), null, true, HistoryBinding))
        // AccountRepository
        listener.d(d_2(r_2.d(AccountRepositoryBindToken().a()), AccountRepository::class.java), null, null)
            .a(s_2(listener.b(), listener.a(), listener.c(), d_2(r_2.d(AccountRepositoryTypeToken().a()), AccountRepository::class.java), null, true, AccountRepositoryBinding))
        // AccountManager
        listener.d(d_2(r_2.d(ShoppingListTypeToken().a()), AccountManager::class.java), null, null)
            .a(s_2(listener.b(), listener.a(), listener.c(), d_2(r_2.d(AccountStateTypeToken().a()), AccountManager::class.java), null, true, AccountServiceFactory))
        // SessionManager
        listener.d(d_2(r_2.d(ShoppingListTypeToken2().a()), SessionManager::class.java), null, null)
            .a(s_2(listener.b(), listener.a(), listener.c(), d_2(r_2.d(AccountPrefsTypeTokenForShopping().a()), SessionManager::class.java), null, true, AccountStateFactory))
        // AccountPresenter
        listener.d(d_2(r_2.d(ProfileTypeToken().a()), AccountPresenter::class.java), null, null)
            .a(l_2(listener.a(), d_2(r_2.d(AccountPresenterTypeToken().a()), AccountPresenter::class.java), ProfileServiceFactory))
        // ProfileRepository
        listener.d(d_2(r_2.d(ProfileRepositoryTypeToken().a()), ProfileRepository::class.java), null, null)
            .a(s_2(listener.b(), listener.a(), listener.c(), d_2(r_2.d(ProfileRepositoryTypeToken2().a()), ProfileRepository::class.java), null, true, ProfileRepositoryFactory))
        // CachedProfileRepository
        listener.d(d_2(r_2.d(ProfileTypeToken2().a()), CachedProfileRepository::class.java), null, null)
            .a(s_2(listener.b(), listener.a(), listener.c(), d_2(r_2.d(ProfileLogicTypeTokenForStore().a()), CachedProfileRepository::class.java), null, true, ProfileLogicFactory))
        // ProfileLoader
        listener.d(d_2(r_2.d(ShoppingStateTypeToken().a()), ProfileLoader::class.java), null, null)
            .a(l_2(listener.a(), d_2(r_2.d(ProfileLoaderTypeToken().a()), ProfileLoader::class.java), ProfileViewModelBinding))
        // RecipeApiClient
        listener.d(d_2(r_2.d(SettingsStoreTypeToken().a()), RecipeApiClient::class.java), null, null)
            .a(s_2(listener.b(), listener.a(), listener.c(), d_2(r_2.d(SettingsStoreTypeTokenForKitchen().a()), RecipeApiClient::class.java), null, true, CacheStoreBinding))
        // RecipeRepository
        listener.d(d_2(r_2.d(RecipeLogicTypeToken().a()), RecipeRepository::class.java), null, null)
            .a(s_2(listener.b(), listener.a(), listener.c(), d_2(r_2.d(RecipeLogicTypeToken2().a()), RecipeRepository::class.java), null, true, RecipeLogicBinding))
        // RecipeViewModel
        listener.d(d_2(r_2.d(ResourcesStateTypeToken().a()), RecipeViewModel::class.java), null, null)
            .a(l_2(listener.a(), d_2(r_2.d(RecipeViewModelTypeToken().a()), RecipeViewModel::class.java), RecipeBookBinding))
        // RecipeSearchViewModel
        listener.d(d_2(r_2.d(ShoppingBasketTypeToken().a()), RecipeSearchViewModel::class.java), null, null)
            .a(l_2(listener.a(), d_2(r_2.d(RecipeSearchTypeToken().a()), RecipeSearchViewModel::class.java), RecipeSessionBinding))
        // ReviewRepository
        listener.d(d_2(r_2.d(ReviewRepositoryTypeToken().a()), ReviewRepository::class.java), null, null)
            .a(s_2(listener.b(), listener.a(), listener.c(), d_2(r_2.d(ReviewRepositoryTypeToken2().a()), ReviewRepository::class.java), null, true, ReviewRepositoryProvider))
        // ReviewManager
        listener.d(d_2(r_2.d(ReviewLogicTypeToken().a()), ReviewManager::class.java), null, null)
            .a(s_2(listener.b(), listener.a(), listener.c(), d_2(r_2.d(ReviewLogicTypeToken3().a()), ReviewManager::class.java), null, true, ReviewLogicProvider))
        // ReviewActionsViewModel
        listener.d(d_2(r_2.d(BookTypeToken().a()), ReviewActionsViewModel::class.java), null, null)
            .a(l_2(listener.a(), d_2(r_2.d(ReviewActionsViewModelTypeToken().a()), ReviewActionsViewModel::class.java), BookLogicProvider))
        // IngredientService
        listener.d(d_2(r_2.d(SettingsTypeToken().a()), IngredientService::class.java), null, null)
            .a(s_2(listener.b(), listener.a(), listener.c(), d_2(r_2.d(IngredientServiceTypeToken().a()), IngredientService::class.java), null, true, LocalCacheStoreProvider))
        // IngredientManager
        listener.d(d_2(r_2.d(IngredientManagerTypeToken().a()), IngredientManager::class.java), null, null)
            .a(s_2(listener.b(), listener.a(), listener.c(), d_2(r_2.d(IngredientManagerTypeToken2().a()), IngredientManager::class.java), null, true, RecipeCacheProvider))
        // IngredientSearchViewModel
        listener.d(d_2(r_2.d(IngredientSearchViewModelTypeToken().a()), IngredientSearchViewModel::class.java), null, null)
            .a(l_2(listener.a(), d_2(r_2.d(IngredientSearchTypeToken().a()), IngredientSearchViewModel::class.java), IngredientSearchBinding))
        // BookService
        listener.d(d_2(r_2.d(BookServiceTypeToken().a()), BookService::class.java), null, null)
            .a(s_2(listener.b(), listener.a(), listener.c(), d_2(r_2.d(BookServiceTypeToken2().a()), BookService::class.java), null, true, BookServiceBinding))
        // BookLogicRepository
        listener.d(d_2(r_2.d(BookLogicTypeToken().a()), BookLogicRepository::class.java), null, null)
            .a(s_2(listener.b(), listener.a(), listener.c(), d_2(r_2.d(BookLogicToken().a()), BookLogicRepository::class.java), null, true, BookLogicBinding))
        // CookbookServiceProvider
        listener.d(d_2(r_2.d(CookbookServiceProviderTypeToken().a()), CookbookServiceProvider::class.java), null, null)
            .a(l_2(listener.a(), d_2(r_2.d(CookbookServiceProviderTypeToken2().a()), CookbookServiceProvider::class.java), BookMyWeekProviderBinding))
        // HomeService
        listener.d(d_2(r_2.d(HomeServiceTypeToken().a()), HomeService::class.java), null, null)
            .a(s_2(listener.b(), listener.a(), listener.c(), d_2(r_2.d(HomeServiceTypeToken2().a()), HomeService::class.java), null, true, SessionStoreBinding))
        // CachedHomeBlockRepository
        listener.d(d_2(r_2.d(HomeLogicTypeToken().a()), CachedHomeBlockRepository::class.java), null, null)
            .a(s_2(listener.b(), listener.a(), listener.c(), d_2(r_2.d(HomeLogicToken().a()), CachedHomeBlockRepository::class.java), null, true, HomeBinding))
        // HomeViewModel
        listener.d(d_2(r_2.d(HomeViewModelTypeToken().a()), HomeViewModel::class.java), null, null)
            .a(l_2(listener.a(), d_2(r_2.d(HomeViewModelTypeToken2().a()), HomeViewModel::class.java), ProviderBinding))
        // SettingsStore
        listener.d(d_2(r_2.d(SettingsStoreTypeToken2().a()), SettingsStore::class.java), null, null)
            .a(s_2(listener.b(), listener.a(), listener.c(), d_2(r_2.d(SettingsStoreTypeToken3().a()), SettingsStore::class.java), null, true, SessionProviderBinding))
        // BookRepository
        listener.d(d_2(r_2.d(BookRepositoryTypeToken().a()), BookRepository::class.java), null, null)
            .a(s_2(listener.b(), listener.a(), listener.c(), d_2(r_2.d(BookRepositoryTypeToken2().a()), BookRepository::class.java), null, true, SettingsServiceFactory))
        // ShoppingRepository
        listener.d(d_2(r_2.d(SearchServiceTypeToken().a()), ShoppingRepository::class.java), null, null)
            .a(s_2(listener.b(), listener.a(), listener.c(), d_2(r_2.d(ShoppingRepositoryTypeToken().a()), ShoppingRepository::class.java), null, true, ApiClientFactory))
        // ShoppingRepositoryCache
        listener.d(d_2(r_2.d(ShoppingTypeToken().a()), ShoppingRepositoryCache::class.java), null, null)
            .a(s_2(listener.b(), listener.a(), listener.c(), d_2(r_2.d(ShoppingRepositoryCacheTypeToken().a()), ShoppingRepositoryCache::class.java), null, true, ShoppingLogicFactory))
        // ShoppingPresenter
        listener.d(d_2(r_2.d(ShoppingPresenterTypeToken2().a()), ShoppingPresenter::class.java), null, null)
            .a(l_2(listener.a(), d_2(r_2.d(ShoppingPresenterTypeToken().a()), ShoppingPresenter::class.java), ShoppingPresenterFactory))
        // MyWeekRepository
        listener.d(d_2(r_2.d(MyWeekRepositoryTypeToken2().a()), MyWeekRepository::class.java), null, null)
            .a(s_2(listener.b(), listener.a(), listener.c(), d_2(r_2.d(MyWeekRepositoryTypeToken().a()), MyWeekRepository::class.java), null, true, MyWeekRepositoryFactory))
        // MyWeekManager
        listener.d(d_2(r_2.d(MyWeekStateTypeToken().a()), MyWeekManager::class.java), null, null)
            .a(s_2(listener.b(), listener.a(), listener.c(), d_2(r_2.d(MyWeekTypeToken().a()), MyWeekManager::class.java), null, true, MyWeekLogicFactory))
        // MyWeekViewModel
        listener.d(d_2(r_2.d(ProfileStateTypeToken().a()), MyWeekViewModel::class.java), null, null)
            .a(l_2(listener.a(), d_2(r_2.d(MyWeekViewModelTypeToken().a()), MyWeekViewModel::class.java), MyWeekHistoryBinding))
        // RecipeStore
        listener.d(d_2(r_2.d(RecipeStoreTypeToken().a()), RecipeStore::class.java), null, null)
            .a(s_2(listener.b(), listener.a(), listener.c(), d_2(r_2.d(ResourceTypeToken().a()), RecipeStore::class.java), null, true, CacheStoreWrapperBinding))
        // ResourceManager
        listener.d(d_2(r_2.d(ResourcesLogicTypeToken().a()), ResourceManager::class.java), null, null)
            .a(s_2(listener.b(), listener.a(), listener.c(), d_2(r_2.d(ResourcesTypeToken().a()), ResourceManager::class.java), null, true, ResourcesLogicBinding))
        // WelroToStore
        listener.d(d_2(r_2.d(ProfileLogicTypeToken().a()), WelroToStore::class.java), null, null)
            .a(l_2(listener.a(), d_2(r_2.d(WelroToStoreTypeToken().a()), WelroToStore::class.java), ResourcesSessionBinding))
    }
}
