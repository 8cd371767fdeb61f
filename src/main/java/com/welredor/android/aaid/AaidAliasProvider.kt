/*
 * Sets or clears this tracker's alias from the device advertising ID when an instance is built.
 * The ID info comes from a Single whose callable runs only once it is subscribed, and the outcome
 * goes to one of two handlers.
 */
package com.welredor.android.aaid

import android.content.Context
import androidx.annotation.Keep
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.e_2
import com.google.android.gms.common.f_2
import com.welredor.android.identity.AnalyticsTracker
import io.reactivex.Single
import java.io.IOException

@Keep
internal class AaidAliasProvider(
    private val context: Context
) : AnalyticsTracker(TAG) {

    /**
     * All of the work is set up at construction, so no separate call is needed to start the
     * lookup.
     */
    init {
        val advertisingIdInfo = Single
            .fromCallable { AdvertisingIdClient.getAdvertisingIdInfo(context) }
            .D(qh.a_2.c())
        ph.e_2.f(
            advertisingIdInfo,
            { throwable: Throwable ->
                if (throwable !is IOException &&
                    throwable !is e_2 &&
                    throwable !is f_2
                ) {
                    // IOException and the two imported Play-services types are left unreported,
                    // while any other throwable is passed to reportError.
                    reportError(throwable)
                }
            },
            { aaId: AdvertisingIdClient.Info ->
                if (aaId.isLimitAdTrackingEnabled) {
                    // If the user has limited ad tracking, the alias is cleared even though an ID
                    // may have been returned.
                    clearAlias()
                } else {
                    setAlias(aaId.id)
                }
            }
        )
    }

    companion object {
        private const val TAG = "aaid"
    }
}
