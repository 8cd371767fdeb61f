/*
 * Shows a paged, sortable list of videos in a home tab and lets a signed-in user add or remove
 * each video's recipe in the cookbook. Setup runs once per instance: onCreate picks the sort
 * filter from an optional deeplink, onCreateView inflates and caches the view, and the first
 * onViewCreated asks for page 1 and wires the list, error view and toolbar. requestVideo fetches
 * pages by 1-based start index through VideoManager, appends new items to the shared videos list
 * and builds the adapter on the first reply, while loadVideo blocks duplicate or pointless
 * requests. Favorite taps go to requestAddCookbook or requestRemoveCookbook, guarded by
 * loadCookbook, or, for a guest, through a login activity whose result returns in
 * onActivityResult. Cookbook changes are passed up to a parent HomeFragment, and changes made
 * elsewhere come back in through onAddRecipes, onRemoveRecipes and onLogout.
 */
package com.calvifen.marmiton.home.video;

import android.animation.Animator;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvifen.common.smart.object.NetmetrixAdViewReference;
import com.calvifen.common.smart.object.SmartAdViewReference;
import com.calvifen.common.smart.object.SmartInfo;
import com.calvifen.marmiton.androidApp.MarmitonApplication;
import com.calvifen.marmiton.base.R;
import com.calvifen.marmiton.base.controller.DynamicRecyclerViewListener;
import com.calvifen.marmiton.base.controller.NoSmartFragment;
import com.calvifen.marmiton.base.controller.home.listener.HomeCookbookListener;
import com.calvifen.marmiton.base.helper.ActivityStarter;
import com.calvifen.marmiton.base.helper.AnimationDrawableUtil;
import com.calvifen.marmiton.base.helper.AnimationUtil;
import com.calvifen.marmiton.base.helper.CategoryGetter;
import com.calvifen.marmiton.base.helper.ErrorManager;
import com.calvifen.marmiton.base.helper.LoadManager;
import com.calvifen.marmiton.base.helper.Log;
import com.calvifen.marmiton.base.helper.SnackHelper;
import com.calvifen.marmiton.base.helper.analytics.BatchHelper;
import com.calvifen.marmiton.base.helper.analytics.DMPHelper;
import com.calvifen.marmiton.base.helper.analytics.GAHelper;
import com.calvifen.marmiton.base.helper.analytics.SmartAdServerProvider;
import com.calvifen.marmiton.base.helper.animation.HomeVideoAnimationHandler;
import com.calvifen.marmiton.base.helper.animation.facade.AnimationFacade;
import com.calvifen.marmiton.base.helper.animation.facade.FABAnimationFacade;
import com.calvifen.marmiton.base.helper.animation.facade.BooleanFacadeType;
import com.calvifen.marmiton.base.helper.appirater.Appirater_vMultiScreens;
import com.calvifen.marmiton.base.model.WS.response.BooleanResponse;
import com.calvifen.marmiton.base.model.WS.response.MarmitonResponse2;
import com.calvifen.marmiton.base.model.entity.Recipe;
import com.calvifen.marmiton.base.model.entity.Video;
import com.calvifen.marmiton.base.model.manager.CookbookManager;
import com.calvifen.marmiton.base.model.manager.ThreadManager;
import com.calvifen.marmiton.base.model.manager.UserManager;
import com.calvifen.marmiton.base.model.manager.VideoManager;
import com.calvifen.marmiton.base.view.CustomAnimationDrawable;
import com.calvifen.marmiton.base.view.VerticalSpaceItemDecoration;
import com.calvifen.marmiton.base.view.layoutmanager.MarmitonLinearLayoutManager;
import com.calvifen.marmiton.home.HomeFragment;
import com.calvifen.marmiton.home.HomeTabRefreshObserver;
import com.batch.android.Batch;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Serves as its own adapter listener, error listener, animation callback and tab refresh observer,
 * so the adapter, ErrorManager, the animation handler built in onCreateView and a parent
 * HomeFragment all call back into this one instance.
 */
