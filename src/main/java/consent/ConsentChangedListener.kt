/*
 * Relays each Didomi consent change event to the wrapped RequestNoticeListener after logging it.
 */
package consent

import io.didomi.sdk.Log
import io.didomi.sdk.events.ConsentChangedEvent
import io.didomi.sdk.events.EventListener

/**
 * Listen to Didomi SDK consent changes
 */
class ConsentChangedListener(
    private val listener: DidomiHelper.RequestNoticeListener
) : EventListener() {
    override fun consentChanged(event: ConsentChangedEvent) {
        Log.i("Didomi: consentChanged")
        // The event's details are not passed on, so the listener has to read the current consent
        // status itself.
        listener.onConsentUpdated()
    }
}
