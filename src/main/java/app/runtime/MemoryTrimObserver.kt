/*
 * Forwards platform memory trim callbacks to the listener only while a trimMemoryEvents
 * subscription is active, registering on subscribe and unregistering on dispose.
 */
package app.runtime

import android.app.Application
import android.content.ComponentCallbacks2
import android.content.res.Configuration
import io.reactivex.Completable

class MemoryTrimObserver(
    private val application: Application,
    private val applicationStateTracker: MemoryLevelListener
) {

    private val callbacks = object : ComponentCallbacks2 {
        override fun onConfigurationChanged(newConfig: Configuration) {}

        override fun onLowMemory() {}

        override fun onTrimMemory(level: Int) = applicationStateTracker.onTrimMemory(level)
    }

    fun trimMemoryEvents(): Completable = Completable.create { emitter ->
        application.registerComponentCallbacks(callbacks)
        // The Completable never completes by itself, so disposing it is the only way to
        // unregister.
        emitter.setCancellable {
            application.unregisterComponentCallbacks(callbacks)
        }
    }
}
