/*
 * Plays one recipe video inside a parent player screen, with an IMA preroll ad, its own controls
 * (play overlay, seek bar, time labels) and recipe actions (favorite, share, recipe info).
 * newInstance packs every input into the arguments, onCreate reads them back and builds the ads
 * loader, and onViewCreated runs setupView, which resolves videoUrl and calls setupMediaPlayer
 * either at once or, for video type 3, after a network lookup. setupMediaPlayer loads the video
 * paused and starts a background task that reads the advertising id, builds the ad tag and calls
 * requestAds; ad events then pause and resume the content through onAdEvent. When the player is
 * prepared it starts playback, restores any saved position, sets the seek bar range in seconds and
 * starts a polling thread that refreshes the seek bar and time label every 300 ms. The flags stop,
 * videoStarted, pageForeground and seekTouch, and the player reference itself, are shared between
 * UI callbacks and that polling thread.
 */
package com.calvifen.marmiton.base.controller.player;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calvifen.common.smart.object.SmartInfo;
import com.calvifen.marmiton.androidApp.MarmitonApplication;
import com.calvifen.marmiton.base.R;
import com.calvifen.marmiton.base.controller.NoSmartFragment;
import com.calvifen.marmiton.base.controller.home.listener.HomeCookbookListener;
import com.calvifen.marmiton.base.helper.ActivityStarter;
import com.calvifen.marmiton.base.helper.AnimationDrawableUtil;
import com.calvifen.marmiton.base.helper.CategoryGetter;
import com.calvifen.marmiton.base.helper.ErrorManager;
import com.calvifen.marmiton.base.helper.LoadManager;
import com.calvifen.marmiton.base.helper.SnackHelper;
import com.calvifen.marmiton.base.helper.analytics.BatchHelper;
import com.calvifen.marmiton.base.helper.analytics.SmartAdServerProvider;
import com.calvifen.marmiton.base.helper.animation.PlayerAnimationHandler;
import com.calvifen.marmiton.base.helper.animation.facade.FABAnimationFacade;
import com.calvifen.marmiton.base.helper.animation.facade.BooleanFacadeType;
import com.calvifen.marmiton.base.model.WS.UrlBuilder;
import com.calvifen.marmiton.base.model.WS.VolleyManager;
import com.calvifen.marmiton.base.model.WS.request.FacebookJsonRequest;
import com.calvifen.marmiton.base.model.WS.request.ShareRequest;
import com.calvifen.marmiton.base.model.WS.response.BooleanResponse;
import com.calvifen.marmiton.base.model.WS.response.FacebookResponse;
import com.calvifen.marmiton.base.model.WS.response.MarmitonResponse2;
import com.calvifen.marmiton.base.model.entity.Recipe;
import com.calvifen.marmiton.base.model.manager.CookbookManager;
import com.calvifen.marmiton.base.model.manager.RecipeManager;
import com.calvifen.marmiton.base.model.manager.ThreadManager;
import com.calvifen.marmiton.base.model.manager.UserManager;
import com.calvifen.marmiton.base.view.MarmitonVideoPlayer;
import com.batch.android.Batch;
import com.bumptech.glide.Glide;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;
import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.smartadserver.android.videolibrary.SASVideoView;

import java.io.IOException;

import jp.wasabeef.glide.transformations.BlurTransformation;
import static com.calvifen.marmiton.base.helper.AnimationDrawableUtil.*;

/**
 * Serves as its own listener for cookbook requests, user login changes and IMA ad events and
 * errors; onCreate registers it for the ad callbacks on both the loader and the ads manager.
 */
public class PlayerVideoFragment extends NoSmartFragment implements HomeCookbookListener, UserManager.UserLogObserver, AdEvent.AdEventListener, AdErrorEvent.AdErrorListener {

    /**
     * Bundle keys written by newInstance and read back in onCreate, so each pair must use the same
     * constant and the same value type.
     */
    private static final String FRAGMENT_RECIPE_ID       = "recipe_id";
    private static final String FRAGMENT_RECIPE_URL      = "recipe_url";
    private static final String FRAGMENT_RECIPE_TYPE     = "recipe_type";
    private static final String FRAGMENT_VIDEO_TYPE      = "video_type";
    private static final String FRAGMENT_VIDEO_INFO      = "video_info";
    private static final String FRAGMENT_START_POSITION  = "video_start_position";
    private static final String FRAGMENT_VIDEO_THUMBNAIL = "video_thumbnail";
    private static final String FRAGMENT_VIDEO_TITLE     = "video_title";
    private static final String FRAGMENT_FAVORITE        = "favorite";
    private static final String FRAGMENT_FROM_RECIPE_SHEET = "fromRecipeSheet";

