package app.runtime

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import java.io.Closeable
import sdk.config.ConfigProvider

class SdkLifecycleController(
    private val configProvider: ConfigProvider,
    private val startFunction: () -> Closeable
) : MemoryLevelListener, LifecycleResumer {

    private var resource: Closeable? = null

    private val memoryLevelSubject = PublishSubject.create<Int>()
    private val resumeSubject = PublishSubject.create<Any>()

    /**
     * Starting is idempotent. startFunction runs only while no resource is held, so repeated
     * resumes never create a second one.
     */
    private fun start() = synchronized(this) {
        if (resource == null) {
            resource = startFunction.invoke()
        }
    }

    private fun observeResume(): Completable =
        Observable.concat(
            // First we want to get the initial state of the config. If the SDK is enabled
            // and isn't running then we should start it.
            configProvider.observeConfiguration().map { it.isEnabled }.take(1).filter { it },
            // Then we also want to observe the subject: each resume starts the SDK again,
            // while it is enabled, if a memory trim has shut it down.
            resumeSubject
                .withLatestFrom(configProvider.observeConfiguration().map { it.isEnabled }) { _, enabled -> enabled }
                .filter { it }
        )
            .doOnNext { start() }
            .ignoreElements()

    /**
     * combineLatest emits only after both a level and a config have arrived. A config change
     * re-checks the last level against the new trim levels.
     */
    private fun observeMemoryLevels(): Completable =
        Observable.combineLatest(memoryLevelSubject, configProvider.observeConfiguration().map { it.trimLevels() }) { level, trimLevels ->
            level to trimLevels
        }
            // If this matches, it means this state is in the trim levels, and therefore
            // we should shut down
            .filter { (level, trimLevels) -> trimLevels.contains(level) }
            .doOnNext { pause() }
            .ignoreElements()

    /**
     * Closing and clearing under the same lock as start means a later resume can start again.
     */
    private fun pause() = synchronized(this) {
        resource?.close()
        resource = null
    }

    /**
     * However the merged flow terminates, the held resource is closed.
     */
    fun runLifecycle(): Completable = Completable
        .mergeArray(observeResume(), observeMemoryLevels())
        .doOnTerminate { pause() }

    override fun onTrimMemory(level: Int) = memoryLevelSubject.onNext(level)

    override fun onResume() = resumeSubject.onNext(true)

    override fun close() {
        resource?.close()
    }
}
