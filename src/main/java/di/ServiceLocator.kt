package di

import app.core.PresenterLocator
import app.di.DiModule
import cart.CartRepository
import flymenu.FlyMenuRepository
import org.kodein.di.direct
import org.kodein.di.instance
import pagecache.PageCache
import rest.RestClient
import statecache.StateCache
import com.calvifen.marmiton.shared.data.repository.FlyMenuRepository as FlyMenuApi

/**
 * The cart and weekly-menu screens' locator (the screens name it ServiceLocator, Injector,
 * RepositoryProvider and AppServices): their repositories, built on the app's container.
 */
object ServiceLocator {
    fun stateCache() = StateCache()
    fun pageCache() = PageCache()
    fun cartRepository() = with(DiModule.appModule().direct) { CartRepository(instance(), instance()) }
    fun flyMenuRepository() = with(DiModule.appModule().direct) { FlyMenuRepository(FlyMenuApi(RestClient()), instance()) }
    fun provideCartRepository() = cartRepository()
    fun provideCartLoader() = cartRepository()
    fun cartLoader() = cartRepository()
    fun provideStoresRepository() = flyMenuRepository()
    fun provideProfileLoader() = PresenterLocator.profilePresenter
    fun profileLoader() = PresenterLocator.profilePresenter
    fun session() = PresenterLocator.accountPresenter
}
