/*
 * Plays a single video, with pre-roll ad settings, inside an ad-enabled video view, and adds a
 * blurred thumbnail background, a play/pause button, a seek bar and time labels. newInstance packs
 * the arguments into a Bundle and onCreate unpacks them. onViewCreated runs setupView, which
 * resolves videoUrl either directly or through an async request, then setupMediaPlayer installs
 * listeners and starts playback. onPrepared restores any saved position, sizes the seek bar in
 * seconds and starts a polling thread that refreshes progress every 300 ms. onPause saves the
 * position, stops playback and nulls videoView, and onResume then rebuilds the player. The flags
 * stop, videoStarted, mediaPlayerError and seekTouch are shared between the UI callbacks and that
 * thread.
 */
package com.calvifen.marmiton.recipe.player;

import android.app.Activity;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calvifen.common.smart.fragments.SmartFragmentV4;
import com.calvifen.common.smart.object.SmartAdViewReference;
import com.calvifen.common.smart.object.SmartInfo;
import com.calvifen.marmiton.androidApp.MarmitonApplication;
import com.calvifen.marmiton.base.R;
import com.calvifen.marmiton.base.helper.Log;
import com.calvifen.marmiton.base.helper.SourceConstants;
import com.calvifen.marmiton.base.helper.analytics.GAHelper;
import com.calvifen.marmiton.base.helper.analytics.SmartAdServerProvider;
import com.calvifen.marmiton.base.helper.animation.PlayerAnimationHandler;
import com.calvifen.marmiton.base.helper.animation.facade.FABAnimationFacade;
import com.calvifen.marmiton.base.helper.animation.facade.BooleanFacadeType;
import com.calvifen.marmiton.base.model.WS.UrlBuilder;
import com.calvifen.marmiton.base.model.WS.VolleyManager;
import com.calvifen.marmiton.base.model.WS.request.FacebookJsonRequest;
import com.calvifen.marmiton.base.model.WS.response.FacebookResponse;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.smartadserver.android.videolibrary.SASAdEvent;
import com.smartadserver.android.videolibrary.SASPlayerAdConfig;
import com.smartadserver.android.videolibrary.SASPlayerDisplayConfig;
import com.smartadserver.android.videolibrary.SASVideoView;

import java.util.HashMap;

public class LightPlayerFragment extends SmartFragmentV4 {

    /**
     * Bundle keys written by newInstance and read back by onCreate, so renaming one must change
     * both sides.
     */
    private static final String FRAGMENT_VIDEO_TYPE = "video_type";
    private static final String FRAGMENT_VIDEO_INFO = "video_info";
    private static final String FRAGMENT_VIDEO_THUMBNAIL = "video_thumbnail";
    private static final String FRAGMENT_VIDEO_TITLE = "video_title";
    private static final String FRAGMENT_VIDEO_ID = "video_id";
    private static final String FRAGMENT_TARGET = "target";
    private static final String FRAGMENT_RECIPE_ID = "recipe_id";
    private static final String FRAGMENT_SOURCE = "source";

    /**
     * Decides in setupVideo how videoUrl is obtained: 1 takes videoInfo as the URL, 3 fetches it
     * asynchronously, and any other value leaves videoUrl null.
     */
    private int videoType;
    private String videoInfo;
    private String videoThumbnail;
    private String target;
    private int videoId;
    private String videoTitle;
    private int associatedRecipeId;
    private int startSource;

    private View contentView;
    private Toolbar toolbar;
    private ImageView blurImageView;
    private SeekBar seekBar;
    private TextView currentTimeTextView;
    private TextView totalTimeTextView;
    private ImageView playImageView;
    private ImageView loadingFAB;
    private TextView titleTextView;

    /**
     * Set by onPause and by a post-completion ad event, and cleared by onPrepared; the polling
     * loop exits once it is true.
     */
    private boolean stop = false;
    /**
     * True while the user drags the seek bar, so the polling thread does not overwrite the thumb
     * position under the finger.
     */
    private boolean seekTouch;

    /**
     * Length in whole seconds, truncated from the duration in milliseconds, and also used as the
     * seek bar maximum; for example 95,800 ms gives 95.
     */
    private int videoLength;
    private String videoUrl;

