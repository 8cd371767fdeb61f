/*
 * Runs an AdvertisingIdTask and passes the resulting advertising ID string to an AdIdCallback,
 * which gets nothing when the lookup yields null.
 */
package app.device2

import android.content.Context
import app.device.AdvertisingIdTask

class AdvertisingIdFetcher() {

    fun fetchAdvertisingId(context: Context, callback: AdIdCallback) {
        // The callback is reached only through AdIdSuccessListener.onAdIdFetched.
        AdvertisingIdTask(context, AdIdSuccessListener(callback)).execute()
    }

    fun interface AdIdCallback {
        fun onAdIdReceived(aaid: String)
    }
}