    /**
     * Null from onPause until onResume or onCreateView finds the view again. The polling thread
     * reads it from another thread, so every use outside a started video checks for null.
     */
    private MarmitonVideoPlayer imaVideoPlayer;

    private TextView totalTimeTextView;
    private TextView currentTimeTextView;
    private TextView titleTextView;
    private SeekBar   seekBar;
    private ImageView blurImageView;
    private ImageView loveImageView;
    private FrameLayout loveLayout;
    private ImageView shareImageView;
    private ImageView recipeInfoImageView;
    private FrameLayout recipeInfoLayout;
    private ImageView playImageView;
    private FrameLayout surfaceLayout;

    private int recipeId;
    private String recipeUrl;
    private String recipeType;
    /**
     * 1 means videoInfo is already the playable URL; 3 means videoInfo goes to UrlBuilder and the
     * URL comes back from a request; any other value leaves videoUrl null.
     */
    private int videoType;
    private String videoInfo;
    private String videoUrl;
    private String videoThumbnail;
    private String videoTitle;

    /**
     * Holds only the latest polling thread; startUpdateSeekBarThread interrupts the previous one
     * before replacing it, so one loop runs at a time.
     */
    private Thread updateUIThread;

    /**
     * Set in onPause and cleared in onPrepared; while true the polling loop exits on its next
     * check.
     */
    private boolean stop             = false;
    private boolean mediaPlayerError = false;
    /**
     * True only between onPrepared and the next onPause or setupMediaPlayer. The play button and
     * seek handler use the player only when this is true, and onPause clears it before nulling the
     * player.
     */
    private boolean videoStarted     = false;
    private boolean favorite         = false;
    private boolean fromRecipeSheet  = false;

    private FABAnimationFacade fabAnimationHandler;
    private PlayerAnimationHandler playerAnimationHandler;

    /**
     * Guards the cookbook calls: while LOAD_IN_PROGRESS, a second add or remove is ignored until a
     * callback sets LOAD_SUCCESS or LOAD_ERROR.
     */
    private int loadCookbook = LoadManager.LOAD_NONE;
    /**
     * True while the user drags the seek bar, so the polling thread does not overwrite the thumb
     * position under the finger.
     */
    private boolean    seekTouch          = false;
    /**
     * Both are positions in milliseconds restored in onPrepared: previousPlayerPosition is taken
     * in onPause, crashSavePlayerPosition is the last non-zero position sampled by the polling
     * thread. Completion resets both to 0.
     */
    private int        previousPlayerPosition;
    private int        crashSavePlayerPosition;
    private View       contentView;
    private boolean sharing;

    private ThreadManager.BooleanManagerListener                                cookbookListener;

    /**
     * Content duration in whole seconds, also used as the seek bar maximum; for example 95 400 ms
     * becomes 95 because the cast truncates.
     */
    private int videoLength;

    /**
     * Set from outside through setPageForeground; while false the polling thread skips its
     * updates.
     */
    private boolean pageForeground = true;

    private String adTagUrl;

    /**
     * Set on completion. When the video is not started, it lets the play button reload the video
     * through setupMediaPlayer.
     */
    private boolean hasCompleteVideoPlayback = false;
    /**
     * Millisecond position that every setupMediaPlayer call seeks to before playback.
     */
    private int startPosition = 0;

    /**
     * The loader lives as long as the fragment. The manager arrives in the loaded callback and is
     * destroyed and nulled after ALL_ADS_COMPLETED. imaIsAdDisplayed is true between
     * CONTENT_PAUSE_REQUESTED and CONTENT_RESUME_REQUESTED.
     */
    private AdsLoader imaAdsLoader;
    private ImaSdkFactory imaSdkFactory;
    private AdsManager imaAdsManager;
    private boolean imaIsAdDisplayed = false;

