/*
 * Player screen that shows a video and, when a recipe is linked, a recipe info page on a second
 * pager page. onCreate reads the video and recipe fields from the arguments or from a deeplink,
 * and an id found in the deeplink replaces the video id. onViewCreated then either fetches the
 * video by id and fills the same fields on success, or builds the toolbar and pager at once.
 * Favorite changes are shared with the video page and returned to the calling activity as lists of
 * added or removed recipe ids. Ad targeting is read from the fetched response.
 */
package com.calvifen.marmiton.base.controller.player;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.calvifen.common.smart.fragments.SmartFragmentV4;
import com.calvifen.common.smart.object.NetmetrixAdViewReference;
import com.calvifen.common.smart.object.SmartAdViewReference;
import com.calvifen.common.smart.object.SmartInfo;
import com.calvifen.marmiton.base.R;
import com.calvifen.marmiton.base.controller.home.listener.HomeVideoListener;
import com.calvifen.marmiton.base.helper.ErrorManager;
import com.calvifen.marmiton.base.helper.LoadManager;
import com.calvifen.marmiton.base.helper.SnackHelper;
import com.calvifen.marmiton.base.helper.SourceConstants;
import com.calvifen.marmiton.base.helper.analytics.AppsFlyerHelper;
import com.calvifen.marmiton.base.helper.analytics.BatchHelper;
import com.calvifen.marmiton.base.helper.analytics.GAHelper;
import com.calvifen.marmiton.base.helper.analytics.SmartAdServerProvider;
import com.calvifen.marmiton.base.model.WS.response.MarmitonResponse2;
import com.calvifen.marmiton.base.model.entity.Video;
import com.calvifen.marmiton.base.model.manager.ThreadManager;
import com.calvifen.marmiton.base.model.manager.VideoManager;
import com.batch.android.Batch;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Player fragment
 */
public class PlayerFragment extends SmartFragmentV4 implements HomeVideoListener {

    /**
     * Inflated once and then reused, so toolbar and pager are looked up only the first time.
     */
    private View contentView;
    private Toolbar toolbar;
    private ViewPager pager;

    // Player data
    private String videoUrl;
    private String videoThumbnail;
    /**
     * A non-zero id makes onViewCreated fetch the video instead of building the pager from the
     * argument data.
     */
    private int videoId;
    private String videoTitle;
    private int videoType;
    private int startPosition;
    /**
     * Analytics source, converted through SourceConstants. A deeplink without viewSource sets it
     * to 4.
     */
    private int startSource;

    private int recipeId;
    private String recipeUrl;
    private String recipeType;
    private boolean favorite;
    /**
     * Favorite value at startup. updateResultActivity compares against it to decide whether the
     * result reports a change.
     */
    private boolean startFavorite;

    /**
     * When non-empty, onCreate reads the video id and the source from it, and the early GA page
     * view is skipped.
     */
    private String startDeeplink;

    // Adapter
    private PlayerAdapter adapter;

    // Video
    private JSONObject adInfo;
    /**
     * Created on the first requestVideo and reused by later fetches.
     */
    private ThreadManager.ManagerListener<Video> listenerVideo;

    // Flag: 0 none, 16 loading, 32 success, 64 failure
    private int loadVideo;

