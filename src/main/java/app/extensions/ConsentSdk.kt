package app.extensions

import app.registry.AppRegistry

/**
 * Receiver of the tracking SDK helpers (getSharedInstance, getFirebaseAnalytics, defaultApp).
 */
object ConsentSdk

val ConsentSdk.defaultApp: AppRegistry
    get() = AppRegistry.getInstance()
