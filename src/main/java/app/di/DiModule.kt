/*
 * Builds the app's object graph from two parts: a JSON format that adds a contextual HomeBlockDTO
 * serializer on top of the shared json configuration, and a Kodein container of services,
 * repositories, cache strategies and presenters. Most bindings are singletons, created on first
 * retrieval and then reused. View models, ProfileLoader, BookPresenter and WelroToStore are
 * providers, which build a fresh object on each request. Each instance() call resolves a
 * constructor argument by its expected type when that binding is built, so the order of bindings
 * inside the block does not matter. Json has no binding in the container, so the strategies and
 * CacheRepository receive the shared format directly.
 */
package app.di

import com.calvifen.marmiton.shared.core.rest.dto.HomeBlockDTO
import com.calvifen.marmiton.shared.data.repository.AccountRepository
import com.calvifen.marmiton.shared.data.repository.MyWeekRepository
import com.calvifen.marmiton.shared.data.repository.ProfileRepository
import com.calvifen.marmiton.shared.logic.book.BookRepository
import com.calvifen.marmiton.shared.logic.history.HistoryManager
import com.calvifen.marmiton.shared.logic.home.CachedHomeBlockRepository
import com.calvifen.marmiton.shared.logic.myweek.MyWeekManager
import com.calvifen.marmiton.shared.logic.profile.CachedProfileRepository
import com.calvifen.marmiton.shared.logic.resources.ResourceManager
import com.calvifen.marmiton.shared.logic.shopping.ShoppingRepositoryCache
import com.calvifen.marmiton.shared.presentation.shopping.ShoppingPresenter
import app.account.AccountManager
import app.account.SessionManager
import app.api.HomeService
import app.api.RecipeStore
import app.api.SettingsStore
import app.api.ShoppingRepository
import app.cachestrategy.NetworkFlowStrategy
import app.cachestrategy.NetworkWithCacheFallback
import app.home.HomeViewModel
import account.AccountPresenter
import app.api.BookService
import app.api.IngredientService
import app.api.RecipeApiClient
import app.book.BookPresenter
import app.cachestrategy.CacheOnlyStrategy
import app.cachestrategy.CacheWithLoggedFallback
import app.cachestrategy.CacheWithNetworkFallback
import app.cachestrategy.NetworkOnlyStrategy
import app.ingredient.IngredientManager
import app.myweek.MyWeekViewModel
import app.prefs.UserPrefs
import app.profile.load.ProfileLoader
import app.recipe.RecipeViewModel
import app.recipes.search.RecipeSearchViewModel
import app.rest.RestClient
import app.serialization.json
import app.ui.ingredient.IngredientSearchViewModel
import com.calvifen.marmiton.shared.core.cache.CacheRepository
import com.calvifen.marmiton.shared.data.repository.ReviewRepository
import com.calvifen.marmiton.shared.logic.recipe.RecipeRepository
import com.calvifen.marmiton.shared.logic.review.ReviewManager
import coroutines.AppDependencies
import io.ktor.client.HttpClient
import kotlinx.serialization.json.Json
import kotlinx.serialization.modules.SerializersModule
import picture.PictureManager
import review.actions.ReviewActionsViewModel
import welroto.WelroToStore
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.provider
import org.kodein.di.singleton
import request.AuthHeaderProvider

// Registers a contextual serializer for HomeBlockDTO.
val serializersModule: SerializersModule = SerializersModule {
    // Properties declared @Contextual with type HomeBlockDTO are looked up here at runtime.
    // Without this registration, encoding or decoding them fails with a missing-serializer error.
    contextual(HomeBlockDTO::class) { HomeBlockDTO.serializer() }
}

/**
 * The lazy builds the format once, on first read, and Kotlin's default lazy is synchronized. Every
 * strategy, CacheRepository and DiModule.jsonFormat therefore share one Json object.
 */
val jsonFormat: Json by lazy { ResponseDecoderInit() }

/**
 * The JSON format of the REST layer, with the contextual serializers above.
 */
fun ResponseDecoderInit(): Json = Json(json) { serializersModule = app.di.serializersModule }

/**
 * Central dependency injection using Kodein.
 */
