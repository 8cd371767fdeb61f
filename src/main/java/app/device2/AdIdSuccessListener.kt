package app.device2

import app.device.AdvertisingIdTask
import com.google.android.gms.ads.identifier.AdvertisingIdClient

internal class AdIdSuccessListener(private val callback: AdvertisingIdFetcher.AdIdCallback) : AdvertisingIdTask.AdIdListener {

    /**
     * Forwards aaidInfo.id to the callback unchanged, on the main thread; a failed lookup (null)
     * reaches no callback.
     */
    override fun onAdIdFetched(aaidInfo: AdvertisingIdClient.Info?) {
        if (aaidInfo != null) callback.onAdIdReceived(aaidInfo.id)

    }
}
