/*
 * Runs a search screen: a search bar with autocomplete suggestions, and below it three sections
 * loaded one after another, saved searches, then recently viewed recipes, then trending searches.
 * requestLastSavedSearches starts that chain, and each step's success or error callback calls the
 * next step, so one failing section does not stop the rest. In the chain, the trending step
 * decides whether the animation handler ends in the content or the error state. Cached lists,
 * where null means "fetch again", sit beside LoadManager flags that block duplicate requests;
 * onPause resets the flags and onResume clears the first two lists to reload them. Favorite taps
 * on recent recipes add to or remove from the cookbook, and the parent HomeFragment relays these
 * changes to and from other tabs.
 */
package com.calvifen.marmiton.home.search;

import android.animation.Animator;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.IntDef;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calvifen.common.smart.object.NetmetrixAdViewReference;
import com.calvifen.common.smart.object.SmartAdViewReference;
import com.calvifen.common.smart.object.SmartInfo;
import com.calvifen.marmiton.androidApp.MarmitonApplication;
import com.calvifen.marmiton.base.controller.AbstractActivity;
import com.calvifen.marmiton.base.controller.NoSmartFragment;
import com.calvifen.marmiton.base.controller.RecyclerViewClickListener;
import com.calvifen.marmiton.base.controller.home.listener.HomeCookbookListener;
import com.calvifen.marmiton.base.helper.ActivityStarter;
import com.calvifen.marmiton.base.helper.AnimationDrawableUtil;
import com.calvifen.marmiton.base.helper.AnimationUtil;
import com.calvifen.marmiton.base.helper.CategoryGetter;
import com.calvifen.marmiton.base.helper.ErrorManager;
import com.calvifen.marmiton.base.helper.LoadManager;
import com.calvifen.marmiton.base.helper.Log;
import com.calvifen.marmiton.base.helper.SnackHelper;
import com.calvifen.marmiton.base.helper.TypeFaceHelper;
import com.calvifen.marmiton.base.helper.analytics.BatchHelper;
import com.calvifen.marmiton.base.helper.analytics.DMPHelper;
import com.calvifen.marmiton.base.helper.analytics.GAHelper;
import com.calvifen.marmiton.base.helper.analytics.SmartAdServerProvider;
import com.calvifen.marmiton.base.helper.animation.HomeSearchAnimationHandler;
import com.calvifen.marmiton.base.helper.tooltip.Tooltip;
import com.calvifen.marmiton.base.helper.tooltip.TooltipFactory;
import com.calvifen.marmiton.base.model.WS.response.BooleanResponse;
import com.calvifen.marmiton.base.model.WS.response.MarmitonResponse2;
import com.calvifen.marmiton.base.model.WS.response.SavedSearchResponse;
import com.calvifen.marmiton.base.model.WS.response.TrendingSearchesResponse;
import com.calvifen.marmiton.base.model.entity.FridgeIngredient;
import com.calvifen.marmiton.base.model.entity.Recipe;
import com.calvifen.marmiton.base.model.entity.SavedSearch;
import com.calvifen.marmiton.base.model.entity.Shelf;
import com.calvifen.marmiton.base.model.entity.TrendingSearch;
import com.calvifen.marmiton.base.model.manager.CookbookManager;
import com.calvifen.marmiton.base.model.manager.RecipeManager;
import com.calvifen.marmiton.base.model.manager.SavedSearchManager;
import com.calvifen.marmiton.base.model.manager.ShelfManager;
import com.calvifen.marmiton.base.model.manager.ThreadManager;
import com.calvifen.marmiton.base.model.manager.TrendingSearchManager;
import com.calvifen.marmiton.base.model.manager.UserManager;
import com.calvifen.marmiton.base.view.layoutmanager.MarmitonLinearLayoutManager;
import com.calvifen.marmiton.base.view.widget.BackEventMediumAutoCompleteTextView;
import com.calvifen.marmiton.home.HomeFragment;
import com.calvifen.marmiton.home.HomeTabRefreshObserver;
import com.calvifen.marmiton.home.R;
import com.batch.android.Batch;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * HomeSearchFragment fragment class
 */
public class HomeSearchFragment extends NoSmartFragment implements HomeCookbookListener, ErrorManager.ErrorListener, HomeTabRefreshObserver, LastRecipeAdapter.LastRecipeAdapterListener {

    /**
     * Inflated once in onCreateView; the resulting view is cached and reused whenever the
     * fragment's view is recreated.
     */
    private static final int LAYOUT_RES_ID = R.layout.fragment_home_search;

    /**
     * Argument key read in onCreate and then removed from the Bundle, so later onCreate calls with
     * these same arguments fall back to false and do not replay the animation.
     */
    private static final String FRAGMENT_SEARCH_SWITCH_ANIMATION = "search_switch_animation";

    private static final long SEARCH_AUTOCOMPLETE_LOCAL_RECIPES_LIMIT = 10000;

    /**
     * Maximum number of saved searches asked of SavedSearchManager in requestLastSavedSearches.
     */
    private static final long SEARCH_SEARCH_HISTORY_LIMIT = 3;

    /**
     * Maximum number of recently viewed recipes asked of RecipeManager in requestLastRecipes.
     */
    private static final long SEARCH_RECIPE_HISTORY_LIMIT = 3;

    /**
     * Source-retention IntDef that lets lint check startSource; in this class the value only picks
     * the "origin" label sent to analytics in onResume.
     */
    @IntDef({HomeSearchFragmentSource.START_SOURCE_TABBAR, HomeSearchFragmentSource.START_SOURCE_HOME_SEARCH_BAR})
    @Retention(RetentionPolicy.SOURCE)
    public @interface HomeSearchFragmentSource {

        // Chosen in onCreate when the switchAnimation argument is false, and also the default when
        // no arguments exist, because an int field starts at 0.
        int START_SOURCE_TABBAR = 0;
        int START_SOURCE_HOME_SEARCH_BAR = 1;

    }

    /**
     * Toolbar
     */
    private Toolbar toolbar;

    /**
     * Search area
     */
    private BackEventMediumAutoCompleteTextView searchTextView;

    /**
     * Rebuilt on every onStart and set on the search view, so each return to the foreground gets a
     * fresh suggestion provider.
     */
    private SearchAutocompleteAdapter searchAutocompleteAdapter;

    /**
     * Kept so setupSearchView can detach the previous watcher first; contentView and
     * searchTextView survive view recreation, so without the removal each onViewCreated would
     * stack another watcher.
     */
    private TextWatcher searchTextWatcher;

    /**
     * When true, requestLastSavedSearches skips switching to the loading state. It becomes true in
     * onPause and on any search-bar touch other than the clear icon, and stays true for this
     * instance, so only the first load shows the loading state.
     */
    private boolean loadInBackground = false;

    /**
     * Last search
     */
    private TextView lastSearchTextView;
    /**
     * Horizontal list whose side padding is set after layout so a single card sits centered.
     */
    private RecyclerView lastSearchRecyclerView;

    /**
     * Last recipe
     */
    private TextView lastRecipeTextView;
    private RecyclerView lastRecipeRecyclerView;

    /**
     * Trending search
     */
    private ImageView trendingSearchDividerImageView;
    private TextView trendingSearchTextView;
    private RecyclerView trendingSearchRecyclerView;

    /**
     * Recipe whose favorite tap came while the user was logged out; kept until the login activity
     * returns. While it and pendingFavoriteImageView are set, onResume does not clear and reload
     * the lists, so the image view stays bound to the same item.
     */
    private Recipe pendingFavoriteRecipe;
    /**
     * Favorite icon of the pending recipe; its Integer tag is compared before and after the
     * request to detect recycling.
     */
    private ImageView pendingFavoriteImageView;