    /**
     * Stores every input in the arguments Bundle rather than in fields, so the values are restored
     * when the system recreates the fragment.
     */
    public static PlayerVideoFragment newInstance(String videoInfo, int startPosition, int videoType, String videoThumbnail, String videoTitle, int recipeId, String recipeType, String recipeUrl, boolean favorite, boolean fromRecipeSheet) {
        PlayerVideoFragment fragment = new PlayerVideoFragment();
        Bundle args = new Bundle();
        args.putString(FRAGMENT_VIDEO_INFO, videoInfo);
        args.putInt(FRAGMENT_START_POSITION, startPosition);
        args.putInt(FRAGMENT_VIDEO_TYPE, videoType);
        args.putInt(FRAGMENT_RECIPE_ID, recipeId);
        args.putString(FRAGMENT_RECIPE_URL, recipeUrl);
        args.putString(FRAGMENT_RECIPE_TYPE, recipeType);
        args.putString(FRAGMENT_VIDEO_THUMBNAIL, videoThumbnail);
        args.putString(FRAGMENT_VIDEO_TITLE, videoTitle);
        args.putBoolean(FRAGMENT_FAVORITE, favorite);
        args.putBoolean(FRAGMENT_FROM_RECIPE_SHEET, fromRecipeSheet);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            recipeId = args.getInt(FRAGMENT_RECIPE_ID);
            recipeUrl = args.getString(FRAGMENT_RECIPE_URL);
            recipeType = args.getString(FRAGMENT_RECIPE_TYPE);
            videoType = args.getInt(FRAGMENT_VIDEO_TYPE);
            videoInfo = args.getString(FRAGMENT_VIDEO_INFO);
            startPosition = args.getInt(FRAGMENT_START_POSITION);
            videoThumbnail = args.getString(FRAGMENT_VIDEO_THUMBNAIL);
            videoTitle = args.getString(FRAGMENT_VIDEO_TITLE);
            favorite = args.getBoolean(FRAGMENT_FAVORITE);
            fromRecipeSheet = args.getBoolean(FRAGMENT_FROM_RECIPE_SHEET);
        }
        loadCookbook = LoadManager.LOAD_NONE;

        imaSdkFactory = ImaSdkFactory.getInstance();
        // Create an AdsLoader.
        imaAdsLoader = imaSdkFactory.createAdsLoader(getContext());

