/*
 * Plays a video URL full screen in an ad-enabled player, with preroll and postroll ad formats
 * taken from a Smart ad description. The URL and Smart object come from intent extras, or from
 * onDeeplinkReceive when the inherited fromDeeplink flag is set. If either is missing, onCreate
 * shows a toast and finishes; otherwise it builds and starts the player. onPause and onResume keep
 * the player in step with the activity and carry the playback position across a pause, and
 * onResume also reports a launch from a push notification once.
 */
package com.calvifen.marmiton.activities;

import com.calvifen.marmiton.androidApp.MarmitonApplication;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.Toast;

import com.calvifen.common.ga.GoogleAnalyticsListener;
import com.calvifen.common.object.Smart;
import com.calvifen.common.util.DeeplinkListener;
import com.calvifen.marmiton.task.AnalyticsManager;
import com.calvifen.marmiton.util.SmartHelper;
import com.smartadserver.android.videolibrary.SASMediaController;
import com.smartadserver.android.videolibrary.SASPlayerAdConfig;
import com.smartadserver.android.videolibrary.SASPlayerDisplayConfig;
import com.smartadserver.android.videolibrary.SASVideoView;

import java.util.HashMap;

public class VideoActivity extends NetMetrixActivity implements GoogleAnalyticsListener, DeeplinkListener {

    private String videoUrl;
    private SASVideoView mVideoView;
    /**
     * Last playback position, saved by onPause; -1 means none yet, so onResume seeks only after a
     * real pause.
     */
    private int mCurrentPosition = -1;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);

        // With fromDeeplink set, the extras are skipped, so videoUrl and smartInfo must already be
        // filled by then, as onDeeplinkReceive does.
        if (!fromDeeplink) {
            final Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                videoUrl = bundle.getString("video_url");
                smartInfo = (Smart) bundle.getParcelable("video_smart");
            }
        }

        // Both values are required. An empty or null URL (for instance a deep link without a url
        // parameter) or a missing Smart object shows an error and closes the activity before the
        // player is created, so mVideoView stays null and the lifecycle methods skip it.
        if (TextUtils.isEmpty(videoUrl) || smartInfo == null) {
            Toast.makeText(this, R.string.error_loading_video, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            mVideoView = (SASVideoView) findViewById(R.id.videoView);
            SASMediaController mMediaController = new SASMediaController(this);
            mVideoView.setMediaController(mMediaController);

            // Ad placement comes from the Smart object's network, site and page ids, its preroll
            // and postroll formats and its targeting string.
            SASPlayerAdConfig mPlayerAdConfig = new SASPlayerAdConfig(smartInfo.getNetworkId(), smartInfo.getSiteId(),
                                                                      smartInfo.getPageId(),
                                                                      smartInfo.getFormatPreroll(), 0, 0,
                                                                      smartInfo.getFormatPostroll(),
                                                                      smartInfo.getTarget());

            // Player labels are fixed French text passed directly, not taken from string
            // resources.
            SASPlayerDisplayConfig mPlayerDisplayConfig = new SASPlayerDisplayConfig("Infos", "Votre vidéo débutera dans {0} s.", "Votre vidéo reprendra dans {0} s.", "Retour à votre vidéo dans {0} s.", "Passer", "Voir votre video dans {0} s.");
            mPlayerDisplayConfig.infoButtonLabel = "En savoir +";
            mVideoView.setPlayerDisplayConfig(mPlayerDisplayConfig);
            mVideoView.setFullscreenState(true);
            // The ad config is handed over together with the path, so the ads are tied to this
            // video; playback starts at once.
            mVideoView.setVideoPath(videoUrl, mPlayerAdConfig);
            mVideoView.start();

            getSupportActionBar().hide();

            setGoogleAnalyticsListener(this);
        }
    }

    @Override
    protected void onResume() {
        MarmitonApplication.getInstance().setApplicationLaunched(true);
        MarmitonApplication.getInstance().setApplicationInBackground(false);
        super.onResume();
        // The screen is kept on only while the activity is in the foreground; onPause clears the
        // flag again.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (mVideoView != null) {
            mVideoView.onResume();
            // Restores the position stored by onPause only when the player reports it can seek
            // forward; for example, pausing at 42000 leads to seekTo(42000) on return.
            if (mCurrentPosition > -1 && mVideoView.canSeekForward()) {
                mVideoView.seekTo(mCurrentPosition);
            }
        }

        // Handle launch from a push notification
        Intent intent = getIntent();
        // A push launch is detected by a messageID extra, or by batchPushPayload together with
        // fromPush. Removing messageID and fromPush afterwards makes both tests false, so later
        // resumes of the same intent do not report it again.
        if (intent.hasExtra("messageID") || (intent.hasExtra("batchPushPayload") && intent.hasExtra("fromPush"))) {
            AnalyticsManager.getInstance().onLaunchFromNotification(getApplicationContext(), getString
                    (R.string.auf_notification_video), videoUrl);
            intent.removeExtra("messageID");
            intent.removeExtra("fromPush");
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (mVideoView != null) {
            mVideoView.onPause();
            // The position stored here is what onResume seeks back to.
            mCurrentPosition = mVideoView.getCurrentPosition();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mVideoView != null) {
            mVideoView.onDestroy();
        }
    }

    @Override
    public String getScreen() {
        return "video-player";
    }

    @Override
    public HashMap<Integer, String> getCustomDimensions() {
        return null;
    }

    @Override
    public void onDeeplinkReceive(@NonNull String deeplink) {

        // Only the url query parameter is used as the video source; if it is absent, videoUrl is
        // null and onCreate shows the error and finishes.
        videoUrl = Uri.parse(deeplink).getQueryParameter("url");

        String pageId = Uri.parse(deeplink).getQueryParameter("pageid");
        // A missing or non-numeric pageid, such as "abc" or "12a", falls back to the fixed page
        // id; "123" is kept as is.
        if (TextUtils.isEmpty(pageId) || !TextUtils.isDigitsOnly(pageId)) {
            pageId = "384652";
        }

        smartInfo = SmartHelper.createDefaultSmart(pageId);

        // Only links starting with the app's own deep link scheme are reported to analytics.
        if (deeplink.startsWith(getString(R.string.deeplink_scheme))) {
            AnalyticsManager.getInstance().onReceiveDeeplink(getApplicationContext(), this);
        }

    }
}
