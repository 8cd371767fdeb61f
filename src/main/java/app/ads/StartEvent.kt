/*
 * Reports the OMID start event, passing duration() and player volume 1f, then logs the duration.
 */
package app.ads

import com.iab.omid.library.dailymotion.adsession.media.MediaEvents

object StartEvent : (MediaEvents) -> Unit {
    override fun invoke(mediaEvents: MediaEvents) {
        mediaEvents.start(duration(),1f)
        log("start duration=${duration()}")
    }
}
