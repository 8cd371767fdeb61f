package app.profile.load

import app.account.SessionManager
import app.cachestrategy.FetchPolicy
import app.core.PresenterLocator
import com.calvifen.marmiton.shared.logic.profile.ProfileEntity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import testutil.TestServer

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ProfileLoaderTest {
    @Before
    fun setUp() {
        TestServer.start()
    }

    private fun readProfile(loader: ProfileLoader) = TestServer.awaitResult<ProfileEntity?> { ok, ko ->
        loader.loadProfileByStrategy(FetchPolicy.JUST_ASYNC, {}, ok, ko)
    }.getOrThrow()!!

    @Test
    fun savedProfileIsReadBack() {
        TestServer.registerNewAccount()
        val loader = PresenterLocator.getProfilePresenter()

        TestServer.awaitResult<ProfileEntity?> { ok, ko ->
            loader.loadHomeInfo(ProfileLoader.LoadParams.HomeParams(2, 1), {}, ok, ko)
        }.getOrThrow()

        val home = readProfile(loader).home!!
        assertEquals(2, home.adult)
        assertEquals(1, home.child)
    }

    @Test
    fun expiredTokenIsRefreshedAndTheCallRetried() {
        System.setProperty("stubserver.tokenSeconds", "1")
        val account = try { TestServer.registerNewAccount() } finally { System.clearProperty("stubserver.tokenSeconds") }
        val expired = SessionManager().getAccessToken()
        Thread.sleep(1_100)

        assertEquals(account.id, readProfile(PresenterLocator.getProfilePresenter()).id)
        assertNotEquals(expired, SessionManager().getAccessToken())
    }
}
