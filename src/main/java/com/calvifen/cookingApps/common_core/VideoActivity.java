/*
 * Plays one video whose URL arrives in the launching intent, with a media controller and a
 * progress bar that hides once the player is prepared or reports an error. The playback position
 * survives leaving the screen: onPause stores it in the user-info preferences, onStop stops the
 * player, and a later onResume sets the source again, seeks to the stored position and starts.
 * Subclasses supply the resource identifiers used for the foreground notice in onRestart.
 */
package com.calvifen.cookingApps.common_core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.calvifen.cookingApps.common.AuthentificationHelper;
import com.calvifen.cookingApps.common.MCommon;
import com.calvifen.cookingApps.common_core.utils.AnalyticsTracker;
import com.calvifen.cookingApps.common_core.utils.RessourceIdentifiers;

public abstract class VideoActivity extends Activity {
	/**
	 * Intent extra key under which callers pass the video URL as a string.
	 */
	public static final String BUNDLE_KEY_VIDEO_URL = "videoURL";
	
	protected VideoView mVideoView = null;
	
	protected RessourceIdentifiers 	internationalIdentifier					= RessourceIdentifiers.getMyResourceIdentifiers();
	
	/**
	 * True only for the first onResume after onCreate. Later resumes set the source again and
	 * start from the saved position.
	 */
	protected boolean comeFromInitialisation								= true;
	
	protected ProgressBar pBar = null;
		
	@Override
	protected void onStop() {
		// Runs after onPause has already saved the position, so stopping here loses nothing that
		// resuming needs.
		if (mVideoView!=null) mVideoView.stopPlayback();
		super.onStop();
	}
	
	@Override 
	public void onCreate(Bundle savedInstanceState) {
		// The subclass's identifiers replace the static default set by the field initialiser.
		this.internationalIdentifier = this.getMyResourceIdentifiers();
		
		super.onCreate(savedInstanceState);
		
		this.comeFromInitialisation = true;
		// deal with bundle
		setContentView(R.layout.video_associated_layout);
		Intent intent = getIntent();
		pBar = (ProgressBar) this.findViewById(R.id.video_progressBar);		
		if (intent!=null) {
			String videoURL = intent.getStringExtra(VideoActivity.BUNDLE_KEY_VIDEO_URL);
			
			mVideoView = (VideoView)findViewById(R.id.surface_view);
	        
			// Without a URL extra the view is left with no source and no controller.
			if (videoURL!=null) { 
				mVideoView.setVideoURI(Uri.parse(videoURL));
	            mVideoView.setMediaController(new MediaController(this));
	            mVideoView.requestFocus();
			}
        }
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// The keep-screen-on flag is set on each resume and cleared in onPause, so it holds only
		// while the video is in front.
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// Send screen
		AnalyticsTracker.sendScreen(this, AnalyticsTracker.GA_VIDEO_PLAYER);
		
		if (this.mVideoView!=null) mVideoView.setKeepScreenOn(true);
		
		// start where it finished
		if (this.comeFromInitialisation) {
			this.comeFromInitialisation = false;
			// Listeners are registered once and stay on the view across the later setVideoURI
			// calls.
			mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
		        
				@Override
				public void onPrepared(MediaPlayer mp) {
					if (VideoActivity.this.pBar!=null) VideoActivity.this.pBar.setVisibility(View.GONE);
				}
		    });
			
			mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					if (VideoActivity.this.pBar!=null) VideoActivity.this.pBar.setVisibility(View.GONE);
					// Returning false lets VideoView apply its own default error handling after
					// the bar is hidden.
					return false;
				}
			});
			
			mVideoView.start();
		} 
		else {
			//start video from previous state
			int currentPosition = getSharedPreferences(AuthentificationHelper.USER_INFO_TXT_FILE,Context.MODE_PRIVATE).getInt("videoCurrentPosition", 0);
			// the player was released in onStop, so the source is set again before seeking
			String videoURL = getIntent()!=null ? getIntent().getStringExtra(VideoActivity.BUNDLE_KEY_VIDEO_URL) : null;
			if (videoURL!=null) mVideoView.setVideoURI(Uri.parse(videoURL));
			// Example: paused at 42000 ms, the stored 42000 makes playback restart 42 seconds in;
			// with nothing stored it starts at 0.
			mVideoView.seekTo(currentPosition);
			mVideoView.start();
		}
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	    
	    MCommon.handleApplicationClosing(getApplicationContext());

	    //save state in case of going back or closing
		if (mVideoView!=null) {
			// stop playing the video
			mVideoView.pause();
			// remember the position to resume from
			int currentPosition = mVideoView.getCurrentPosition();
			
			// put the time to Pref
			SharedPreferences prefs = getSharedPreferences(AuthentificationHelper.USER_INFO_TXT_FILE, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			if (prefs
					.contains("videoCurrentPosition")) {
				editor.remove("videoCurrentPosition");
				editor.commit();
			}
			// Writes the videoCurrentPosition key, the same key onResume reads back.
			editor.putInt("videoCurrentPosition",
					currentPosition);
			editor.commit();

		}
	}
	
	@Override
	public void onRestart() {
		super.onRestart();
		
		// Sends the foreground notice only when the shared flag says the app was in the
		// background, then clears the flag so the next restart does not repeat it.
		if (MCommon.applicationOnBackground) {
			if (this.internationalIdentifier != null) {
				this.internationalIdentifier.agofSendApplicationOnForeground(this.getApplicationContext());
			}			
		}
		MCommon.applicationOnBackground = false;
	}

	protected abstract RessourceIdentifiers	getMyResourceIdentifiers();
	
}
