package app.events

import app.httperrors.Setting
import java.util.Date

/**
 * Default implementation of [EventTimeStore]
 *
 * @param latestFetchedEventTimeRepository our backing repository
 */
internal class EventTimeStorage(
    private val latestFetchedEventTimeRepository: Setting<Pair<String, Date>?>
) : EventTimeStore {

    /**
     * Retrieves the time from repository if the userId matches
     *
     * @param userId the user to get the latest event time for
     * @return the date of the latest event associated with the user
     */
    override fun getLatestEventTime(userId: String): Date? =
        e.f_2.c(latestFetchedEventTimeRepository.get())
            .a { (storedUserId) -> storedUserId == userId }
            .c { (_, date) -> date }
            .e()

    /**
     * Saves the time to local storage
     *
     * @param userId the user to save the time for
     * @param date the date to save (or null if no date known)
     */
    override fun setLatestEventTime(userId: String, date: Date?) {
        // Only one user's time is kept: saving for a user overwrites any other user's entry, and a
        // null date clears the stored pair.
        latestFetchedEventTimeRepository.setValue(
            when {
                date == null -> null
                else -> userId to date
            }
        )
    }
}
