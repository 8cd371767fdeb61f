// Stand-in for the Didomi consent SDK: the listener that Didomi.addEventListener takes.
package io.didomi.sdk.events

open class EventListener {
    open fun consentChanged(event: ConsentChangedEvent) {
    }
}
