/*
 * Connectivity predicate: it returns false for NOT_CONNECTED and true for every other
 * ConnectionType.
 */
package engine

import io.reactivex.functions.Function
import app.network.NetworkConnectivityProvider.ConnectionType

internal object IsConnectedFilterC : Function<ConnectionType, Boolean> {
    override fun apply(it: ConnectionType) = it != ConnectionType.NOT_CONNECTED
}