    /**
     * Loading
     */
    private View loadingLayout;
    /**
     * Passed to the animation handler together with the loading, error and content layouts, which
     * that handler switches between.
     */
    private ImageView loadingImageView;

    /**
     * Error view
     */
    private View errorLayout;

    // Refresh button
    private TextView refreshButton;

    /**
     * Content view
     */
    private View contentLayout;
    /**
     * Looked up by id and null-checked at every use; the code only ever makes it visible again.
     */
    private View contentContainer;

    /**
     * Appbar
     */
    private AppBarLayout appBarLayout;

    /**
     * Fragment root view
     */
    private View contentView;

    /**
     * Null means "not loaded, fetch again"; an empty list is a successful load and hides the
     * section.
     */
    private ArrayList<SavedSearch> lastSearches;

    /**
     * Same null-versus-empty rule as lastSearches; the cookbook callbacks also edit these recipes
     * in place.
     */
    private ArrayList<Recipe> lastRecipes;

    /**
     * Sorted by order in setupTrendingSearches. onResume does not clear it, so on resume the
     * trending step reuses it without a request; the refresh button does clear it.
     */
    private ArrayList<TrendingSearch> trendingSearches;

    /**
     * Adapter of the recent recipes list, replaced on each successful history load and notified
     * after in-place cookbook edits.
     */
    private LastRecipeAdapter adapter;

    /**
     * Handle to manage animations
     */
    private HomeSearchAnimationHandler animationHandler;

    /**
     * Dependencies
     */
    private int loadLastSearch;
    /**
     * Each flag holds a LoadManager state. A step starts a request only while its flag is not
     * LOAD_IN_PROGRESS and its list is null, so repeated calls during a load are ignored.
     */
    private int loadLastRecipes;
    private int loadRecipes;
    private int loadRandomRecipe;
    private int loadIngredients;
    private int loadTrendingSearches;

    /**
     * Shared by add and remove, so only one cookbook request runs at a time; a favorite tap while
     * one is in flight does nothing.
     */
    private int loadCookbook;

    /**
     * Listeners for the home dependencies
     */
    private ThreadManager.ManagerListener<Shelf> listenerIngredients;
    private ThreadManager.ManagerListener<Recipe> listenerRecipes;
    /**
     * Listeners are created lazily on first use and then reused for every later request of the
     * same kind.
     */
    private ThreadManager.ManagerListener<Recipe> listenerLastRecipes;
    private SavedSearchManager.SavedSearchManagerListener listenerLastSearch;
    private TrendingSearchManager.TrendingSearchManagerListener listenerTrendingSearches;
    /**
     * Unlike the listeners above, this one is rebuilt for each request because it captures the
     * recipe, the image view and the tag read before the call.
     */
    private ThreadManager.BooleanManagerListener addRecipeListener;
    private ThreadManager.BooleanManagerListener removeRecipeListener;

    /**
     * Track where the fragment is launched
     */
    @HomeSearchFragmentSource
    private int startSource;
    /**
     * Switch animaion tracker (search icon click)
     */
    private boolean switchAnimation;

    /**
     * Delta for the toolbar translation animation
     */
    private int animationDelta;

    /**
     * Static factory method for the fragment
     *
     * @param switchAnimation true if we want to launch a switch animation
     * @return an instance of HomeSearchFragment
     */
    public static HomeSearchFragment newInstance(boolean switchAnimation) {
        // Intended entry point; the flag travels in the arguments Bundle so it survives the
        // framework re-instantiating the fragment.
        HomeSearchFragment fragment = new HomeSearchFragment();

        Bundle args = new Bundle();
        args.putBoolean(FRAGMENT_SEARCH_SWITCH_ANIMATION, switchAnimation);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("MARMITON", "Fragment - onCreate - (" + this.getClass().getSimpleName() + ")");

        // Retrieve the launch arguments
        Bundle arguments = this.getArguments();
        // Arguments are null when the fragment was built without newInstance; switchAnimation then
        // stays false and startSource stays at the tab-bar value.
        if(arguments != null) {
            this.switchAnimation = arguments.getBoolean(FRAGMENT_SEARCH_SWITCH_ANIMATION, false);
            // Only a launch from the home search bar asks for the switch animation, so the flag
            // also tells the two launch sources apart.
            this.startSource = switchAnimation ? HomeSearchFragmentSource.START_SOURCE_HOME_SEARCH_BAR : HomeSearchFragmentSource.START_SOURCE_TABBAR;
            // Without this removal, a recreated fragment would read true again and replay the
            // toolbar animation and forced keyboard.
            arguments.remove(FRAGMENT_SEARCH_SWITCH_ANIMATION);
        }

        // We want to get menu callbacks
        this.setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Log.d("MARMITON", "Fragment - onCreateView - (" + this.getClass().getSimpleName() + ")");

        // The first inflation is cached, so when the fragment is shown again its earlier views,
        // their adapters and their scroll state come back unchanged and no lookups are repeated.
        if(contentView == null) {
            // Get the layout
            contentView = inflater.inflate(LAYOUT_RES_ID, container, false);
            if (contentView == null) {
                // Returning null here leaves the fragment without a view; every later lifecycle
                // step reads these fields assuming inflation succeeded.
                return null;
            }

            // Toolbar
            toolbar = (Toolbar) contentView.findViewById(com.calvifen.marmiton.base.R.id.toolbar);

            // Search
            searchTextView = (BackEventMediumAutoCompleteTextView) contentView.findViewById(R.id.textview_search_toolbar);
            // Below Android N (API 24) long clicks on the search field are turned off; from N
            // onward the default long-click handling remains.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                searchTextView.setLongClickable(false);
            }

            // Loading
            loadingLayout = contentView.findViewById(com.calvifen.marmiton.base.R.id.layout_loading);
            // The spinner image and the refresh button are searched inside their own sub-layouts,
            // not from the root view.
            loadingImageView = (ImageView) loadingLayout.findViewById(com.calvifen.marmiton.base.R.id.imageview_loading);

            // Error
            errorLayout = contentView.findViewById(com.calvifen.marmiton.base.R.id.layout_error);
            refreshButton = (TextView) errorLayout.findViewById(com.calvifen.marmiton.base.R.id.button_refresh);

            /**
             * Content
             */
            // Layout
            contentLayout = contentView.findViewById(com.calvifen.marmiton.base.R.id.layout_content);

            // Last search
            lastSearchTextView = (TextView) contentLayout.findViewById(R.id.textview_last_search);
            lastSearchRecyclerView = (RecyclerView) contentLayout.findViewById(R.id.recyclerview_last_search);

            // Last recipe
            lastRecipeTextView = (TextView) contentLayout.findViewById(R.id.textview_last_recipe);
            lastRecipeRecyclerView = (RecyclerView) contentLayout.findViewById(R.id.recyclerview_last_recipe);

            // Trending search
            trendingSearchDividerImageView = (ImageView) contentLayout.findViewById(R.id.imageview_trending_search_divider);
            trendingSearchTextView = (TextView) contentLayout.findViewById(R.id.textview_trending_search);
            trendingSearchRecyclerView = (RecyclerView) contentLayout.findViewById(R.id.recyclerview_trending_search);

            // Appbar
            appBarLayout = (AppBarLayout) contentView.findViewById(com.calvifen.marmiton.base.R.id.appbar);

            // May be absent from the layout, which is why every use below checks it for null.
            contentContainer = contentView.findViewById(R.id.content_container);

            // Create the animation handler
            animationHandler = new HomeSearchAnimationHandler(loadingLayout, loadingImageView, errorLayout, contentLayout);

        }

