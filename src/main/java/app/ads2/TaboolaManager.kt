/*
 * Sets up Taboola classic ad units only with the user's vendor consent. init starts the SDK when
 * consent is present and sets the initialized flag. loadClassicUnit needs that flag, so init must
 * run first. It also returns null when AdSettings has ads disabled or consent has since been
 * withdrawn.
 */
package app.ads2

import android.content.Context
import com.taboola.android.TBLClassicUnit
import com.taboola.android.TBLPublisherInfo
import com.taboola.android.Taboola
import com.taboola.android.listeners.TBLClassicListener
import consent.AdProvider
import consent.ConsentChecker
import io.didomi.sdk.Log

object TaboolaManager {
    /**
     * Never reset here, so a later withdrawal of consent is caught by the per-call consent check
     * in loadClassicUnit, not by this flag.
     */
    private var initialized = false

    fun init() {
        val hasTaboolaConsent =
            ConsentChecker.isVendorEnabled(AdProvider.TABOOLA)
        if (hasTaboolaConsent){
            Taboola.init(TBLPublisherInfo("your-taboola-publisher-id"))
            initialized = true
        }
    }

    fun loadClassicUnit(context: Context, pageUrl: String): TBLClassicUnit? {
        if (!initialized) {
            Log.w("[TABOOLA] taboola not init")
            return null
        }
        if (!AdSettings.isEnabled()) return null
        if (!ConsentChecker.isVendorEnabled(AdProvider.TABOOLA)) return null
        val page =
            Taboola.getClassicPage(
                pageUrl,
                "article"
            )
        // The listener only logs success or failure, so the caller gets the unit back with no
        // result signal.
        val headerUnit = page.build(
            context,
            "Below Article Thumbnails",
            "thumbs-feed-01-b",
            1,
            object : TBLClassicListener() {
                override fun onAdReceiveFail(error: String?) {
                    super.onAdReceiveFail(error)
                    Log.e("[Taboola] onAdReceiveFail: $error")
                }

                override fun onAdReceiveSuccess() {
                    super.onAdReceiveSuccess()
                    Log.e("[Taboola] onAdReceiveSuccess")
                }
            })
        return headerUnit
    }
}
