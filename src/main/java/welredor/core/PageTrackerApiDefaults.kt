/*
 * Extension functions on PageTrackerApi that forward to the defaults objects of its parent
 * interfaces, so configure, initialize and trackApiCallWith behave the same as for any
 * LookingForStepFragment, AnalyticsTracker or TimeFragment. createPageTracker builds a
 * PageTrackerImpl inside trackApiCall under CREATE_PAGE_TRACKER, and that construction records the
 * first Pageview event straight away.
 */
package welredor.core

import android.net.Uri
import com.welredor.android.EventProperties
import app.metrics.BridgeAction
import app.pageview.PausableTracker

internal object PageTrackerApiDefaults {

    fun PageTrackerApi.configure(block: (TrackerState) -> Unit) =
        LookingForStepFragmentDefaults.configure(this, block)

    fun PageTrackerApi.initialize() =
        AnalyticsTrackerDefaults.initialize(this)

    fun <T> PageTrackerApi.trackApiCallWith(
        action: BridgeAction,
        block: () -> T
    ): T =
        TimeFragmentDefaults.trackApiCallWith(this, action, block)

    fun PageTrackerApi.createPageTracker(
        properties: EventProperties?,
        name: String?,
        url: Uri?,
        referrer: Uri?
    ): PausableTracker =
        BridgeAction.CREATE_PAGE_TRACKER.trackApiCall {
            PageTrackerImpl(
                api = this,
                properties = properties,
                name = name,
                url = url,
                referrer = referrer
            )
        }
}
