/*
 * Predicate that is true for every connection type except NOT_CONNECTED, so only connected states
 * pass a filter.
 */
package engine

import io.reactivex.functions.Function
import app.network.NetworkConnectivityProvider.ConnectionType

object IsConnectedFilter : Function<ConnectionType, Boolean> {
    override fun apply(it: ConnectionType) = it != ConnectionType.NOT_CONNECTED
}
