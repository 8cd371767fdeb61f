package app.device2

import android.content.Context
import com.google.android.gms.appset.AppSet

class AdvertisingIdFetcher() {

    fun fetchAdvertisingId(context: Context, callback: AdIdCallback) {
        val client = AppSet.getClient(context)
        // The callback is reached only through AdIdSuccessListener.onSuccess.
        client.appSetIdInfo.addOnSuccessListener(AdIdSuccessListener(callback))
    }

    fun interface AdIdCallback {
        fun onAdIdReceived(aaid: String)
    }
}
