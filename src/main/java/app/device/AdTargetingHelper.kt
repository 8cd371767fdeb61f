package app.device

import android.content.Context
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import kotlin.concurrent.thread

/**
 * Prepares a screen's ad targeting: looks up the device's advertising id in the background and
 * keeps it for the ad requests that follow; a failed lookup or limited ad tracking leaves none.
 */
class AdTargetingHelper {

    fun configure(context: Context) {
        val appContext = context.applicationContext
        thread(isDaemon = true) {
            advertisingId = runCatching { AdvertisingIdClient.getAdvertisingIdInfo(appContext) }
                .getOrNull()
                ?.takeUnless { it.isLimitAdTrackingEnabled }
                ?.id
        }
    }

    companion object {
        @Volatile
        var advertisingId: String? = null
    }
}
