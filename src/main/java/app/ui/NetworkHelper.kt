package app.ui

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network

/**
 * Tells its listener whether a network is available: on start, then on each change while registered (the listener
 * may be called from a binder thread).
 */
class NetworkHelper(private val onNetworkChanged: (isAvailable: Boolean) -> Unit) {

    private var callback: ConnectivityManager.NetworkCallback? = null

    fun register(context: Context) {
        val manager = context.getSystemService(ConnectivityManager::class.java) ?: return
        callback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) = onNetworkChanged(true)
            override fun onLost(network: Network) = onNetworkChanged(isAvailable(context))
        }.also { manager.registerDefaultNetworkCallback(it) }
    }

    fun start(context: Context) = onNetworkChanged(isAvailable(context))

    fun unregister(context: Context) {
        callback?.let { context.getSystemService(ConnectivityManager::class.java)?.unregisterNetworkCallback(it) }
        callback = null
    }

    @Suppress("DEPRECATION")
    private fun isAvailable(context: Context): Boolean =
        context.getSystemService(ConnectivityManager::class.java)?.activeNetworkInfo?.isConnected == true
}