        // Add listeners for when ads are loaded and for errors.
        imaAdsLoader.addAdErrorListener(this);
        imaAdsLoader.addAdsLoadedListener(new AdsLoader.AdsLoadedListener() {
            @Override
            public void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent) {
                imaAdsManager = adsManagerLoadedEvent.getAdsManager();
                imaAdsManager.addAdErrorListener((AdErrorEvent.AdErrorListener) PlayerVideoFragment.this);
                imaAdsManager.addAdEventListener((AdEvent.AdEventListener) PlayerVideoFragment.this);
                imaAdsManager.init();
            }
        });

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The view is inflated once and kept, so a recreated view reuses the same widgets and the
        // field bindings below run only the first time; the player is rebound after onPause drops it.
        if (contentView == null) {

            contentView = inflater.inflate(R.layout.fragment_player_video, container, false);

            if (contentView == null) {
                return null;
            }
            totalTimeTextView = (TextView)contentView.findViewById(R.id.text_total_time);
            seekBar = (SeekBar)contentView.findViewById(R.id.seekbar);
            currentTimeTextView = (TextView)contentView.findViewById(R.id.text_current_time);
            blurImageView = (ImageView)contentView.findViewById(R.id.image_blur);
            loveImageView = (ImageView)contentView.findViewById(R.id.image_love);
            loveLayout = (FrameLayout)contentView.findViewById(R.id.layout_love);
            shareImageView = (ImageView)contentView.findViewById(R.id.image_share);
            recipeInfoImageView = (ImageView) contentView.findViewById(R.id.image_recipe_info);
            recipeInfoLayout = (FrameLayout) contentView.findViewById(R.id.layout_recipe_info);
            playImageView = (ImageView)contentView.findViewById(R.id.image_play);
            surfaceLayout = (FrameLayout)contentView.findViewById(R.id.layout_surface);
            imaVideoPlayer = (MarmitonVideoPlayer)contentView.findViewById(R.id.video_player);
            titleTextView = (TextView)contentView.findViewById(R.id.text_title);

            ImageView fabLoadingView = (ImageView)contentView.findViewById(R.id.fab_loading);
            fabAnimationHandler = new FABAnimationFacade(fabLoadingView, true);

            LinearLayout controlLayout = (LinearLayout) contentView.findViewById(R.id.layout_control);
            LinearLayout actionLayout  = (LinearLayout) contentView.findViewById(R.id.layout_action);
            playerAnimationHandler = new PlayerAnimationHandler(actionLayout, controlLayout, playImageView, titleTextView);

            recipeInfoLayout.setVisibility(fromRecipeSheet ? View.GONE : View.VISIBLE);
        }
        // Reached when the view is reused after onPause nulled the player, so the same widget is
        // found again.
        if (imaVideoPlayer == null) {
            imaVideoPlayer = (MarmitonVideoPlayer)contentView.findViewById(R.id.video_player);
        }

        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupView();

        fabAnimationHandler.onViewCreatedAnimation(getContext(), true);

        playerAnimationHandler.onViewCreatedAnimation();
    }

    @Override
    public void onPause() {
        playImageView.setVisibility(View.VISIBLE);
        super.onPause();
        playerAnimationHandler.hideInfoView();
        stop = true;
        if (imaVideoPlayer != null) {
            if (videoStarted) {
                videoStarted = false;
                previousPlayerPosition = imaVideoPlayer.getCurrentPosition();
                if (imaVideoPlayer.isPlaying()) {
                    imaVideoPlayer.stopPlayback();
                }
            }
            // After this the player reference stays null until onResume or onCreateView rebinds
            // it. Every player access in between checks for null.
            imaVideoPlayer = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (imaVideoPlayer == null && contentView != null) {
            imaVideoPlayer = (MarmitonVideoPlayer)contentView.findViewById(R.id.video_player);
            setupMediaPlayer();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 12:
                if (resultCode == Activity.RESULT_OK) {
                    requestAddCookbook();
                }
                break;
        }
    }

    // region Menu
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button closes the whole activity, not just this fragment.
        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
    // endregion

    // region Setup
    private void setupView() {
        contentView.setTag(2);
        // Order matters: the listeners need the views bound in onCreateView, and setupVideo runs
        // before setupMediaPlayer because the latter reads videoUrl.
        // Facebook videos call setupMediaPlayer from their response instead.
        setupBlur();
        // Blur, listeners and video source are all set up before the favorite icon and title are
        // filled in.
        setupListener();
        setupVideo();
        if (videoType != 3) {
            setupMediaPlayer();
        }
        setupFavorite();

        titleTextView.setText(videoTitle);
    }

    private void setupFavorite() {
        // Shows the filled heart for a favorite recipe and the outline heart otherwise.
        if (favorite) {
            loveImageView.setImageResource(R.drawable.vd_dra_ic_fav_full_white);
        }
        else {
            loveImageView.setImageResource(R.drawable.vd_dra_ic_fav_white);
        }
    }

    private void setupBlur() {
        // Loads the thumbnail with Glide and blurs it with radius 25 as the backdrop behind the
        // player.
        Glide.with(getContext()).load(videoThumbnail).bitmapTransform(new BlurTransformation(getContext(), 25)).into(blurImageView);
    }

    private void setupListener() {
        // Tapping the video toggles the info overlay: state 1 hides it, any other state shows it.
        imaVideoPlayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playerAnimationHandler.getCurrentState() == 1) {
                    playerAnimationHandler.hideInfoView();
                }
                else {
                    playerAnimationHandler.showInfoView();
                }
            }
        });

        playImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Once started, a tap toggles pause and play, swaps the icon and resets the
                // overlay timer. Before onPrepared a tap only reloads the video if a previous
                // playback completed, and is ignored otherwise.
                if (videoStarted) {
                    playerAnimationHandler.resetTimer();
                    if (imaVideoPlayer.isPlaying()) {
                        imaVideoPlayer.pause();
                        playImageView.setImageResource(R.drawable.vd_dra_play_big);
                    }
                    else {
                        imaVideoPlayer.play();
                        playImageView.setImageResource(R.drawable.vd_dra_pause_big);
                    }
                }
                else if (hasCompleteVideoPlayback) {
                    setupMediaPlayer();
                }
            }
        });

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
                if (videoStarted && imaVideoPlayer != null && seekTouch) {
                    int position = (int) ((float) seekBar.getProgress() * 1000);
                    imaVideoPlayer.seekTo(position);

                    // Update current time.
                    if (videoLength != 0) {
                        int currentTime = (int)(((float) position / imaVideoPlayer.getDuration()) * videoLength);
                        setupTime(currentTimeTextView, currentTime);
                    }
                }
                seekTouch = false;
            }
        });

        // A recipeId of 0 is treated as no recipe: the favorite and recipe info buttons are hidden
        // and get no listeners.
        if (recipeId != 0) {
            // Recipe Info listener.
            recipeInfoImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Switching to the recipe info page is only possible when the parent is a
                    // PlayerFragment; otherwise the tap does nothing.
                    Fragment parentFragment = getParentFragment();
                    if (parentFragment != null && parentFragment instanceof PlayerFragment) {
                        PlayerFragment playerFragment = (PlayerFragment) parentFragment;
                        playerFragment.switchToRecipeInfo();
                    }
                }
            });

            loveImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Logged-in users add or remove based on the current favorite flag. Others go
                    // to the user screen with request code 12, and onActivityResult finishes the
                    // add.
                    if (UserManager.getInstance().isConnected()) {
                        if (!favorite) {
                            requestAddCookbook();
                        }
                        else {
                            requestRemoveCookbook();
                        }
                    }
                    else {
                        ActivityStarter.startUserActivity(PlayerVideoFragment.this, 12, 2);
                    }
                }
            });
        }
        else {
            loveLayout.setVisibility(View.GONE);
            recipeInfoLayout.setVisibility(View.GONE);
        }

        shareImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShareClick();
            }
        });
    }

    private void setupVideo() {
        // Type 1 sets videoUrl synchronously. Type 3 sets it only when the response arrives, which
        // then calls setupMediaPlayer, and the request is queued only while a context is attached.
        switch (videoType) {
            case 1:
                videoUrl = videoInfo;
                break;
            case 3:
                String facebookUrl = UrlBuilder.getVideoFacebook(videoInfo);
                FacebookJsonRequest jsonObjReq = new FacebookJsonRequest(Request.Method.GET,
                        facebookUrl, null,
                        new Response.Listener<FacebookResponse>() {
                            @Override
                            public void onResponse(FacebookResponse response) {
                                videoUrl = response.getSource();
                                setupMediaPlayer();
                            }
                        }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });
                if (getContext() != null) {
                    VolleyManager.getInstance(getContext()).addToRequestQueue(getContext(), jsonObjReq);
                }
                break;
        }
    }
    // endregion

    // region Time Handler
    private void setupTime(TextView timeTextView, int time) {
        // Converts seconds to minutes and seconds and picks the format by the seconds part: 65
        // gives 1 and 5 with time_x_0y, while 95 gives 1 and 35 with time_x_y.
        if (getContext() != null && timeTextView != null) {
            if ((time % 60) < 10) {
                timeTextView.setText(String.format(getContext().getString(R.string.time_x_0y), time / 60, time % 60));
            }
            else {
                timeTextView.setText(String.format(getContext().getString(R.string.time_x_y), time / 60, time % 60));
            }
        }
    }

    private void startUpdateSeekBarThread() {
        // The interrupt flag is checked at the top of each pass, so an older loop stops once a new
        // one replaces it.
        if (updateUIThread != null) {
            updateUIThread.interrupt();
        }
        updateUIThread = new Thread() {
            @Override
            public void run() {
                while (true) {
                    // Reads the field once per pass so that onPause nulling it mid-pass cannot
                    // switch the reference between checks.
                    MarmitonVideoPlayer player = imaVideoPlayer;
                    if (stop || player == null || mediaPlayerError || isInterrupted()) {
                        break;
                    } else if (videoStarted) {
                        // Samples only while playing, in the foreground, and with a position not
                        // past the duration. It sleeps 300 ms between samples while the video is
                        // started.
                        if (pageForeground && player.isPlaying() && player.getCurrentPosition() <= player.getDuration()) {
                            int imaVideoPlayerPosition = player.getCurrentPosition();
                            // Zero positions are skipped so a reset player does not wipe the last
                            // real position kept for recovery.
                            if (imaVideoPlayerPosition != 0) {
                                crashSavePlayerPosition = imaVideoPlayerPosition;
                            }
                            if (!seekTouch) {
                                // Milliseconds to seconds to match the seek bar range; for example
                                // 42 750 ms sets progress 42.
                                seekBar.setProgress((int) (((float) imaVideoPlayerPosition) / 1000));
                            }
                            // The label is updated on the main thread. The flags are checked again
                            // there because a pause or error can happen between posting and
                            // running, and player errors are caught and logged.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    if (mediaPlayerError || imaVideoPlayer == null || stop || !videoStarted || !pageForeground) {
                                        return;
                                    }
                                    try {
                                        // Update current time.
                                        int currentTime = (int)(((float) imaVideoPlayer.getCurrentPosition() / imaVideoPlayer.getDuration()) * videoLength);
                                        setupTime(currentTimeTextView, currentTime);

                                    } catch (IllegalStateException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }

                        try {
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
    // endregion

    // region Ads Player
    private void setupMediaPlayer() {
        // Turns off ad test mode in the SASVideoView library for every load.
        SASVideoView.setAdTestModeEnabled(false);
        if (imaVideoPlayer != null) {

            // Completion clears both saved positions, so the next prepare starts from
            // startPosition. The icon change is posted to the view so it runs on the UI thread.
            imaVideoPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    crashSavePlayerPosition = 0;
                    previousPlayerPosition = 0;
                    hasCompleteVideoPlayback = true;
                    if (playImageView != null) {
                        playImageView.post(new Runnable() {
                            @Override
                            public void run() {
                                playImageView.setImageResource(R.drawable.vd_dra_play_big);
                            }
                        });
                    }
                }
            });

            // The video is loaded, moved to startPosition and left paused; playback only begins in
            // onPrepared, which also sets videoStarted again.
            videoStarted = false;
            imaVideoPlayer.setVideoPath(videoUrl);
            imaVideoPlayer.seekTo(startPosition);
            imaVideoPlayer.pause();

            SmartAdServerProvider.getInstance(getContext()).createSmart("322625", "");
            // The advertising id lookup runs in an AsyncTask because AdvertisingIdClient must not
            // be called on the main thread; its result leads to the ad request.
            new GetGAIDTask().execute();

            playImageView.setVisibility(View.VISIBLE);

            imaVideoPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    if (isAdded()) {
                        Point point = new Point();
                        getActivity().getWindowManager().getDefaultDisplay().getSize(point);
                    }
                    // Hides the loading indicator once the content is ready, whether or not an ad
                    // has arrived.
                    fabAnimationHandler.switchState(BooleanFacadeType.FACADE_STATE_INVISIBLE);
                    if (mediaPlayer != null) {
                        mediaPlayer.start();
                        // The crash position is applied first and the onPause position second, so
                        // when both are set the onPause position wins. Each is zeroed after use so
                        // a later prepare does not seek again.
                        if (crashSavePlayerPosition != 0) {
                            mediaPlayer.seekTo(crashSavePlayerPosition);
                            crashSavePlayerPosition = 0;
                        }
                        if (previousPlayerPosition != 0) {
                            mediaPlayer.seekTo(previousPlayerPosition);
                            previousPlayerPosition = 0;
                        }

                        // Computes the duration before the seek bar maximum and total label depend
                        // on it, and before the polling thread scales positions by it.
                        videoLength = (int) ((float) mediaPlayer.getDuration() / 1000);

                        seekBar.setMax(videoLength);

                        // Update the total time.
                        setupTime(totalTimeTextView, videoLength);

                        // Flags are set before the thread starts because the loop exits at once
                        // while stop is true or videoStarted is false.
                        mediaPlayerError = false;
                        videoStarted = true;
                        stop = false;
                        startUpdateSeekBarThread();
                    }
                }
            });

            // contentComplete tells the IMA loader the content has ended, so it can play any
            // post-roll, and the play overlay is shown again.
            imaVideoPlayer.addVideoCompletedListener(new MarmitonVideoPlayer.OnVideoCompletedListener() {
                @Override
                public void onVideoCompleted() {
                    if (imaAdsLoader != null) {
                        imaAdsLoader.contentComplete();
                    }
                    playImageView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    private void requestAds(String adTagUrl) {
        // Create the ads request.
        AdDisplayContainer adDisplayContainer = imaSdkFactory.createAdDisplayContainer();
        adDisplayContainer.setAdContainer(surfaceLayout);
        AdsRequest request = imaSdkFactory.createAdsRequest();
        request.setAdTagUrl(adTagUrl);

        request.setAdDisplayContainer(adDisplayContainer);
        // Lets the SDK schedule ads from the content position in milliseconds.
        request.setContentProgressProvider(new com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider() {
            @Override
            public VideoProgressUpdate getContentProgress() {
                // While an ad is on screen, or the content has no usable duration yet, VIDEO_TIME_NOT_READY is
                // reported instead of the content position.
                if (imaIsAdDisplayed || imaVideoPlayer == null || imaVideoPlayer.getDuration() <= 0) {
                    return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
                }
                VideoProgressUpdate videoProgress =
                        new VideoProgressUpdate(imaVideoPlayer.getCurrentPosition(),
                                imaVideoPlayer.getDuration());
                return videoProgress;
            }

        });
        imaAdsLoader.requestAds(request);
    }

    /**
     * Reads the advertising id off the main thread. onPostExecute then runs on the main thread to
     * build the ad tag URL from the targeting, recipeUrl and the id, and requests ads.
     */
    private class GetGAIDTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            AdvertisingIdClient.Info idInfo = null;
            try {
                idInfo = AdvertisingIdClient.getAdvertisingIdInfo(getContext());
                // When ad tracking is limited, the same fallback text as a failed lookup is
                // returned instead of the id.
                if (idInfo.isLimitAdTrackingEnabled()) {
                    return "did not found GAID... sorry";
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (GooglePlayServicesNotAvailableException e) {
                e.printStackTrace();
            } catch (GooglePlayServicesRepairableException e) {
                e.printStackTrace();
            }
            // The lookup failed when no info could be read.
            return idInfo != null ? idInfo.getId() : "did not found GAID... sorry";
        }

        @Override
        protected void onPostExecute(String advertisingId) {
            SmartInfo smartInfo = SmartAdServerProvider.getInstance(getContext()).createSmart("322623", getSmartInfo().getTarget());
            adTagUrl = UrlBuilder.getDFPFullUrl(getContext(), "/229683329/marmiton/video/preroll_ATF", smartInfo.getTarget(), recipeUrl, advertisingId);
            requestAds(adTagUrl);
        }
    }
    // endregion

    // region Listener
    private void onShareClick() {
        // The sharing flag blocks a second share flow until the current one reports onShareFinish.
        if (!sharing) {
            sharing = true;
            new ShareRequest(getActivity(), new ShareRequest.ShareListener() {
                @Override
                public void onShareFinish() {
                    sharing = false;
                }
            }, videoTitle, recipeUrl, videoThumbnail).startSharing();
        }
    }
    // endregion

    // region Cookbook
    @Override
    public void requestAddCookbook() {
        // Runs only when no cookbook call is pending and the recipe is not already a favorite. The
        // UI update and LOAD_SUCCESS happen only while attached to an activity, but the analytics
        // event and the saved-recipe counter are updated in every success case.
        if (loadCookbook != LoadManager.LOAD_IN_PROGRESS && !favorite) {
            loadCookbook = LoadManager.LOAD_IN_PROGRESS;
            String categoryGuid = CategoryGetter.getCategoryGuid(null);
            final String categoryLabel = CategoryGetter.getCategoryLabel(null);
            cookbookListener = new ThreadManager.BooleanManagerListener() {
                @Override
                public void onLoadSuccess(BooleanResponse response) {
                    if (getActivity() != null) {
                        SnackHelper.snackDark(getContext(), contentView, String.format(getString(R.string.success_post_cookbook_category_x), categoryLabel));
                        RecipeManager.setFavorite(getContext(), recipeId, true);
                        animateFav();
                        loadCookbook = LoadManager.LOAD_SUCCESS;
                    }
                    if (recipeType != null) {
                        // The recipe type is normalised for the event name: spaces and apostrophes
                        // become underscores and the text is lower-cased, so "Main Dish" gives
                        // "main_dish".
                        Batch.User.trackEvent(BatchHelper.SAVED_RECIPE, recipeType.replace(" ", "_").replace("'", "_").toLowerCase());
                    }
                    MarmitonApplication.cookbookRecipesCount++;
                    Batch.User.editor().setAttribute(BatchHelper.NB_SAVED_RECIPES, MarmitonApplication.cookbookRecipesCount.intValue()).save();
                }

                @Override
                public void onLoadError(int code) {
                    // LOAD_ERROR releases the guard so the user can try again.
                    loadCookbook = LoadManager.LOAD_ERROR;
                    showErrorWithCode(code);
                }
            };
            CookbookManager.postRecipeToCookbook(getContext(), recipeId, categoryGuid, cookbookListener);
        }
    }

    @Override
    public void requestRemoveCookbook() {
        // Mirrors requestAddCookbook for removal: it runs only when the recipe is a favorite and
        // no call is pending, and it decrements the shared saved-recipe counter on success.
        if (loadCookbook != LoadManager.LOAD_IN_PROGRESS && favorite) {
            loadCookbook = LoadManager.LOAD_IN_PROGRESS;
            cookbookListener = new ThreadManager.BooleanManagerListener() {
                @Override
                public void onLoadSuccess(BooleanResponse response) {
                    if (getActivity() != null) {
                        SnackHelper.snackDark(getContext(), contentView, getString(R.string.success_delete_cookbook));
                        RecipeManager.setFavorite(getContext(), recipeId, false);
                        animateUnfav();
                        loadCookbook = LoadManager.LOAD_SUCCESS;
                    }
                    MarmitonApplication.cookbookRecipesCount--;
                    Batch.User.editor().setAttribute(BatchHelper.NB_SAVED_RECIPES, MarmitonApplication.cookbookRecipesCount.intValue()).save();
                }

                @Override
                public void onLoadError(int code) {
                    loadCookbook = LoadManager.LOAD_ERROR;
                    showErrorWithCode(code);
                }
            };
            CookbookManager.deleteRecipeToCookbook(getContext(), recipeId, cookbookListener);
        }
    }

    /**
     * Sets the favorite state and passes it to the parent, which must be a PlayerFragment or null
     * for the cast to succeed. The drawable is cleared first so the new animation replaces any
     * running one before it starts.
     */
    public void animateFav() {
        favorite = true;
        PlayerFragment playerFragment = (PlayerFragment) getParentFragment();
        if (playerFragment != null) {
            playerFragment.setFavorite(true);
        }
        if (loveImageView != null) {
            AnimationDrawable animationDrawable = AnimationDrawableUtil.getInstance().createRandomAnimationDrawable(getContext(), ANIMATION_DRAWABLE_FAV, loveImageView);
            loveImageView.setImageDrawable(null);
            loveImageView.setImageDrawable(animationDrawable);
            animationDrawable.start();
        }
    }

    /**
     * Same steps as animateFav with the unfavorite animation and a false state.
     */
    public void animateUnfav() {
        favorite = false;
        PlayerFragment playerFragment = (PlayerFragment) getParentFragment();
        if (playerFragment != null) {
            playerFragment.setFavorite(false);
        }
        if (loveImageView != null) {
            AnimationDrawable animationDrawable = AnimationDrawableUtil.getInstance().createRandomAnimationDrawable(getContext(), ANIMATION_DRAWABLE_UNFAV, loveImageView);
            loveImageView.setImageDrawable(null);
            loveImageView.setImageDrawable(animationDrawable);
            animationDrawable.start();
        }
    }
    // endregion

    // region Error
    private void showErrorWithCode(int code) {
        // The mask keeps only the request-type bits of the code. Cookbook errors go to
        // ErrorManager with this fragment as context and listener, and anything else shows a
        // generic red snack.
        switch (code & ErrorManager.ERROR_CODE_REQUEST_TYPE_MASK) {
            case ErrorManager.ERROR_CODE_REQUEST_TYPE_COOKBOOK:
                ErrorManager.showErrorWithRequestTypeCookbook(code, contentView, this, this);
                break;
            default:
                SnackHelper.snackRed(getContext(), contentView, R.string.error_unknow_error);
                break;
        }
    }
    // endregion

    // region Listener
    @Override
    public void onLogin(MarmitonResponse2<Recipe> userInfo) {

    }

    @Override
    public void onLogout() {
        if (favorite) {
            favorite = false;
            if (loveImageView != null) {
                AnimationDrawable animationDrawable = AnimationDrawableUtil.getInstance().createRandomAnimationDrawable(getContext(), ANIMATION_DRAWABLE_UNFAV, loveImageView);
                loveImageView.setImageDrawable(null);
                loveImageView.setImageDrawable(animationDrawable);
                animationDrawable.start();
            }
            RecipeManager.setFavorite(getContext(), recipeId, false);
        }
    }
    // endregion

    public void setPageForeground(boolean pageForeground) {
        // Read by the polling thread; while false it skips seek bar and label updates.
        this.pageForeground = pageForeground;
    }

    @Override
    public void onAdError(AdErrorEvent adErrorEvent) {
        if (imaVideoPlayer != null) {
            imaVideoPlayer.play();
        }
        playImageView.setVisibility(View.INVISIBLE);
        fabAnimationHandler.switchState(BooleanFacadeType.FACADE_STATE_INVISIBLE);
    }

    @Override
    public void onAdEvent(AdEvent adEvent) {
        switch (adEvent.getType()) {
            case LOADED:
                imaAdsManager.start();
                fabAnimationHandler.switchState(BooleanFacadeType.FACADE_STATE_INVISIBLE);
                break;
            case CONTENT_PAUSE_REQUESTED:
                imaIsAdDisplayed = true;
                if (imaVideoPlayer != null) {
                    imaVideoPlayer.pause();
                }
                playImageView.setVisibility(View.VISIBLE);
                break;
            case CONTENT_RESUME_REQUESTED:
                imaIsAdDisplayed = false;
                if (imaVideoPlayer != null) {
                    imaVideoPlayer.play();
                }
                playImageView.setVisibility(View.INVISIBLE);
                fabAnimationHandler.switchState(BooleanFacadeType.FACADE_STATE_INVISIBLE);
                break;
            case ALL_ADS_COMPLETED:
                if (imaAdsManager != null) {
                    imaAdsManager.destroy();
                    imaAdsManager = null;
                }
                fabAnimationHandler.switchState(BooleanFacadeType.FACADE_STATE_INVISIBLE);
                break;
            default:
                break;
        }
    }
}
