/*
 * Connectivity predicate: it passes any ConnectionType other than NOT_CONNECTED and rejects only
 * that value.
 */
package engine

import io.reactivex.functions.Function
import app.network.NetworkConnectivityProvider.ConnectionType

internal object IsConnectedFilterB : Function<ConnectionType, Boolean> {
    override fun apply(it: ConnectionType) = it != ConnectionType.NOT_CONNECTED
}
