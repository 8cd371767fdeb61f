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
import app.bookmyweek.BookMyWeekProvider
import app.cachestrategy.NetworkFlowStrategy
import app.cachestrategy.NetworkWithCacheFallback
import app.home.HomeViewModel
import account.AccountRepository2
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.provider
import org.kodein.di.singleton
import request.AuthHeaderProvider

// Registers a contextual serializer for HomeBlockDTO.
val serializersModule: ti.d_2 = ti.e_2().apply {
    a(HomeBlockDTO::class) { HomeBlockDTO.serializer() }
}.f()

/**
 * Built on first access, then reused: NetworkWithCacheFallback and NetworkFlowStrategy both
 * receive this one instance, not separate copies.
 */
val cache: ri.b_2 by lazy { ResponseDecoderInit() }

/**
 * Central dependency injection using Kodein.
 */
val appModule = DI {
    // Singleton bindings are built on first retrieval, not when the module is created, and each
    // instance() is resolved by the parameter's type at that moment. Bindings may therefore appear
    // in any order, but every required type must be bound somewhere in this container or retrieval
    // fails. Binding the same type twice without allowing override is rejected.
    bind<NetworkWithCacheFallback>() with singleton { NetworkWithCacheFallback(instance(), cache) }
    bind<kf.a_2>() with singleton { kf.a_2() }

    bind<SettingsStore>() with singleton { SettingsStore(instance()) }

    bind<AuthHeaderProvider>() with singleton { AuthHeaderProvider(instance(), instance()) }

    bind<SessionManager>() with singleton { SessionManager() }

    bind<ShoppingRepository>() with singleton { ShoppingRepository(instance()) }

    bind<HistoryManager>() with singleton { HistoryManager(instance()) }

    bind<HomeService>() with singleton { HomeService(instance()) }

    bind<CachedHomeBlockRepository>() with singleton { CachedHomeBlockRepository(instance(), instance()) }

    bind<AccountRepository2>() with singleton { AccountRepository2(instance()) }

    bind<NetworkFlowStrategy>() with singleton { NetworkFlowStrategy(instance(), cache) }

    bind<RecipeStore>() with singleton { RecipeStore(instance()) }

    bind<ResourceManager>() with singleton { ResourceManager(instance(), instance()) }

    bind<BookRepository>() with singleton { BookRepository(instance()) }

    bind<AccountManager>() with singleton { AccountManager(instance(), instance(), instance()) }

    bind<ShoppingRepositoryCache>() with singleton { ShoppingRepositoryCache(instance(), instance()) }

    bind<ShoppingPresenter>() with singleton { ShoppingPresenter(instance()) }

    bind<MyWeekRepository>() with singleton { MyWeekRepository(instance()) }
    bind<MyWeekManager>() with singleton { MyWeekManager(instance(), instance()) }

    bind<ProfileRepository>() with singleton { ProfileRepository(instance()) }
    bind<CachedProfileRepository>() with singleton { CachedProfileRepository(instance(), instance()) }

    bind<AccountRepository>() with singleton { AccountRepository(instance()) }

    // A provider binding builds a new instance on every retrieval, unlike the singletons above.
    bind<BookMyWeekProvider>() with provider { BookMyWeekProvider(instance(), instance(), instance()) }

    // Each retrieval yields a fresh HomeViewModel, so state survives only as long as the caller
    // keeps its reference.
    bind<HomeViewModel>() with provider { HomeViewModel(instance(), instance()) }
}
