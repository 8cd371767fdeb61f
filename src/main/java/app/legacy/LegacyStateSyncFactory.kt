package app.legacy

import engine.ExternalStateEngine
import engine.SchedulerProvider
import engine.StateSyncSource
import io.reactivex.Completable

/**
 * Creates the state sync flows.
 */
interface LegacyStateSyncFactory {
    /**
     * Create a flow that syncs the external state.
     */
    fun createSync(
        externalStateEngine: ExternalStateEngine,
        stateSyncSource: StateSyncSource,
        schedulerProvider: SchedulerProvider
    ): Completable
}
