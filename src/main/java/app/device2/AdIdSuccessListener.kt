package app.device2

import s4.c_2
import t5.h_2

internal class AdIdSuccessListener(private val callback: AdvertisingIdFetcher.AdIdCallback) : h_2<c_2> {

    /**
     * Forwards aaidInfo.a() to the callback unchanged, on the calling thread.
     */
    override fun onSuccess(aaidInfo: c_2) {
        val aaid = aaidInfo.a()
        callback.onAdIdReceived(aaid)

    }
}
