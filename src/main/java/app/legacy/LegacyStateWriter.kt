package app.legacy

import io.reactivex.Completable

/**
 * A class for dealing with migration of legacy State
 */
interface LegacyStateWriter {
    /**
     * Save the state to the migration repository
     */
    fun saveLegacyState(userId: String, legacyState: String)

    /**
     * Syncs the saved legacy state with the API as it arrives.
     */
    fun observeLegacyState(): Completable
}
