// Stand-in for the Smart AdServer video library (closed SDK): a VideoView that plays the video given; its ad
// placement is kept, and no ad plays (there is no ad server here).
package com.smartadserver.android.videolibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class SASVideoView extends VideoView {
	private SASPlayerAdConfig adConfig;
	private SASPlayerDisplayConfig displayConfig;
	private boolean fullscreen;

	public SASVideoView(Context context) {
		super(context);
	}

	public SASVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPlayerDisplayConfig(SASPlayerDisplayConfig config) {
		this.displayConfig = config;
	}

	public void setFullscreenState(boolean fullscreen) {
		this.fullscreen = fullscreen;
	}

	public void setVideoPath(String path, SASPlayerAdConfig adConfig) {
		this.adConfig = adConfig;
		setVideoPath(path);
	}

	public SASPlayerAdConfig getAdConfig() {
		return adConfig;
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
