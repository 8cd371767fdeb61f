package app.ads2

import ads.AdType
import android.content.Context
import app.ui.getAdSizes
import com.amazon.device.ads.AdError
import com.amazon.device.ads.AdRegistration
import com.amazon.device.ads.DTBAdCallback
import com.amazon.device.ads.DTBAdRequest
import com.amazon.device.ads.DTBAdResponse
import com.amazon.device.ads.DTBAdSize
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import io.didomi.sdk.Log
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

/**
 * Amazon header bidding ahead of the Ad Manager request.
 */
object AmazonAdLoader {

    private const val APP_KEY = "YOUR_AMAZON_APP_KEY"
    private const val SLOT_UUID = "YOUR_AMAZON_SLOT_UUID"

    fun init(context: Context) {
        AdRegistration.getInstance(APP_KEY, context)
    }

    /**
     * Emits one request builder: with Amazon's bid keys when a bid came back, else plain.
     */
    fun targetedRequest(adType: AdType): Flow<AdManagerAdRequest.Builder> = callbackFlow {
        val builder = AdManagerAdRequest.Builder()
        val request = DTBAdRequest()
        request.setSizes(*adType.getAdSizes().map { DTBAdSize(it.width, it.height, SLOT_UUID) }.toTypedArray())
        request.loadAd(object : DTBAdCallback {
            override fun onSuccess(response: DTBAdResponse) {
                response.defaultDisplayAdsRequestCustomParams.forEach { (key, values) ->
                    builder.addCustomTargeting(key, values)
                }
                trySend(builder)
                close()
            }

            override fun onFailure(error: AdError) {
                Log.d("[AMAZON] no bid: ${error.message}")
                trySend(builder)
                close()
            }
        })
        awaitClose()
    }
}
