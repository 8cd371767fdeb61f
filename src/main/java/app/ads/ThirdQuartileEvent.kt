/*
 * Reports the third-quartile playback event to an OMID media-events session, then logs it.
 */
package app.ads

import com.iab.omid.library.dailymotion.adsession.media.MediaEvents

object ThirdQuartileEvent : (MediaEvents) -> Unit {
    override fun invoke(mediaEvents: MediaEvents) {
        mediaEvents.thirdQuartile()
        log("thirdQuartile")
    }
}
