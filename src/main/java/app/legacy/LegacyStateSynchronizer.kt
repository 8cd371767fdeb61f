package app.legacy

import app.httperrors.Setting
import app.network.NetworkErrorLogger
import com.welredor.android.state.api.QueryStateApi
import com.welredor.android.state.api.model.StateBody
import engine.DeviceIdProvider
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject

/**
 * Sync the legacy state with the API.
 * On subscription the [migratedLegacyStateRepository] is checked for a value, and if there is one
 * we immediately try using it; every newly saved state follows. Once synced, the stored value is cleared.
 */
class LegacyStateSynchronizer(
    private val migratedLegacyStateRepository: Setting<Pair<String, String>>,
    private val deviceIdProvider: DeviceIdProvider,
    private val api: QueryStateApi,
    private val networkErrorHandler: NetworkErrorLogger
) : LegacyStateWriter {

    private val stateSubject = PublishSubject.create<Pair<String, String>>()

    /**
     * This is empty when nothing is stored.
     */
    private fun loadMigratedState(): Maybe<Pair<String, String>> =
        migratedLegacyStateRepository.get()
            ?.let { Maybe.just(it) }
            ?: Maybe.empty()

    private fun syncState(deviceId: String, userId: String, state: String) = api.synchroniseLegacyState(
        StateBody(userId, deviceId, state, 0L),
        false
    )
        .ignoreElement()

    override fun saveLegacyState(userId: String, legacyState: String) {
        val pair = userId to legacyState
        // This uses the same lock as the clear after a sync, so a save cannot interleave with that
        // check.
        synchronized(migratedLegacyStateRepository) {
            migratedLegacyStateRepository.setValue(pair)
        }
        // The value is persisted before it is emitted, so a failed or interrupted sync leaves it
        // for the next subscription.
        stateSubject.onNext(pair)
    }

    override fun observeLegacyState(): Completable =
        loadMigratedState()
            .toObservable()
            .concatWith(stateSubject)
            .subscribeOn(Schedulers.io())
            .map { Triple(it.first, it.second, deviceIdProvider.get().id) }
            .flatMapCompletable { (userId, legacyState, deviceId) ->
                syncState(deviceId, userId, legacyState)
                    .doOnError(networkErrorHandler.log(true) { "Error posting legacy state" })
                    .doOnComplete {
                        // The stored value is cleared only if it is still the synced state.
                        // A newer save in the meantime survives.
                        synchronized(migratedLegacyStateRepository) {
                            val current = migratedLegacyStateRepository.get()
                            if (current == (userId to legacyState)) {
                                migratedLegacyStateRepository.setValue(null)
                            }
                        }
                    }
                    .onErrorComplete()
            }
}
