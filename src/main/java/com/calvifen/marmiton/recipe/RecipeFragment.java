/*
 * Shows one recipe page inside a pager owned by a ContentFragment parent: it loads the recipe,
 * then its pictures, then pages of reviews, and fills a header image, a collapsing toolbar, three
 * shortcut tabs and a RecyclerView list. Control starts in onViewCreated with requestRecipe; its
 * success listener stores the recipe, runs setupView now or defers it to onStart through
 * needSetup, and chains requestPicture, while setupRecyclerView builds the adapter and requests
 * the first missing review page. Four load-state fields guard against duplicate requests, and
 * onPause cancels all requests and resets these fields. The cookbook add and remove requests act
 * either on the main recipe or on an associated recipe chosen from the list, using the favRecipe
 * and favImageView pair. Results from the login, annotation and review activities come back
 * through onActivityResult and onActivityReenter, and analytics events are sent along the way.
 */
package com.calvifen.marmiton.recipe;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.transition.Transition;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvifen.common.smart.adapter.SmartRecyclerAdapter;
import com.calvifen.common.smart.object.SmartAdViewReference;
import com.calvifen.common.smart.object.SmartInfo;
import com.calvifen.marmiton.androidApp.MarmitonApplication;
import com.calvifen.marmiton.base.R;
import com.calvifen.marmiton.base.controller.ActionFragment;
import com.calvifen.marmiton.base.controller.DynamicRecyclerViewListener;
import com.calvifen.marmiton.base.controller.home.listener.HomeCookbookListener;
import com.calvifen.marmiton.base.controller.recipe.listener.PictureListener;
import com.calvifen.marmiton.base.helper.AATKitWrapper;
import com.calvifen.marmiton.base.helper.ActivityStarter;
import com.calvifen.marmiton.base.helper.AnimationDrawableUtil;
import com.calvifen.marmiton.base.helper.AnimationUtil;
import com.calvifen.marmiton.base.helper.CategoryGetter;
import com.calvifen.marmiton.base.helper.DimensionUtil;
import com.calvifen.marmiton.base.helper.ErrorManager;
import com.calvifen.marmiton.base.helper.LoadManager;
import com.calvifen.marmiton.base.helper.Log;
import com.calvifen.marmiton.base.helper.PictureHelper;
import com.calvifen.marmiton.base.helper.SnackHelper;
import com.calvifen.marmiton.base.helper.SourceConstants;
import com.calvifen.marmiton.base.helper.TypeFaceHelper;
import com.calvifen.marmiton.base.helper.analytics.BatchHelper;
import com.calvifen.marmiton.base.helper.analytics.DMPHelper;
import com.calvifen.marmiton.base.helper.analytics.GAHelper;
import com.calvifen.marmiton.base.helper.analytics.SmartAdServerProvider;
import com.calvifen.marmiton.base.helper.animation.RecipeAnimationHandler;
import com.calvifen.marmiton.base.helper.animation.facade.AnimationFacade;
import com.calvifen.marmiton.base.helper.animation.facade.FABAnimationFacade;
import com.calvifen.marmiton.base.helper.animation.facade.BooleanFacadeType;
import com.calvifen.marmiton.base.helper.appirater.Appirater_vMultiScreens;
import com.calvifen.marmiton.base.helper.tooltip.Tooltip;
import com.calvifen.marmiton.base.helper.tooltip.TooltipFactory;
import com.calvifen.marmiton.base.model.WS.request.ShareRequest;
import com.calvifen.marmiton.base.model.WS.response.BooleanResponse;
import com.calvifen.marmiton.base.model.WS.response.MarmitonResponse2;
import com.calvifen.marmiton.base.model.entity.Brand;
import com.calvifen.marmiton.base.model.entity.Picture;
import com.calvifen.marmiton.base.model.entity.Recipe;
import com.calvifen.marmiton.base.model.entity.Review;
import com.calvifen.marmiton.base.model.entity.Video;
import com.calvifen.marmiton.base.model.manager.CookbookManager;
import com.calvifen.marmiton.base.model.manager.PictureManager;
import com.calvifen.marmiton.base.model.manager.RecipeManager;
import com.calvifen.marmiton.base.model.manager.ReviewManager;
import com.calvifen.marmiton.base.model.manager.ThreadManager;
import com.calvifen.marmiton.base.model.manager.UserManager;
import com.calvifen.marmiton.base.view.CustomAnimationDrawable;
import com.calvifen.marmiton.base.view.layoutmanager.MarmitonLinearLayoutManager;
import com.calvifen.marmiton.recipe.content.ContentActivity;
import com.calvifen.marmiton.recipe.content.ContentFragment;
import com.calvifen.marmiton.recipe.gallery.GalleryFragment;
import com.calvifen.marmiton.recipe.stepbystep.StepByStepFragment;
import com.batch.android.Batch;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the adapter's callback target, the animation facade's callback, a picture and cookbook
 * listener, and a user login observer all at once. Most callbacks read the recipe field, which is
 * null until the first recipe request succeeds. Many methods cast getParentFragment() to
 * ContentFragment, so the fragment is meant to be hosted as a child of one.
 */