    // Callback
    private boolean needSetup;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Setup save data
        Bundle arguments = getArguments();
        // Without arguments every field keeps its default, including videoId 0, so onViewCreated
        // builds the view with empty data.
        if (arguments != null) {
            // Video data
            videoUrl = arguments.getString("player_video_url");
            videoThumbnail = arguments.getString("player_video_thumbnail");
            videoId = arguments.getInt("player_video_id");
            videoTitle = arguments.getString("player_video_title");
            startPosition = arguments.getInt("player_start_position", 0);
            startSource = SourceConstants.getVideoFragmentSourceFromInt(arguments.getInt("player_source", 0));
            // Types 2 and 3 are kept. Any other value, including a missing one, becomes 1.
            int type = arguments.getInt("player_video_type", 0);
            switch (type) {
                case 2:
                    videoType = 2;
                    break;
                case 3:
                    videoType = 3;
                    break;
                default:
                    videoType = 1;
                    break;
            }

            // Recipe data
            recipeId = arguments.getInt("player_recipe_id", 0);
            recipeUrl = arguments.getString("player_recipe_url");
            recipeType = arguments.getString("player_recipe_type");
            favorite = arguments.getBoolean("player_favorite", false);
            startFavorite = favorite;
            startDeeplink = arguments.getString("deeplink");

            if (!TextUtils.isEmpty(startDeeplink)) {
                Uri parseDeeplink = Uri.parse(startDeeplink);
                // Get data
                String idParam = parseDeeplink.getQueryParameter("id");
                // isDigitsOnly screens the value before Integer.valueOf. For example, ?id=1234
                // gives videoId 1234, while ?id=abc falls through to the path search.
                if (!TextUtils.isEmpty(idParam) && TextUtils.isDigitsOnly(idParam)) {
                    videoId = Integer.valueOf(idParam);
                } else {
                    // try get id in path
                    Pattern regexIdVideo = Pattern.compile("_[0-9]+\\.");
                    Matcher matcher = regexIdVideo.matcher(startDeeplink);
                    if (matcher.find()) {
                        String findStr = matcher.group().replace("_", "").replace(".", "");
                        videoId = Integer.valueOf(findStr);
                    }
                }

                // Get the source (use within the app)
                if (startDeeplink.contains("viewSource")) {
                    startSource = SourceConstants.getVideoFragmentSourceFromString(parseDeeplink.getQueryParameter("viewSource"));
                } else {
                    // Deeplink source
                    startSource = 4;
                }

                // Track deeplink on Appsflyer
                AppsFlyerHelper.onReceiveDeeplink(getContext(), getActivity());
            } else {
                // Send GA page view
                GAHelper.sendVideoPlayerScreen(getContext(), videoId, videoTitle, recipeId, startSource, startDeeplink);
            }
        }

        // Reset on each onCreate so the in-progress guard never blocks the first requestVideo.
        loadVideo = LoadManager.LOAD_NONE;

        // Required so that onOptionsItemSelected receives the toolbar home button.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // A retained view is returned as is, so toolbar and pager keep pointing at the same
        // widgets.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_player, container, false);

            if (contentView == null) {
                return null;
            }

