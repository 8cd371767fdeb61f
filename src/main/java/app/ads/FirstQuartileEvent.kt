/*
 * Reports the first-quartile playback event to an OMID media-events session, then logs it.
 */
package app.ads

import com.iab.omid.library.dailymotion.adsession.media.MediaEvents

object FirstQuartileEvent : (MediaEvents) -> Unit {
    override fun invoke(mediaEvents: MediaEvents) {
        mediaEvents.firstQuartile()
        log("firstQuartile")
    }
}
