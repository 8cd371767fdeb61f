package app.device

import android.content.Context
import com.calvifen.marmiton.androidApp.MarmitonApplication
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import kotlin.concurrent.thread

/**
 * Prepares a screen's ad targeting: looks up the device's advertising id in the background and
 * keeps it where the video players' ad requests read it (MarmitonApplication.sAdvertisingId); a
 * failed lookup or limited ad tracking leaves none.
 */
class AdTargetingHelper {

    fun configure(context: Context) {
        val appContext = context.applicationContext
        thread(isDaemon = true) {
            MarmitonApplication.sAdvertisingId = runCatching { AdvertisingIdClient.getAdvertisingIdInfo(appContext) }
                .getOrNull()
                ?.takeUnless { it.isLimitAdTrackingEnabled }
                ?.id
        }
    }
}
