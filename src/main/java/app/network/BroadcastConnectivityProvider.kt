/*
 * Turns Android connectivity broadcasts into one shared stream of ConnectionType values.
 * Subscribing registers a receiver for CONNECTIVITY_ACTION and emits the current status at once.
 * Each later broadcast re-reads the active network and emits again, and all emissions run on the
 * single scheduler. Repeated values are dropped, and one receiver registration is shared by all
 * subscribers. New subscribers get the last value replayed, and the receiver is unregistered once
 * the last subscriber disposes.
 */
package app.network

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkInfo
import app.network.NetworkConnectivityProvider.ConnectionType
import app.reporting.ErrorReporter
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.schedulers.Schedulers
import tuple.fromNullable
import tuple.orElseGet

class BroadcastConnectivityProvider(
    context: Context,
    private val errorReporter: ErrorReporter
) :
    NetworkConnectivityProvider {

    private val connectivityManager =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    private val statusStream: Observable<ConnectionType> =
        Observable.create<ConnectionType> { emitter ->
            val receiver = ConnectivityReceiver(emitter)

            context.registerReceiver(
                /* receiver = */
                receiver,
                /* filter = */
                IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
            )

            // Runs when the shared upstream is disposed, which refCount does after the last
            // subscriber leaves; an unregister failure is reported instead of thrown.
            emitter.setCancellable {
                try {
                    context.unregisterReceiver(receiver)
                } catch (e: Exception) {
                    errorReporter.report("Error unregistering receiver", e)
                }
            }

            if (!emitter.isDisposed) {
                // Seeds the stream so a subscriber gets a status without waiting for the next
                // broadcast.
                emitter.onNext(currentStatus(connectivityManager))
            }
        }
            .distinctUntilChanged()
            .subscribeOn(Schedulers.single())
            .replay(1)
            .refCount()
            .observeOn(Schedulers.io())

    private fun currentStatus(connectivityManager: ConnectivityManager): ConnectionType {
        // A null active NetworkInfo, meaning no active network, falls through to NOT_CONNECTED.
        return connectivityManager.activeNetworkInfo.fromNullable()
            .map(NetworkInfoMapper)
            .orElseGet(NotConnectedSupplier)
    }

    override fun observe(): Observable<ConnectionType> = statusStream

    private inner class ConnectivityReceiver(private val emitter: ObservableEmitter<ConnectionType>) :
        BroadcastReceiver() {
        /**
         * Broadcasts arrive on the main thread, so the emission is moved to the same single
         * scheduler as the initial one, keeping onNext calls serialized as the Rx emitter contract
         * requires.
         */
        override fun onReceive(context: Context, intent: Intent) {
            try {
                Completable.fromCallable {
                    if (!emitter.isDisposed) {
                        emitter.onNext(currentStatus(connectivityManager))
                    }
                }.subscribeOn(Schedulers.single())
                    .subscribe(
                        {},
                        { errorReporter.report("Error emitting connectivity status", it) }
                    )
            } catch (t: Throwable) {
                errorReporter.report("Unhandled error when receiving connectivity", t)
            }
        }
    }

    private object NotConnectedSupplier : () -> ConnectionType {
        override fun invoke(): ConnectionType = ConnectionType.NOT_CONNECTED
    }

    private object NetworkInfoMapper : (NetworkInfo) -> ConnectionType {
        override fun invoke(info: NetworkInfo): ConnectionType {
            // Any active network type other than Wi-Fi, such as Ethernet, is reported as MOBILE.
            return if (info.type != ConnectivityManager.TYPE_WIFI) ConnectionType.MOBILE else ConnectionType.WIFI
        }
    }
}