        // Returns the cached view on later calls, so the container and inflater passed in are used
        // only the first time.
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // setupUI runs on every view creation, even with a cached view, which is why listeners are
        // reset or replaced rather than only added.
        super.onViewCreated(view, savedInstanceState);
        Log.d("MARMITON", "Fragment - onViewCreated - (" + this.getClass().getSimpleName() + ")");

        // Common setup for all views
        this.setupUI();

        // Start tooltips
        Tooltip.Builder builder = TooltipFactory.createTooltipFor(this.getContext(), TooltipFactory.TooltipType.TOOLTIP_HOME_SEARCH, toolbar);
        // The factory returns null when this tooltip should not appear, and then nothing is shown.
        if(builder != null) {
            builder.show();
        }

        // Check if we must launch the switch animation
        if(switchAnimation) {
            // animateToolbar clears the flag at once when the app bar exists, so onResume, which
            // runs right after, takes its keyboard-hiding branch; the delayed animation later
            // refocuses the field and forces the keyboard up.
            this.animateToolbar();
        }
    }

    @Override
    public void onStart() {
        // Each start builds a new autocomplete adapter; see setupAutocompleteAdapter.
        super.onStart();
        Log.d("MARMITON", "Fragment - onStart - (" + this.getClass().getSimpleName() + ")");

        // Create the autocomplete searchAutocompleteAdapter
        this.setupAutocompleteAdapter();
    }

    @Override
    public void onAttach(Context context) {
        // onAttach runs before onCreateView, so on the first attach toolbar is still null; setupUI
        // repeats setupToolbar once the toolbar has been found.
        super.onAttach(context);
        Log.d("MARMITON", "Fragment - onAttach - (" + this.getClass().getSimpleName() + ")");

        // Update the fragment toolbar
        if(context != null && context instanceof AbstractActivity) {
            ((AbstractActivity) context).setupToolbar(toolbar, false, false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("MARMITON", "Fragment - onResume - (" + this.getClass().getSimpleName() + ")");
        // Screen views are reported to both analytics helpers on every resume.
        GAHelper.sendScreen(this.getContext(), "search", null);
        DMPHelper.sendScreen(this.getContext(), "recherche");

        // Re-request dependencies only if there are no pending actions
        if(pendingFavoriteRecipe == null && pendingFavoriteImageView == null) {
            // Clearing the two lists makes the chain fetch saved searches and recent recipes
            // again; trending searches stay cached, so the chain ends with the cached path in
            // requestTrendingSearches.
            lastSearches = null;
            lastRecipes = null;
            requestLastSavedSearches();
        }

        // Normal resume: hide the keyboard, drop focus and bring the bottom bar and content back.
        // It is skipped only while switchAnimation is still true, i.e. when animateToolbar found
        // no app bar.
        if(!switchAnimation) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(contentView.getWindowToken(), 0);

            HomeFragment fragment = (HomeFragment) getParentFragment();
            searchTextView.clearFocus();
            fragment.showBottomBar();
            if(contentContainer != null) {
                contentContainer.setVisibility(View.VISIBLE);
            }
        }

        // Reports the launch source on every resume, not just the first one.
        GAHelper.sendEvent(getContext(), "search", "statistics", "origin", (startSource == HomeSearchFragmentSource.START_SOURCE_HOME_SEARCH_BAR) ? "from-home-searchbar" : "from-tabbar");
        setSmartReady(true, true);
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("MARMITON", "Fragment - onPause - (" + this.getClass().getSimpleName() + ")");

        // Reset tags
        loadLastSearch = LoadManager.LOAD_NONE;
        // Resetting to NONE lets the next resume start new requests even when a callback never
        // arrived. The saved-search and recipe-history requests are not cancelled, so their
        // callbacks may still land later and overwrite these flags.
        loadLastRecipes = LoadManager.LOAD_NONE;
        loadRecipes = LoadManager.LOAD_NONE;

        // Cancel requests
        RecipeManager.cancelRandomRecipeRequest(getContext());
        // Cancelled requests are marked NONE right away, since their callbacks are not expected to
        // reset the flags.
        loadRandomRecipe = LoadManager.LOAD_NONE;

        ShelfManager.cancelRequest(getContext());
        loadIngredients = LoadManager.LOAD_NONE;

        TrendingSearchManager.cancelRequest(getContext());
        loadTrendingSearches = LoadManager.LOAD_NONE;

        CookbookManager.cancelRequest(getContext());
        loadCookbook = LoadManager.LOAD_NONE;

        // From now on reloads happen without the full-screen loading state.
        loadInBackground = true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("MARMITON", "Fragment - onActivityResult - (" + this.getClass().getSimpleName() + ")");

        // Request code 12 matches the login launch in onItemRecipeFavoriteClick; other codes are
        // ignored here.
        switch (requestCode) {
            case 12:
                // On success the parked favorite is retried; any other result drops it, so
                // onResume reloads normally again.
                if(resultCode == Activity.RESULT_OK) {
                    if(pendingFavoriteRecipe != null && pendingFavoriteImageView != null) {
                        requestAddCookbook(pendingFavoriteRecipe, pendingFavoriteImageView);
                    }
                }
                else {
                    pendingFavoriteRecipe = null;
                    pendingFavoriteImageView = null;
                }
                break;
        }
    }

    /**
     * Init the fragment's views and setup listeners.
     */
    private void setupUI() {

        // Repeats the toolbar setup from onAttach, which ran before the toolbar existed.
        FragmentActivity fragmentActivity = getActivity();

        if(toolbar != null && fragmentActivity != null && fragmentActivity instanceof AbstractActivity) {
            ((AbstractActivity) fragmentActivity).setupToolbar(toolbar, false, false);
        }

        // Clears all three lists, trending included, so the whole chain, ending with the network
        // trending request, runs again.
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lastSearches = null;
                lastRecipes = null;
                trendingSearches = null;
                requestLastSavedSearches();
            }
        });

        // Setup searchbar
        setupSearchView();

        // Setup last search
        setupLastSearchView();

        // Setup last recipe
        setupLastRecipeView();

        // Setup trending search
        setupTrendingSearchView();
    }

    private void setupSearchView() {

        searchTextView.setFocusable(true);
        // Applies the custom typeface picked by index 3 of TypeFaceHelper.
        TypeFaceHelper.setCustomFont(this.getContext(), searchTextView, 3);
        // Transparent dropdown background with an 8dp vertical gap below the field.
        searchTextView.setDropDownBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        searchTextView.setDropDownVerticalOffset(this.getResources().getDimensionPixelSize(com.calvifen.marmiton.base.R.dimen.space_8dp));
        // Dropdown width needs the measured root width, which exists only after layout; the
        // listener removes itself so the width is set once.
        if(contentView.getViewTreeObserver().isAlive()) {
            contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if(contentView.getViewTreeObserver().isAlive()) {
                        contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                    searchTextView.setDropDownWidth(contentView.getWidth());
                }
            });
        }

        searchTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The autocomplete adapter can supply ingredients or recipes; any other item type
                // only triggers the analytics event and the delayed state switch.
                Object item = parent.getAdapter().getItem(position);
                final HomeFragment fragment = (HomeFragment) getParentFragment();
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

                if(view.getContext() != null) {
                    GAHelper.sendEvent(view.getContext(), "search", "statistics", "did-click-on", "autocomplete");
                }

                // An ingredient pick fills in its name, moves the cursor to the end, and opens
                // search results for that text.
                if(item instanceof FridgeIngredient) {
                    FridgeIngredient ingredient = (FridgeIngredient) item;

                    // Update search textview
                    searchTextView.setText(ingredient.getName());
                    searchTextView.setSelection(searchTextView.getText().length());
                    // toggleSoftInput flips the keyboard's current visibility rather than forcing
                    // it into a given state.
                    imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);

                    BatchHelper.sendSearchedIngredients(ingredient.getName());
                    ActivityStarter.startSearchResultsActivity(HomeSearchFragment.this, searchTextView.getText().toString(), 1);
                }
                else if (item instanceof Recipe) {
                    // A recipe pick shows its title, then opens it directly instead of running a
                    // search.
                    Recipe recipe = (Recipe) item;
                    searchTextView.setText(recipe.getTitle());
                    imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                    // The content activity takes a list and a start index, so the single recipe is
                    // wrapped as a one-item list at index 0.
                    ArrayList<Recipe> recipes = new ArrayList<>();
                    recipes.add(recipe);
                    // Launched through the parent fragment, so any activity result goes there and
                    // not to this fragment's onActivityResult.
                    ActivityStarter.startContentActivity(HomeSearchFragment.this.getParentFragment(), recipes, 0, 9);
                    // Restores the non-search layout the same way the IME back handler does, since
                    // the user leaves the field.
                    searchTextView.clearFocus();
                    fragment.showBottomBar();
                    if(contentContainer != null) {
                        contentContainer.setVisibility(View.VISIBLE);
                    }
                }

                // Handle home state
                searchTextView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // After 200 ms the handler state is chosen by whether trending searches
                        // are loaded, like the IME back handler.
                        if (trendingSearches != null) {
                            animationHandler.switchToState(HomeSearchFragment.this.getContext(), 4);
                        } else {
                            animationHandler.switchToState(HomeSearchFragment.this.getContext(), 3);
                        }
                    }
                }, 200);
            }

        });

        searchTextView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressWarnings("ConstantConditions")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every touch event, not only the first press, hides the parent's bottom bar.
                boolean consumed = false;
                HomeFragment fragment = (HomeFragment) getParentFragment();
                fragment.hideBottomBar();
                // A release on the right drawable clears the text
                if(event.getAction() == MotionEvent.ACTION_UP && searchTextView.getCompoundDrawables()[2] != null && event.getRawX() >= (searchTextView.getRight() - searchTextView.getCompoundDrawables()[2].getBounds().width())) {
                    // The clear icon is the right compound drawable. Example: right edge 1000 px
                    // and icon width 48 px, so a release at raw X 952 or more empties the field.
                    searchTextView.setText("");
                    // Returning true for the clear tap stops the field's own touch handling, so
                    // the tap neither moves the cursor nor opens the keyboard.
                    consumed = true;
                }
                else {
                    // Any other touch puts the screen in the autocomplete state, and reloads then
                    // skip the loading state.
                    loadInBackground = true;
                    animationHandler.switchToState(getContext(), HomeSearchAnimationHandler.HomeSearchState.HOME_SEARCH_STATE_AUTOCOMPLETE);

                }

                return consumed;

            }
        });

        // Only the IME search action opens results, with the raw field text, but the listener
        // returns true for every action, so none reaches the default handling.
        searchTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if(v.getContext() != null) {
                        GAHelper.sendEvent(v.getContext(), "search", "statistics", "did-click-on", "searchbar");
                    }
                    ActivityStarter.startSearchResultsActivity(HomeSearchFragment.this, searchTextView.getText().toString(), 1);
                }
                return true;
            }
        });

        // Removes the watcher from a previous setupUI run before a new one is attached.
        if(searchTextWatcher != null) {
            searchTextView.removeTextChangedListener(searchTextWatcher);
        }
        searchTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty field removes all four compound drawables and shows the content again.
                // Any other length adds the delete icon only when the right slot is empty, so
                // typing does not reload it on each change.
                switch (searchTextView.getText().length()) {
                    case 0:
                        // Remove right drawable
                        searchTextView.setCompoundDrawables(null, null, null, null);
                        if(contentContainer != null) {
                            contentContainer.setVisibility(View.VISIBLE);
                        }
                        break;
                    default:
                        // Add delete drawable
                        if (searchTextView.getCompoundDrawables().length > 2 && searchTextView.getCompoundDrawables()[2] == null) {
                            // Added with intrinsic bounds so getBounds().width() in the touch
                            // listener is the icon's real width.
                            Drawable drawable = ContextCompat.getDrawable(getContext(), com.calvifen.marmiton.base.R.drawable.vd_dra_ic_search_delete);
                            searchTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                        }
                        break;

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        searchTextView.addTextChangedListener(searchTextWatcher);

        // A back press that closes the keyboard leaves search mode; the 200 ms delay leaves time
        // for the keyboard to go first.
        searchTextView.setOnEditTextImeBackListener(new BackEventMediumAutoCompleteTextView.AutoCompleteTextImeBackListener() {
            @Override
            public void onImeBack(BackEventMediumAutoCompleteTextView ctrl, String text) {
                // Handle the animation
                searchTextView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        HomeFragment fragment = (HomeFragment) getParentFragment();
                        searchTextView.clearFocus();
                        fragment.showBottomBar();
                        if(contentContainer != null) {
                            contentContainer.setVisibility(View.VISIBLE);
                        }

                        // Handle home state
                        if(trendingSearches != null) {
                            animationHandler.switchToState(getContext(), HomeSearchAnimationHandler.HomeSearchState.HOME_SEARCH_STATE_CONTENT);
                        }
                        else {
                            animationHandler.switchToState(getContext(), HomeSearchAnimationHandler.HomeSearchState.HOME_SEARCH_STATE_ERROR);
                        }
                    }
                }, 200);

            }
        });

        // The bottom bar follows focus, hidden while typing and shown again when focus leaves.
        searchTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                final HomeFragment fragment = (HomeFragment) getParentFragment();
                if(hasFocus) {
                    fragment.hideBottomBar();
                }
                else {
                    fragment.showBottomBar();
                }
            }
        });
    }

    private void setupLastSearchView() {
        // The list size does not change with its content, so adapter changes skip a full
        // re-layout.
        lastSearchRecyclerView.setHasFixedSize(true);
        MarmitonLinearLayoutManager lastSearchLayoutManager = new MarmitonLinearLayoutManager (this.getContext());
        lastSearchLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        lastSearchRecyclerView.setLayoutManager(lastSearchLayoutManager);

        // Posted so the width is measured first. Example: width 1080 px and card width 600 px give
        // 540 - 300 = 240 px padding on both sides, which centers one card.
        lastSearchRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                if (HomeSearchFragment.this.getContext() != null) {
                    int horizontalMargin = (lastSearchRecyclerView.getWidth() / 2) - (HomeSearchFragment.this.getContext().getResources()
                            .getDimensionPixelSize(com.calvifen.marmiton.base.R.dimen.search_last_search_card_width) / 2);
                    lastSearchRecyclerView.setPadding(horizontalMargin, 0, horizontalMargin, 0);
                }
            }
        });
    }

    private void setupLastRecipeView() {
        // Recent recipes scroll horizontally, like saved searches but without the centering
        // padding.
        lastRecipeRecyclerView.setHasFixedSize(true);
        MarmitonLinearLayoutManager layoutManager = new MarmitonLinearLayoutManager(this.getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        lastRecipeRecyclerView.setLayoutManager(layoutManager);
    }

    private void setupTrendingSearchView() {
        // Trending searches are shown as a vertical list.
        MarmitonLinearLayoutManager layoutManager = new MarmitonLinearLayoutManager(this.getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        trendingSearchRecyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Inits or restores the searchAutocompleteAdapter and adds it to the searchview as a suggestion provider.
     */
    private void setupAutocompleteAdapter() {
        // A new adapter on each start; its search callback opens results for the query it
        // supplies.
        searchAutocompleteAdapter = new SearchAutocompleteAdapter(getContext(), new SearchAutocompleteAdapter.SearchAutocompleteListener() {
            @Override
            public void onSearchClick(String query) {
                ActivityStarter.startSearchResultsActivity(HomeSearchFragment.this, query, 1);
            }
        });
        searchTextView.setAdapter(searchAutocompleteAdapter);
    }

    /**
     * Request the last saved search
     */
    private void requestLastSavedSearches() {
        // Starts a fetch only when none is running and nothing is cached; when cached, only the
        // block below runs and the chain continues.
        if(loadLastSearch != LoadManager.LOAD_IN_PROGRESS && lastSearches == null) {
            loadLastSearch = LoadManager.LOAD_IN_PROGRESS;

            // Get last saved searches
            if(listenerLastSearch == null) {
                // Success stores the list, fills the section on the UI thread and then continues
                // with recent recipes.
                listenerLastSearch = new SavedSearchManager.SavedSearchManagerListener() {
                    @Override
                    public void onLoadSuccess(SavedSearchResponse response) {
                        // The response list may be null; the UI block then does nothing, and the
                        // section keeps its previous visibility.
                        lastSearches = response.getSavedSearches();
                        loadLastSearch = LoadManager.LOAD_SUCCESS;

                        // The callback may run off the main thread, so all view work is posted to
                        // the UI thread.
                        ThreadManager.submitOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                if(lastSearches != null) {
                                    lastSearchRecyclerView.setAdapter(new LastSearchAdapter(HomeSearchFragment.this.getContext(), lastSearches, new RecyclerViewClickListener() {
                                        @Override
                                        public void onItemClick(int position) {
                                            // The position is resolved against lastSearches at
                                            // click time, not against a copy held by the adapter.
                                            SavedSearch selectedLastSavedSearch = lastSearches.get(position);
                                            ActivityStarter.startSearchResultsActivity(HomeSearchFragment.this, selectedLastSavedSearch.getQuery(), selectedLastSavedSearch.getSavedSearchId(), 1);
                                        }
                                    }));

                                    if(lastSearches.size() > 0) {
                                        lastSearchTextView.setVisibility(View.VISIBLE);
                                        lastSearchRecyclerView.setVisibility(View.VISIBLE);
                                    }
                                    else {
                                        lastSearchTextView.setVisibility(View.GONE);
                                        lastSearchRecyclerView.setVisibility(View.GONE);
                                    }
                                }
                            }

                        });

                        // The chain continues on success and on error alike, so a saved-search
                        // failure only hides that section.
                        requestLastRecipes();
                    }

                    @Override
                    public void onLoadError(int errorCode) {
                        lastSearches = null;
                        loadLastSearch = LoadManager.LOAD_ERROR;

                        ThreadManager.submitOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                lastSearchTextView.setVisibility(View.GONE);
                                lastSearchRecyclerView.setVisibility(View.GONE);
                            }
                        });

                        requestLastRecipes();
                    }
                };
            }

            // The first load shows the loading state; once loadInBackground is set, reloads leave
            // the current screen in place.
            if(!loadInBackground) {
                animationHandler.switchToState(getContext(), HomeSearchAnimationHandler.HomeSearchState.HOME_SEARCH_STATE_LOADING);
            }
            SavedSearchManager.getLastSavedSearches(getContext(), SEARCH_SEARCH_HISTORY_LIMIT, listenerLastSearch);

        }
        // Runs for a cached list, and also when the success callback completed before this line.
        // In that case requestLastRecipes is called twice, and its own guard limits this to one
        // request. While the load is pending or failed, the callback carries the chain on.
        if(lastSearches != null) {
            ThreadManager.submitOnUIThread(new Runnable() {
                @Override
                public void run() {
                    if(lastSearches.size() > 0) {
                        lastSearchTextView.setVisibility(View.VISIBLE);
                        lastSearchRecyclerView.setVisibility(View.VISIBLE);
                    }
                    else {
                        lastSearchTextView.setVisibility(View.GONE);
                        lastSearchRecyclerView.setVisibility(View.GONE);
                    }
                }

            });
            requestLastRecipes();
        }
    }

    private void requestLastRecipes() {
        // Same guard as the saved-search step: no new request while one runs or while recipes are
        // cached.
        if(loadLastRecipes != LoadManager.LOAD_IN_PROGRESS && lastRecipes == null) {
            loadLastRecipes = LoadManager.LOAD_IN_PROGRESS;

            if(listenerLastRecipes == null) {
                listenerLastRecipes = new ThreadManager.ManagerListener<Recipe>() {
                    @Override
                    public void onLoadSuccess(MarmitonResponse2<Recipe> response) {
                        // The adapter gets this very list, so the later in-place cookbook edits
                        // show after notifyDataSetChanged.
                        lastRecipes = response.getItems();
                        loadLastRecipes = LoadManager.LOAD_SUCCESS;

                        // A new adapter replaces the old one on each successful load; the cookbook
                        // callbacks notify whichever adapter is current.
                        adapter = new LastRecipeAdapter(HomeSearchFragment.this.getContext(), lastRecipes, HomeSearchFragment.this);
                        lastRecipeRecyclerView.setAdapter(adapter);

                        ThreadManager.submitOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                if(lastRecipes != null && lastRecipes.size() > 0) {
                                    lastRecipeTextView.setVisibility(View.VISIBLE);
                                    lastRecipeRecyclerView.setVisibility(View.VISIBLE);
                                }
                                else {
                                    lastRecipeTextView.setVisibility(View.GONE);
                                    lastRecipeRecyclerView.setVisibility(View.GONE);
                                }
                            }

                        });

                        // Both outcomes move on to trending searches, the last step of the chain.
                        requestTrendingSearches();
                    }

                    @Override
                    public void onLoadError(int errorCode) {
                        lastRecipes = null;
                        loadLastRecipes = LoadManager.LOAD_ERROR;

                        ThreadManager.submitOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                lastRecipeTextView.setVisibility(View.GONE);
                                lastRecipeRecyclerView.setVisibility(View.GONE);
                            }
                        });

                        requestTrendingSearches();
                    }
                };
            }

            // The history request is bounded by SEARCH_RECIPE_HISTORY_LIMIT, and the result goes
            // to the shared listener.
            RecipeManager.getRecipeHistory(getContext(), SEARCH_RECIPE_HISTORY_LIMIT, listenerLastRecipes);
        }
        // Cached or already-returned recent recipes: re-apply section visibility and continue to
        // trending.
        if(lastRecipes != null) {
            ThreadManager.submitOnUIThread(new Runnable() {
                @Override
                public void run() {
                    if(lastRecipes.size() > 0) {
                        lastRecipeTextView.setVisibility(View.VISIBLE);
                        lastRecipeRecyclerView.setVisibility(View.VISIBLE);
                    }
                    else {
                        lastRecipeTextView.setVisibility(View.GONE);
                        lastRecipeRecyclerView.setVisibility(View.GONE);
                    }
                }

            });
            requestTrendingSearches();
        }
    }

    private void requestTrendingSearches() {
        // The last step in the chain, and the only step here that ends in the content or error
        // state.
        if(loadTrendingSearches != LoadManager.LOAD_IN_PROGRESS && trendingSearches == null) {
            loadTrendingSearches = LoadManager.LOAD_IN_PROGRESS;

            if(listenerTrendingSearches == null) {
                listenerTrendingSearches = new TrendingSearchManager.TrendingSearchManagerListener() {
                    @Override
                    public void onLoadSuccess(TrendingSearchesResponse response) {
                        // The response list is sorted in place and stored by
                        // setupTrendingSearches; the response is saved before that sort.
                        ArrayList<TrendingSearch> results = response.getTrendingSearches();
                        loadTrendingSearches = LoadManager.LOAD_SUCCESS;

                        // The raw response is persisted through the manager before the list is
                        // sorted in place.
                        TrendingSearchManager.save(getContext(), response);

                        // Store trending search
                        setupTrendingSearches(results);

                        // Builds the adapter, sets section visibility and switches to content,
                        // which ends a successful chain.
                        ThreadManager.submitOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                trendingSearchRecyclerView.setAdapter(new TrendingSearchAdapter(trendingSearches,
                                        new RecyclerViewClickListener() {
                                            @Override
                                            public void onItemClick(int position) {
                                                // A tapped item opens its deeplink via ACTION_VIEW.
                                                // Null or empty links do nothing, and a link no app
                                                // can handle only logs the exception.
                                                String link = trendingSearches.get(position).getDeeplink();
                                                if (link != null && !link.isEmpty()) {
                                                    try {
                                                        Intent deeplinkIntent = new Intent(Intent.ACTION_VIEW);
                                                        deeplinkIntent.setData(Uri.parse(link));
                                                        startActivity(deeplinkIntent);
                                                    } catch (ActivityNotFoundException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        }
                                ));

                                if(trendingSearches.size() > 0) {
                                    trendingSearchDividerImageView.setVisibility(View.VISIBLE);
                                    trendingSearchTextView.setVisibility(View.VISIBLE);
                                    trendingSearchRecyclerView.setVisibility(View.VISIBLE);
                                }
                                else {
                                    trendingSearchDividerImageView.setVisibility(View.GONE);
                                    trendingSearchTextView.setVisibility(View.GONE);
                                    trendingSearchRecyclerView.setVisibility(View.GONE);
                                }
                                animationHandler.switchToState(getContext(), HomeSearchAnimationHandler.HomeSearchState.HOME_SEARCH_STATE_CONTENT);
                            }
                        });
                    }

                    @Override
                    public void onLoadError(int errorCode) {
                        // A trending failure switches the whole screen to the error state, even
                        // when the earlier sections loaded.
                        trendingSearches = null;
                        loadTrendingSearches = LoadManager.LOAD_ERROR;

                        ThreadManager.submitOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                trendingSearchDividerImageView.setVisibility(View.GONE);
                                trendingSearchTextView.setVisibility(View.GONE);
                                trendingSearchRecyclerView.setVisibility(View.GONE);
                            }
                        });

                        // The state switch is posted separately, after the block that hides the
                        // trending views.
                        ThreadManager.submitOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                animationHandler.switchToState(getContext(), HomeSearchAnimationHandler.HomeSearchState.HOME_SEARCH_STATE_ERROR);
                            }
                        });
                    }
                };
            }

            // The trending request takes no limit; all returned items are sorted and displayed.
            TrendingSearchManager.getTrendingSearches(getContext(), listenerTrendingSearches);
        }
        // Cached path, used after onResume: rebuild the adapter from the stored list and show
        // content without a request.
        if(trendingSearches != null) {
            ThreadManager.submitOnUIThread(new Runnable() {
                @Override
                public void run() {
                    trendingSearchRecyclerView.setAdapter(new TrendingSearchAdapter(trendingSearches,
                            new RecyclerViewClickListener() {
                            @Override
                            public void onItemClick(int position) {
                                String link = trendingSearches.get(position).getDeeplink();
                                if (link != null && !link.isEmpty()) {
                                    try {
                                        Intent deeplinkIntent = new Intent(Intent.ACTION_VIEW);
                                        deeplinkIntent.setData(Uri.parse(link));
                                        startActivity(deeplinkIntent);
                                    } catch (ActivityNotFoundException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    ));

                    if(trendingSearches.size() > 0) {
                        trendingSearchDividerImageView.setVisibility(View.VISIBLE);
                        trendingSearchTextView.setVisibility(View.VISIBLE);
                        trendingSearchRecyclerView.setVisibility(View.VISIBLE);
                    }
                    else {
                        trendingSearchDividerImageView.setVisibility(View.GONE);
                        trendingSearchTextView.setVisibility(View.GONE);
                        trendingSearchRecyclerView.setVisibility(View.GONE);
                    }
                    animationHandler.switchToState(getContext(), HomeSearchAnimationHandler.HomeSearchState.HOME_SEARCH_STATE_CONTENT);
                }
            });
        }
    }

    /**
     * Sorts ascending by getOrder, with null entries comparing equal to anything. Example: orders
     * 3, 1, 2 become 1, 2, 3. The sort is stable, so equal orders keep their response order.
     */
    private void setupTrendingSearches(ArrayList<TrendingSearch> result) {
        // Sort the results by order
        Collections.sort(result, new Comparator<TrendingSearch>() {
            @Override
            public int compare(TrendingSearch lhs, TrendingSearch rhs) {
                int value = 0;

                if (lhs != null && rhs != null) {
                    if (lhs.getOrder() < rhs.getOrder()) {
                        value = -1;
                    } else if (lhs.getOrder() != rhs.getOrder()) {
                        value = 1;
                    }
                }

                return value;
            }
        });

        this.trendingSearches = result;
    }

    @SuppressWarnings("unused")
    private void updateAutocompleteWithQuery(String query) {
    }

    /**
     * Inits the views animation.
     */
    public void animateToolbar() {
        // Public so the parent can trigger it. Without an app bar (view not yet created) it only
        // sets the flag, and onViewCreated runs it later.
        if(appBarLayout != null) {

            // Cleared first so onResume takes its normal branch and the animation does not run
            // twice.
            switchAnimation = false;

            // Hack to retrieve the correct delta
            if(appBarLayout.getViewTreeObserver().isAlive()) {
                // The app bar's height is known only after layout; it is then moved up by its full
                // height to start off-screen. Example: height 168 px gives translationY -168,
                // which the animation brings back to 0.
                appBarLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if(appBarLayout != null) {
                            if(appBarLayout.getViewTreeObserver().isAlive()) {
                                appBarLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }

                            // Start the animation
                            animationDelta = appBarLayout.getHeight();
                            appBarLayout.setTranslationY(-animationDelta);
                        }
                    }
                });
            }

            // After 700 ms the bar slides back to 0 with a decelerating curve. When it ends,
            // elevation is animated, the field takes focus and the keyboard is forced open.
            appBarLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    final ViewPropertyAnimator animator = appBarLayout.animate();
                    animator.translationY(0);
                    animator.setInterpolator(new DecelerateInterpolator(2));
                    animator.setListener(new AnimationUtil.AnimatorListener() {
                        @Override
                        public void onAnimationEnd(Animator animation) {

                            // Set elevation
                            AnimationUtil.animateElevationTAB(appBarLayout);

                            searchTextView.setFocusable(true);
                            searchTextView.requestFocus();

                            // Launch the keyboard
                            if (getContext() != null) {
                                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                // SHOW_FORCED keeps the keyboard open even though onResume hid it
                                // just before.
                                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                            }
                        }
                    });
                    animator.start();
                }
            }, 700);
        }
        else {
            switchAnimation = true;
        }
    }

    private void displayRandomRecipe() {
        if(loadRandomRecipe != LoadManager.LOAD_IN_PROGRESS) {
            loadRandomRecipe = LoadManager.LOAD_IN_PROGRESS;

            // IMPORTANT : we update the current state in main thread
            ThreadManager.submitOnUIThread(new Runnable() {
                @Override
                public void run() {
                    if (animationHandler != null) {
                        animationHandler.switchToState(getContext(), HomeSearchAnimationHandler.HomeSearchState.HOME_SEARCH_STATE_LOADING);
                    }
                }
            });

            RecipeManager.getRandomRecipe(getContext(), new ThreadManager.ManagerListener<Recipe>() {
                @Override
                public void onLoadSuccess(MarmitonResponse2<Recipe> response) {
                    final ArrayList<Recipe> results = response.getItems();
                    // Display recipe
                    // Go to the regular home view
                    ThreadManager.submitOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            if (results != null && results.size() > 0) {
                                ActivityStarter.startContentActivity(getParentFragment(), results, 0, 8);
                            }
                            if(animationHandler != null) {
                                animationHandler.switchToState(getContext(), HomeSearchAnimationHandler.HomeSearchState.HOME_SEARCH_STATE_CONTENT);
                            }
                        }
                    });
                    loadRandomRecipe = LoadManager.LOAD_SUCCESS;

                }

                @Override
                public void onLoadError(int errorCode) {
                    ThreadManager.submitOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            if(animationHandler != null) {
                                animationHandler.switchToState(getContext(), HomeSearchAnimationHandler.HomeSearchState.HOME_SEARCH_STATE_CONTENT);
                            }
                        }
                    });
                    loadRandomRecipe = LoadManager.LOAD_ERROR;
                }
            });
        }
    }

    /**
     * Retry hook for the pending favorite; it does nothing unless both the recipe and its view
     * were parked.
     */
    @Override
    public void requestAddCookbook() {
        if(pendingFavoriteImageView != null && pendingFavoriteRecipe != null) {
            requestAddCookbook(pendingFavoriteRecipe, pendingFavoriteImageView);
        }
    }

    /**
     * Remove counterpart of the hook above, with the same requirement that both pending fields are
     * set.
     */
    @Override
    public void requestRemoveCookbook() {
        if(pendingFavoriteImageView != null && pendingFavoriteRecipe != null) {
            requestRemoveCookbook(pendingFavoriteRecipe, pendingFavoriteImageView);
        }
    }

    /**
     * Ignored while another cookbook request runs. The image view's tag must hold an Integer,
     * because it is unboxed to int before and after the request.
     */
    private void requestAddCookbook(final Recipe recipe, final ImageView view) {
        if(loadCookbook != LoadManager.LOAD_IN_PROGRESS) {
            loadCookbook = LoadManager.LOAD_IN_PROGRESS;

            // The tag read now is compared on success; a different tag means the recycled view
            // shows another item, and the animation is skipped.
            final int keyBefore = (int) view.getTag();
            // Category id and label are read once before the request, so the success toast and the
            // saved recipe use the same category.
            final String categoryGuid = CategoryGetter.getCategoryGuid(recipe);
            final String categoryLabel = CategoryGetter.getCategoryLabel(recipe);

            addRecipeListener = new ThreadManager.BooleanManagerListener() {
                @Override
                public void onLoadSuccess(BooleanResponse object) {
                    // On success the local recipe gets its category and the current user, so its
                    // empty-category check now reads "in cookbook", and it is saved.
                    recipe.setRecipeCategoryId(categoryGuid);
                    recipe.setUser(UserManager.getInstance().getUser());
                    RecipeManager.save(getContext(), recipe);

                    SnackHelper.snackDark(getContext(), contentView, String.format(getContext().getString(com.calvifen.marmiton.base.R.string.success_post_cookbook_category_x), categoryLabel));

                    // Update image view animation
                    int keyAfter = (int) view.getTag();
                    if(keyBefore == keyAfter) {
                        // A random animation built from resource set 1024 of
                        // AnimationDrawableUtil; the null set first resets the image before the
                        // new drawable starts.
                        AnimationDrawable animationDrawable = AnimationDrawableUtil.getInstance().createRandomAnimationDrawable(HomeSearchFragment.this.getContext(), 1024, view);
                        view.setImageDrawable(null);
                        view.setImageDrawable(animationDrawable);
                        animationDrawable.start();
                    }

                    // POST SUCCESS - refresh tag
                    loadCookbook = LoadManager.LOAD_SUCCESS;
                    // Success consumes any parked favorite, so onResume may reload the lists
                    // again.
                    pendingFavoriteRecipe = null;
                    pendingFavoriteImageView = null;

                    // The parent relays the addition to other tabs showing the same recipe.
                    notifyParentRecipeAdd(recipe.getRecipeId());

                    // Increase recipe favorite count
                    MarmitonApplication.cookbookRecipesCount++;
                    // The shared cookbook count is updated and pushed as a user attribute after
                    // each successful add.
                    Batch.User.editor()
                            .setAttribute(BatchHelper.NB_SAVED_RECIPES, MarmitonApplication.cookbookRecipesCount)
                            .save();
                }

                @Override
                public void onLoadError(int errorCode) {
                    // On error the flag allows retries, and any parked favorite stays parked.
                    loadCookbook = LoadManager.LOAD_ERROR;
                    showErrorWithCode(errorCode);
                }
            };

            // Posts the recipe id with its category guid; the listener above handles the outcome.
            CookbookManager.postRecipeToCookbook(getContext(), recipe.getRecipeId(), categoryGuid, addRecipeListener);
        }
    }

    /**
     * Mirror of requestAddCookbook, with the same single-request guard and the same tag check on
     * the image view.
     */
    private void requestRemoveCookbook(final Recipe recipe, final ImageView view) {
        if(loadCookbook != LoadManager.LOAD_IN_PROGRESS) {
            loadCookbook = LoadManager.LOAD_IN_PROGRESS;
            final int keyBefore = (int) view.getTag();
            CookbookManager.deleteRecipeToCookbook(getContext(), recipe.getRecipeId(), removeRecipeListener = new ThreadManager.BooleanManagerListener() {
                @Override
                public void onLoadSuccess(BooleanResponse object) {

                    // Clearing the category makes the next favorite tap choose add again, since
                    // onItemRecipeFavoriteClick decides on an empty category.
                    recipe.setRecipeCategoryId(null);
                    recipe.setPrivateComment(null);
                    recipe.setUser(null);
                    RecipeManager.save(getContext(), recipe);

                    SnackHelper.snackDark(getContext(), contentView, getContext().getString(com.calvifen.marmiton.base.R.string.success_delete_cookbook));

                    // Update image view animation
                    int keyAfter = (int) view.getTag();
                    if(keyBefore == keyAfter) {
                        // Same recycling check as for add, but with resource set 4096 for the
                        // remove animation.
                        AnimationDrawable animationDrawable = AnimationDrawableUtil.getInstance().createRandomAnimationDrawable(HomeSearchFragment.this.getContext(), 4096, view);
                        view.setImageDrawable(null);
                        view.setImageDrawable(animationDrawable);
                        animationDrawable.start();
                    }

                    // POST SUCCESS - refresh tag
                    loadCookbook = LoadManager.LOAD_SUCCESS;
                    pendingFavoriteRecipe = null;
                    pendingFavoriteImageView = null;

                    // The parent's remove callback takes a list, so the single id is wrapped.
                    ArrayList<Integer> removeIds = new ArrayList<>();
                    removeIds.add(recipe.getRecipeId());
                    notifyParentRecipeRemove(removeIds);

                    // Decrease recipe favorite count
                    MarmitonApplication.cookbookRecipesCount--;
                    Batch.User.editor()
                            .setAttribute(BatchHelper.NB_SAVED_RECIPES, MarmitonApplication.cookbookRecipesCount)
                            .save();
                }

                @Override
                public void onLoadError(int errorCode) {
                    // Errors go to showErrorWithCode, which sends cookbook errors to ErrorManager
                    // and all others to a generic snack.
                    loadCookbook = LoadManager.LOAD_ERROR;
                    showErrorWithCode(errorCode);
                }
            });
        }
    }


    /**
     * Displays the associated error (overlay log form or snack) for the given errorCode & requestManagerType.
     *
     * @param errorCode the error code to manage (see ErrorManager)
     */
    @Override
    public void showErrorWithCode(int errorCode) {
        // The mask keeps only the request-type bits of the code. Cookbook errors go to
        // ErrorManager with this fragment as both the view host and the listener; all others show
        // a generic red snack.
        switch (errorCode & ErrorManager.ERROR_CODE_REQUEST_TYPE_MASK) {
            case ErrorManager.ERROR_CODE_REQUEST_TYPE_COOKBOOK: {
                ErrorManager.showErrorWithRequestTypeCookbook(errorCode, contentView, this, this);
                break;
            }
            default: {
                SnackHelper.snackRed(getContext(), contentView, com.calvifen.marmiton.base.R.string.error_unknow_error);
                break;
            }
        }
    }

    @Override
    public void notifyParentRecipeAdd(Integer recipeId) {
        // instanceof is false for null, so a missing or different parent skips the notification.
        if(getParentFragment() != null && getParentFragment() instanceof HomeFragment) {
            ArrayList<Integer> recipes = new ArrayList<>();
            recipes.add(recipeId);
            ((HomeFragment) getParentFragment()).onAddRecipes(this, recipes);
        }
    }


    @Override
    public void notifyParentRecipeRemove(ArrayList<Integer> recipes) {
        // Passes the whole id list so the parent can update other tabs in one call.
        if(getParentFragment() != null && getParentFragment() instanceof HomeFragment) {
            ((HomeFragment) getParentFragment()).onRemoveRecipes(this, recipes);
        }
    }

    /**
     * Callback send by the parent when a recipe has been added.
     *
     * @param recipes the recipes added
     */
    @Override
    public void onAddRecipes(ArrayList<Integer> recipes) {
        // Marks each matching recent recipe as saved with a fixed category id and the current
        // user. The adapter is refreshed only if at least one matched.
        boolean isCookbookUpdated = false;
        if(recipes != null && !recipes.isEmpty()) {
            for(Integer recipeId : recipes) {

                if (lastRecipes != null) {
                    for (Recipe recipe : lastRecipes) {
                        if (recipe.getRecipeId() == recipeId) {
                            isCookbookUpdated = true;
                            recipe.setRecipeCategoryId("b5489f97-b357-42e9-876f-541cfb53665d");
                            recipe.setUser(UserManager.getInstance().getUser());
                        }
                    }
                }
            }
        }

        if(isCookbookUpdated) {
            // Posted to the main looper so the adapter is notified on the UI thread whatever
            // thread the parent calls from.
            Handler mainThread = new Handler(Looper.getMainLooper());
            mainThread.post(new Runnable() {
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

    /**
     * Callback send by the parent when recipes have been removed.
     *
     * @param recipes the recipes removed
     */
    @Override
    public void onRemoveRecipes(ArrayList<Integer> recipes) {
        // Mirror of onAddRecipes: matching recent recipes lose category, comment and user, and the
        // adapter is refreshed only if one matched.
        boolean isCookbookUpdated = false;
        if(recipes != null && !recipes.isEmpty()) {
            for(Integer recipeId : recipes) {
                if (lastRecipes != null) {
                    for (Recipe recipe : lastRecipes) {
                        if (recipe.getRecipeId() == recipeId) {
                            isCookbookUpdated = true;
                            recipe.setRecipeCategoryId(null);
                            recipe.setPrivateComment(null);
                            recipe.setUser(null);
                        }
                    }
                }
            }
        }

        if(isCookbookUpdated) {
            Handler mainThread = new Handler(Looper.getMainLooper());
            mainThread.post(new Runnable() {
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
    public void onLogin(MarmitonResponse2<Recipe> response) { }

    @Override
    public void onLogout() {
        // Logging out drops any parked favorite, so a later login result has nothing to retry.
        this.pendingFavoriteRecipe = null;
        this.pendingFavoriteImageView = null;

        boolean isCookbookUpdated = false;
        if(lastRecipes != null) {
            for (Recipe object : lastRecipes) {
                // Any recipe still holding a category or a user is reset, and a single adapter
                // refresh follows.
                if (!TextUtils.isEmpty(object.getRecipeCategoryId()) || object.getUser() != null) {
                    isCookbookUpdated = true;
                    object.setRecipeCategoryId(null);
                    object.setPrivateComment(null);
                    object.setUser(null);
                }
            }
        }


        if(isCookbookUpdated) {
            Handler mainThread = new Handler(Looper.getMainLooper());
            mainThread.post(new Runnable() {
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
    public void onItemClick(int position) {

        // Out-of-range positions are ignored; the whole list is passed with the index so the
        // content activity can page through the recent recipes.
        if(lastRecipes != null) {
            if(position >= 0 && position < lastRecipes.size()) {
                ActivityStarter.startContentActivity(getParentFragment(), lastRecipes, position, 7);
            }
        }
    }

    @Override
    public void onItemRecipeFavoriteClick(int position, Recipe recipe, ImageView imageView) {
        // Logged-in users toggle directly: an empty category means add, anything else means
        // remove.
        if(UserManager.getInstance().isConnected()) {
            if (TextUtils.isEmpty(recipe.getRecipeCategoryId())) {
                this.requestAddCookbook(recipe, imageView);
            }
            else {
                this.requestRemoveCookbook(recipe, imageView);
            }
        }
        else {
            // Logged out: the recipe and its icon are parked and the login activity opens with
            // request code 12, which onActivityResult uses to retry.
            this.pendingFavoriteRecipe = recipe;
            this.pendingFavoriteImageView = imageView;
            ActivityStarter.startUserActivity(this, 12, 2);
        }
    }

    /**
     * Resets the screen when its tab goes to the background; all view work is posted to the UI
     * thread.
     */
    public void onBecomeBackgroundTab() {
        // Reset the state

        ThreadManager.submitOnUIThread(new Runnable() {
            @Override
            public void run() {
                // Clearing the text also fires the watcher, which removes the delete icon and
                // shows the content container.
                animationHandler.clearState();
                searchTextView.setText("");
                ((ScrollView)contentLayout).smoothScrollTo(0, 0);
            }
        });
    }

    @Override
    public SmartInfo getSmartInfo() {
        return SmartAdServerProvider.getInstance(getContext()).createSmart("", "");
    }

    @Override
    public SmartAdViewReference[] getSmartViewReferences() {
        return new SmartAdViewReference[] { new NetmetrixAdViewReference() };
    }
}
