/*
 * Contract for a stream of WIFI, MOBILE or NOT_CONNECTED states.
 */
package app.network

import io.reactivex.Observable

interface NetworkConnectivityProvider {

    enum class ConnectionType { WIFI, MOBILE, NOT_CONNECTED }

    fun observe(): Observable<ConnectionType>
}
