package com.calvifen.marmiton.base.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's video view: play/pause as the ad SDK's content player calls them, and listeners told
 * when the content video reaches its end.
 */
public class MarmitonVideoPlayer extends VideoView {

    public interface OnVideoCompletedListener {
        void onVideoCompleted();
    }

    private final List<OnVideoCompletedListener> completedListeners = new ArrayList<>();
    private MediaPlayer.OnCompletionListener completionListener;

    public MarmitonVideoPlayer(Context context) {
        this(context, null);
    }

    public MarmitonVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (completionListener != null) {
                    completionListener.onCompletion(mp);
                }
                for (OnVideoCompletedListener listener : new ArrayList<>(completedListeners)) {
                    listener.onVideoCompleted();
                }
            }
        });
    }

    @Override
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        completionListener = listener;
    }

    public void addVideoCompletedListener(OnVideoCompletedListener listener) {
        completedListeners.add(listener);
    }

    public void removeVideoCompletedListener(OnVideoCompletedListener listener) {
        completedListeners.remove(listener);
    }

    public void play() {
        start();
    }
}
