package app.events

import java.util.Date

/**
 * Data store for the latest event time
 */
interface EventTimeStore {

    /**
     * Saves the time to local storage
     *
     * @param userId the user to save the time for
     * @param date the date to save (or null if no date known)
     */
    fun setLatestEventTime(userId: String, date: Date?)

    /**
     * Retrieves the time from repository
     *
     * @param userId the user to get the latest event time for
     * @return the date of the latest event associated with the user
     */
    fun getLatestEventTime(userId: String): Date?
}
