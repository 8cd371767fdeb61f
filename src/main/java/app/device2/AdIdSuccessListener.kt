package app.device2

import com.google.android.gms.appset.AppSetIdInfo
import com.google.android.gms.tasks.OnSuccessListener

internal class AdIdSuccessListener(private val callback: AdvertisingIdFetcher.AdIdCallback) : OnSuccessListener<AppSetIdInfo> {

    /**
     * Forwards aaidInfo.id to the callback unchanged, on the calling thread.
     */
    override fun onSuccess(aaidInfo: AppSetIdInfo) {
        callback.onAdIdReceived(aaidInfo.id)

    }
}
