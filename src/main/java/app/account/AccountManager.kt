/*
 * Wraps the account calls of AccountRepository in cold flows. When a flow is collected, it calls
 * the repository, updates the stored session through SessionManager and the cached profile through
 * CacheRepository, then emits one result. Login and register store the whole session,
 * refreshSession replaces only the tokens, and deleteAccount wipes both session and cache. Each
 * collection runs the body again, so collecting twice repeats the network call and the storage
 * writes. An exception raised inside a body ends the flow before emit and skips every storage step
 * after it.
 */
package app.account

import com.calvifen.marmiton.shared.core.cache.CacheRepository
import com.calvifen.marmiton.shared.core.rest.exception.UnKnownRestException
import com.calvifen.marmiton.shared.data.repository.AccountRepository
import com.calvifen.marmiton.shared.logic.account.AccountEntity
import com.calvifen.marmiton.shared.logic.account.SessionEntity
import com.calvifen.marmiton.shared.logic.account.UsernameAvailabilityEntity
import com.calvifen.marmiton.shared.logic.profile.ProfileEntity
import network.NetworkErrorKind
import kotlinx.coroutines.flow.flow
import kotlinx.datetime.toKotlinLocalDate
import java.time.LocalDate

class AccountManager(
        private val accountRepository: AccountRepository,
        private val sessionManager: SessionManager,
        private val cacheManager: CacheRepository
) {
    /**
     * Session and cache are cleared whatever Boolean checkSuccess returns, so a false result still
     * signs the user out locally; only an exception from the call skips the clearing.
     */
    suspend fun deleteAccount() = flow<Boolean> {

        val isSuccess = accountRepository.deleteAccount().checkSuccess()
        // To remove all temporary data related to current user.
        sessionManager.clearSession()
        cacheManager.clear()

        emit(isSuccess)
    }

    suspend fun refreshSession() = flow<SessionEntity> {

        val refreshToken = sessionManager.getRefreshToken()

        // With no refresh token there is nothing to send, so the stale session is wiped first and
        // the flow fails with DISCONNECTED instead of emitting.
        if (refreshToken == null) {
            sessionManager.clearSession()
            throw UnKnownRestException(NetworkErrorKind.DISCONNECTED,
                                       "failed to properly refresh tokens")
        }

        val sessionDTO = accountRepository.refreshToken(refreshToken).getDataOrThrow()
        val newSession = sessionDTO.toEntity()
        // Only the token pair is replaced; the user id and email saved at login or register are
        // kept.
        sessionManager.saveTokens(newSession.accessToken, newSession.refreshToken)

        emit(newSession)
    }

    suspend fun getUsername() = flow<String> {
        // Passing null asks for a suggestion rather than checking a name; a missing suggestion is
        // emitted as an empty string, never null.
        val userName = accountRepository.checkUsername(null).getDataOrThrow().suggestion ?: ""
        emit(userName)
    }

    suspend fun checkUsernameAvailability(pseudo: String) = flow<UsernameAvailabilityEntity> {
        val username = accountRepository.checkUsername(pseudo).getDataOrThrow()
        emit(username.toEntity(pseudo))
    }

    suspend fun login(usernameOrEmail: String, password: String) = flow<AccountEntity> {

        val accountWithSessionDTO = accountRepository.login(usernameOrEmail, password).getDataOrThrow()
        val accountDTO = accountWithSessionDTO.account
        val sessionDTO = accountWithSessionDTO.session

        // The session is stored before the profile is cached and the account emitted, so a
        // collector that receives the account can already read the tokens from SessionManager.
        sessionManager.saveSession(accountDTO.id, accountDTO.email, sessionDTO.accessToken,
                                   sessionDTO.refreshToken)
        // The profile is cached under this exact string literal, which register also uses, so any
        // reader of the cached profile must use the same text.
        cacheManager.put("CacheManager.KEY_PROFILE", accountDTO.profile?.toEntity(), ProfileEntity.serializer())

        emit(accountDTO.toEntity())
    }

    suspend fun register(
            email: String,
            password: String,
            pseudo: String,
            newsletter: Boolean,
            partners: Boolean,
            gender: ProfileEntity.Gender?,
            birthday: LocalDate
    ) = flow<AccountEntity> {

        // The java.time birthday is converted to the kotlinx.datetime LocalDate that the
        // repository call takes.
        val accountWithSessionDTO = accountRepository.register(
                email, password, pseudo, newsletter, partners, gender,
                birthday.toKotlinLocalDate()).getDataOrThrow()
        val accountDTO = accountWithSessionDTO.account
        val sessionDTO = accountWithSessionDTO.session

        // These are the same storage steps as login, so a new account is signed in as soon as
        // registration succeeds.
        sessionManager.saveSession(accountDTO.id, accountDTO.email, sessionDTO.accessToken,
                                   sessionDTO.refreshToken)
        cacheManager.put("CacheManager.KEY_PROFILE", accountDTO.profile?.toEntity(), ProfileEntity.serializer())

        emit(accountDTO.toEntity())
    }
}