    private SASVideoView videoView;
    private Thread updateUIThread;
    /**
     * Set by the error listener, which ends the polling loop and suppresses label updates until
     * the next onPrepared clears it.
     */
    private boolean mediaPlayerError;
    /**
     * Position in milliseconds saved by onPause when playback had started, applied and then
     * cleared by the next onPrepared.
     */
    private int previousPlayerPosition;
    /**
     * Last nonzero position recorded by the polling thread, seeked to on the next prepare and
     * zeroed on completion.
     */
    private int crashSavePlayerPosition;
    private boolean videoStarted = false;
    /**
     * True after playback completes; it lets the play button rebuild the player and makes later
     * non-start ad events stop playback.
     */
    private boolean hasCompleteVideoPlayback = false;

    private FABAnimationFacade fabAnimationHandler;
    private PlayerAnimationHandler playerAnimationHandler;

    /**
     * The source int is stored raw here and only mapped through SourceConstants when onCreate
     * reads it back.
     */
    public static LightPlayerFragment newInstance(String videoInfo, int videoType, String thumbnail, int videoId, String videoTitle, int recipeId, int startSource, String target) {
        LightPlayerFragment fragment = new LightPlayerFragment();

        Bundle arguments = new Bundle();
        arguments.putString(FRAGMENT_VIDEO_INFO, videoInfo);
        arguments.putString(FRAGMENT_VIDEO_THUMBNAIL, thumbnail);
        arguments.putInt(FRAGMENT_VIDEO_TYPE, videoType);
        arguments.putInt(FRAGMENT_VIDEO_ID, videoId);
        arguments.putString(FRAGMENT_VIDEO_TITLE, videoTitle);
        arguments.putInt(FRAGMENT_RECIPE_ID, recipeId);
        arguments.putInt(FRAGMENT_SOURCE, startSource);
        arguments.putString(FRAGMENT_TARGET, target);
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d("MARMITON", "Fragment - " + "onCreate" + " - (" + getClass().getSimpleName() + ")");

        // With no arguments the fields keep their defaults: videoType 0 leaves videoUrl null, so
        // setupView's call to setupMediaPlayer finishes the host activity.
        Bundle bundle = getArguments();

        if (bundle != null) {
            videoType = bundle.getInt(FRAGMENT_VIDEO_TYPE);
            videoInfo = bundle.getString(FRAGMENT_VIDEO_INFO);
            videoThumbnail = bundle.getString(FRAGMENT_VIDEO_THUMBNAIL);
            target = bundle.getString(FRAGMENT_TARGET);
            videoId = bundle.getInt(FRAGMENT_VIDEO_ID);
            videoTitle = bundle.getString(FRAGMENT_VIDEO_TITLE);
            associatedRecipeId = bundle.getInt(FRAGMENT_RECIPE_ID);
            // A missing source key reads as 0 before it is mapped.
            startSource = SourceConstants.getVideoFragmentSourceFromInt(bundle.getInt(FRAGMENT_SOURCE, 0));
        }

        // Needed so onCreateOptionsMenu runs and hides the items; onStop turns this off again.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        Log.d("MARMITON", "Fragment - " + "onCreateView" + " - (" + this.getClass().getSimpleName() + ")");

        // contentView is cached, so on a second onCreateView the same views and animation handlers
        // are returned instead of being inflated again.
        if (contentView == null) {

            contentView = inflater.inflate(R.layout.fragment_bottom_sheet_video, container, false);

            if (contentView == null) {
                return null;
            }

            toolbar = (Toolbar) contentView.findViewById(R.id.toolbar);
            blurImageView = (ImageView) contentView.findViewById(R.id.image_blur);
            seekBar = (SeekBar) contentView.findViewById(R.id.seekbar);
            currentTimeTextView = (TextView) contentView.findViewById(R.id.text_current_time);
            totalTimeTextView = (TextView) contentView.findViewById(R.id.text_total_time);
            playImageView = (ImageView) contentView.findViewById(R.id.image_play);
            loadingFAB = (ImageView) contentView.findViewById(R.id.fab_loading);
            titleTextView = (TextView) contentView.findViewById(R.id.text_title);
            videoView = (SASVideoView) contentView.findViewById(R.id.videoview);
            // Loading indicator shown until onPrepared switches it to invisible.
            fabAnimationHandler = new FABAnimationFacade(loadingFAB, true);

            LinearLayout control = (LinearLayout) contentView.findViewById(R.id.layout_control);

            // The first constructor argument is passed as null; control holds the seek bar row
            // that the handler shows and hides.
            playerAnimationHandler = new PlayerAnimationHandler(null, control, playImageView, titleTextView);
        }

        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d("MARMITON", "Fragment - " + "onViewCreated" + " - (" + this.getClass().getSimpleName() + ")");

        // setupView comes before the entry animations because it starts URL resolution and
        // playback.
        setupView();
        fabAnimationHandler.onViewCreatedAnimation(getContext(), true);
        playerAnimationHandler.onViewCreatedAnimation();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("MARMITON", "Fragment - " + "onResume" + " - (" + this.getClass().getSimpleName() + ")");

        // A screen hit is sent on every resume, not only the first one.
        GAHelper.sendVideoPlayerScreen(getContext(), videoId,
                videoTitle, associatedRecipeId, startSource, null);

        // videoView is null here only after onPause cleared it (or if the lookup failed). Because
        // contentView survives, the same SASVideoView is found again, its listeners are reattached
        // and the player is rebuilt.
        if (videoView == null && contentView != null) {
            videoView = (SASVideoView) contentView.findViewById(R.id.videoview);
            setupListener();

            // For type 3 with the URL still pending, the async response calls setupMediaPlayer
            // itself, so it is skipped here.
            if (videoUrl != null || videoType != 3) {
                setupMediaPlayer();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        Log.d("MARMITON", "Fragment - " + "onPause" + " - (" + this.getClass().getSimpleName() + ")");

        // Hides the controls, then sets stop so the polling loop ends at its next check.
        playerAnimationHandler.hideInfoView();
        stop = true;

        if (videoView != null) {

            // The position is saved only once onPrepared has run; otherwise the earlier saved
            // value is kept.
            if (videoStarted) {

                videoStarted = false;

                previousPlayerPosition = videoView.getCurrentPosition();
            }

            videoView.stopPlayback();

            // Nulling the field also ends the polling loop and is the signal onResume uses to
            // rebuild the player.
            videoView = null;
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        Log.d("MARMITON", "Fragment - " + "onStop" + " - (" + this.getClass().getSimpleName() + ")");

        // Turns off the menu hiding done in onCreateOptionsMenu, and the invalidate makes the
        // activity rebuild its menu without it.
        setHasOptionsMenu(false);

        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (contentView != null) {
            // The view is looked up again because the field may already be null after onPause.
            SASVideoView view = (SASVideoView) contentView.findViewById(R.id.videoview);

            if (view != null) {
                view.onDestroy();
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Every item already in the menu is hidden, including items contributed by the activity,
        // for as long as this fragment takes part in the menu.
        for (int i = 0; i < menu.size(); i++) {

            MenuItem item = menu.getItem(i);

            if (item != null) {
                item.setVisible(false);
            }
        }
    }

    private void setupView() {
        setupBlur();
        setupListener();
        setupVideo();
        // Same condition as in onResume: type 3 waits for its request, while any other type goes
        // straight to setupMediaPlayer, even with a null URL.
        if (videoUrl != null || videoType != 3) {
            setupMediaPlayer();
        }
        setupToolbar();

        // The title text is emptied even though videoTitle is available.
        titleTextView.setText("");
    }

    private void setupBlur() {

        // Glide loads the thumbnail through a blur transformation with radius 25; the custom
        // target's setResource sets the image alpha.
        Glide.with(getContext())
                .load(videoThumbnail)
                .bitmapTransform(new jp.wasabeef.glide.transformations.BlurTransformation(getContext(), 25))
                .into(new ImageViewTarget<GlideDrawable>(blurImageView) {
                    @Override
                    protected void setResource(GlideDrawable resource) {
                        blurImageView.setImageAlpha(138); // 255 * 0.54
                    }
                });
    }

    private void setupToolbar() {

        // The cast assumes the host is an AppCompatActivity; a detached fragment returns early.
        AppCompatActivity activity = (AppCompatActivity) getActivity();

        if (activity == null) {
            return;
        }

        // The layout toolbar becomes the action bar, showing the Up arrow but no title.
        activity.setSupportActionBar(toolbar);
        ActionBar actionBar = activity.getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }
    }

    private void setupListener() {

        if (videoView != null) {
            videoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // State 1 is treated as controls shown, so each tap on the video toggles them.
                    if (playerAnimationHandler.getCurrentState() == 1) {
                        playerAnimationHandler.hideInfoView();
                    } else {
                        playerAnimationHandler.showInfoView();
                    }
                }
            });
        }

        if (playImageView != null) {
            playImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Once prepared, a tap toggles pause or play and swaps the icon, while
                    // resetTimer keeps the controls on screen. Before prepare, and before any
                    // completion, taps do nothing.
                    if (videoStarted) {
                        playerAnimationHandler.resetTimer();

                        if (videoView.isPlaying()) {
                            videoView.pause();
                            playImageView.setImageResource(com.calvifen.marmiton.base.R.drawable.vd_dra_play_big);
                        } else {
                            videoView.start();
                            playImageView.setImageResource(com.calvifen.marmiton.base.R.drawable.vd_dra_pause_big);
                        }

                    } else if (hasCompleteVideoPlayback) {
                        setupMediaPlayer();
                    }
                }
            });
        }

        if (seekBar != null) {
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    seekTouch = true;
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                    if (videoStarted && videoView != null && seekTouch) {

                        // Progress is in seconds because the maximum is videoLength, so
                        // multiplying by 1000 gives milliseconds; for example 42 becomes 42,000
                        // ms.
                        int position = (int) (seekBar.getProgress() * 1000f);
                        videoView.seekTo(position);

                        // The label is left unchanged until onPrepared has set a nonzero length.
                        if (videoLength != 0) {
                            // Converts to seconds through the fraction of the duration; for
                            // example 42,000 / 95,800 × 95 = 41.6, which truncates to 41.
                            int time = (int) ((position / (float) videoView.getDuration()) * videoLength);
                            setupTime(currentTimeTextView, time);
                        }
                    }

                    // Reset on every release so polling resumes moving the thumb.
                    seekTouch = false;
                }
            });
        }
    }

    private void setupVideo() {

        switch (videoType) {

            case 1:
                videoUrl = videoInfo;
                break;
            case 3:
                // On success the response's source becomes videoUrl before setupMediaPlayer runs.
                // On error setupMediaPlayer still runs with a null URL, which finishes the
                // activity.
                FacebookJsonRequest jsonRequest = new FacebookJsonRequest(Request.Method.GET, UrlBuilder.getVideoFacebook(videoInfo), null,
                        new Response.Listener<FacebookResponse>() {
                            @Override
                            public void onResponse(FacebookResponse response) {
                                videoUrl = response.getSource();
                                setupMediaPlayer();
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        setupMediaPlayer();
                    }
                });

                // Without a context the request is never queued and videoUrl stays null.
                if (getContext() != null) {
                    VolleyManager.getInstance(getContext()).addToRequestQueue(getContext(), jsonRequest);
                }

                break;
            default:
                break;
        }
    }

    /**
     * Takes seconds and formats them as minutes and seconds, using the time_x_0y resource when the
     * seconds part is 0 to 9. For example 65 gives 1 and 5 through time_x_0y, and 75 gives 1 and
     * 15 through time_x_y.
     */
    private void setupTime(TextView textView, int time) {

        if (time % 60 < 10) {
            textView.setText(String.format(getContext().getString(com.calvifen.marmiton.base.R.string.time_x_0y),
                    time / 60,
                    time % 60));
        } else {
            textView.setText(String.format(getContext().getString(com.calvifen.marmiton.base.R.string.time_x_y),
                    time / 60,
                    time % 60));
        }
    }

    private void startUpdateSeekBarThread() {

        // Any earlier thread is interrupted so that each onPrepared leaves only one polling loop
        // running.
        if (updateUIThread != null) {
            updateUIThread.interrupt();
        }

        // The loop checks the videoView field for null, but calls the player captured here.
        final SASVideoView player = videoView;

        updateUIThread = new Thread() {
            @Override
            public void run() {

                // Runs until stop is set, the field is nulled, an error is flagged or the thread
                // is interrupted; while videoStarted is false it loops without sleeping.
                while (!stop && videoView != null && !mediaPlayerError && !isInterrupted()) {

                    if (videoStarted) {

                        if (player.isPlaying() && player.getCurrentPosition() <= player.getDuration()) {

                            int position = player.getCurrentPosition();

                            // Zero is never stored, so a reset position does not wipe the last
                            // good one.
                            if (position != 0) {
                                crashSavePlayerPosition = position;
                            }

                            if (!seekTouch) {
                                // Milliseconds divided by 1000 match the seek bar's maximum, which
                                // is in seconds.
                                seekBar.setProgress((int) (position / 1000f));
                            }

                            // The label update goes to the main looper, and the flags are checked
                            // again because state can change before the runnable runs.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {

                                    if (!mediaPlayerError && videoView != null && !stop && videoStarted) {

                                        try {
                                            // Same fraction-of-duration formula as the seek
                                            // handler; player calls in the wrong state throw
                                            // IllegalStateException, which is caught.
                                            int time = (int) ((videoView.getCurrentPosition() / (float) videoView.getDuration()) * (float) videoLength);
                                            setupTime(currentTimeTextView, time);
                                        } catch (IllegalStateException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });
                        }

                        try {
                            // Polls every 300 ms. Java clears the interrupt status when sleep
                            // throws, so interrupt() sets it again and isInterrupted then ends the
                            // loop.
                            Thread.sleep(300);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            interrupt();
                        }
                    }
                }
            }
        };

        updateUIThread.start();
    }

    private void setupMediaPlayer() {

        // Disable ad test mode
        SASVideoView.setAdTestModeEnabled(false);

        // Does nothing without a video view; otherwise it installs the listeners and display
        // config, then either finishes the activity or loads the URL.
        if (videoView != null) {

            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {

                    // Clears both saved positions so a replay starts from the beginning, and the
                    // completion flag re-enables the play button.
                    crashSavePlayerPosition = 0;
                    previousPlayerPosition = 0;
                    hasCompleteVideoPlayback = true;

                    if (playImageView != null) {
                        // The icon change is posted through the view so it runs on the main
                        // thread's queue.
                        playImageView.post(new Runnable() {
                            @Override
                            public void run() {
                                playImageView.setImageResource(com.calvifen.marmiton.base.R.drawable.vd_dra_play_big);
                            }
                        });
                    }
                }
            });

            // Ad overlay labels and seek bar colours come from app resources, so getString and
            // getContext require the fragment to be attached.
            SASPlayerDisplayConfig displayConfig = new SASPlayerDisplayConfig();
            displayConfig.prerollMessageLabel = getString(R.string.player_ad_will_start_in);
            displayConfig.midrollMessageLabel = getString(R.string.player_ad_will_resume_in);
            displayConfig.postrollMessageLabel = getString(R.string.player_ad_will_be_back);
            displayConfig.skipButtonLabel = getString(R.string.player_ad_skip);
            displayConfig.skipMessageLabel = getString(R.string.player_ad_can_be_skipped);
            displayConfig.infoButtonLabel = getString(R.string.player_ad_more_info);
            displayConfig.setSBColors(ContextCompat.getColor(getContext(), R.color.brown_dark),
                    ContextCompat.getColor(getContext(), R.color.brown_light),
                    ContextCompat.getColor(getContext(), R.color.orange_middle));

            videoView.setPlayerDisplayConfig(displayConfig);

            // Stays false until onPrepared, which blocks the play toggle, seeking and position
            // saving.
            videoStarted = false;

            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {

                    if (isAdded()) {
                        Point displaySize = new Point();
                        getActivity().getWindowManager().getDefaultDisplay().getSize(displaySize);
                    }

                    fabAnimationHandler.switchState(BooleanFacadeType.FACADE_STATE_INVISIBLE);

                    if (videoView != null) {

                        videoView.start();

                        // The crash position is applied first and the onPause position second, so
                        // when both are set the onPause one wins as the last seek.
                        if (crashSavePlayerPosition != 0) {
                            videoView.seekTo(crashSavePlayerPosition);
                            crashSavePlayerPosition = 0;
                        }

                        if (previousPlayerPosition != 0) {
                            videoView.seekTo(previousPlayerPosition);
                            previousPlayerPosition = 0;
                        }

                        // Duration in seconds
                        videoLength = (int) (videoView.getDuration() / 1000f);
                        // Seek bar range is 0 to videoLength seconds, matching the units used by
                        // the seek and polling code.
                        seekBar.setMax(videoLength);
                        setupTime(totalTimeTextView, videoLength);

                        // The flags are reset before the thread starts, because its loop condition
                        // reads them immediately.
                        mediaPlayerError = false;
                        videoStarted = true;
                        stop = false;

                        startUpdateSeekBarThread();
                    }
                }
            });

            videoView.setOnAdEventListener(new SASVideoView.OnAdEventListener() {
                @Override
                public void onAdEvent(SASAdEvent event) {

                    // A sequence start hides the controls and title; any other event shows the
                    // controls and, after completion, stops playback and halts polling.
                    if (event.getEventType() == SASAdEvent.EVENT_TYPE_SEQUENCE_STARTED) {
                        playerAnimationHandler.hideInfoView();
                        playerAnimationHandler.hideTitleView();
                    } else {
                        playerAnimationHandler.showInfoView();

                        if (hasCompleteVideoPlayback) {

                            stop = true;

                            if (videoView != null && videoStarted) {

                                videoStarted = false;

                                if (videoView.isPlaying()) {
                                    videoView.stopPlayback();
                                }
                            }
                        }
                    }
                }
            });

            videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Only records the error for the polling and posting checks, and returns true
                    // to report it as handled.
                    mediaPlayerError = true;
                    return true;
                }
            });

            // No URL means either the async fetch failed or the type is neither 1 nor 3, and the
            // host activity is closed.
            if (videoUrl == null) {

                Activity activity = getActivity();

                if (activity != null) {
                    activity.finish();
                }

            } else {

                // A null target becomes an empty string; getSmartInfo builds the same object.
                SmartInfo smart = SmartAdServerProvider.getInstance(getContext()).createSmart("SMART_PAGE_ID", target == null ? "" : target);

                SASPlayerAdConfig playerAdConfig = new SASPlayerAdConfig(smart.getNetworkId(),
                        smart.getSiteId(), smart.getPageId(), smart.getFormatPreroll(), smart.getTarget());

                // The extra ad parameters are the advertising id, package name, app label and a
                // fixed domain.
                HashMap<String, String> extraParams = new HashMap<>();

                String uid = MarmitonApplication.sAdvertisingId;
                String buid = getContext().getPackageName();
                String appName = getContext().getPackageManager().getApplicationLabel(
                        getContext().getApplicationInfo()).toString();
                String pgdomain = "www.recipesite.example";

                extraParams.put("uid", uid);
                extraParams.put("buid", buid);
                extraParams.put("appname", appName);
                extraParams.put("pgdomain", pgdomain);

                playerAdConfig.setExtraParameters(extraParams);

                videoView.setVideoPath(videoUrl, playerAdConfig);
                // Cleared before start so the play button waits for a fresh completion before it
                // can rebuild again.
                hasCompleteVideoPlayback = false;
                videoView.start();
            }
        }
    }

    @Override
    public SmartInfo getSmartInfo() {
        return SmartAdServerProvider.getInstance(getContext()).createSmart("SMART_PAGE_ID", target == null ? "" : target);
    }

    @Override
    public SmartAdViewReference[] getSmartViewReferences() {
        // An empty array registers no ad views with the base class.
        return new SmartAdViewReference[0];
    }
}