public class HomeVideoFragment extends NoSmartFragment implements DynamicRecyclerViewListener, HomeCookbookListener,
        ErrorManager.ErrorListener, AnimationFacade.AnimationCallback, HomeTabRefreshObserver, HomeVideoAdapter.VideoAdapterListener {

    // variables
    private String filter = "default";
    /**
     * Set only through newInstance, so an instance built with the plain constructor keeps it null
     * and skips deeplink parsing; it is also sent with the screen event on each resume.
     */
    private String startDeeplink;
    /**
     * Set on the first onViewCreated so the first request and the view wiring run once per
     * instance, even when the cached view is attached again.
     */
    private boolean viewSetup;

    // views
    private View contentView;
    /**
     * Icon of the video waiting for a login; set together with video when a guest taps favorite,
     * used when the login returns RESULT_OK, and cleared after a cookbook success, a cancelled
     * login or logout.
     */
    private ImageView imageView;
    private LinearLayout errorLayout;
    private RecyclerView recyclerView;
    private AppBarLayout appBarLayout;
    private Toolbar toolbar;

    // helpers
    private FABAnimationFacade fabAnimationHandler;
    private HomeVideoAnimationHandler videoAnimationHandler;
    private MarmitonLinearLayoutManager layoutManager;
    private HomeVideoAdapter adapter;

    // listeners
    private ThreadManager.ManagerListener<Video> listenerVideo;
    private ThreadManager.BooleanManagerListener cookbookListener;

    // loading states
    private int loadCookbook;
    /**
     * LOAD_IN_PROGRESS and LOAD_NO_MORE both make requestVideo return at once, while LOAD_NONE,
     * LOAD_SUCCESS and LOAD_ERROR let it run.
     */
    private int loadVideo;

    // Models
    private ArrayList<Video> videos = new ArrayList<>();
    /**
     * Video waiting for a login, paired with imageView; onActivityResult acts on it only when it
     * is non-null.
     */
    private Video video;

    /**
     * The deeplink must be stored before onCreate, which reads it to pick the sort order.
     */
    public static HomeVideoFragment newInstance(String startDeeplink) {
        HomeVideoFragment fragment = new HomeVideoFragment();
        fragment.startDeeplink = startDeeplink;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("MARMITON", "Fragment - onCreate - (" + this.getClass().getSimpleName() + ")");
        // Without this the sort items built in onCreateOptionsMenu would not appear.
        setHasOptionsMenu(true);
        // Both loaders start idle so the first requestVideo call passes its guard.
        loadCookbook = LoadManager.LOAD_NONE;
        loadVideo = LoadManager.LOAD_NONE;
        // deeplink params
        if (startDeeplink != null && !startDeeplink.isEmpty()) {
            Uri fullUri = Uri.parse(startDeeplink);
            // The parameter name and accepted values come from string resources; a value equal to
            // deeplink_query_value_views sets filter to "views". A missing or empty parameter
            // leaves "default", and any other value sets "default" again.
            String filterParam = fullUri.getQueryParameter(getString(R.string.deeplink_query_param_order));
            // check params
            if (filterParam != null && !filterParam.isEmpty()) {
                if (filterParam.equals(getString(R.string.deeplink_query_value_date))) {
                    filter = "date";
                } else if (filterParam.equals(getString(R.string.deeplink_query_value_views))) {
                    filter = "views";
                } else if (filterParam.equals(getString(R.string.deeplink_query_value_shares))) {
                    filter = "shares";
                } else {
                    filter = "default";
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Log.d("MARMITON", "Fragment - onCreateView - (" + this.getClass().getSimpleName() + ")");
        // The inflated tree is kept in a field, so a later onCreateView returns the same view
        // without inflating again or rebuilding the handlers.
        if (contentView == null) {
            contentView = inflater.inflate(com.calvifen.marmiton.home.R.layout.fragment_home_video, container, false);
            if (contentView == null) {
                return null;
            }
            // Info layout
            RelativeLayout layoutInfo = (RelativeLayout) contentView.findViewById(R.id.layout_info);
            errorLayout = (LinearLayout) contentView.findViewById(R.id.layout_error);
            ImageView imageInfo = (ImageView) contentView.findViewById(R.id.image_info);
            TextView textInfo = (TextView) contentView.findViewById(R.id.text_info);

            recyclerView = (RecyclerView) contentView.findViewById(com.calvifen.marmiton.home.R.id.recyclerview_video);
            appBarLayout = (AppBarLayout) contentView.findViewById(R.id.appbar);
            // Loading indicator shown while a cookbook request runs; the cookbook methods switch
            // its facade visible and invisible.
            ImageView fabLoading = (ImageView) contentView.findViewById(R.id.fab_loading);
            // create FAB animation manager
            fabAnimationHandler = new FABAnimationFacade(fabLoading, true);
            // toolbar
            toolbar = (Toolbar) contentView.findViewById(R.id.toolbar);

            // Switches between the loading, content and error layouts; this fragment and
            // ErrorManager drive it through switchToState.
            videoAnimationHandler = new HomeVideoAnimationHandler(this, recyclerView, layoutInfo, textInfo, imageInfo, errorLayout);
        }
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d("MARMITON", "Fragment - onViewCreated - (" + this.getClass().getSimpleName() + ")");
        // requestVideo(1) runs before setupView, so the page request is already under way while
        // the layout manager is set on a later main-thread pass; the adapter is attached only when
        // the reply arrives.
        if (!viewSetup) {
            viewSetup = true;
            requestVideo(1);
            setupView();
            setupToolbar();
            // animation
            fabAnimationHandler.onViewCreatedAnimation(getContext(), false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("MARMITON", "Fragment - onResume - (" + this.getClass().getSimpleName() + ")");
        // Screen events are sent on every resume, not only on the first.
        GAHelper.sendScreen(getContext(), "videos", startDeeplink);
        DMPHelper.sendScreen(getContext(), "videos");
        setSmartReady(true, true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("MARMITON", "Fragment - onActivityResult - (" + this.getClass().getSimpleName() + ")");
        switch (requestCode) {
            // Request code 12 matches the login started in onItemVideoFavoriteClick. After
            // RESULT_OK the stashed video is always added, whatever its favorite state was when
            // tapped; any other result drops the stash.
            case 12:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        if (video != null) {
                            requestAddCookbook(video, imageView);
                        }
                        break;
                    default:
                        video = null;
                        imageView = null;
                        break;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Each sort has an active and a plain menu item, and exactly one of each pair is shown.
        // With filter "views" the active views item shows alongside the plain new and share items;
        // with "default" all three plain items show.
        inflater.inflate(R.menu.menu_home_video, menu);
        if (filter.equals("date")) {
            menu.findItem(R.id.menu_new_activ).setVisible(true);
            menu.findItem(R.id.menu_new).setVisible(false);
        } else {
            menu.findItem(R.id.menu_new_activ).setVisible(false);
            menu.findItem(R.id.menu_new).setVisible(true);
        }

        if (filter.equals("views")) {
            menu.findItem(R.id.menu_view_activ).setVisible(true);
            menu.findItem(R.id.menu_view).setVisible(false);
        } else {
            menu.findItem(R.id.menu_view_activ).setVisible(false);
            menu.findItem(R.id.menu_view).setVisible(true);
        }

        if (filter.equals("shares")) {
            menu.findItem(R.id.menu_share_activ).setVisible(true);
            menu.findItem(R.id.menu_share).setVisible(false);
        } else {
            menu.findItem(R.id.menu_share_activ).setVisible(false);
            menu.findItem(R.id.menu_share).setVisible(true);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int menuId = item.getItemId();
        // Only the plain items are handled, so the active items fall through to the superclass.
        // Picking the sort already in use changes nothing, and a different sort resets the list.
        if (menuId == R.id.menu_new) {
            if (!filter.equals("date")) {
                filter = "date";
                resetView();
            }
        } else if (menuId == R.id.menu_view) {
            if (!filter.equals("views")) {
                filter = "views";
                resetView();
            }
        } else if (menuId == R.id.menu_share) {
            if (!filter.equals("shares")) {
                filter = "shares";
                resetView();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the loading layout, empties the list and idles the trailing cell under the adapter
     * lock, and cancels pending video requests through VideoManager. It then requests page 1 for
     * the new sort and rebuilds the menu through onCreateOptionsMenu so the active mark moves.
     */
    private void resetView() {
        videoAnimationHandler.switchToState(getContext(), HomeVideoAnimationHandler.HomeVideoState.HOME_VIDEO_STATE_LOADING);
        if (adapter != null) {
            synchronized (adapter) {
                videos.clear();
                adapter.setLastCellState(LoadManager.LOAD_NONE);
                adapter.notifyDataSetChanged();
            }
        }
        VideoManager.cancelRequest(getContext());
        // Without this reset, a LOAD_IN_PROGRESS or LOAD_NO_MORE state left from the old sort
        // would make the next call return without requesting.
        loadVideo = LoadManager.LOAD_NONE;
        requestVideo(1);
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void setupAnimationComplete(AnimationFacade handler) {
        if (videos != null && !videos.isEmpty()) {
            videoAnimationHandler.switchToState(getContext(), HomeVideoAnimationHandler.HomeVideoState.HOME_VIDEO_STATE_CONTENT);
        } else {
            videoAnimationHandler.switchToState(getContext(), HomeVideoAnimationHandler.HomeVideoState.HOME_VIDEO_STATE_LOADING);
        }
    }

    /**
     * Makes this fragment's toolbar the activity's action bar with its title hidden; the activity
     * must be an AppCompatActivity or the casts fail.
     */
    private void setupToolbar() {
        // toolbar
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    private void setupView() {
        setupRecyclerView();
        setupError();
    }

    private void setupRecyclerView() {
        if (recyclerView != null) {
            // Layout manager, spacing and scroll listener are set on a later main-thread pass; the
            // context check skips this when the fragment is no longer attached by then.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (getContext() == null) {
                        return;
                    }
                    layoutManager = new MarmitonLinearLayoutManager(getContext());
                    // setup RecyclerView
                    recyclerView.setHasFixedSize(true);
                    recyclerView.addItemDecoration(new VerticalSpaceItemDecoration((int) getContext().getResources().getDimension(R.dimen.space_12dp)));
                    recyclerView.setLayoutManager(layoutManager);
                    // Raises the app bar when the first item is no longer fully visible and lowers
                    // it again at the top. init makes the first callback do nothing, animating
                    // keeps a second animation from starting while one runs, and ground records
                    // that the bar is raised so the raise runs once per trip away from the top.
                    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                        boolean animating = false;
                        boolean ground = false;
                        boolean init = false;

                        @Override
                        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                            // Any value other than 0 counts as away from the top.
                            int index = layoutManager.findFirstCompletelyVisibleItemPosition();

                            if (index != 0) {
                                if (!init) {
                                    init = true;
                                } else if (!animating && !ground) {
                                    animating = true;
                                    AnimationUtil.animateElevationTAB(appBarLayout, new AnimationUtil.AnimatorListener() {
                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            animating = false;
                                            ground = true;
                                        }
                                    });
                                }
                            } else {
                                if (!init) {
                                    init = true;
                                } else if (!animating) {
                                    animating = true;
                                    AnimationUtil.animateDelevation(appBarLayout, new AnimationUtil.AnimatorListener() {
                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            animating = false;
                                            ground = false;
                                        }
                                    });
                                }
                            }
                        }
                    });
                }
            });
        }
    }

    private void setupError() {
        // Tapping the error layout restarts from the first page; requestVideo still ignores the
        // tap while a load runs or the list is complete.
        errorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestVideo(1);
            }
        });
    }

    /**
     * Request a list of video
     *
     * @param index index of the first requested item, starting at 1
     */
    private void requestVideo(final int index) {
        // One video request runs at a time, and none after the total is reached; LOAD_ERROR
        // passes, so retries go through.
        if (loadVideo != LoadManager.LOAD_IN_PROGRESS && loadVideo != LoadManager.LOAD_NO_MORE) {

            loadVideo = LoadManager.LOAD_IN_PROGRESS;
            // The trailing cell's switch to its loading look is posted to the main thread, where
            // view changes must run, and is skipped before the first reply because no adapter
            // exists yet.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (adapter != null) {
                        synchronized (adapter) {
                            adapter.setLastCellState(LoadManager.LOAD_IN_PROGRESS);
                            adapter.notifyItemChanged(adapter.getItemCount() - 1);
                        }
                    }
                }
            });
            listenerVideo = new ThreadManager.ManagerListener<Video>() {
                @Override
                public void onLoadSuccess(MarmitonResponse2<Video> data) {
                    ArrayList<Video> items = data.getItems();
                    ArrayList<Video> addedItems = new ArrayList<>();
                    // Items already held, by Video.equals, are skipped, so a page that overlaps
                    // the previous one adds no duplicate rows.
                    for (Video item : items) {
                        if (!videos.contains(item)) {
                            addedItems.add(item);
                        }
                    }
                    // First reply: the adapter is built over the shared list with this fragment as
                    // both listeners, its trailing cell state is set from the total, and only then
                    // is it attached to the RecyclerView.
                    if (adapter == null) {
                        videos.addAll(addedItems);
                        adapter = new HomeVideoAdapter(getContext(), videos, HomeVideoFragment.this, HomeVideoFragment.this);
                        // The list is complete once its size reaches the server's total. With a
                        // total of 42, a first page of 30 items gives LOAD_SUCCESS and a later
                        // page bringing the size to 42 gives LOAD_NO_MORE.
                        if (videos.size() >= data.getTotalItems()) {
                            loadVideo = LoadManager.LOAD_NO_MORE;
                            adapter.setLastCellState(LoadManager.LOAD_NO_MORE);
                        } else {
                            loadVideo = LoadManager.LOAD_SUCCESS;
                            adapter.setLastCellState(LoadManager.LOAD_SUCCESS);
                        }
                        recyclerView.setAdapter(adapter);
                    } else {
                        synchronized (adapter) {
                            int previousIndex = adapter.getItemCount();
                            videos.addAll(addedItems);
                            if (videos.size() >= data.getTotalItems()) {
                                loadVideo = LoadManager.LOAD_NO_MORE;
                                if (adapter.hasExtraCell()) {
                                    // previousIndex was read before addAll, so it counts the rows
                                    // shown before this page, trailing cell included. That cell
                                    // becomes the page's last video, so one row fewer is inserted.
                                    adapter.notifyItemRangeInserted(previousIndex - 1, addedItems.size() - 1);
                                    // In the same case, with previousIndex 11 and 5 new items, 4
                                    // rows are inserted at position 10 and position 14, the last
                                    // video, is refreshed.
                                    adapter.notifyItemChanged(previousIndex + addedItems.size() - 2);
                                } else {
                                    // With no trailing cell shown, all new rows are appended after
                                    // the existing ones.
                                    adapter.notifyItemRangeInserted(previousIndex, addedItems.size());
                                }
                                adapter.setLastCellState(LoadManager.LOAD_NO_MORE);
                            } else {
                                loadVideo = LoadManager.LOAD_SUCCESS;
                                // More to come: new rows go in just before the trailing cell, and
                                // the cell is refreshed. With 10 videos plus the cell
                                // (previousIndex 11) and 5 new items, rows 10 to 14 are inserted
                                // and row 15, the cell, is changed.
                                adapter.notifyItemRangeInserted(previousIndex - 1, addedItems.size());
                                adapter.notifyItemChanged(previousIndex + addedItems.size() - 1);
                                adapter.setLastCellState(LoadManager.LOAD_SUCCESS);
                            }
                        }
                    }
                    // An empty list after a reply, such as a sort with no videos, shows the error
                    // layout, whose tap requests page 1 again.
                    if (videos.isEmpty()) {
                        videoAnimationHandler.switchToState(getContext(), HomeVideoAnimationHandler.HomeVideoState.HOME_VIDEO_STATE_ERROR);
                    } else {
                        videoAnimationHandler.switchToState(getContext(), HomeVideoAnimationHandler.HomeVideoState.HOME_VIDEO_STATE_CONTENT);
                    }
                    // A first-page reply, including the one after a sort change, scrolls back to
                    // the top.
                    if (index == 1) {
                        recyclerView.scrollToPosition(0);
                    }
                }

                @Override
                public void onLoadError(int errorCode) {
                    // LOAD_ERROR frees the guard so the retry cell or the error layout can request
                    // again.
                    loadVideo = LoadManager.LOAD_ERROR;
                    showErrorWithCode(errorCode);
                }
            };
            VideoManager.getVideo(getContext(), index, filter, listenerVideo);
            // Integer division by 30: index 1 reports to-page-0, index 31 reports to-page-1 and
            // index 61 reports to-page-2.
            int pageNumber = index / 30;
            GAHelper.sendEvent(getContext(), "videos", "statistics", "did-scroll-content", String.format(Locale.getDefault(), "to-page-%d", pageNumber));
        }
    }

    @Override
    public void requestAddCookbook() {
        if (imageView != null && video != null) {
            requestAddCookbook(video, imageView);
        }
    }

    @Override
    public void requestRemoveCookbook() {
        if (imageView != null && video != null) {
            requestRemoveCookbook(video, imageView);
        }
    }

    /**
     * Posts the video's recipe to the cookbook under the category CategoryGetter returns for a
     * null argument. loadCookbook is shared with removal, so a tap while either request runs is
     * ignored.
     */
    private void requestAddCookbook(final Video pBean, final ImageView pImageView) {
        if (loadCookbook != LoadManager.LOAD_IN_PROGRESS) {
            loadCookbook = LoadManager.LOAD_IN_PROGRESS;
            // show loading view
            fabAnimationHandler.switchState(BooleanFacadeType.FACADE_STATE_VISIBLE);
            // The icon's tag must hold an Integer. Its value is kept so the reply can check that
            // the recycled row still shows this video before animating it.
            final int beforeLoadingTag = (Integer) pImageView.getTag();
            int idRecipe = pBean.getRecipeId();
            final String categoryGuid = CategoryGetter.getCategoryGuid(null);
            final String categoryName = CategoryGetter.getCategoryLabel(null);
            cookbookListener = new ThreadManager.BooleanManagerListener() {
                @Override
                public void onLoadSuccess(BooleanResponse data) {
                    // hide loading view
                    fabAnimationHandler.switchState(BooleanFacadeType.FACADE_STATE_INVISIBLE);
                    // The video is marked as a favorite of the current user in place and saved
                    // through VideoManager.
                    pBean.setFavorite(true);
                    pBean.setUser(UserManager.getInstance().getUser());
                    VideoManager.save(getContext(), pBean);
                    SnackHelper.snackDark(getContext(), contentView, String.format(getString(R.string.success_post_cookbook_category_x), categoryName));
                    // animate only if the view still shows the same item
                    if (beforeLoadingTag == (Integer) pImageView.getTag()) {
                        CustomAnimationDrawable animation = AnimationDrawableUtil.getInstance().createRandomAnimationDrawable(getContext(), 1024, pImageView);
                        pImageView.setImageDrawable(null);
                        pImageView.setImageDrawable(animation);
                        animation.start();
                    }

                    loadCookbook = LoadManager.LOAD_SUCCESS;
                    // The stash is cleared so a later login result cannot repeat the add.
                    video = null;
                    imageView = null;

                    // Tells a parent HomeFragment, if there is one, so other tabs can mark the
                    // same recipe.
                    notifyParentRecipeAdd(pBean.getRecipeId());

                    // update of the cookbook count variable at the batch and application level
                    MarmitonApplication.cookbookRecipesCount = MarmitonApplication.cookbookRecipesCount + 1;
                    // The app-wide count is kept in step with each successful add or removal and
                    // pushed to the Batch user attribute.
                    Batch.User.editor().setAttribute(BatchHelper.NB_SAVED_RECIPES, MarmitonApplication.cookbookRecipesCount).save();
                }

                @Override
                public void onLoadError(int errorCode) {
                    // hide loading view
                    fabAnimationHandler.switchState(BooleanFacadeType.FACADE_STATE_INVISIBLE);
                    // LOAD_ERROR frees the guard so the user can tap again.
                    loadCookbook = LoadManager.LOAD_ERROR;
                    showErrorWithCode(errorCode);
                }
            };
            CookbookManager.postRecipeToCookbook(getContext(), idRecipe, categoryGuid, cookbookListener);
        }
    }

    /**
     * Mirror of requestAddCookbook for deletion, with the same guard, loading indicator and tag
     * check. On success the favorite flag and user are cleared, the parent gets a one-id list, and
     * the shared count drops by one.
     */
    private void requestRemoveCookbook(final Video pBean, final ImageView pImageView) {
        if (loadCookbook != LoadManager.LOAD_IN_PROGRESS) {
            loadCookbook = LoadManager.LOAD_IN_PROGRESS;
            // show loading view
            fabAnimationHandler.switchState(BooleanFacadeType.FACADE_STATE_VISIBLE);
            final int beforeLoadingTag = (Integer) pImageView.getTag();
            int idRecipe = pBean.getRecipeId();
            cookbookListener = new ThreadManager.BooleanManagerListener() {
                @Override
                public void onLoadSuccess(BooleanResponse data) {
                    // hide loading view
                    fabAnimationHandler.switchState(BooleanFacadeType.FACADE_STATE_INVISIBLE);
                    pBean.setFavorite(false);
                    pBean.setUser(null);
                    VideoManager.save(getContext(), pBean);
                    SnackHelper.snackDark(getContext(), contentView, getString(R.string.success_delete_cookbook));

                    // animate only if the view still shows the same item
                    if (beforeLoadingTag == (Integer) pImageView.getTag()) {
                        CustomAnimationDrawable animation = AnimationDrawableUtil.getInstance().createRandomAnimationDrawable(getContext(), 4096, pImageView);
                        pImageView.setImageDrawable(null);
                        pImageView.setImageDrawable(animation);
                        animation.start();
                    }

                    loadCookbook = LoadManager.LOAD_SUCCESS;
                    video = null;
                    imageView = null;

                    ArrayList<Integer> ids = new ArrayList<>();
                    ids.add(pBean.getRecipeId());
                    notifyParentRecipeRemove(ids);

                    // update of the cookbook count variable at the batch and application level
                    MarmitonApplication.cookbookRecipesCount = MarmitonApplication.cookbookRecipesCount - 1;
                    Batch.User.editor().setAttribute(BatchHelper.NB_SAVED_RECIPES, MarmitonApplication.cookbookRecipesCount).save();
                }

                @Override
                public void onLoadError(int errorCode) {
                    // hide loading view
                    fabAnimationHandler.switchState(BooleanFacadeType.FACADE_STATE_INVISIBLE);
                    loadCookbook = LoadManager.LOAD_ERROR;
                    showErrorWithCode(errorCode);
                }
            };
            CookbookManager.deleteRecipeToCookbook(getContext(), idRecipe, cookbookListener);
        }
    }

    @Override
    public void onItemClick(int position) {
        // The adapter position is used directly as an index into videos; the player activity is
        // started through the parent fragment.
        Video pBean = videos.get(position);
        ActivityStarter.startPlayerActivity(getParentFragment(), pBean, 6);
    }

    @Override
    public void onRetryClick() {
        // Retry asks for the item after the last one held, so with 30 videos the next request
        // starts at index 31.
        int index;
        if (videos == null) {
            index = 1;
        } else {
            index = videos.size() + 1;
        }
        requestVideo(index);
    }

    @Override
    public void onReachBottom() {
        // Reaching the bottom uses the same next index as retry; the requestVideo guard drops it
        // while a page loads or once the list is complete.
        int index;
        if (videos == null) {
            index = 1;
        } else {
            index = videos.size() + 1;
        }
        requestVideo(index);
    }

    @Override
    public void onItemVideoFavoriteClick(int position, Video pBean, ImageView pImageView) {
        // For a signed-in user the current favorite flag picks add or remove, and only an add
        // triggers the rating prompt check. A guest's video and icon are stashed and the login
        // starts with request code 12, handled in onActivityResult.
        if (UserManager.getInstance().isConnected()) {
            if (!pBean.isFavorite()) {
                requestAddCookbook(pBean, pImageView);
                Appirater_vMultiScreens.checkAppirater(getActivity(), "appirater_addcookbook");
            } else {
                requestRemoveCookbook(pBean, pImageView);
            }
        } else {
            video = pBean;
            imageView = pImageView;
            ActivityStarter.startUserActivity(this, 12, 2);
        }
    }

    @Override
    public void notifyParentRecipeAdd(Integer recipeID) {
        // instanceof is false for null, so only a HomeFragment parent is told; the single id is
        // wrapped in a list for onAddRecipes.
        if (getParentFragment() != null && getParentFragment() instanceof HomeFragment) {
            ArrayList<Integer> ids = new ArrayList<>();
            ids.add(recipeID);
            ((HomeFragment) getParentFragment()).onAddRecipes(this, ids);
        }
    }

    @Override
    public void notifyParentRecipeRemove(ArrayList<Integer> ids) {
        if (getParentFragment() != null && getParentFragment() instanceof HomeFragment) {
            ((HomeFragment) getParentFragment()).onRemoveRecipes(this, ids);
        }
    }

    @Override
    public void onAddRecipes(ArrayList<Integer> ids) {
        boolean needNotify = false;
        if (ids != null && !ids.isEmpty()) {
            for (Integer id : ids) {
                if (videos != null) {
                    for (Video video : videos) {
                        if (video.getRecipeId() == id) {
                            video.setFavorite(true);
                            video.setUser(UserManager.getInstance().getUser());
                            VideoManager.save(getContext(), video);
                            needNotify = true;
                        }
                    }
                }
            }
        }
        if (needNotify) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (adapter != null) {
                        synchronized (adapter) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onRemoveRecipes(ArrayList<Integer> ids) {
        boolean needNotify = false;
        if (ids != null && !ids.isEmpty()) {
            for (Integer id : ids) {
                if (videos != null) {
                    for (Video video : videos) {
                        if (video.getRecipeId() == id) {
                            needNotify = true;
                            video.setFavorite(false);
                            video.setUser(null);
                            VideoManager.save(getContext(), video);
                        }
                    }
                }
            }
        }
        if (needNotify) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (adapter != null) {
                        synchronized (adapter) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onLogin(MarmitonResponse2<Recipe> data) {
    }

    @Override
    public void onLogout() {
        imageView = null;
        video = null;
        boolean needNotify = false;
        if (videos != null) {
            for (Video video : videos) {
                if (video.isFavorite() || video.getUser() != null) {
                    needNotify = true;
                    video.setFavorite(false);
                    video.setUser(null);
                }
            }
        }
        if (needNotify) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (adapter != null) {
                        synchronized (adapter) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            });
        }
    }

    @Override
    public void showErrorWithCode(int errorCode) {
        // the low byte of the error code holds the request type
        switch (errorCode & ErrorManager.ERROR_CODE_REQUEST_TYPE_MASK) {
            case ErrorManager.ERROR_CODE_REQUEST_TYPE_COOKBOOK:
                ErrorManager.showErrorWithRequestTypeCookbook(errorCode, contentView, this, this);
                break;
            case ErrorManager.ERROR_CODE_REQUEST_TYPE_VIDEO:
                ErrorManager.showErrorWithRequestTypeVideo(getContext(), errorCode, videoAnimationHandler, videos, adapter);
                break;
            default:
                SnackHelper.snackRed(getContext(), contentView, R.string.error_unknow_error);
                break;
        }
    }

    @Override
    public SmartInfo getSmartInfo() {
        return SmartAdServerProvider.getInstance(getContext()).createSmart("", "");
    }

    @Override
    public SmartAdViewReference[] getSmartViewReferences() {
        return new SmartAdViewReference[]{new NetmetrixAdViewReference()};
    }
}