            toolbar = (Toolbar) contentView.findViewById(R.id.toolbar);
            pager = (ViewPager) contentView.findViewById(R.id.pager_player);
        }

        return contentView;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // With an id, the pager is built only after the fetch succeeds. Otherwise the argument
        // data is used right away.
        if (videoId != 0) {
            requestVideo();
        } else {
            setupView();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Callback
        if (needSetup) {
            // Cleared before setupView runs, so a later onStart does not build the pager again.
            needSetup = false;
            setupView();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the call in onPause, so the Smart base is ready only while the fragment is
        // resumed.
        setSmartReady(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        setSmartReady(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {

            // Request 29 returns a bundle of recipe ids added to or removed from favorites. Only a
            // non-zero id equal to this recipe's id changes the state, and it also animates the
            // video page if that page exists.
            case 29:
                if (resultCode == Activity.RESULT_OK) {
                    Bundle bundle = data.getBundleExtra("bundle");
                    ArrayList<Integer> listRecipeAdded = bundle.getIntegerArrayList("recipe_added");
                    ArrayList<Integer> listRecipeRemoved = bundle.getIntegerArrayList("recipe_removed");

                    if (listRecipeAdded != null && !listRecipeAdded.isEmpty()) {
                        for (Integer recipeIdAdded : listRecipeAdded) {
                            if (recipeIdAdded != 0 && recipeIdAdded == recipeId) {
                                if (adapter != null) {
                                    PlayerVideoFragment playerVideoFragment = (PlayerVideoFragment) adapter.getFragment(PlayerAdapter.PlayerPosition.PLAYER_VIDEO);
                                    if (playerVideoFragment != null) {
                                        playerVideoFragment.animateFav();
                                    }
                                }
                                // Set even when the video page does not exist, so a pager built
                                // later passes the new value to its adapter.
                                favorite = true;
                            }
                        }
                    }

                    if (listRecipeRemoved != null && !listRecipeRemoved.isEmpty()) {
                        for (Integer recipeIdRemoved : listRecipeRemoved) {
                            if (recipeIdRemoved != 0 && recipeIdRemoved == recipeId) {
                                if (adapter != null) {
                                    PlayerVideoFragment playerVideoFragment = (PlayerVideoFragment) adapter.getFragment(PlayerAdapter.PlayerPosition.PLAYER_VIDEO);
                                    if (playerVideoFragment != null) {
                                        playerVideoFragment.animateUnfav();
                                    }
                                }
                                favorite = false;
                            }
                        }
                    }
                }
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow finishes the activity, which returns whatever result
            // updateResultActivity last set.
            case android.R.id.home:
                getActivity().finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Setup the view
     */
    private void setupView() {
        setupToolbar();
        setupPager();
    }

    /**
     * Setup the viewpager and its adapter
     */
    private void setupPager() {
        // A new adapter is built from the current fields each time, so it picks up fetched data
        // and the latest favorite value.
        adapter = new PlayerAdapter(getChildFragmentManager(), videoUrl, videoType, startPosition, videoThumbnail, videoTitle, recipeId, recipeType, recipeUrl, favorite);
        pager.setAdapter(adapter);

        // Clearing first stops repeated setups from adding listener after listener.
        pager.clearOnPageChangeListeners();
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Tells the video page whether it is in front. The position here is the leftmost
                // visible page, so it stays 0 until a scroll to the recipe page settles.
                Fragment fragment = adapter.getFragment(PlayerAdapter.PlayerPosition.PLAYER_VIDEO);
                if (fragment != null && fragment instanceof PlayerVideoFragment) {
                    ((PlayerVideoFragment) fragment).setPageForeground(position == PlayerAdapter.PlayerPosition.PLAYER_VIDEO);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Selecting the recipe page sends its own screen. Coming back to the video sends
                // the player screen again plus a Batch watch event.
                if (position == PlayerAdapter.PlayerPosition.PLAYER_RECIPE_INFO) {
                    GAHelper.sendScreen(getContext(), "video-recipesheet", null);
                } else {
                    GAHelper.sendVideoPlayerScreen(getContext(), videoId, videoTitle, recipeId, startSource, null);
                    // The recipe type is normalized for Batch: spaces and apostrophes become
                    // underscores and the text is lower-cased. For example, "Plat d'hiver" becomes
                    // "plat_d_hiver", and null becomes an empty string.
                    Batch.User.trackEvent(BatchHelper.WATCH_VIDEO, (recipeType == null) ? "" : recipeType.replace(" ", "_").replace("'", "_").toLowerCase());
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Setup the toolbar (setSupportActionBar, setDisplayHomeAsUpEnabled, setDisplayShowTitleEnabled)
     */
    private void setupToolbar() {
        // The host must be an AppCompatActivity for this cast to work. The title is hidden and the
        // up arrow shown.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity != null) {
            activity.setSupportActionBar(toolbar);

            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowTitleEnabled(false);
            }
        }
    }

    /**
     * Moves the pager to the recipe info page. Nothing happens before onCreateView sets pager, and
     * with a single page ViewPager clamps the index to 0.
     */
    protected void switchToRecipeInfo() {
        if (pager != null) {
            pager.setCurrentItem(PlayerAdapter.PlayerPosition.PLAYER_RECIPE_INFO);
        }
    }

    @Override
    public void requestVideo() {
        // Skips duplicate fetches while one is running. A finished or failed load can be requested
        // again.
        if (loadVideo == LoadManager.LOAD_IN_PROGRESS) {
            return;
        }
        loadVideo = LoadManager.LOAD_IN_PROGRESS;
        if (listenerVideo == null) {
            listenerVideo = new ThreadManager.ManagerListener<Video>() {

                @Override
                public void onLoadSuccess(MarmitonResponse2<Video> response) {
                    // Only the first item is used. A null or empty list goes to the error branch.
                    if (response.getItems() != null && !response.getItems().isEmpty()) {
                        // Get data
                        Video video = response.getItems().get(0);
                        // The HLS URL is used when present, otherwise the HD URL.
                        if (!TextUtils.isEmpty(video.getHlsURL())) {
                            videoUrl = video.getHlsURL();
                        } else {
                            videoUrl = video.getHdURL();
                        }

                        videoThumbnail = video.getThumbnail();
                        videoTitle = video.getTitle();
                        // A fetched video always uses type 1, whatever the arguments said.
                        videoType = 1;

                        recipeId = video.getRecipeId();
                        recipeUrl = video.getPagedURL();
                        favorite = video.isFavorite();

                        adInfo = response.getAdInfo();

                        // setupView needs the fragment to be added. Otherwise needSetup defers it
                        // to onStart.
                        if (isAdded()) {
                            setupView();
                        } else {
                            needSetup = true;
                        }

                        // Sent after each successful fetch, which covers the deeplink case that
                        // skipped the page view in onCreate.
                        GAHelper.sendVideoPlayerScreen(getContext(), videoId, videoTitle, recipeId, startSource, startDeeplink);

                        loadVideo = LoadManager.LOAD_SUCCESS;
                    } else {
                        loadVideo = LoadManager.LOAD_ERROR;
                        // The video request type sends an empty response down the video-specific
                        // error path.
                        showErrorWithCode(ErrorManager.ERROR_CODE_REQUEST_METHOD_GET | ErrorManager.ERROR_CODE_REQUEST_FAIL_UNKNOW | ErrorManager.ERROR_CODE_REQUEST_TYPE_VIDEO);
                    }
                }

                @Override
                public void onLoadError(int errorCode) {
                    loadVideo = LoadManager.LOAD_ERROR;
                    showErrorWithCode(errorCode);
                }
            };
        }
        // loadVideo stays LOAD_IN_PROGRESS until one of listenerVideo's callbacks runs.
        VideoManager.getVideo(getContext(), videoId, listenerVideo);
    }

    /**
     * Stores the new state and refreshes the activity result right away.
     */
    public void setFavorite(boolean fav) {
        favorite = fav;
        updateResultActivity();
    }

    /**
     * Set Activity result
     */
    private void updateResultActivity() {
        // Only a net change from the start value is reported. For example, starting false and
        // setting true gives RESULT_OK with recipe_added [recipeId], and setting it back to false
        // gives RESULT_CANCELED. The bundle keys match those read in onActivityResult.
        if (startFavorite != favorite) {
            if (getActivity() != null) {
                Intent data = new Intent();
                Bundle bundle = new Bundle();
                ArrayList<Integer> recipeIdsArray = new ArrayList<>();
                recipeIdsArray.add(recipeId);
                if (favorite) {
                    bundle.putIntegerArrayList("recipe_added", recipeIdsArray);
                } else {
                    bundle.putIntegerArrayList("recipe_removed", recipeIdsArray);
                }
                data.putExtra("bundle", bundle);
                getActivity().setResult(Activity.RESULT_OK, data);
            }
        } else {
            if (getActivity() != null) {
                getActivity().setResult(Activity.RESULT_CANCELED);
            }
        }
    }

    private void showErrorWithCode(int errorCode) {
        // Masking keeps only the request-type bits, so codes with the video type go to the
        // detailed handler and all others get a generic red snackbar.
        int errorDisplay = errorCode & ErrorManager.ERROR_CODE_REQUEST_TYPE_MASK;
        switch (errorDisplay) {
            case ErrorManager.ERROR_CODE_REQUEST_TYPE_VIDEO:
                ErrorManager.showErrorWithRequestTypeVideo(errorCode, contentView, this);
                break;
            default:
                SnackHelper.snackRed(getContext(), contentView, R.string.error_unknow_error);
                break;
        }
    }

    @Override
    public SmartInfo getSmartInfo() {
        // target stays null when there is no ad info or the key is missing (the JSONException is
        // printed). The Smart info is still created with the fixed id.
        String target = null;
        try {
            if (adInfo != null) {
                target = adInfo.getString("target");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return SmartAdServerProvider.getInstance(getContext()).createSmart("322625", target);
    }

    @Override
    public SmartAdViewReference[] getSmartViewReferences() {
        // Returns a one-element array holding only the Netmetrix reference.
        ArrayList<SmartAdViewReference> adViewReferences = new ArrayList<>();
        // Add Netmetrix Tag
        adViewReferences.add(new NetmetrixAdViewReference());

        // Convert list to array
        SmartAdViewReference[] result = new SmartAdViewReference[adViewReferences.size()];
        return adViewReferences.toArray(result);
    }
}
