package app.web

import android.content.Context
import com.google.android.gms.ads.identifier.AdvertisingIdClient

/**
 * Reads the Play services advertising id. Any failure to reach it gives no id, and tracking then
 * counts as not limited.
 */
object AdIdUtils {

    @JvmStatic
    fun getAdvertisingId(context: Context): String? = info(context)?.id

    @JvmStatic
    fun isLimitedTracking(context: Context): Boolean = info(context)?.isLimitAdTrackingEnabled ?: false

    private fun info(context: Context): AdvertisingIdClient.Info? = try {
        AdvertisingIdClient.getAdvertisingIdInfo(context)
    } catch (e: Exception) {
        null
    }
}
