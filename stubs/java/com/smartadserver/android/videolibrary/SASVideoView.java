// Stand-in for the Smart AdServer video SDK (closed): a VideoView that plays the content with
// no ad: the ad sequence starts and ends at once.
package com.smartadserver.android.videolibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class SASVideoView extends VideoView {
    public interface OnAdEventListener {
        void onAdEvent(SASAdEvent event);
    }

    private static boolean adTestModeEnabled;
    private OnAdEventListener adEventListener;
    private SASPlayerDisplayConfig displayConfig;

    public SASVideoView(Context context) {
        super(context);
    }

    public SASVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static void setAdTestModeEnabled(boolean enabled) {
        adTestModeEnabled = enabled;
    }

    public void setPlayerDisplayConfig(SASPlayerDisplayConfig config) {
        displayConfig = config;
    }

    public void setOnAdEventListener(OnAdEventListener listener) {
        adEventListener = listener;
    }

    public void setVideoPath(String path, SASPlayerAdConfig adConfig) {
        if (adEventListener != null) {
            adEventListener.onAdEvent(new SASAdEvent(SASAdEvent.EVENT_TYPE_SEQUENCE_STARTED));
            adEventListener.onAdEvent(new SASAdEvent(SASAdEvent.EVENT_TYPE_SEQUENCE_ENDED));
        }
        setVideoPath(path);
    }

    private boolean fullscreen;

    public void setFullscreenState(boolean fullscreen) {
        this.fullscreen = fullscreen;
    }

    public void onResume() {
    }

    public void onPause() {
        if (isPlaying()) {
            pause();
        }
    }

    public void onDestroy() {
        stopPlayback();
    }
}
