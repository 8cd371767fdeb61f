package app.events

import app.events.dao.EventDao
import app.httperrors.filterNotEmpty
import app.identity.UserIdProvider
import io.reactivex.Completable

/**
 * In charge of looking out for aliases on the current user id. If these occur we need to replace the old user id in the
 * database with the new user id
 *
 * @property userIdStorage user id provider and observer
 * @property eventDao the dao used to access our database
 */
class UserIdPersister(
    private val userIdStorage: UserIdProvider,
    private val eventDao: EventDao
) {

    /**
     * Each user id emission rewrites stored events to that id through replaceUserId.
     */
    fun persistUserIds(): Completable = userIdStorage
        .observeUserId()
        .filterNotEmpty()
        .doOnNext { userId ->
            eventDao.replaceUserId(userId)
        }
        .subscribeOn(qh.a_2.c())
        .ignoreElements()
}