public class RecipeFragment extends ActionFragment implements DynamicRecyclerViewListener, HomeCookbookListener, PictureListener,
        AnimationFacade.AnimationCallback, UserManager.UserLogObserver, AATRecipeAdapter.RecipeAdapterListener {
    public static final String FRAGMENT_TAG = "fragment_recipe";

    /**
     * Bundle keys written by newInstance and read back in onCreate. The two sides must use the
     * same keys, or the fragment silently starts with the defaults 0 and null.
     */
    private static final String FRAGMENT_RECIPE_ID = "recipe_id";
    private static final String FRAGMENT_RECIPE_PAGE_POSITION = "recipe_page_position";
    private static final String FRAGMENT_RECIPE_SOURCE = "recipe_source";
    private static final String FRAGMENT_RECIPE_START_DEEPLINK = "recipe_start_deeplink";

    private static final int LAYOUT_RES_ID = R.layout.fragment_recipe;
    /**
     * Container in the activity layout into which the step-by-step and gallery fragments are
     * swapped through the activity's support fragment manager, each with a back-stack entry.
     */
    private static final int INNER_CONTAINER_RES_ID = R.id.inner_container;

    /**
     * Cached root view. onCreateView inflates it only once per fragment instance and hands back
     * the same tree on later calls, so the view fields found there stay valid across view
     * re-creation.
     */
    private View contentView;
    private int recipeId;
    /**
     * Each field holds a LoadManager state. LOAD_IN_PROGRESS makes the matching request method
     * return early. LOAD_NO_MORE stops review paging. onPause cancels the requests and puts all
     * four back to LOAD_NONE so they can be issued again.
     */
    private int loadRecipe, loadPicture, loadReview, loadCookbook;
    /**
     * Index of this page in the parent's pager. isCurrentFragment compares it with the pager's
     * current item to decide whether this page owns the menu, the FAB and error display.
     */
    private int pagePosition;
    private RecyclerView recyclerView;
    private AATRecipeAdapter adapter;
    private TextView titleToolbarTextView;
    private ImageView recipeImageView, noPictureImageView, videoImageView, favImageView, brandImageView;
    private TextView pictureCountTextView;
    private LinearLayout errorLayout;
    private AATKitWrapper adController;
    /**
     * recipe is the loaded main recipe and stays null until the recipe listener succeeds.
     * favRecipe, together with favImageView, redirects the next cookbook request to an associated
     * recipe from the list instead of the main one.
     */
    private Recipe favRecipe, recipe;
    /**
     * Ad metadata returned with the recipe response. getSmartInfo reads its "target" key in
     * preference to the recipe's own target.
     */
    private JSONObject adInfo;
    /**
     * Set once the screen-view analytics and history save in onActionCall have run for this
     * fragment.
     */
    private boolean gaScreenCallDone = false;
    private MarmitonLinearLayoutManager layoutManager;
    private MenuItem favoriteMenuItem;
    private Toolbar toolbar;
    private CollapsingToolbarLayout toolbarLayout;
    private ThreadManager.ManagerListener<Recipe> listenerRecipe;
    private ThreadManager.ManagerListener<Review> listenerReview;
    private ThreadManager.ManagerListener<Picture> listenerPicture;
    private ThreadManager.BooleanManagerListener listenerCookbook;
    private RecipeAnimationHandler recipeAnimationHandler;
    private FABAnimationFacade fabAnimationHandler;
    /**
     * Time onResume was reached, in milliseconds. -1 means there is no open measurement; onPause
     * sends the elapsed time only when the value is positive, then resets it.
     */
    private long datetimeStartFragment = -1;
    /**
     * Header picture URL chosen in setupImageBlockView. It stays null when the recipe has no
     * usable picture, and it is passed along when a video sheet is opened.
     */
    private String recipeHeaderImageUrl;
    private TabLayout tabLayout;
    /**
     * Set just before the scroll listener selects a tab in code. The next onTabSelected or
     * onTabReselected consumes the flag and skips scrolling, so the list is not jumped back to the
     * tab's anchor row.
     */
    private boolean tabSwitch;
    private int startSource;
    private String startDeeplink;
    private AppBarLayout appBarLayout;
    /**
     * Changes only when a fade animation ends, not when it starts. During a fade, showTabLayout
     * still relies on the tab layout's visibility to avoid restarting it.
     */
    private boolean isTabbarShow;
    /**
     * Set when the recipe arrives while the fragment is not added. onStart then runs setupView
     * once and clears the flag.
     */
    private boolean needSetup;

    /**
     * Packs the four start parameters into the arguments bundle, so they survive re-creation of
     * the fragment by the framework; onCreate reads them back.
     */
    public static RecipeFragment newInstance(int recipeId, int pagePosition, int source, String startDeeplink) {
        RecipeFragment fragment = new RecipeFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(FRAGMENT_RECIPE_ID, recipeId);
        bundle.putInt(FRAGMENT_RECIPE_PAGE_POSITION, pagePosition);
        bundle.putInt(FRAGMENT_RECIPE_SOURCE, source);
        bundle.putString(FRAGMENT_RECIPE_START_DEEPLINK, startDeeplink);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("MARMITON", "Fragment - onCreate - (" + getClass().getSimpleName() + ")");
        // The ad controller comes from the application object, so it is shared with other screens.
        // This fragment only forwards resume and pause to it and stops its refresh for branded
        // recipes.
        adController = ((MarmitonApplication) getActivity().getApplication()).getAdController();
        loadRecipe = LoadManager.LOAD_NONE;
        loadPicture = LoadManager.LOAD_NONE;
        loadReview = LoadManager.LOAD_NONE;
        loadCookbook = LoadManager.LOAD_NONE;
        Bundle args = getArguments();
        if (args != null) {
            recipeId = args.getInt(FRAGMENT_RECIPE_ID, 0);
            pagePosition = args.getInt(FRAGMENT_RECIPE_PAGE_POSITION, 0);
            // The raw int source is mapped through SourceConstants before being stored. The mapped
            // value is what onActionCall later hands to the screen analytics.
            startSource = SourceConstants.getRecipeSourceFromInt(args.getInt(FRAGMENT_RECIPE_SOURCE, 0));
            startDeeplink = args.getString(FRAGMENT_RECIPE_START_DEEPLINK);
        }
        // Only the page currently shown in the parent's pager adds menu items. The recipe listener
        // turns the menu on again when the recipe loads while this page is current.
        if (isCurrentFragment()) {
            setHasOptionsMenu(true);
        } else {
            setHasOptionsMenu(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Log.d("MARMITON", "Fragment - onCreate - (" + getClass().getSimpleName() + ")");
        // The first call inflates and binds every view. Later calls return the cached tree, so the
        // animation handlers and view references are built only once per instance.
        if (contentView == null) {
            contentView = inflater.inflate(LAYOUT_RES_ID, container, false);
            if (contentView == null) {
                return null;
            }
            RelativeLayout layoutInfo = (RelativeLayout)contentView.findViewById(R.id.layout_info);
            errorLayout = (LinearLayout)contentView.findViewById(R.id.layout_error);
            ImageView imageInfo = (ImageView) contentView.findViewById(R.id.image_info);
            TextView textInfo = (TextView) contentView.findViewById(R.id.text_info);
            ImageView fabLoading = (ImageView) contentView.findViewById(R.id.fab_loading);
            titleToolbarTextView = (TextView)contentView.findViewById(R.id.toolbar_title);
            recipeImageView = (ImageView)contentView.findViewById(R.id.image_recipe);
            noPictureImageView = (ImageView)contentView.findViewById(R.id.image_no_picture);
            videoImageView = (ImageView)contentView.findViewById(R.id.image_video);
            recyclerView = (RecyclerView)contentView.findViewById(R.id.recyclerview_recipe);
            brandImageView = (ImageView)contentView.findViewById(R.id.image_brand);
            pictureCountTextView = (TextView)contentView.findViewById(R.id.text_picture_count);
            toolbar = (Toolbar)contentView.findViewById(R.id.toolbar);
            toolbarLayout = (CollapsingToolbarLayout)contentView.findViewById(R.id.layout_toolbar_collapsing);
            appBarLayout = (AppBarLayout) contentView.findViewById(R.id.layout_appbar);
            tabLayout = (TabLayout) contentView.findViewById(R.id.tabs);
            FrameLayout layoutImageRecipe = (FrameLayout) contentView.findViewById(R.id.layout_image_recipe);

            // The animation handler receives this fragment as its callback, so
            // setupAnimationComplete is called back to choose between the loading and content
            // states.
            recipeAnimationHandler = new RecipeAnimationHandler(this, recyclerView, layoutInfo, textInfo, imageInfo, errorLayout, layoutImageRecipe);
            // Drives the small loading indicator shown on the FAB while a cookbook add or remove
            // request runs.
            fabAnimationHandler = new FABAnimationFacade(fabLoading, true);
        }
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d("MARMITON", "Fragment - onViewCreated - (" + getClass().getSimpleName() + ")");
        // The error layout's retry click is wired before the first request, so a failed load can
        // be retried by tapping it.
        setupError();
        // Runs on every view creation. When a load is already in progress, the guard in
        // requestRecipe turns a second call into a no-op.
        requestRecipe();
        fabAnimationHandler.onViewCreatedAnimation(getContext(), false);
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d("MARMITON", "Fragment - onStart - (" + getClass().getSimpleName() + ")");
        // Catches the case where the recipe arrived while the fragment was detached. The flag is
        // cleared before setupView runs, so the setup happens once per deferred arrival.
        if (needSetup) {
            needSetup = false;
            setupView();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("MARMITON", "Fragment - onResume - (" + getClass().getSimpleName() + ")");
        // Branded recipes resume the ad controller with both flags false, and all other recipes
        // with both true. While the recipe is still loading it counts as non-branded.
        if (recipe != null && recipe.getBrand() != null) {
            adController.onResume(getActivity(), false, false);
        } else {
            adController.onResume(getActivity(), true, true);
        }
        // Paired with setActionReady(false) in onPause. setupRecyclerView sets it again once the
        // adapter exists, because isFillActionCondition needs a non-null adapter.
        setActionReady(true);
        if (adapter != null) {
            // The adapter exists only after setupRecyclerView's posted runnable has run, so on the
            // first resume there may be no video to restart.
            adapter.restartVideo();
        }
        // Starts the time-spent measurement that onPause closes.
        datetimeStartFragment = Calendar.getInstance(Locale.getDefault()).getTimeInMillis();
    }

    @Override
    public void onPause() {
        super.onPause();
        adController.onPause(getActivity());
        Log.d("MARMITON", "Fragment - onPause - (" + getClass().getSimpleName() + ")");
        setActionReady(false);
        // Every in-flight request for this recipe is cancelled, and the load states below return
        // to LOAD_NONE. After a resume, a retry, paging or menu action can issue the requests
        // again without hitting the in-progress guard.
        RecipeManager.cancelRecipeRequest(getContext(), recipeId);
        ReviewManager.cancelRequest(getContext(), recipeId);
        PictureManager.cancelRequest(getContext(), recipeId);
        CookbookManager.cancelRequest(getContext());
        loadRecipe = LoadManager.LOAD_NONE;
        loadPicture = LoadManager.LOAD_NONE;
        loadReview = LoadManager.LOAD_NONE;
        // The cookbook request was just cancelled, so the FAB indicator it made visible is hidden
        // here; otherwise it would stay shown.
        if (loadCookbook == LoadManager.LOAD_IN_PROGRESS) {
            fabAnimationHandler.switchState(BooleanFacadeType.FACADE_STATE_INVISIBLE);
        }
        loadCookbook = LoadManager.LOAD_NONE;

        // Stops any fling so the list does not keep scrolling, and firing its scroll listeners,
        // while the page is not resumed.
        if (recyclerView != null) {
            recyclerView.stopScroll();
        }
        // Runs only when onResume recorded a start time. The value is reset to -1 afterwards, so a
        // second onPause without a resume sends nothing.
        if (datetimeStartFragment > 0) {
            Calendar calendar = Calendar.getInstance(Locale.getDefault());
            Long datetimeEndFragment = calendar.getTimeInMillis();
            Long time = (datetimeEndFragment - datetimeStartFragment);
            GAHelper.sendEvent(getContext(), "recipe-sheet", "statistics",
                    "time-spent", String.format(Locale.getDefault(), "%d", time * 1000));
            datetimeStartFragment = -1;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("MARMITON", "Fragment - onDestroy - (" + getClass().getSimpleName() + ")");
        // The adapter exists only once setupRecyclerView has run. Otherwise there is nothing to
        // tear down.
        if (adapter != null) {
            adapter.onDestroy();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d("MARMITON", "Fragment - onSaveInstanceState - (" + getClass().getSimpleName() + ")");
        // The layout manager is created inside a posted runnable, so it may still be null here; in
        // that case no scroll position is saved under "StateLayoutManager".
        if (layoutManager != null) {
            outState.putParcelable("StateLayoutManager", layoutManager.onSaveInstanceState());
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        Log.d("MARMITON", "Fragment - onViewStateRestored - (" + getClass().getSimpleName() + ")");
        // Restores the scroll position saved under the same key. It does nothing when the layout
        // manager has not been created yet or there is no saved state.
        if (layoutManager != null && savedInstanceState != null) {
            Parcelable savedRecyclerLayoutState = savedInstanceState.getParcelable("StateLayoutManager");
            layoutManager.onRestoreInstanceState(savedRecyclerLayoutState);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("MARMITON", "Fragment - onActivityResult - (" + getClass().getSimpleName() + ")");
        // Only RESULT_OK results act; any other result code returns without changes. Request code
        // 12 is the one requestAddCookbook passes to the login activity when no user is connected.
        switch (requestCode) {
            case 12:
                if (resultCode != Activity.RESULT_OK) {
                    return;
                }
                // After a successful login the add-to-cookbook request is retried, but only once
                // the list is set up.
                if (adapter != null) {
                    requestAddCookbook();
                }

                break;
            // Repeats the add-to-cookbook success steps for the main recipe: snackbar, animated
            // menu icon, saving the recipe with its category and user, and notifying the parent.
            // It then reads "annotation_text" from the "bundle" extra into the private comment and
            // refreshes the annotation rows.
            case 8:
                // This local variable shadows the recipe field. It is assigned from this.recipe
                // before use, so both names refer to the same object.
                Recipe recipe = null;
                if (resultCode != Activity.RESULT_OK) {
                    return;
                }

                // Category guid and label are computed from the current recipe before its category
                // is updated below.
                String catId = CategoryGetter.getCategoryGuid(this.recipe);
                String catLabel = CategoryGetter.getCategoryLabel(this.recipe);
                ContentFragment fragment = ((ContentFragment)getParentFragment());

                if (isAdded()) {
                    if (fragment != null) {
                        SnackHelper.snackDark(getContext(), fragment.getContentView(), String.format(getContext().getString(R.string.success_post_cookbook_category_x), catLabel));
                    }else {
                        SnackHelper.snackDark(getContext(), contentView, String.format(getContext().getString(R.string.success_post_cookbook_category_x), catLabel));
                    }
                }

                // The title switches at once, while the icon becomes an animated drawable. When
                // the animation ends, the menu is rebuilt if this page is current, and
                // onCreateOptionsMenu then sets the static full icon.
                favoriteMenuItem.setTitle(R.string.i_remove_to_cookbook);
                CustomAnimationDrawable animationDrawable =
                        AnimationDrawableUtil.getInstance().createRandomAnimationDrawable(getContext(), 2048, null);
                animationDrawable.setListener(new CustomAnimationDrawable.AnimationDrawableListener() {
                    @Override
                    public void onAnimationFinished(final Drawable drawable) {
                        if (isCurrentFragment()) {
                            invalidateOptionMenu();
                        }
                    }
                });
                favoriteMenuItem.setIcon(null);
                favoriteMenuItem.setIcon(animationDrawable);
                animationDrawable.start();
                recipe = this.recipe;
                recipe.setRecipeCategoryId(catId);
                recipe.setUser(UserManager.getInstance().getUser());
                RecipeManager.save(getContext(), recipe);
                fragment.addRecipe(recipe.getRecipeId());
                if (isCurrentFragment()) {
                    fragment.updateFABAnim(recipe);
                }
                Bundle bundle = data.getBundleExtra("bundle");
                String annotation = bundle.getString("annotation_text");
                this.recipe.setPrivateComment(annotation);
                if (adapter != null) {
                    updateAnnotationCell();
                }
                break;
            // Reads "review_rating" from the "bundle" extra into the adapter. The list is
            // refreshed only when a row of view type 11 is present.
            case 7:
                if (resultCode != Activity.RESULT_OK) {
                    return;
                }
                if (this.adapter == null) {
                    return;
                }

                Bundle bundleReview = data.getBundleExtra("bundle");
                float rating = bundleReview.getFloat("review_rating");
                adapter.setRating(rating);
                // Adapter reads and notifications are made while holding the adapter's monitor,
                // like the other list updates in this class, so index lookups and the notify
                // happen together.
                synchronized (adapter) {
                    ArrayList<Integer> index = adapter.getIndexForItemViewType(11);
                    if (!index.isEmpty()) {
                        adapter.recipeAdapterNotifyDataSetChanged();
                    }
                }

                break;
            // With an OK result, opens the review activity using the rating the adapter currently
            // holds and the dish type label.
            case 13:
                if (resultCode != Activity.RESULT_OK) {
                    return;
                }
                if (adapter != null) {
                    ActivityStarter.startReviewActivity(this, null, recipeId, adapter.getRating(),
                            this.recipe.getDishType().getLabel());
                }
                break;
        }
    }

    // Menu
    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        // The menu is cleared before inflating, so repeated calls do not stack duplicate items.
        menu.clear();
        inflater.inflate(R.menu.menu_recipe, menu);
        favoriteMenuItem = menu.findItem(R.id.menu_favorite);
        // A non-empty category id means the recipe is in the user's cookbook: full icon and remove
        // title. Before the recipe loads, the item keeps its XML defaults.
        if (this.recipe != null) {
            if (!TextUtils.isEmpty(this.recipe.getRecipeCategoryId())) {
                favoriteMenuItem.setIcon(R.drawable.vd_dra_ic_fav_full_white);
                favoriteMenuItem.setTitle(R.string.i_remove_to_cookbook);
            } else {
                favoriteMenuItem.setTitle(R.string.i_add_to_cookbook);
            }
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.menu_favorite) {
            if (recipe != null) {
                // Keeps the clicked item so the request listeners can animate it.
                // clearAssociatedWaiting drops any pending associated-recipe target, so the
                // request applies to the main recipe, unless a cookbook request is still running,
                // in which case both request methods return early.
                favoriteMenuItem = item;
                clearAssociatedWaiting();
                if (!TextUtils.isEmpty(recipe.getRecipeCategoryId())) {
                    requestRemoveCookbook();
                } else {
                    requestAddCookbook();
                }
            }
        } else if (id == R.id.menu_share) {
            onShareClick();
        } else if (id == android.R.id.home) {
            // Up navigation finishes the activity when its back stack is empty. Otherwise, inside
            // a ContentActivity, it hides the inner fragment container.
            if (getActivity() != null && getActivity().getSupportFragmentManager().getBackStackEntryCount() == 0) {
                getActivity().finish();
            } else if (getActivity() != null && getActivity() instanceof ContentActivity) {
                ((ContentActivity)getActivity()).hideInnerFragment(true);
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setupAnimationComplete(AnimationFacade facade) {
        // Called by the animation facade when its setup animation ends. The recipe field decides
        // whether the page shows content or keeps the loading state.
        if (recipe != null) {
            recipeAnimationHandler.switchToState(getContext(), RecipeAnimationHandler.RecipeState.RECIPE_STATE_CONTENT);
        } else {
            recipeAnimationHandler.switchToState(getContext(), RecipeAnimationHandler.RecipeState.RECIPE_STATE_LOADING);
        }
    }

    //
    // Setup View
    //
    private void setupView() {
        // Needs the recipe. The image block, toolbar and tabs are set up at once, while
        // setupRecyclerView only posts its work, so tab listeners can exist briefly before the
        // adapter and layout manager do.
        setupImageBlockView();
        setupToolbar();
        setupTabLayout();
        setupRecyclerView();
    }

    private void setupError() {
        // Tapping the error layout re-issues the recipe request. The loadRecipe guard ignores taps
        // while one is running.
        errorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestRecipe();
            }
        });
    }

    private void setupRecyclerView() {
        if (recyclerView != null) {
            // The list setup is posted to the main looper, so it runs on a later main-thread pass,
            // after the current lifecycle call or listener returns.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Overrides prefetch collection to catch IllegalArgumentException thrown by
                    // the base implementation. The failure is only printed, so prefetching is
                    // skipped for that pass instead of crashing.
                    layoutManager = new MarmitonLinearLayoutManager(getContext()) {
                        @Override
                        public void collectAdjacentPrefetchPositions(int dx, int dy, RecyclerView.State state, LayoutPrefetchRegistry layoutPrefetchRegistry) {
                            try {
                                super.collectAdjacentPrefetchPositions(dx, dy, state, layoutPrefetchRegistry);
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    recyclerView.setHasFixedSize(true);
                    recyclerView.setLayoutManager(layoutManager);

                    // BatchSDK
                    Batch.User.trackEvent(BatchHelper.READ_RECIPE_DISHTYPE, recipe.getDishType().getLabel().replace(" ", "_").replace("'", "_").toLowerCase()); // Batch
                    // Reading events are sent to the Batch SDK with the dish type, the recipe id
                    // and, below, the difficulty label and the brand author.
                    Batch.User.trackEvent(BatchHelper.READ_RECIPE_ID, "" + recipe.getRecipeId());
                    // Difficulty is used as a 1-based index into the recipe_difficulty array. For
                    // example, difficulty 3 with a four-entry array reads index 2; values past the
                    // array's end send no level event.
                    String[] difficultieList = getResources().getStringArray(R.array.recipe_difficulty);
                    if( recipe.getDifficulty() - 1 < difficultieList.length ){
                        Batch.User.trackEvent(BatchHelper.READ_RECIPE_LEVEL, difficultieList[recipe.getDifficulty() - 1].replace(" ", "_").replace("'", "_").toLowerCase()); // Batch
                    }
                    // For a branded recipe the ad controller's refresh is stopped, and the
                    // author's pseudo is sent as the brand event value.
                    if (recipe.getBrand()!=null)
                    {
                        adController.stopAddAppTRRefresh();
                        Batch.User.trackEvent(BatchHelper.READ_RECIPE_BRAND,
                                recipe.getAuthor().getPseudo());
                    }

                    // This fragment is passed as both listener arguments, so the adapter's
                    // callbacks come back to the onClick* and paging methods below.
                    adapter = new AATRecipeAdapter(recipe, RecipeFragment.this, RecipeFragment.this, getActivity(), adController, recyclerView);

                    recyclerView.setAdapter(adapter);
                    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                            super.onScrollStateChanged(recyclerView, newState);
                        }

                        @Override
                        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                            super.onScrolled(recyclerView, dx, dy);
                        }
                    });

                    // Keeps the shortcut tabs in step with the scroll position. The holder at the
                    // first visible position decides the tab: a review header or review cell
                    // selects tab 2, the preparation header selects tab 1, and info or serving
                    // rows select tab 0. Any other holder type leaves the selection alone, and
                    // nothing happens unless all three tabs exist.
                    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                            super.onScrolled(recyclerView, dx, dy);
                            int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();

                            if (recyclerView.findViewHolderForLayoutPosition(firstVisiblePosition) != null) {
                                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForLayoutPosition(firstVisiblePosition);
                                if (tabLayout.getTabCount() >= 3) {
                                    if (holder instanceof AATRecipeAdapter.ReviewHeaderViewHolder || holder instanceof AATRecipeAdapter.ReviewCellViewHolder) {
                                        if (tabLayout.getSelectedTabPosition() != 2) {
                                            // Raised before tab.select() so the tab listener
                                            // consumes it and does not scroll the list back to the
                                            // tab's anchor row.
                                            tabSwitch = true;
                                            TabLayout.Tab tab = tabLayout.getTabAt(2);
                                            if (tab != null) {
                                                tab.select();
                                                GAHelper.sendEvent(getContext(), "recipe-sheet", "statistics", "did-scroll-to", "comments");
                                            }
                                        }
                                    } else if (holder instanceof AATRecipeAdapter.PreparationHeaderViewHolder) {
                                        if (tabLayout.getSelectedTabPosition() != 1) {
                                            tabSwitch = true;
                                            TabLayout.Tab tab = tabLayout.getTabAt(1);
                                            if (tab != null) {
                                                tab.select();
                                                GAHelper.sendEvent(getContext(), "recipe-sheet", "statistics", "did-scroll-to", "preparation");
                                            }
                                        }
                                    } else if (holder instanceof AATRecipeAdapter.InfoViewHolder || holder instanceof AATRecipeAdapter.ServingViewHolder) {
                                        if (tabLayout.getSelectedTabPosition() != 0) {
                                            tabSwitch = true;
                                            TabLayout.Tab tab = tabLayout.getTabAt(0);
                                            if (tab != null) {
                                                tab.select();
                                                GAHelper.sendEvent(getContext(), "recipe-sheet", "statistics", "did-scroll-to", "ingredients");
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    });


                    // All reviews are already loaded
                    if (recipe.getReviews() != null && recipe.getReviews().size() >= recipe.getRatingCount()) {
                        // Compares the reviews already held with the recipe's rating count. When
                        // they cover it, the last cell shows the no-more state and no request is
                        // made.
                        synchronized (adapter) {
                            adapter.setLastCellState(LoadManager.LOAD_NO_MORE);
                            adapter.recipeAdapterNotifyDataSetChanged();
                        }
                    } else {
                        // The next page is the number of reviews held plus one. For example, 3
                        // reviews already held gives requestReview(4), and no review list gives 1.
                        int pageToLoad = recipe.getReviews() != null ? recipe.getReviews().size() + 1 : 1;
                        requestReview(pageToLoad);
                    }
                    // Signals readiness again now that the adapter exists, because
                    // isFillActionCondition requires a non-null adapter.
                    setActionReady(true);
                }
            });
        }
    }

    private void setupToolbar() {
        // Installs the fragment's own toolbar as the activity's support action bar with an up
        // arrow. The built-in and collapsing titles are turned off, and the custom title view
        // starts invisible; it fades in with the tabs.
        AppCompatActivity activity = (AppCompatActivity)getActivity();
        if (toolbar != null && activity != null) {
            activity.setSupportActionBar(toolbar);
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowTitleEnabled(false);
            }
            toolbarLayout.setTitle(null);
            titleToolbarTextView.setText(recipe.getTitle());
            titleToolbarTextView.setVisibility(View.INVISIBLE);
            isTabbarShow = false;
            appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                // The total scroll range is read on the first offset change and then cached, with
                // -1 meaning not yet read.
                int scrollRange = -1;

                @Override
                public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                    if (scrollRange == -1) {
                        scrollRange = appBarLayout.getTotalScrollRange();
                    }
                    // The bar is fully collapsed when the offset equals minus the range. With a
                    // range of 600, an offset of -600 shows the tabs, while any other offset hides
                    // them if they are shown.
                    if (scrollRange + verticalOffset == 0) {
                        showTabLayout();
                    } else if (isTabbarShow) {
                        hideTabLayout();
                    }
                }
            });
        }
    }

    private void showTabLayout() {
        // Skips the fades when the tabs are already marked shown and visible. isTabbarShow turns
        // true only when the title fade-in ends.
        if (!isTabbarShow || tabLayout.getVisibility() != View.VISIBLE) {
            AnimationUtil.animateFadeIn(titleToolbarTextView, new AnimationUtil.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    isTabbarShow = true;
                }
            });
            AnimationUtil.animateFadeInWithElevation(tabLayout);
        }
    }

    private void hideTabLayout() {
        // Not guarded here. The offset listener calls it only when isTabbarShow is true, and the
        // flag drops to false when the title fade-out ends.
        AnimationUtil.animateFadeOut(titleToolbarTextView, new AnimationUtil.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                isTabbarShow = false;
            }
        });
        AnimationUtil.animateFadeOutWithDelevation(tabLayout);
    }

    private void setupTabLayout() {
        if (tabLayout != null) {
            // Three tabs are tagged 0, 1 and 2. The listener switches on these tags to find the
            // list row to scroll to.
            TabLayout.Tab ingredientTab = tabLayout.newTab();
            ingredientTab.setText(getContext().getString(R.string.ingredients));
            ingredientTab.setTag(0);
            tabLayout.addTab(ingredientTab);

            // An ingredients scroll-to event is sent as soon as the tabs are built, matching the
            // first tab being selected at the start.
            GAHelper.sendEvent(getContext(), "recipe-sheet", "statistics", "did-scroll-to", "ingredients");

            TabLayout.Tab stepTab = tabLayout.newTab();
            stepTab.setText(getContext().getString(R.string.step));
            stepTab.setTag(1);
            tabLayout.addTab(stepTab);

            TabLayout.Tab reviewTab = tabLayout.newTab();
            reviewTab.setText(R.string.reviews);
            reviewTab.setTag(2);
            tabLayout.addTab(reviewTab);

            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // A selection made in code by the scroll listener is consumed here without
                    // scrolling.
                    if (tabSwitch) {
                        tabSwitch = false;
                    } else {
                        if (tab.getTag() instanceof Integer) {
                            int tabId = (int)tab.getTag();
                            // The anchor row is placed just below the tab bar: tab height plus
                            // 4dp. For example, a 48px bar at density 2 gives 48 + 8 = 56px.
                            int offset = tabLayout.getHeight() + (int)DimensionUtil.convertDpToPx(getContext(), 4);
                            switch (tabId) {
                                case 0:
                                    // Each tab scrolls to the first position the adapter reports
                                    // for a view type: 1 for ingredients, 4 for steps, 11 for
                                    // reviews, then sends a shortcut-bar analytics event.
                                    ArrayList<Integer> ingredientPos = adapter.getIndexForItemViewType(1);
                                    layoutManager.scrollToPositionWithOffset(ingredientPos.get(0), offset);
                                    GAHelper.sendEvent(getContext(), "recipe-sheet", "statistics", "did-click-shortcut-bar", "ingredients");
                                    break;
                                case 1:
                                    ArrayList<Integer> stepPos = adapter.getIndexForItemViewType(4);
                                    layoutManager.scrollToPositionWithOffset(stepPos.get(0), offset);
                                    GAHelper.sendEvent(getContext(), "recipe-sheet", "statistics", "did-click-shortcut-bar", "preparation");
                                    break;
                                case 2:
                                    ArrayList<Integer> reviewPos = adapter.getIndexForItemViewType(11);
                                    layoutManager.scrollToPositionWithOffset(reviewPos.get(0), offset);
                                    GAHelper.sendEvent(getContext(), "recipe-sheet", "statistics", "did-click-shortcut-bar", "comments");
                                    break;
                            }
                        }
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                    // Reselecting a tab repeats the same scroll, so a tap on the current tab jumps
                    // back to its anchor row. No analytics event is sent here.
                    if (tabSwitch) {
                        tabSwitch = false;
                    } else {
                        if (tab.getTag() instanceof Integer) {
                            int tabId = (int)tab.getTag();
                            int offset = tabLayout.getHeight() + (int)DimensionUtil.convertDpToPx(getContext(), 4);
                            switch (tabId) {
                                case 0:
                                    ArrayList<Integer> ingredientPos = adapter.getIndexForItemViewType(1);
                                    layoutManager.scrollToPositionWithOffset(ingredientPos.get(0), offset);
                                    break;
                                case 1:
                                    ArrayList<Integer> stepPos = adapter.getIndexForItemViewType(4);
                                    layoutManager.scrollToPositionWithOffset(stepPos.get(0), offset);
                                    break;
                                case 2:
                                    ArrayList<Integer> reviewPos = adapter.getIndexForItemViewType(11);
                                    layoutManager.scrollToPositionWithOffset(reviewPos.get(0), offset);
                                    break;
                            }
                        }
                    }
                }
            });
            // Applies the app's typeface to the tab titles, after all three tabs exist.
            TypeFaceHelper.setTabLayoutTypeface(getContext(), tabLayout);
        }
    }


    private void setupImageBlockView() {
        // Image block
        recipeHeaderImageUrl = PictureHelper.getPictureUrlForView(recipe.getPictures(), recipeImageView);
        if (recipeImageView != null) {
            if (recipeHeaderImageUrl != null) {
                Glide.with(getContext()).load(recipeHeaderImageUrl).placeholder(PictureHelper.getDefaultImageId(recipe.getDishType())).into(recipeImageView);
            } else {
                int resId = PictureHelper.getDefaultImageId(recipe.getDishType());
                recipeImageView.setImageResource(resId);
            }
            // Header taps try, in order: a video opens the player with source 4, pictures open the
            // gallery at index 0, and otherwise the picture-posting activity starts.
            recipeImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (recipe.getVideo() != null) {
                        showVideoSheet(recipe.getVideo(), 0, recipeHeaderImageUrl, 4);

                    } else if (recipe.getPicturesCount() != 0) {
                        showGallerySheet(new ArrayList<>(recipe.getPictures()), 0, recipeId, recipe.getTitle(),
                                recipe.getPageURL(), recipe.getDishType().getLabel(), recipe.getPicturesCount());
                    } else {
                        if (getActivity() != null) {
                            ActivityStarter.startPostPictureActivity(getActivity(), recipe.getRecipeId());
                        }
                    }

                }
            });
        }


        // With no pictures, the counter is hidden and the no-picture image is shown as a shortcut
        // to posting one. Otherwise that image is hidden, and the counter shows the count and
        // opens the gallery.
        if (recipe.getPicturesCount() == 0) {
            if (pictureCountTextView != null) {
                pictureCountTextView.setVisibility(View.GONE);
            }
            if (noPictureImageView != null) {
                noPictureImageView.setVisibility(View.VISIBLE);
                noPictureImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getActivity() != null) {
                            ActivityStarter.startPostPictureActivity(getActivity(), recipe.getRecipeId());
                        }
                    }
                });
            }
        } else {
            noPictureImageView.setVisibility(View.GONE);
            if (pictureCountTextView != null) {
                pictureCountTextView.setText(String.valueOf(recipe.getPicturesCount()));

                pictureCountTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (recipe.getPicturesCount() != 0) {
                            showGallerySheet(new ArrayList<>(recipe.getPictures()), 0, recipeId, recipe.getTitle(),
                                    recipe.getPageURL(), recipe.getDishType().getLabel(), recipe.getPicturesCount());
                        }
                    }
                });
            }
        }

        // A branded recipe shows the brand logo, and tapping it searches for the author's recipes
        // with source code 3. The logo is hidden for non-branded recipes.
        if (recipe.getBrand() != null) {
            final Brand brand = recipe.getBrand();
            if (brandImageView != null) {
                Glide.with(getContext()).load(brand.getLogo()).into(brandImageView);
                brandImageView.setVisibility(View.VISIBLE);
                brandImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (recipe.getAuthor() != null) {
                            ActivityStarter.startSearchResultsActivityForAuthor(RecipeFragment.this,
                                    recipe.getAuthor().getPseudo(),
                                    3);
                        }
                    }
                });

            }
        } else {
            if (brandImageView != null) {
                brandImageView.setVisibility(View.GONE);
            }
        }

        // The video badge follows whether the recipe has a video.
        if (videoImageView != null) {
            if (recipe.getVideo() == null) {
                videoImageView.setVisibility(View.GONE);
            } else {
                videoImageView.setVisibility(View.VISIBLE);
            }
        }


    }


    /**
     * Refreshes the whole list when a row of view type 6 or 7 is present. If both exist, the list
     * is notified twice.
     */
    private void updateAnnotationCell() {
        if (adapter != null) {
            synchronized (adapter) {
                ArrayList<Integer> index = adapter.getIndexForItemViewType(6);
                if (!index.isEmpty()) {
                    adapter.recipeAdapterNotifyDataSetChanged();
                }
                index = adapter.getIndexForItemViewType(7);
                if (!index.isEmpty()) {
                    adapter.recipeAdapterNotifyDataSetChanged();
                }
            }
        }
    }


    //
    // Request Manager
    //
    private void requestRecipe() {
        // A second call while loading is ignored. Error and success states allow a new request,
        // which is how the error layout's retry works.
        if (loadRecipe == LoadManager.LOAD_IN_PROGRESS) {
            return;
        }
        loadRecipe = LoadManager.LOAD_IN_PROGRESS;
        recipeAnimationHandler.switchToState(getContext(), RecipeAnimationHandler.RecipeState.RECIPE_STATE_LOADING);

        // The listener is built once and reused for retries, so it always writes into this
        // fragment's fields.
        if (listenerRecipe == null) {
            listenerRecipe = new ThreadManager.ManagerListener<Recipe>() {
                @Override
                public void onLoadSuccess(MarmitonResponse2<Recipe> response) {
                    // Takes the first item of the response as the recipe. From here on, every
                    // method that reads the recipe field sees the loaded value.
                    recipe = response.getItems().get(0);
                    adInfo = response.getAdInfo();
                    loadRecipe = LoadManager.LOAD_SUCCESS;
                    recipeAnimationHandler.switchToState(getContext(), RecipeAnimationHandler.RecipeState.RECIPE_STATE_CONTENT);

                    // setupView needs an attached fragment. Otherwise it is deferred, and onStart
                    // runs it through needSetup.
                    if (isAdded()) {
                        setupView();
                    } else {
                        needSetup = true;
                    }
                    // Only the current page turns on its menu, shows the parent's FAB and rebuilds
                    // the menu. isCurrentFragment has already checked that the parent is a
                    // ContentFragment, so the cast holds.
                    if (isCurrentFragment()) {
                        setHasOptionsMenu(true);
                        ((ContentFragment)getParentFragment()).showFAB();
                        invalidateOptionMenu();
                    }
                    // Pictures are requested only after the recipe exists, because their listener
                    // attaches each picture to the recipe.
                    requestPicture();
                }

                @Override
                public void onLoadError(int error) {
                    // The error code goes to showErrorWithCode, which shows something only when
                    // this page is current.
                    loadRecipe = LoadManager.LOAD_ERROR;
                    showErrorWithCode(error);
                }
            };
        }

        RecipeManager.getRecipe(getContext(), recipeId, UserManager.getInstance().getUser(), listenerRecipe);
    }

    @Override
    public void requestPicture() {
        // Public through PictureListener. This fragment is also passed to ErrorManager for picture
        // errors, and the in-progress guard ignores overlapping calls.
        if (loadPicture == LoadManager.LOAD_IN_PROGRESS) {
            return;
        }
        loadPicture = LoadManager.LOAD_IN_PROGRESS;
        if(listenerPicture == null) {
            listenerPicture = new ThreadManager.ManagerListener<Picture>() {
                @Override
                public void onLoadSuccess(MarmitonResponse2<Picture> response) {
                    ArrayList<Picture> data = response.getItems();
                    // Each picture is linked back to the recipe, and the list replaces the
                    // recipe's pictures. The state becomes LOAD_NO_MORE because only page 1 is
                    // ever requested.
                    for (Picture pic : data) {
                        pic.setRecipe(recipe);
                    }
                    recipe.setPictures(data);
                    loadPicture = LoadManager.LOAD_NO_MORE;
                    if (adapter != null) {
                        synchronized (adapter) {
                            // Both branches refresh the whole list, whatever the index lookup
                            // returns.
                            ArrayList<Integer> index = adapter.getIndexForItemViewType(9);
                            if (!index.isEmpty()) {
                                adapter.recipeAdapterNotifyDataSetChanged();
                            } else {
                                adapter.recipeAdapterNotifyDataSetChanged();
                            }
                        }
                    }
                    // If a gallery fragment is open, it receives a copy of the new picture list.
                    if (isCurrentFragment()) {
                        updateGalleryBottomSheet(new ArrayList<>(recipe.getPictures()));
                    }
                }

                @Override
                public void onLoadError(int error) {
                    loadPicture = LoadManager.LOAD_ERROR;
                    showErrorWithCode(error);

                }
            };
        }

        PictureManager.getPicture(getContext(), 1, this.recipeId, listenerPicture);

    }

    private void requestReview(final int page) {
        // LOAD_NO_MORE blocks paging once all reviews are held. Success and error states allow the
        // next page or a retry.
        if (loadReview == LoadManager.LOAD_IN_PROGRESS || loadReview == LoadManager.LOAD_NO_MORE) {
            return;
        }
        loadReview = LoadManager.LOAD_IN_PROGRESS;

        // The spinner in the last cell is shown through a post to the main looper. If the adapter
        // does not exist yet, the post changes nothing.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (adapter != null) {
                    synchronized (adapter) {
                        adapter.setLastCellState(LoadManager.LOAD_IN_PROGRESS);
                        adapter.recipeAdapterNotifyDataSetChanged();
                    }
                }
            }
        });

        if (listenerReview == null) {
            listenerReview = new ThreadManager.ManagerListener<Review>() {
                @Override
                public void onLoadSuccess(MarmitonResponse2<Review> response) {
                    ArrayList<Review> data = response.getItems();
                    ArrayList<Review> newReviews = new ArrayList<>();
                    // Reviews already held are skipped, using the list's contains (so
                    // Review.equals decides). Only new ones are linked to the recipe and appended.
                    for (Review review : data) {
                        if (!recipe.getReviews().contains(review)) {
                            review.setRecipe(recipe);
                            newReviews.add(review);
                        }
                    }
                    synchronized (adapter) {
                        adapter.getItemCount();
                        recipe.addReviews(newReviews);
                        // Paging ends when the held count reaches the server's total. For example,
                        // 20 held with a total of 20 gives LOAD_NO_MORE, while 10 of 20 gives
                        // LOAD_SUCCESS and lets onReachBottom ask for more.
                        if (recipe.getReviews().size() >= response.getTotalItems()) {
                            loadReview = LoadManager.LOAD_NO_MORE;
                            adapter.setLastCellState(LoadManager.LOAD_NO_MORE);
                        } else {
                            loadReview = LoadManager.LOAD_SUCCESS;
                            adapter.setLastCellState(LoadManager.LOAD_SUCCESS);
                        }
                        adapter.recipeAdapterNotifyDataSetChanged();
                    }
                }

                @Override
                public void onLoadError(int error) {
                    loadReview = LoadManager.LOAD_ERROR;
                    showErrorWithCode(error);
                }
            };
        }

        // The page number is passed through unchanged. Callers compute it as the held review count
        // plus one.
        ReviewManager.getReview(getContext(), recipeId, page, listenerReview);
    }

    @Override
    public void requestAddCookbook() {
        // With no connected user, the login activity starts with request code 12, and
        // onActivityResult retries the add after an OK result.
        if (UserManager.getInstance().isConnected()) {
            if (loadCookbook == LoadManager.LOAD_IN_PROGRESS) {
                return;
            }

            // The FAB indicator is shown before the request starts. Each listener branch, and
            // onPause, hides it again.
            fabAnimationHandler.switchState(BooleanFacadeType.FACADE_STATE_VISIBLE);

            loadCookbook = LoadManager.LOAD_IN_PROGRESS;
            final String catId;
            final String catLabel;
            final int index;
            // The target is the associated recipe only when both favImageView and favRecipe are
            // set; otherwise it is the main recipe. Its id, category guid and label are captured
            // as finals for the listener.
            if (favImageView != null && favRecipe != null) {
                index = favRecipe.getRecipeId();
                catId = CategoryGetter.getCategoryGuid(favRecipe);
                catLabel = CategoryGetter.getCategoryLabel(favRecipe);
            } else {
                index = recipeId;
                catId = CategoryGetter.getCategoryGuid(recipe);
                catLabel = CategoryGetter.getCategoryLabel(recipe);
            }


            // Unlike the other listeners, a new one is built for each request, so it captures this
            // request's category and label.
            listenerCookbook = new ThreadManager.BooleanManagerListener() {
                @Override
                public void onLoadSuccess(BooleanResponse response) {
                    ContentFragment parentFragment = (ContentFragment)getParentFragment();
                    // The snackbar is shown only while the fragment is added, on the parent's
                    // content view when there is a parent.
                    if (isAdded()) {
                        if (parentFragment != null) {
                            SnackHelper.snackDark(getContext(), parentFragment.getContentView(), String.format(getContext().getString(R.string.success_post_cookbook_category_x), catLabel));
                        }else {
                            SnackHelper.snackDark(getContext(), contentView, String.format(getContext().getString(R.string.success_post_cookbook_category_x), catLabel));
                        }
                    }

                    // Dish type labels are normalised before being sent: spaces and apostrophes
                    // become underscores and the text is lowercased. For example, "Main Dish's"
                    // becomes "main_dish_s".
                    Batch.User.trackEvent(BatchHelper.SAVED_RECIPE,
                            recipe.getDishType().getLabel().replace(" ","_").replace("'","_").toLowerCase()); // Batch

                    // Associated-recipe branch: animates the tapped list icon, saves the recipe
                    // with its category and user, and tells the parent. favRecipe is cleared at
                    // once and favImageView when the animation ends, and a rating-prompt check
                    // follows.
                    if (favRecipe != null && favImageView != null) {
                        CustomAnimationDrawable animationDrawable =
                                AnimationDrawableUtil.getInstance().createRandomAnimationDrawable(getContext(),
                                        1024,
                                        null);
                        animationDrawable.setListener(new CustomAnimationDrawable.AnimationDrawableListener() {
                            @Override
                            public void onAnimationFinished(final Drawable drawable) {
                                // Once the animation ends, the icon shows the final drawable, and
                                // the view reference is dropped so later requests target the main
                                // recipe.
                                if (favImageView != null) {
                                    favImageView.setImageDrawable(drawable);
                                }
                                favImageView = null;
                            }
                        });
                        favImageView.setImageDrawable(null);
                        favImageView.setImageDrawable(animationDrawable);
                        animationDrawable.start();
                        favRecipe.setRecipeCategoryId(catId);
                        favRecipe.setUser(UserManager.getInstance().getUser());
                        RecipeManager.save(getContext(), favRecipe);
                        parentFragment.addRecipe(favRecipe.getRecipeId());
                        favRecipe = null;
                        Appirater_vMultiScreens.checkAppirater(getActivity(), "appirater_addcookbook");
                    } else {
                        // Main-recipe branch: the menu item is animated, the recipe gains its
                        // category and user and is saved, the parent adds it and updates the FAB
                        // if this page is current, and the annotation rows refresh.
                        favoriteMenuItem.setTitle(R.string.i_remove_to_cookbook);
                        CustomAnimationDrawable animationDrawable =
                                AnimationDrawableUtil.getInstance().createRandomAnimationDrawable(getContext(),
                                        2048,
                                        null);
                        animationDrawable.setListener(new CustomAnimationDrawable.AnimationDrawableListener() {
                            @Override
                            public void onAnimationFinished(final Drawable drawable) {
                                if (isCurrentFragment()) {
                                    invalidateOptionMenu();
                                }
                            }
                        });
                        favoriteMenuItem.setIcon(null);
                        favoriteMenuItem.setIcon(animationDrawable);
                        animationDrawable.start();

                        recipe.setRecipeCategoryId(catId);
                        recipe.setUser(UserManager.getInstance().getUser());
                        RecipeManager.save(getContext(), recipe);
                        parentFragment.addRecipe(recipe.getRecipeId());
                        if (isCurrentFragment()) {
                            parentFragment.updateFABAnim(recipe);
                        }
                        updateAnnotationCell();
                    }
                    // The state is still in progress unless onPause reset it meanwhile, so the
                    // indicator is hidden only in that case before success is recorded.
                    if (loadCookbook == LoadManager.LOAD_IN_PROGRESS) {
                        fabAnimationHandler.switchState(BooleanFacadeType.FACADE_STATE_INVISIBLE);
                    }
                    loadCookbook = LoadManager.LOAD_SUCCESS;

                    // The app-wide saved-recipe counter goes up by one and is pushed to the Batch
                    // user attribute.
                    MarmitonApplication.cookbookRecipesCount = MarmitonApplication.cookbookRecipesCount + 1;
                    Batch.User.editor()
                            .setAttribute(BatchHelper.NB_SAVED_RECIPES, MarmitonApplication.cookbookRecipesCount)
                            .save();
                }

                @Override
                public void onLoadError(int error) {
                    // On failure the indicator is hidden the same way, the state becomes
                    // LOAD_ERROR so the user can try again, and the error is shown if this page is
                    // current.
                    if (loadCookbook == LoadManager.LOAD_IN_PROGRESS) {
                        fabAnimationHandler.switchState(BooleanFacadeType.FACADE_STATE_INVISIBLE);
                    }
                    loadCookbook = LoadManager.LOAD_ERROR;
                    showErrorWithCode(error);
                }
            };

            CookbookManager.postRecipeToCookbook(getContext(), index, catId, listenerCookbook);

        } else {
            ActivityStarter.startUserActivity(this, 12, 2);
        }
    }

    @Override
    public void requestRemoveCookbook() {
        // Unlike adding, removing does not check for a connected user first. It only guards
        // against an overlapping cookbook request.
        if (loadCookbook == LoadManager.LOAD_IN_PROGRESS) {
            return;
        }

        fabAnimationHandler.switchState(BooleanFacadeType.FACADE_STATE_VISIBLE);

        loadCookbook = LoadManager.LOAD_IN_PROGRESS;

        listenerCookbook = new ThreadManager.BooleanManagerListener() {
            @Override
            public void onLoadSuccess(BooleanResponse response) {
                ContentFragment parentFragment = (ContentFragment)getParentFragment();
                // All success handling depends on a non-null context. A detached fragment skips
                // the snackbar, the local state reset, the FAB update and the counter change.
                if (getContext() != null) {
                    if (parentFragment != null) {
                        SnackHelper.snackDark(getContext(), parentFragment.getContentView(), getContext().getString(R.string.success_delete_cookbook));
                    }else {
                        SnackHelper.snackDark(getContext(), contentView, getContext().getString(R.string.success_delete_cookbook));
                    }
                    if (favRecipe != null && favImageView != null) {
                        CustomAnimationDrawable animationDrawable =
                                AnimationDrawableUtil.getInstance().
                                        createRandomAnimationDrawable(getContext(),
                                                4096,
                                                null);
                        animationDrawable.setListener(new CustomAnimationDrawable.AnimationDrawableListener() {
                            @Override
                            public void onAnimationFinished(final Drawable drawable) {
                                if (favImageView != null) {
                                    favImageView.setImageDrawable(drawable);
                                }
                                favImageView = null;
                            }
                        });
                        favImageView.setImageDrawable(null);
                        favImageView.setImageDrawable(animationDrawable);
                        animationDrawable.start();
                        // Clearing the category id, private comment and user is what marks the
                        // recipe as not saved; the menu and the list read the category id.
                        favRecipe.setRecipeCategoryId(null);
                        favRecipe.setPrivateComment(null);
                        favRecipe.setUser(null);
                        RecipeManager.save(getContext(), favRecipe);
                        parentFragment.removeRecipe(favRecipe.getRecipeId());
                        favRecipe = null;
                    } else {
                        CustomAnimationDrawable animationDrawable =
                                AnimationDrawableUtil.getInstance().createRandomAnimationDrawable(getContext(),
                                        8192,
                                        null);
                        animationDrawable.setListener(new CustomAnimationDrawable.AnimationDrawableListener() {
                            @Override
                            public void onAnimationFinished(final Drawable drawable) {
                                if (isCurrentFragment()) {
                                    invalidateOptionMenu();
                                }
                            }
                        });
                        favoriteMenuItem.setIcon(null);
                        favoriteMenuItem.setIcon(animationDrawable);
                        favoriteMenuItem.setTitle(R.string.i_add_to_cookbook);
                        animationDrawable.start();
                        recipe.setRecipeCategoryId(null);
                        recipe.setPrivateComment(null);
                        recipe.setUser(null);
                        RecipeManager.save(getContext(), recipe);
                        parentFragment.removeRecipe(recipe.getRecipeId());
                        if (isCurrentFragment()) {
                            parentFragment.updateFABAnim(recipe);
                        }
                        updateAnnotationCell();
                    }
                    if (loadCookbook == LoadManager.LOAD_IN_PROGRESS) {
                        fabAnimationHandler.switchState(BooleanFacadeType.FACADE_STATE_INVISIBLE);
                    }
                    loadCookbook = LoadManager.LOAD_SUCCESS;

                    // The counter goes down by one, mirroring the add path, and is pushed to the
                    // same Batch attribute.
                    MarmitonApplication.cookbookRecipesCount = MarmitonApplication.cookbookRecipesCount - 1;
                    Batch.User.editor()
                            .setAttribute(BatchHelper.NB_SAVED_RECIPES, MarmitonApplication.cookbookRecipesCount)
                            .save();
                }
            }

            @Override
            public void onLoadError(int error) {
                if (loadCookbook == LoadManager.LOAD_IN_PROGRESS) {
                    fabAnimationHandler.switchState(BooleanFacadeType.FACADE_STATE_INVISIBLE);
                }
                loadCookbook = LoadManager.LOAD_ERROR;
                showErrorWithCode(error);
            }
        };

        // Uses the same target rule as the add request: the associated recipe only when both
        // favImageView and favRecipe are set.
        final int index = (favImageView != null && favRecipe != null) ? favRecipe.getRecipeId() : recipeId;
        CookbookManager.deleteRecipeToCookbook(getContext(), index, listenerCookbook);
    }


    public void onShareClick() {
        // The share-attempt analytics event is sent before any check, so it counts taps even when
        // nothing is shared.
        GAHelper.sendEvent(getContext(), "recipe-sheet", "statistics",
                "did-try-to-share-recipe", null);
        if (recipe != null) {
            Batch.User.trackEvent(BatchHelper.SHARED_RECIPE, recipe.getDishType().getLabel().replace(" ","_").replace("'","_").toLowerCase()); // Batch
            String url = PictureHelper.getPictureUrlForView(recipe.getPictures(), recipeImageView);
            if (url != null) { // Share only when the recipe has a real picture
                ShareRequest shareRequest = new ShareRequest(getActivity(), null, recipe.getTitle(), recipe.getPageURL(), url);
                shareRequest.startSharing();
            }

        }
    }

    @Override
    public void onClickStartStepByStep() {
        // Opens step-by-step mode: collapses the parent's FAB if expanded, shows the inner
        // container and swaps a StepByStepFragment into it. The back-stack entry lets Back return
        // to the recipe.
        if (this.getActivity() == null || this.getRecipe() == null) {
            return;
        }
        ContentFragment parentFragment = (ContentFragment)getParentFragment();
        if (parentFragment.isFabExpanded()) {
            parentFragment.toggleFabVisibility();
        }

        if (getActivity() != null && getActivity() instanceof ContentActivity) {
            ((ContentActivity)getActivity()).showInnerFragment();
        }

        Batch.User.trackEvent(BatchHelper.STARTED_STEP_BY_STEP, recipe.getDishType().getLabel().replace(" ", "_").replace("'", "_").toLowerCase());
        StepByStepFragment stepByStepFragment = StepByStepFragment.newInstance(getRecipe());
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(INNER_CONTAINER_RES_ID, stepByStepFragment, "steps_recipe");
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public void onClickStartTimer() {
        // Cooking time is stored as a string of minutes and converted to seconds. For example,
        // "25" becomes 1500; a null or empty value starts the timer at 0.
        if (recipe != null && recipe.getCookingTime() != null && !recipe.getCookingTime().isEmpty()) {
            onClickRecipeTime(Integer.parseInt(recipe.getCookingTime()) * 60);
        } else {
            onClickRecipeTime(0);
        }
    }

    @Override
    public void onClickAddPicture() {
        // Starts the picture-posting activity for the main recipe's id.
        if (getActivity() != null) {
            ActivityStarter.startPostPictureActivity(getActivity(), recipe.getRecipeId());
        }
    }

    @Override
    public void onClickAddAnnotation() {
        // The annotation activity gets the recipe's category guid. The modify variant below also
        // passes the current private comment.
        String categoryId = CategoryGetter.getCategoryGuid(recipe);
        ActivityStarter.startAnnotationActivity(this, recipeId, categoryId);
    }


    @Override
    public void onClickModifyAnnotation() {
        String categoryId = CategoryGetter.getCategoryGuid(recipe);
        ActivityStarter.startAnnotationActivity(this, recipeId, categoryId, recipe.getPrivateComment());
    }

    @Override
    public void onClickScrollToComment() {
        // Only when reviews are held: scrolls to the first view-type-11 row, offset below the
        // tabs, and collapses the app bar with animation.
        if (recipe.getReviews() != null && !recipe.getReviews().isEmpty()) {
            int height = tabLayout.getHeight();
            int offset = height + (int)DimensionUtil.convertDpToPx(getContext(), 4);
            ArrayList<Integer> reviewPos = adapter.getIndexForItemViewType(11);
            layoutManager.scrollToPositionWithOffset(reviewPos.get(0), offset);
            appBarLayout.setExpanded(false, true);
        }
    }


    @Override
    public void onClickAssociatedRecipe(Recipe associatedRecipe, int position) {
        // An associated recipe opens in a new content activity with source code 6.
        ActivityStarter.startContentActivity(this, associatedRecipe.getRecipeId(), 6);
    }

    @Override
    public void onClickFavAssociatedRecipe(ImageView imageView, Recipe associatedRecipe, int position) {
        // Stores the associated recipe and its icon as the target for the cookbook request. An
        // empty category id means add, otherwise remove.
        favRecipe = associatedRecipe;
        favImageView = imageView;
        if (TextUtils.isEmpty(favRecipe.getRecipeCategoryId())) {
            requestAddCookbook();
        } else {
            requestRemoveCookbook();
        }
    }


    @Override
    public void onClickReviewIt(View sharedView, float rating) {
        // The shared view and the chosen rating are passed on to the review activity.
        ActivityStarter.startReviewActivity(this, sharedView, recipeId, rating, recipe.getDishType().getLabel());
    }

    @Override
    public void onClickVideo(Video video, int position) {
        ContentFragment parentFragment = (ContentFragment)getParentFragment();
        if (parentFragment != null) {
            // List videos open the player with source 5, while the header image uses 4.
            showVideoSheet(video, position, recipeHeaderImageUrl, 5);
        }
    }

    @Override
    public void onReachBottom() {
        // Called when the list reaches its end. It asks for the next review page, and
        // requestReview drops the call while loading or after the last page.
        if (recipe != null) {
            int pageToLoad = recipe.getReviews() != null ? recipe.getReviews().size() + 1 : 1;
            requestReview(pageToLoad);
        }
    }

    @Override
    public void onItemClick(int position) {
    }

    @Override
    public void onRetryClick() {
        // Retries the review page that comes after the reviews already held.
        int pageToLoad = recipe.getReviews() != null ? recipe.getReviews().size() + 1 : 1;
        requestReview(pageToLoad);
    }

    @Override
    public void onClickPicture(int position, View sharedView) {
        // Any position of 4 or more is opened at index 0 of the gallery.
        if (position >= 4) {
            position = 0;
        }
        if (getActivity() != null && getRecipe() != null) {
            ContentFragment parentFragment = (ContentFragment)getParentFragment();
            if (parentFragment.isFabExpanded()) {
                parentFragment.toggleFabVisibility();
            }
            if (getActivity() != null && getActivity() instanceof ContentActivity) {
                ((ContentActivity)getActivity()).showInnerFragment();
            }
            showGallerySheet(new ArrayList<>(recipe.getPictures()), position, recipeId, recipe.getTitle(),
                    recipe.getPageURL(), recipe.getDishType().getLabel(), recipe.getPicturesCount());
        }
    }

    @Override
    public void onClickRecipeTime(int time) {
        // Starts the timer activity with the given number of seconds and the recipe.
        ActivityStarter.startTimerActivity(getActivity(), time, recipe);
    }


    private void showTooltip() {
        // Shown only for the current page of a recipe without pictures. The tooltip is anchored on
        // the no-picture image and built 1000 ms later; a null builder means the factory chose not
        // to show one.
        if (recipe != null && recipe.getPicturesCount() == 0 && this.isCurrentFragment()) {
            noPictureImageView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Tooltip.Builder builder = TooltipFactory.createTooltipFor(getContext(), TooltipFactory.TooltipType.TOOLTIP_RECIPE, noPictureImageView);
                    if (builder != null) {
                        builder.show();
                    }
                }
            }, 1000);
        }
    }


    /**
     * Rebuilds the activity's options menu, so onCreateOptionsMenu re-reads the recipe's cookbook
     * state.
     */
    private void invalidateOptionMenu() {
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
    }

    //
    // Waiting
    //
    public void clearAssociatedWaiting() {
        // While a cookbook request runs, the associated target is kept, because the running
        // listener reads favRecipe and favImageView when it completes.
        if (loadCookbook != LoadManager.LOAD_IN_PROGRESS) {
            favImageView = null;
            favRecipe = null;
        }
    }


    /**
     * True only when the parent is a ContentFragment whose pager exists and is showing this
     * fragment's page position.
     */
    public boolean isCurrentFragment() {
        Fragment parentFragment = getParentFragment();
        return parentFragment != null &&
                parentFragment instanceof ContentFragment &&
                ((ContentFragment)parentFragment).getContentPager() != null &&
                ((ContentFragment)parentFragment).getContentPager().getCurrentItem() == pagePosition;
    }

    public Recipe getRecipe() {
        return recipe;
    }

    /**
     * Handles the review activity's return rating. With a shared-element transition, the adapter
     * is first notified with 4 and, once the transition ends or is cancelled, with 0; the listener
     * removes itself. Without a transition, it behaves like result code 7.
     */
    public void onActivityReenter(int resultCode, Intent data, final Transition postTransition) {
        if (adapter != null) {
            Bundle bundle = data.getBundleExtra("bundle");
            final float rating = bundle.getFloat("review_rating");
            if (postTransition != null) {
                adapter.notifyItemRatingChanged(rating, 4);
                postTransition.addListener(new Transition.TransitionListener() {
                    @Override
                    public void onTransitionEnd(Transition transition) {
                        transition.removeListener(this);
                        adapter.notifyItemRatingChanged(rating, 0);
                    }
                    @Override
                    public void onTransitionStart(Transition transition) {}
                    @Override
                    public void onTransitionCancel(Transition transition) {
                        transition.removeListener(this);
                        adapter.notifyItemRatingChanged(rating, 0);
                    }
                    @Override
                    public void onTransitionPause(Transition transition) {}
                    @Override
                    public void onTransitionResume(Transition transition) {}
                });
            } else {
                adapter.setRating(rating);
                synchronized (adapter) {
                    ArrayList<Integer> index = adapter.getIndexForItemViewType(11);
                    if (!index.isEmpty()) {
                        adapter.recipeAdapterNotifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * Shows the inner container and swaps in a gallery fragment tagged "gallery_pictures", which
     * updateGalleryBottomSheet looks up. commitAllowingStateLoss lets the commit go through even
     * after the activity's state has been saved.
     */
    public void showGallerySheet(ArrayList<Picture> pictures, int index, int recipeId, String recipeName,
                                 String recipePageUrl, String recipeType, int picturesCount) {

        if (getActivity() != null && getActivity() instanceof ContentActivity) {
            ((ContentActivity)getActivity()).showInnerFragment();
        }

        GalleryFragment fragment = GalleryFragment.newInstance(pictures, index, recipeId, recipeName,
                recipePageUrl, recipeType, picturesCount);
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(INNER_CONTAINER_RES_ID, fragment, "gallery_pictures");
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Finds the open gallery by its tag and hands it the new picture list. When no gallery is
     * open, nothing happens.
     */
    public void updateGalleryBottomSheet(ArrayList<Picture> pictures) {
        if (getActivity() != null && getActivity().getSupportFragmentManager() != null) {
            Fragment frag = getActivity().getSupportFragmentManager().findFragmentByTag("gallery_pictures");
            if (frag != null && frag instanceof GalleryFragment) {
                ((GalleryFragment)frag).updatePictures(pictures);
            }
        }
    }

    public void showVideoSheet(Video video, int index, String imageUrl, int gaSource) {
        // Starts the player activity with the video, its index and the analytics source code.
        ActivityStarter.startPlayerActivity(this, video, index, gaSource);
    }

    private void showErrorWithCode(int code) {
        // Only the current page shows errors, on the parent's content view or else on this
        // fragment's own root. Codes whose request type matches none of the four cases show
        // nothing.
        if (isCurrentFragment()) {
            View view;
            ContentFragment fragment = (ContentFragment)getParentFragment();
            if (fragment != null) {
                view = fragment.getContentView();
            } else {
                view = contentView;
            }

            // The low byte of the code identifies the request type
            switch (code & ErrorManager.ERROR_CODE_REQUEST_TYPE_MASK) {
                case ErrorManager.ERROR_CODE_REQUEST_TYPE_RECIPE:
                    ErrorManager.showErrorWithRequestTypeRecipe(getContext(), code, recipeAnimationHandler);
                    break;
                case ErrorManager.ERROR_CODE_REQUEST_TYPE_PICTURE:
                    ErrorManager.showErrorWithRequestTypePicture(code, view, this);
                    break;
                case ErrorManager.ERROR_CODE_REQUEST_TYPE_REVIEW:
                    ErrorManager.showErrorWithRequestTypeReview(code, adapter);
                    break;
                case ErrorManager.ERROR_CODE_REQUEST_TYPE_COOKBOOK:
                    ErrorManager.showErrorWithRequestTypeCookbook(code, view, this, this);
                    break;
            }

        }
    }

    // Action
    @Override
    protected boolean isFillActionCondition() {
        // Actions run only for the current page once both the recipe and the adapter exist.
        return recipe != null && isCurrentFragment() && adapter != null;
    }

    @Override
    protected void onActionCall() {
        // Screen analytics are sent only when no inner fragment is on the back stack. The same
        // pass records the history timestamp on the recipe and saves it.
        if (recipe != null && !gaScreenCallDone && getActivity() != null) {
            if (getActivity().getSupportFragmentManager().getBackStackEntryCount() == 0) {
                GAHelper.sendRecipeScreen(getContext(), recipe, startSource, startDeeplink);
                DMPHelper.sendRecipeScreen(getContext(), recipe);
                recipe.setHistory(Calendar.getInstance().getTimeInMillis());
                RecipeManager.save(getContext(), recipe);
                gaScreenCallDone = true;
            }
        } else {
            gaScreenCallDone = false;
        }
        ((ContentFragment)getParentFragment()).updateFAB(recipe);
        // showTooltip checks for itself whether this page is current and whether the recipe has no
        // pictures.
        showTooltip();
    }

    // SMART
    @Override
    public SmartInfo getSmartInfo() {
        // The ad target comes from adInfo's "target" key when the response carried ad info,
        // otherwise from the recipe. A JSONException is printed and the target stays null.
        String target = null;
        try {
            if (adInfo != null) {
                target = adInfo.getString("target");
            } else if (recipe.getTarget() != null) {
                target = recipe.getTarget();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return SmartAdServerProvider.getInstance(getContext()).createSmart("322623", target);
    }

    @Override
    public SmartAdViewReference[] getSmartViewReferences() {
        // No ad views are registered by this fragment.
        return new SmartAdViewReference[0];
    }


    @Override
    public void onLogin(MarmitonResponse2<Recipe> response) {
        // After login, the annotation rows are refreshed so they reflect the logged-in state.
        updateAnnotationCell();
    }

    @Override
    public void onLogout() {
        // A recipe saved in the cookbook is reset locally to the not-saved state. The parent's FAB
        // is updated if this page is current, and the menu is rebuilt.
        if (recipe != null && !TextUtils.isEmpty(recipe.getRecipeCategoryId())) {
            recipe.setRecipeCategoryId(null);
            recipe.setPrivateComment(null);
            recipe.setUser(null);

            if (isCurrentFragment()) {
                ((ContentFragment)getParentFragment()).updateFABAnim(recipe);
            }
            invalidateOptionMenu();
        }
        // Always refreshes the annotation rows and drops any associated-recipe target, whether or
        // not the recipe was saved.
        updateAnnotationCell();
        favImageView = null;
        favRecipe = null;
    }
}
