// Stand-in for the Google IMA SDK v3 (not served): tells the content's progress.
package com.google.ads.interactivemedia.v3.api.player;

public interface ContentProgressProvider {
    VideoProgressUpdate getContentProgress();
}
