/*
 * Any ConsentSdk receiver gets the shared registry from AppRegistry.getInstance(), and the
 * receiver itself is not used.
 */
package app.extensions

import app.registry.AppRegistry

/**
 * Utils Extensions
 */

fun ConsentSdk.getSharedInstance(): AppRegistry {
    return AppRegistry.getInstance()
}
