/*
 * Holds the user id, loading it from the setting when constructed, or generating and saving one
 * when none is stored. Each update writes the setting, then the field, then the state subject.
 * Observers receive only values that differ from the previous one.
 */
package app.identity

import app.httperrors.Setting
import app.logging.LogSink
import app.rx.StateSubject
import io.reactivex.Observable
import tuple.None
import tuple.Some
import tuple.toOption

internal class UserIdStore(
    private val userIdRepository: Setting<String>,
    private val logger: LogSink,
    private val userIdGenerator: () -> String
) : UserIdUpdater {

    private val userIdSubject = StateSubject.create<String>()
    private lateinit var userId: String

    init {
        // Both branches assign the field, so getUserId never sees the lateinit uninitialised.
        when (val userId = userIdRepository.get().toOption()) {
            is None -> {
                logger.debug { "USER: not found, generating" }
                regenerateUserId()
            }
            is Some -> {
                this.userId = userId.value
                userIdSubject.onNext(this.userId)
            }
        }
    }

    override fun updateUserId(id: String) {
        logger.debug { "USER: update to: $id" }
        userIdRepository.setValue(id)
        userId = id
        userIdSubject.onNext(userId)
    }

    fun regenerateUserId() {
        logger.debug { "USER: new user" }
        updateUserId(userIdGenerator())
    }

    override fun observeUserId(): Observable<String> = userIdSubject.distinctUntilChanged()

    override fun getUserId(): String = userId
}
