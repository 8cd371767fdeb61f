// Stand-in for the Didomi consent SDK: the event sent to listeners when the user's choices change.
package io.didomi.sdk.events

class ConsentChangedEvent
