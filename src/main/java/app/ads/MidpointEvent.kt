/*
 * Reports the midpoint playback event to an OMID media-events session, then logs it.
 */
package app.ads

import com.iab.omid.library.dailymotion.adsession.media.MediaEvents

object MidpointEvent : (MediaEvents) -> Unit {
    override fun invoke(mediaEvents: MediaEvents) {
        mediaEvents.midpoint()
        log("midpoint")
    }
}