val appModule = DI {
    bind<NetworkWithCacheFallback>() with singleton { NetworkWithCacheFallback(instance(), jsonFormat) }
    // HttpClient() with no engine argument lets Ktor pick the engine found on the classpath.
    // Because it is a singleton, every binding that asks for an HttpClient gets this same client.
    bind<HttpClient>() with singleton { HttpClient() }

    bind<SettingsStore>() with singleton { SettingsStore(instance()) }

    bind<AuthHeaderProvider>() with singleton { AuthHeaderProvider(instance(), instance()) }

    bind<SessionManager>() with singleton { SessionManager() }

    bind<ShoppingRepository>() with singleton { ShoppingRepository(instance()) }

    bind<HistoryManager>() with singleton { HistoryManager(instance()) }

    bind<HomeService>() with singleton { HomeService(instance()) }

    bind<CachedHomeBlockRepository>() with singleton { CachedHomeBlockRepository(instance(), instance()) }

    bind<AccountPresenter>() with singleton { AccountPresenter(instance(), instance()) }

    bind<NetworkFlowStrategy>() with singleton { NetworkFlowStrategy(instance(), jsonFormat) }

    bind<RecipeStore>() with singleton { RecipeStore(instance()) }

    bind<ResourceManager>() with singleton { ResourceManager(instance(), instance()) }

    bind<BookRepository>() with singleton { BookRepository(instance(), instance(), instance()) }

    bind<AccountManager>() with singleton { AccountManager(instance(), instance(), instance()) }

    bind<ShoppingRepositoryCache>() with singleton { ShoppingRepositoryCache(instance(), instance()) }

    bind<ShoppingPresenter>() with singleton { ShoppingPresenter(instance(), instance()) }

    bind<MyWeekRepository>() with singleton { MyWeekRepository(instance()) }
    bind<MyWeekManager>() with singleton { MyWeekManager(instance(), instance()) }

    bind<ProfileRepository>() with singleton { ProfileRepository(instance()) }
    bind<CachedProfileRepository>() with singleton { CachedProfileRepository(instance(), instance()) }

    bind<AccountRepository>() with singleton { AccountRepository(instance()) }

    bind<RestClient>() with singleton { RestClient(instance()) }
    // Without the Application's cache directory there is no storage and every cache read misses.
    bind<CacheRepository>() with singleton { CacheRepository(AppDependencies.instance.cacheStorage(), instance(), jsonFormat) }
    bind<UserPrefs>() with singleton { UserPrefs() }
    bind<BookService>() with singleton { BookService(instance()) }
    bind<IngredientService>() with singleton { IngredientService(instance()) }
    bind<RecipeApiClient>() with singleton { RecipeApiClient(instance()) }
    bind<RecipeRepository>() with singleton { RecipeRepository(instance(), instance()) }
    bind<ReviewRepository>() with singleton { ReviewRepository(instance()) }
    bind<ReviewManager>() with singleton { ReviewManager(instance(), instance()) }
    bind<PictureManager>() with singleton { PictureManager(instance()) }
    bind<IngredientManager>() with singleton { IngredientManager(instance()) }
    // Each caching policy has its own binding type, so a caller chooses the policy by the type it
    // requests. Kodein rejects a second binding for the same type unless overriding is allowed, so
    // adding a policy means adding a new type.
    bind<CacheWithNetworkFallback>() with singleton { CacheWithNetworkFallback(instance(), jsonFormat) }
    bind<CacheWithLoggedFallback>() with singleton { CacheWithLoggedFallback(instance(), jsonFormat) }
    bind<NetworkOnlyStrategy>() with singleton { NetworkOnlyStrategy(instance(), jsonFormat) }
    bind<CacheOnlyStrategy>() with singleton { CacheOnlyStrategy(instance(), jsonFormat) }

    // As a provider, every retrieval builds a new RecipeViewModel. Its seven arguments are still
    // the shared singletons, resolved by parameter type, so a screen owns only the view model and
    // not the repositories behind it.
    bind<RecipeViewModel>() with provider {
        RecipeViewModel(instance(), instance(), instance(), instance(), instance(), instance(), instance())
    }
    bind<RecipeSearchViewModel>() with provider { RecipeSearchViewModel(instance(), instance()) }
    bind<ReviewActionsViewModel>() with provider { ReviewActionsViewModel(instance(), instance()) }
    bind<ProfileLoader>() with provider { ProfileLoader(instance(), instance()) }
    bind<IngredientSearchViewModel>() with provider { IngredientSearchViewModel(instance(), instance()) }
    bind<BookPresenter>() with provider { BookPresenter(instance(), instance()) }
    bind<MyWeekViewModel>() with provider { MyWeekViewModel(instance(), instance(), instance()) }
    bind<WelroToStore>() with provider { WelroToStore(instance(), instance()) }

    // Same provider pattern as the other view models: a new HomeViewModel per retrieval, wired to
    // the singleton instances of its two dependencies.
    bind<HomeViewModel>() with provider { HomeViewModel(instance(), instance()) }
}

/**
 * The container and the JSON format, the way the locator and the repositories reach them.
 */
object DiModule {
    /**
     * The getter reads the top-level lazy on every access, so it always returns the same instance.
     * The first access from here also triggers construction of the format.
     */
    val jsonFormat: Json
        get() = app.di.jsonFormat

    /**
     * Returns the container that was already built rather than creating a new one. Repeated calls
     * therefore share the same singletons.
     */
    fun appModule(): DI = app.di.appModule
}
