/*
 * Lazily creates and caches one FirebaseAnalytics instance from the default app context, using
 * double-checked locking.
 */
package app.analytics

import app.extensions.ConsentSdk
import app.extensions.defaultApp
import com.google.firebase.analytics.FirebaseAnalytics

@Volatile
private var analyticsInstance : FirebaseAnalytics? = null

private val lock = Any()

fun ConsentSdk.getFirebaseAnalytics(): FirebaseAnalytics {
    if (analyticsInstance == null) {
        synchronized(lock) {
            // Checked again under the lock so threads that waited reuse the first thread's
            // instance.
            if (analyticsInstance == null) {
                analyticsInstance = FirebaseAnalytics.getInstance(ConsentSdk.defaultApp.context)
            }
        }
    }
    return analyticsInstance!!
}
