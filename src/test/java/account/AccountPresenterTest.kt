package account

import app.core.PresenterLocator
import com.calvifen.marmiton.shared.core.rest.exception.KnownRestException
import com.calvifen.marmiton.shared.core.rest.exception.KnownRestException.KnownErrorCode
import com.calvifen.marmiton.shared.logic.account.AccountEntity
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import testutil.TestServer

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AccountPresenterTest {
    private val name = "cook" + System.nanoTime() % 1_000_000_000
    private lateinit var accounts: AccountPresenter

    @Before
    fun setUp() {
        TestServer.start()
        accounts = PresenterLocator.getAccountPresenter()
    }

    private fun register(username: String, email: String) = TestServer.awaitResult<AccountEntity> { ok, ko ->
        accounts.register(email, "Secret-pass1", username, false, false, null, LocalDate.of(1990, 5, 14), {}, ok, ko)
    }

    private fun login(password: String) = TestServer.awaitResult<AccountEntity> { ok, ko ->
        accounts.login(name, password, {}, ok, ko)
    }

    private fun errorCode(result: Result<*>) = (result.exceptionOrNull() as KnownRestException).errorCode

    @Test
    fun registerThenTakenUsernameIsRefused() {
        assertEquals("$name@mail.example", register(name, "$name@mail.example").getOrThrow().email)
        assertTrue(accounts.isLoggedIn())

        assertEquals(KnownErrorCode.USERNAME_ALREADY_USED, errorCode(register(name, "other$name@mail.example")))
    }

    @Test
    fun loginRefusesWrongPasswordAndLogoutAndDeleteEndTheAccount() {
        register(name, "$name@mail.example").getOrThrow()
        accounts.logout()
        assertFalse(accounts.isLoggedIn())

        assertEquals(KnownErrorCode.WRONG_CREDENTIALS, errorCode(login("wrong-pass")))
        assertFalse(accounts.isLoggedIn())
        login("Secret-pass1").getOrThrow()
        assertTrue(accounts.isLoggedIn())

        // Deleting the account (account/delete) also drops the local session.
        TestServer.awaitResult<Unit> { ok, ko -> accounts.deleteAccount({}, { ok(Unit) }, ko) }.getOrThrow()
        assertFalse(accounts.isLoggedIn())
        assertEquals(KnownErrorCode.WRONG_CREDENTIALS, errorCode(login("Secret-pass1")))
    }
}
