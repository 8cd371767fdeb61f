package app.device

import android.content.Context
import com.calvifen.marmiton.androidApp.MarmitonApplication
import com.google.android.gms.ads.identifier.AdvertisingIdClient

/**
 * Prepares a screen's ad targeting: looks up the device's advertising id (AdvertisingIdTask) and
 * keeps it where the video players' ad requests read it (MarmitonApplication.sAdvertisingId); a
 * failed lookup or limited ad tracking leaves none.
 */
class AdTargetingHelper {

    fun configure(context: Context) {
        AdvertisingIdTask(context.applicationContext, object : AdvertisingIdTask.AdIdListener {
            override fun onAdIdFetched(info: AdvertisingIdClient.Info?) {
                MarmitonApplication.sAdvertisingId = info?.takeUnless { it.isLimitAdTrackingEnabled }?.id
            }
        }).execute()
    }
}
