/*
 * Maintains a session id for the current user and renews it on a user change, after inactivity, or
 * when a stored session has already expired, persisting the id and last-activity time through two
 * settings. createSessionStream chains the user id, activity pings and the configured timeout
 * through switchMap stages, so any new user, activity or timeout value cancels the pending timer
 * and starts a new one. onActivity and refreshSessionId share the mutable lastActivityTimestamp
 * and sessionId fields. getStateChanges emits only while the Completable from createSessionStream
 * is subscribed.
 */
package app.events

import app.functional.getOrElse
import app.functional.toEither
import app.httperrors.Setting
import app.httperrors.doOnNextIndexed
import app.identity.UserIdProvider
import app.logging.LogSink
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import sdk.config.ConfigProvider
import java.util.concurrent.TimeUnit

internal class SessionTracker(
        private val lastActivityTimestampRepository: Setting<String>,
        private val sessionIdRepository: Setting<String>,
        private val userIdProvider: UserIdProvider,
        private val configProvider: ConfigProvider,
        private val logger: LogSink,
        private val sessionIdFunc: () -> String,
        private val currentTimeFunc: () -> Long
) : QueryStateStream, SessionProvider {

    private val sessionSubject: BehaviorSubject<UserIdAndSessionId> = BehaviorSubject.create()
    /**
     * Falls back to 0 when nothing is stored, so the first timeout check finds the session expired
     * and creates a new id.
     */
    private var lastActivityTimestamp: Long = lastActivityTimestampRepository.get().toEither().map(String::toLong).getOrElse { 0L }
    /**
     * An empty id means no session has been created yet, and onActivity ignores calls until one
     * exists.
     */
    private var sessionId: String = sessionIdRepository.get().toEither().getOrElse { "" }
    private val activitySubject: PublishSubject<Any> = PublishSubject.create<Any>()

    /**
     * Records the activity time and pings activitySubject, which restarts the inactivity timer
     * inside createSessionStream.
     */
    @Synchronized override fun onActivity() {
        if (sessionId == "")
            return

        lastActivityTimestamp = currentTimeFunc()
        activitySubject.onNext(true)
    }

    /**
     * Also resets the activity time so a fresh session gets a full timeout, and saves both values
     * so a restart reloads them.
     */
    private fun refreshSessionId(): String {
        lastActivityTimestamp = currentTimeFunc()
        val newSessionId = sessionIdFunc()
        sessionId = newSessionId

        lastActivityTimestampRepository.setValue(lastActivityTimestamp.toString())
        sessionIdRepository.setValue(sessionId)

        logger.internalDebug(message = { "SESSION: session id is: $newSessionId" })
        return newSessionId
    }

    fun createSessionStream(): Completable =
            userIdProvider
                    .observeUserId()
                    .doOnNextIndexed { _, index ->
                        if (index > 0) {
                            // Index 0 is the first user id, which keeps the restored session; any
                            // later id is treated as a user switch.
                            logger.internalDebug { "SESSION: Refresh session id - user change" }
                            refreshSessionId()
                        }
                    }
                    .switchMap { userId ->
                        activitySubject
                                .startWith(true)
                                .map { userId to lastActivityTimestamp }
                    }
                    .switchMap { (userId, lastActivity) ->
                        configProvider
                                .observeConfiguration()
                                .map { it.sessionTimeoutInSeconds * 1000L }
                                .distinctUntilChanged()
                                .map {
                                    // Because of distinctUntilChanged, a configuration update with
                                    // the same timeout keeps the running timer.
                                    Triple(userId, lastActivity, it)
                                }
                    }
                    .switchMap { (userId, lastActivity, sessionTimeoutInMilliseconds) ->
                        val timeoutRemaining = (lastActivity + sessionTimeoutInMilliseconds) - currentTimeFunc()

                        // An already expired session is refreshed at once and then waits a full timeout period
                        val initialDelay = when {
                            // Example: with a timeout of 1,800,000 ms, last activity at 1,000,000
                            // and now at 2,000,000, 800,000 ms remain, so the first renewal fires
                            // in 800 s; with no stored timestamp the remaining time is negative
                            // and this branch runs.
                            timeoutRemaining <= 0 -> {
                                logger.internalDebug { "SESSION: Refresh session id - expired" }
                                refreshSessionId()
                                sessionTimeoutInMilliseconds
                            }
                            else -> timeoutRemaining
                        }

                        // Emits the current id at once, then renews it after initialDelay and
                        // every timeout period after that, until an upstream switch cancels it.
                        Observable
                                .interval(initialDelay, sessionTimeoutInMilliseconds, TimeUnit.MILLISECONDS)
                                .map {
                                    logger.internalDebug { "SESSION: Refresh session id - activity timeout" }
                                    refreshSessionId()
                                }
                                .startWith(sessionId)
                                .map { UserIdAndSessionId(userId, sessionId) }
                    }
                    .distinctUntilChanged()
                    .doOnNext {
                        // BehaviorSubject replays the latest pair, so later subscribers to
                        // getStateChanges get the current session at once.
                        sessionSubject.onNext(it)
                    }
                    .ignoreElements()

    override fun getStateChanges(): Observable<UserIdAndSessionId> = sessionSubject

    companion object
}
