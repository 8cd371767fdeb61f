package app.device2

import android.content.Context
import s4.a_2

class AdvertisingIdFetcher() {

    fun fetchAdvertisingId(context: Context, callback: AdIdCallback) {
        val client = a_2.a(context)
        // The callback is reached only through AdIdSuccessListener.onSuccess.
        client.e().f(AdIdSuccessListener(callback))
    }

    fun interface AdIdCallback {
        fun onAdIdReceived(aaid: String)
    }
}
