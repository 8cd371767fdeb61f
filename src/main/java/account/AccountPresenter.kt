/*
 * Bridges UI callbacks to account operations. Each operation takes a flow from AccountManager and
 * launches a coroutine in the scope inherited from SessionFlowCollector, handing that flow to
 * collectSession together with the caller's loading, success and error callbacks. Login state and
 * the user's email are read synchronously from SessionManager rather than through a flow.
 */
package account

import app.account.AccountManager
import app.account.SessionManager
import app.core.DispatcherProvider
import app.session.SessionFlowCollector
import com.calvifen.marmiton.shared.logic.account.AccountEntity
import com.calvifen.marmiton.shared.logic.account.UsernameAvailabilityEntity
import com.calvifen.marmiton.shared.logic.profile.ProfileEntity
import java.time.LocalDate
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.launch

/**
 * The coroutine context defaults to DispatcherProvider.default, and it goes with accountManager to
 * the SessionFlowCollector superclass, which supplies scope and collectSession.
 */
class AccountPresenter constructor(
    private val accountManager: AccountManager,
    private val sessionManager: SessionManager,
    coroutineContext: CoroutineContext = DispatcherProvider.default
) : SessionFlowCollector(
    coroutineContext,
    accountManager
) {

    /**
     * Like the other launch-based methods, it returns the launched Job, so a caller can cancel the
     * request.
     */
    fun checkUsernameAvailability(
        username: String,
        onLoading: (Boolean) -> Unit,
        onSuccess: (UsernameAvailabilityEntity) -> Unit,
        onError: (Throwable) -> Unit
    ) = scope.launch {
        collectSession(
            accountManager.checkUsernameAvailability(pseudo = username),
            onLoading = onLoading,
            onSuccess = onSuccess,
            onError = onError
        )
    }

    fun deleteAccount(
        onLoading: (Boolean) -> Unit,
        onSuccess: () -> Unit,
        onError: (Throwable) -> Unit
    ) = scope.launch {
        collectSession(
            flow = accountManager.deleteAccount(),
            onLoading = onLoading,
            onSuccess = { onSuccess() },
            onError = onError
        )
    }

    /**
     * Logging out only clears the session held by SessionManager; no AccountManager call is made
     * and nothing is launched.
     */
    fun logout() {
        sessionManager.clearSession()
    }

    fun fetchUsernameSuggestion(
        onLoading: (Boolean) -> Unit,
        onSuccess: (String) -> Unit,
        onError: (Throwable) -> Unit
    ) = scope.launch {
        collectSession(
            flow = accountManager.getUsername(),
            onLoading = onLoading,
            onSuccess = onSuccess,
            onError = onError
        )
    }

    /**
     * Renews the stored tokens in the background; a failure is dropped, the next request refreshes again.
     */
    fun refreshSession() = scope.launch {
        collectSession(accountManager.refreshSession(), onLoading = {}, onSuccess = {}, onError = {})
    }

    fun getUserEmail() = sessionManager.getUserEmail()

    /**
     * The user counts as logged in whenever an access token is stored; its validity is not checked
     * here.
     */
    fun isLoggedIn() = sessionManager.getAccessToken() != null

    val isLoggedIn: Boolean
        @JvmName("isLoggedInValue") get() = isLoggedIn()

    fun login(
        usernameOrEmail: String,
        password: String,
        onLoading: (Boolean) -> Unit,
        onSuccess: (AccountEntity) -> Unit,
        onError: (Throwable) -> Unit
    ) = scope.launch {
        collectSession(
            accountManager.login(usernameOrEmail = usernameOrEmail, password = password),
            onLoading = onLoading,
            onSuccess = onSuccess,
            onError = onError
        )
    }

    /**
     * The username is passed to AccountManager as pseudo; gender may be null, but birthday is
     * required.
     */
    fun register(
        email: String,
        password: String,
        username: String,
        newsletter: Boolean,
        partners: Boolean,
        gender: ProfileEntity.Gender?,
        birthday: LocalDate,
        onLoading: (Boolean) -> Unit,
        onSuccess: (AccountEntity) -> Unit,
        onError: (Throwable) -> Unit
    ) = scope.launch {
        collectSession(
            accountManager.register(
                email = email,
                password = password,
                pseudo = username,
                newsletter = newsletter,
                partners = partners,
                gender = gender,
                birthday = birthday
            ),
            onLoading = onLoading,
            onSuccess = onSuccess,
            onError = onError
        )
    }
}
