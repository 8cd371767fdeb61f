/*
 * Shows the home feed: editorial home items, optional deal carousels and a paged, optionally
 * filtered recipe list in a two-column grid, with a top banner ad in the app bar. The first view
 * creation requests the home items, whose success then requests deals, and the first recipe page.
 * Scrolling to the bottom, retries and filter changes call requestSearch with a 1-based start
 * index. Three LoadManager state fields make a new home, search or cookbook request do nothing
 * while one of its kind is in progress, and whichever of the home or search responses arrives
 * first builds the adapter. Favourite toggles go to the cookbook service, are applied to the shown
 * items and reported to the parent HomeFragment, while onAddRecipes, onRemoveRecipes and onLogout
 * apply changes that come from elsewhere.
 */
package com.calvifen.marmiton.home.recipe;

import android.animation.Animator;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.customtabs.CustomTabsIntent;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvifen.common.schemizer.SchemizerManager;
import com.calvifen.common.smart.object.SmartAdViewReference;
import com.calvifen.common.smart.object.SmartInfo;
import com.calvifen.marmiton.androidApp.MarmitonApplication;
import com.calvifen.marmiton.base.controller.AbstractActivity;
import com.calvifen.marmiton.base.controller.ActionFragment;
import com.calvifen.marmiton.base.controller.DynamicRecyclerViewListener;
import com.calvifen.marmiton.base.controller.filters.FiltersFragment;
import com.calvifen.marmiton.base.controller.home.listener.HomeCookbookListener;
import com.calvifen.marmiton.base.helper.AATKitWrapper;
import com.calvifen.marmiton.base.helper.ActivityStarter;
import com.calvifen.marmiton.base.helper.AnimationDrawableUtil;
import com.calvifen.marmiton.base.helper.AnimationUtil;
import com.calvifen.marmiton.base.helper.CategoryGetter;
import com.calvifen.marmiton.base.helper.ErrorManager;
import com.calvifen.marmiton.base.helper.LoadManager;
import com.calvifen.marmiton.base.helper.Log;
import com.calvifen.marmiton.base.helper.SnackHelper;
import com.calvifen.marmiton.base.helper.analytics.AppsFlyerHelper;
import com.calvifen.marmiton.base.helper.analytics.BatchHelper;
import com.calvifen.marmiton.base.helper.analytics.DMPHelper;
import com.calvifen.marmiton.base.helper.analytics.GAHelper;
import com.calvifen.marmiton.base.helper.analytics.SmartAdServerProvider;
import com.calvifen.marmiton.base.helper.animation.HomeRecipeAnimationHandler;
import com.calvifen.marmiton.base.helper.animation.facade.AnimationFacade;
import com.calvifen.marmiton.base.helper.animation.facade.FABAnimationFacade;
import com.calvifen.marmiton.base.helper.animation.facade.BooleanFacadeType;
import com.calvifen.marmiton.base.helper.appirater.Appirater_vMultiScreens;
import com.calvifen.marmiton.base.helper.tooltip.Tooltip;
import com.calvifen.marmiton.base.helper.tooltip.TooltipFactory;
import com.calvifen.marmiton.base.model.WS.response.BooleanResponse;
import com.calvifen.marmiton.base.model.WS.response.MarmitonResponse2;
import com.calvifen.marmiton.base.model.WS.response.MarmitonResponseDynamicPaging;
import com.calvifen.marmiton.base.model.WS.response.RecipeSearchResponse;
import com.calvifen.marmiton.base.model.entity.Deal;
import com.calvifen.marmiton.base.model.entity.Filter;
import com.calvifen.marmiton.base.model.entity.FilterValue;
import com.calvifen.marmiton.base.model.entity.FridgeIngredient;
import com.calvifen.marmiton.base.model.entity.Home;
import com.calvifen.marmiton.base.model.entity.Recipe;
import com.calvifen.marmiton.base.model.entity.SavedSearch;
import com.calvifen.marmiton.base.model.manager.CookbookManager;
import com.calvifen.marmiton.base.model.manager.DealManager;
import com.calvifen.marmiton.base.model.manager.FiltersManager;
import com.calvifen.marmiton.base.model.manager.HomeManager;
import com.calvifen.marmiton.base.model.manager.RecipeManager;
import com.calvifen.marmiton.base.model.manager.RecipeSearchManager;
import com.calvifen.marmiton.base.model.manager.RecipeSearchManager.RecipeSearchManagerListener;
import com.calvifen.marmiton.base.model.manager.SavedSearchManager;
import com.calvifen.marmiton.base.model.manager.ThreadManager.BooleanManagerListener;
import com.calvifen.marmiton.base.model.manager.ThreadManager.ManagerListener;
import com.calvifen.marmiton.base.model.manager.UserManager;
import com.calvifen.marmiton.base.view.CustomAnimationDrawable;
import com.calvifen.marmiton.base.view.VerticalSpaceItemDecoration;
import com.calvifen.marmiton.base.view.layoutmanager.MarmitonGridLayoutManager;
import com.calvifen.marmiton.home.HomeFragment;
import com.calvifen.marmiton.home.HomeTabRefreshObserver;
import com.calvifen.marmiton.home.R;
import com.batch.android.Batch;
import com.intentsoftware.addapptr.AATKit;
import com.smartadserver.android.library.SASBannerView;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import static com.calvifen.marmiton.base.helper.AnimationDrawableUtil.*;

/**
 * Registers itself as the listener for the adapter, the deal manager, the error manager and the
 * animation facade, so item clicks, request results and errors all come back through the methods
 * below. isFillActionCondition and onActionCall are its ActionFragment hooks, and setActionReady
 * is toggled by the lifecycle, the filters screen and each successful search page.
 */
public class HomeRecipeFragment extends ActionFragment implements DynamicRecyclerViewListener, HomeCookbookListener, ErrorManager.ErrorListener, AnimationFacade.AnimationCallback, DealManager.DealManagerListener, HomeTabRefreshObserver, AATHomeRecipeAdapter.HomeRecipeAdapterListener {

    private final static int LAYOUT_RES_ID = R.layout.fragment_home_recipe;

    private View contentView;
    /**
     * Pending favourite target. imageView, recipe and home are set when a favourite click needs a
     * login first, used again by onActivityResult or the no-argument cookbook requests, and
     * cleared on success, on a cancelled login or on logout.
     */
    private ImageView imageView;
    /**
     * Set when filters are turned on or cleared. The next successful search consumes it and
     * scrolls to position homes.size() + 1, for example 6 with five home items or 1 when homes is
     * null.
     */
    private boolean shouldScrollToDivider;
    private SavedSearch search;
    private ManagerListener<Home> listenerHome;
    private BooleanManagerListener addHomeListener;
    private BooleanManagerListener addRecipeListener;
    private BooleanManagerListener removeHomeListener;
    private BooleanManagerListener removeRecipeListener;
    private RecipeSearchManagerListener listenerSearch;
    private Recipe recipe;
    private Home home;

    /**
     * LoadManager states for the cookbook, home and search requests. Each request method does
     * nothing while its state is LOAD_IN_PROGRESS, and home and search also stop at LOAD_NO_MORE
     * until something resets the state to LOAD_NONE.
     */
    private int loadCookbook;
    private int loadHome;
    private int loadSearch;

    private LinearLayout errorLayout;
    private LinearLayout infoFilterLayout;
    private TextView infoFilterTextView;
    private Toolbar toolbar;
    private AppBarLayout appBarLayout;
    private AATKitWrapper adController;

    private RecyclerView recyclerView;
    private HomeRecipeAnimationHandler animationHandler;
    private FABAnimationFacade fabAnimationHandler;

    private AATHomeRecipeAdapter adapter;

    private MarmitonGridLayoutManager layoutManager;
    private boolean viewSetup;
    /**
     * visibleFilter tracks whether the filter banner is shown, so showFilter and hideFilter are
     * not run twice in a row. init makes the first onScrolled call after it is cleared only set
     * it, with no elevation animation; onSearchClick clears it again.
     */
    boolean visibleFilter = false;
    boolean init = false;
    /**
     * Set by newInstance before onCreate, which reads its query parameters once to preselect
     * filters.
     */
    private String startDeeplink;
    /**
     * Length of the cell pattern that the later-page branches of requestSearch use to count how
     * many cells a new page inserts.
     */
    private static final int CELL_PATTERN_SIZE = 9;

    private ArrayList<Home> homes = new ArrayList<>();
    private ArrayList<Deal> deals = new ArrayList<>();
    /**
     * Loaded recipes plus placeholder Recipe(null) entries, which have a null title. Each search
     * response removes the placeholders first; the first page and the branches with a non-zero
     * remainder then insert them again.
     */
    private ArrayList<Recipe> searchs = new ArrayList<>();

    /**
     * BIG_CARD_FREQUENCY decides which grid cells span both columns. CENTER_AD_FREQUENCY and
     * CENTER_AD_FIRST_INDEX place a placeholder in searchs at indexes 4, 14, 24 and so on.
     */
    private static int BIG_CARD_FREQUENCY = 10;
    private static int BIG_CARD_FIRST_INDEX = 8;
    private static int CENTER_AD_FREQUENCY = 10;
    private static int CENTER_AD_FIRST_INDEX = 4;

    /**
     * The deeplink must be on the instance before onCreate runs, since onCreate is the only place
     * that parses it.
     */
    public static HomeRecipeFragment newInstance(String startDeeplink) {
        HomeRecipeFragment fragment = new HomeRecipeFragment();
        fragment.startDeeplink = startDeeplink;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("MARMITON", "Fragment - onCreate - (" + getClass().getSimpleName() + ")");
        // The ad controller comes from the Application instance; it drives the top banner
        // placement and is also handed to the adapter.
        adController = ((MarmitonApplication) getActivity().getApplication()).getAdController();
        loadSearch = LoadManager.LOAD_NONE;
        loadHome = LoadManager.LOAD_NONE;
        loadCookbook = LoadManager.LOAD_NONE;
        // Starts with an empty saved search; a non-empty deeplink fills its selected filters and
        // filter values below.
        search = new SavedSearch("");
        if (startDeeplink != null && !startDeeplink.isEmpty()) {
            // Filters are taken from the cache only. With no cached filters the deeplink is
            // ignored and the search stays unfiltered, so onViewCreated loads the plain first
            // page.
            MarmitonResponse2<Filter> filterResponse = FiltersManager.getFiltersFromCache(getContext());
            if (filterResponse != null) {
                List<Filter> filters = filterResponse.getItems();
                SparseArray<Filter> savedSearchFilter = new SparseArray<>();
                SparseArray<ArrayList<FilterValue>> savedSearchFilterValue = new SparseArray<>();
                Uri uri = Uri.parse(startDeeplink);
                // j keys both SparseArrays and advances only on a match, so matched filters get
                // consecutive keys 0, 1, 2 whatever the order or number of the query parameters.
                int j = 0;
                // Each query parameter is matched to cached filters by query key, ignoring case,
                // and its comma-separated values are lowercased. For ?type=Dessert,starter a
                // filter with query key TYPE is kept at key j with those of its values whose query
                // value lowercases to dessert or starter.
                for (String filterKey : uri.getQueryParameterNames()) {
                    String values = uri.getQueryParameter(filterKey);
                    String[] valuesArray = values.split(",");
                    ArrayList<String> valuesList = new ArrayList<>(valuesArray.length);
                    for (String value : valuesArray) {
                        valuesList.add(value.toLowerCase());
                    }
                    for (Filter filter : filters) {
                        if (filter.getQueryKey().toLowerCase().equals(filterKey.toLowerCase())) {
                            savedSearchFilter.append(j, filter);
                            ArrayList<FilterValue> filterValues = new ArrayList<>();
                            // A matched filter with no values still gets an empty list at its key,
                            // and getActiveFilterCount does not count empty lists.
                            if (filter.getValues() != null) {
                                for (FilterValue filterValue : filter.getValues()) {
                                    if (valuesList.contains(filterValue.getQueryValue().toLowerCase())) {
                                        filterValues.add(filterValue);
                                    }
                                }
                            }
                            savedSearchFilterValue.append(j, filterValues);
                            j++;
                        }
                    }
                }
                search.setSelectedFilters(savedSearchFilter);
                search.setFiltersValues(savedSearchFilterValue);
                // Left false so enableFilteredHomeMode, which onResume calls when filters are
                // selected, treats the banner as hidden, shows it and scrolls to the recipes.
                visibleFilter = false;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Log.d("MARMITON", "Fragment - onCreateView - (" + getClass().getSimpleName() + ")");
        // Builds the view only the first time. Later calls return the kept contentView, so the
        // view lookups, the FAB facade and the animation handler are created once per instance.
        if (contentView == null) {
            contentView = inflater.inflate(LAYOUT_RES_ID, container, false);
            if (contentView == null)
                return null;
            recyclerView = (RecyclerView) contentView.findViewById(R.id.recyclerview_home);
            toolbar = (Toolbar) contentView.findViewById(com.calvifen.marmiton.base.R.id.toolbar);
            infoFilterTextView = (TextView) contentView.findViewById(R.id.text_filter_info);
            infoFilterLayout = (LinearLayout) contentView.findViewById(R.id.layout_filter_info);
            appBarLayout = (AppBarLayout) contentView.findViewById(com.calvifen.marmiton.base.R.id.appbar);

            // Setup FAB ---------------------------------------------------------------------------------------
            final ImageView fab = (ImageView) contentView.findViewById(com.calvifen.marmiton.base.R.id.fab_loading);
            // The FAB image acts as a progress sign: each cookbook request makes it visible and
            // hides it again when the result arrives.
            fabAnimationHandler = new FABAnimationFacade(fab, true);
            // ------------------------------------------------------------------------------------------------
            RelativeLayout infoLayout = (RelativeLayout) contentView.findViewById(com.calvifen.marmiton.base.R.id.layout_info);
            errorLayout = (LinearLayout) contentView.findViewById(com.calvifen.marmiton.base.R.id.layout_error);
            ImageView infoImageView = (ImageView) contentView.findViewById(com.calvifen.marmiton.base.R.id.image_info);
            TextView infoTextView = (TextView) contentView.findViewById(com.calvifen.marmiton.base.R.id.text_info);

            // Attaches the banner placement view to the app bar container; onPause removes it and
            // onResume attaches it again.
            setupTopBanner();

            // The handler switches the list between its loading, content and error states and
            // shows or hides the filter banner through the views passed here.
            animationHandler = new HomeRecipeAnimationHandler(this, recyclerView, infoLayout, infoTextView, infoImageView, errorLayout, infoFilterLayout);
        }
        setHasOptionsMenu(true);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d("MARMITON", "Fragment - onViewCreated - (" + getClass().getSimpleName() + ")");
        // viewSetup makes the setup and first requests run once per instance, even when the kept
        // view is attached again after returning from another screen.
        if (!viewSetup) {
            viewSetup = true;
            setupView();
            requestHome();
            // When onCreate preselected filters the unfiltered first page is skipped, because
            // onResume then calls enableFilteredHomeMode, which requests page 1 with those
            // filters.
            if (search == null || search.getSelectedFilters().size() == 0)
                requestSearch(1);
            setupToolbar();
            setupTooltip();
            fabAnimationHandler.onViewCreatedAnimation(getContext(), false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The ad controller is resumed before setupTopBanner attaches the placement view again
        // further down.
        adController.onResume(getActivity(), true, true);
        Log.d("MARMITON", "Fragment - onResume - (" + getClass().getSimpleName() + ")");
        // The limit is 3 * 24 * 3600 * 1000 = 259,200,000 ms, which still fits in an int.
        // lastSchemizerCall is a static field of the application, so the stored schemizer data
        // runs on the first resume while it is null and then at most once every three days within
        // a process.
        if (MarmitonApplication.lastSchemizerCall == null || (new Date().getTime() - MarmitonApplication.lastSchemizerCall.getTime() > 3 * 24 * 3600 * 1000)) {
            // more than 3 days
            SharedPreferences prefs = getActivity().getSharedPreferences("com.calvifen.marmiton", Context.MODE_PRIVATE);
            // The stored JSON runs only when present. Invalid JSON is printed and skipped, and the
            // timestamp below is updated either way, so nothing is retried before the next
            // three-day window.
            String data = prefs.getString("schemizer_data", null);
            if (data != null) {
                try {
                    SchemizerManager.run(getContext(), new JSONObject(data), true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            MarmitonApplication.lastSchemizerCall = new Date();
        }
        // While filters are selected, every resume applies filtered mode again, which clears the
        // loaded recipes and requests page 1.
        if (search != null && search.getSelectedFilters().size() > 0) {
            enableFilteredHomeMode();
        }
        setupTopBanner();
        // onPause clears this again, so actions are ready only while the fragment is resumed and
        // no filters screen is open.
        setActionReady(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the ad controller and detaches the placement view so it has no parent when
        // setupTopBanner adds it again.
        adController.onPause(getActivity());
        removePlacementView();
        Log.d("MARMITON", "Fragment - onPause - (" + getClass().getSimpleName() + ")");
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        setActionReady(false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Clears the target before the state is saved, so the saved state holds no reference to a
        // target fragment.
        setTargetFragment(null, -1);
        Log.d("MARMITON", "Fragment - onSaveInstanceState - (" + getClass().getSimpleName() + ")");
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("MARMITON", "Fragment - onActivityResult - (" + getClass().getSimpleName() + ")");
        if (getActivity() == null)
            return;
        // Request code 12 comes from the login screen that the favourite clicks start; 26 is the
        // request code given to the filters fragment.
        switch (requestCode) {
            case 12:
                // retry
                if (resultCode == Activity.RESULT_OK) {
                    if (home != null)
                        requestAddCookbook(home, imageView);
                    else if (recipe != null)
                        requestAddCookbook(recipe, imageView);
                } else {
                    recipe = null;
                    home = null;
                    imageView = null;
                }
                break;
            case 26:
                // The filters screen returned; the search handed to it through
                // setSourceSavedSearch is applied and page 1 is loaded again.
                enableFilteredHomeMode();
                break;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(com.calvifen.marmiton.base.R.menu.menu_home, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button opens the parent's drawer; the filters item opens FiltersFragment in
        // place of the main layout, on the back stack.
        Fragment fragmentParent = this.getParentFragment();
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            if (isAdded() && fragmentParent instanceof HomeFragment) {
                ((HomeFragment) fragmentParent).openDrawer();
            }
        } else if (itemId == com.calvifen.marmiton.base.R.id.menu_filters) {
            final AbstractActivity activity = (AbstractActivity) getActivity();
            if (activity != null) {
                Fragment fragment = FiltersFragment.newInstance(true, "home");
                ((FiltersFragment) fragment).setSourceSavedSearch(search);
                // On Android N and later the filters fragment targets the parent fragment, on
                // older versions this fragment; both use request code 26, and on older versions
                // the result reaches this fragment's onActivityResult directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    fragment.setTargetFragment(this.getParentFragment(), 26);
                else
                    fragment.setTargetFragment(this, 26);
                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(com.calvifen.marmiton.base.R.id.layout_main, fragment);
                transaction.addToBackStack(null);
                // commitAllowingStateLoss lets the transaction go through even when the activity
                // state has already been saved, at the cost of the transaction being lost if that
                // state is restored.
                transaction.commitAllowingStateLoss();
                // Actions stay disabled while the filters screen is open; the back stack listener
                // below enables them again.
                setActionReady(false);
                if (fragmentParent instanceof HomeFragment) {
                    ((HomeFragment) fragmentParent).hideBottomBar();
                    // The listener waits until the back stack is empty, then shows the bottom bar,
                    // enables actions and unregisters itself, so each opening of the filters adds
                    // one listener that acts once.
                    activity.getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
                        @Override
                        public void onBackStackChanged() {
                            AbstractActivity activity = (AbstractActivity) getActivity();
                            Fragment fragmentParent = getParentFragment();
                            if (activity != null && fragmentParent != null && fragmentParent instanceof HomeFragment && activity.getSupportFragmentManager().getBackStackEntryCount() <= 0) {
                                ((HomeFragment) fragmentParent).showBottomBar();
                                setActionReady(true);
                                activity.getSupportFragmentManager().removeOnBackStackChangedListener(this);
                            }
                        }
                    });
                }
            }
        }
        // The item counts as handled only while the fragment is visible and the superclass handles
        // it; the drawer and filters branches act but do not by themselves return true.
        return isVisible() && super.onOptionsItemSelected(item);
    }

    @Override
    public void setupAnimationComplete(AnimationFacade animationFacade) {
        // When an animation facade reports that its setup animation is complete, the list shows
        // its loading state until a response switches it to content.
        this.animationHandler.switchToState(getContext(), HomeRecipeAnimationHandler.HomeRecipeState.HOME_RECIPE_STATE_LOADING);
    }

    // ==================================================================
    // SETUP VIEW
    // ==================================================================
    private void setupView() {
        // Runs before the first requests in onViewCreated, so layoutManager and the click handlers
        // exist before any response builds the adapter or scrolls.
        setupToolbar();
        setupRecyclerView();
        setupError();
        setupFilter();
    }

    private void setupFilter() {
        // Tapping the filter banner clears every filter and returns the list to the unfiltered
        // home recipes.
        infoFilterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The recipe list and the adapter's recipes are emptied under the adapter lock
                // before the adapter is marked unfiltered and redrawn.
                search.clearFilters();
                if (adapter != null) {
                    if (searchs != null)
                        searchs.clear();
                    synchronized (adapter) {
                        adapter.purgeRecipes();
                        adapter.setHasFilter(false);
                        adapter.notifyDataSetChanged();
                    }
                }
                shouldScrollToDivider = true;
                if (adapter != null) {
                    // Scrolls now, and again after the reload through shouldScrollToDivider: with
                    // five home items the target is position 6, with homes null it is 1.
                    int position = (homes == null) ? 1 : homes.size() + 1;
                    layoutManager.scrollToPositionWithOffset(position, 0);
                    // Resetting the state lets requestSearch(1) run even after the previous search
                    // reached its last page; without an adapter the state is left unchanged.
                    loadSearch = LoadManager.LOAD_NONE;
                }
                if (visibleFilter) {
                    visibleFilter = false;
                    animationHandler.hideFilter();
                }
                requestSearch(1);
            }
        });
    }

    private void setupError() {
        errorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries both feeds after an error: the home items, unless they already finished,
                // and recipes from the next index, which is 1 when nothing is loaded yet.
                animationHandler.switchToState(getContext(), HomeRecipeAnimationHandler.HomeRecipeState.HOME_RECIPE_STATE_LOADING);
                requestHome();
                requestSearch((searchs != null) ? nextSearchIndex() : 1);
            }
        });
    }

    private void setupTooltip() {

        // launch the tooltip after 1 sec
        toolbar.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Anchored to the filters menu item's view; the factory returns null when it
                // offers no tooltip, and then nothing is shown.
                Tooltip.Builder builder = TooltipFactory.createTooltipFor(getContext(), TooltipFactory.TooltipType.TOOLTIP_FILTER_TOOLBAR, (View) contentView.findViewById(com.calvifen.marmiton.base.R.id.menu_filters));
                if (builder != null) {
                    builder.show();
                }
            }
        }, 1000);
    }

    private void setupToolbar() {
        // The navigation icon opens the drawer only when the parent is a HomeFragment; any other
        // parent makes the click do nothing.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragmentParent = getParentFragment();
                if (fragmentParent instanceof HomeFragment) {
                    ((HomeFragment) fragmentParent).openDrawer();
                }
            }
        });
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    private void setupTopBanner() {
        // AATKit hands out the placement view by placement id. A view can have only one parent, so
        // it is taken out of any previous parent before being added to the app bar container,
        // bottom-centred with its own size.
        FrameLayout topBannerContainer = (FrameLayout) appBarLayout.findViewById(R.id.top_banner_container);
        ViewGroup mTopBannerContainer = (ViewGroup) topBannerContainer;
        View placementView = AATKit.getPlacementView(adController.getTopBannerPlacementId());
        if (placementView.getParent() != null) {
            ((ViewGroup) placementView.getParent()).removeView(placementView);
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM | Gravity.CENTER;
        mTopBannerContainer.addView(placementView, params);
    }

    private void removePlacementView() {
        // Detaches the banner while paused so this layout no longer holds the placement view.
        View placementView = AATKit.getPlacementView(adController.getTopBannerPlacementId());
        if (placementView.getParent() != null) {
            ((ViewGroup) placementView.getParent()).removeView(placementView);
        }
    }

    private void setupRecyclerView() {
        // Two columns, vertical, not reversed; the span lookup below decides which cells take both
        // columns.
        layoutManager = new MarmitonGridLayoutManager(this.getContext(), 2, GridLayoutManager.VERTICAL, false);
        int nbAd = (homes != null) ? homes.size() + 2 : 2;
        // Cell width in columns. The listed view types always take both columns; other cells take
        // one, with the periodic exception worked out below.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                switch (adapter.getItemViewType(position)) {
                    // full-width cell types
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 6:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                        return 2;
                    default:
                        // Past position homes.size() + 2 a cell spans both columns when (position
                        // - homes.size() - 2) % 10 equals 9 with an even home count, or 7 with an
                        // odd one. With 4 homes that is positions 15, 25, 35; with 3 homes
                        // positions 12, 22, 32.
                        if (position > homes.size() + 2) {
                            int patternIndex = (position - (homes.size() + 2)) % BIG_CARD_FREQUENCY - ((homes.size() % 2 == 0) ? 9 : 7);
                            if (patternIndex == 0) {
                                return 2;
                            }
                        }
                        return 1;
                }
            }
        });

        // Tells RecyclerView that its own size does not change with the adapter content, so item
        // changes do not make it request a new layout of itself.
        recyclerView.setHasFixedSize(true);
        // Adds vertical spacing between items from the space_12dp dimension.
        recyclerView.addItemDecoration(new VerticalSpaceItemDecoration((int) getContext().getResources().getDimension(com.calvifen.marmiton.base.R.dimen.space_12dp)));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // animating keeps a second elevation animation from starting before the running one
            // ends; ground becomes true when the raising animation ends and false when the
            // lowering one ends.
            boolean animating = false;
            boolean ground = false;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Away from the top (first completely visible item not 0) the app bar is raised
                // once until it is lowered; back at the top it is lowered whenever no animation is
                // running.
                if (layoutManager.findFirstCompletelyVisibleItemPosition() != 0) {
                    if (!init) {
                        init = true;
                    }
                    else if (!animating && !ground) {
                        animating = true;
                        AnimationUtil.animateElevationTAB(appBarLayout, new AnimationUtil.AnimatorListener() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                animating = false;
                                ground = true;
                            }
                        });
                    }
                }
                else {
                    if (!init) {
                        init = true;
                    }
                    else if (!animating) {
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

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
    }

    // ==================================================================
    // DYNAMIC RECYCLERVIEW LISTENER METHODS
    // ==================================================================
    @Override
    public void onRetryClick() {
        // Resumes after the recipes already loaded; requestSearch drops the call while a page is
        // loading or after the last page.
        requestSearch((searchs != null) ? nextSearchIndex() : 1);
    }

    // 1-based start index of the next page: the recipes loaded so far, without the ad
    // placeholders (Recipe(null), which has no title).
    private int nextSearchIndex() {
        // For 30 titled recipes and 3 placeholders the loop returns 31, the start index of the
        // next page.
        int count = 1;
        for (Recipe recipe : searchs) {
            if (recipe.getTitle() != null)
                count++;
        }
        return count;
    }

    @Override
    public void onReachBottom() {
        // Called when the list reaches its end; it uses the same index as a retry, so pages follow
        // each other by the count of real recipes.
        requestSearch((searchs != null) ? nextSearchIndex() : 1);
    }

    @Override
    public void onItemClick(int position) {
    }

    @Override
    public void onSearchClick(View view) {
        // Cleared so the first scroll callback after returning from search does not animate the
        // app bar.
        init = false;
        if (getActivity() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                // SHOW_FORCED opens the soft keyboard for the tapped view before the search screen
                // takes over.
                inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_FORCED);
            }

            // Fades the content out over 500 ms, then the parent switches to its search fragment;
            // 100 ms later the content is made visible again so it is not left hidden when this
            // screen comes back.
            AnimationUtil.animateFadeOut(contentView, 500, new AnimationUtil.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {

                    HomeFragment fragmentParent = (HomeFragment) getParentFragment();

                    if (fragmentParent != null) fragmentParent.switchToSearchFragment();
                    contentView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (contentView != null) contentView.setVisibility(View.VISIBLE);
                        }
                    }, 100);
                }
            });
        }
    }

    @Override
    public void onItemHomeFavoriteClick(int position, final Home home, final ImageView imageView) {
        // Logged-in users toggle by the home's favourite flag. Others are sent to login with
        // request code 12, and the home and its image view are kept for onActivityResult to retry.
        if (UserManager.getInstance().isConnected()) {
            if (!home.isFavorite()) {
                requestAddCookbook(home, imageView);
                // Appirater_vMultiScreens.checkAppirater runs only on additions, with the
                // appirater_addcookbook key.
                Appirater_vMultiScreens.checkAppirater(getActivity(), "appirater_addcookbook");
            } else
                requestRemoveCookbook(home, imageView);
        } else {
            this.home = home;
            this.imageView = imageView;
            ActivityStarter.startUserActivity(this, 12, 2);
        }
    }

    @Override
    public void onItemRecipeFavoriteClick(int position, final Recipe recipe, final ImageView imageView) {
        if (UserManager.getInstance().isConnected()) {
            // A recipe counts as saved when it has a cookbook category id; a null or empty id
            // means the click adds it, anything else removes it.
            if (TextUtils.isEmpty(recipe.getRecipeCategoryId())) {
                requestAddCookbook(recipe, imageView);
                Appirater_vMultiScreens.checkAppirater(getActivity(), "appirater_addcookbook");
            } else {
                requestRemoveCookbook(recipe, imageView);
            }
        } else {
            this.recipe = recipe;
            this.imageView = imageView;
            ActivityStarter.startUserActivity(this, 12, 2);
        }
    }

    @Override
    public void onItemHomeClick(int position, Home home) {
        // GAHelper
        GAHelper.sendEvent(getContext(), "home", "statistics", "did-click-home-item", null);

        // Routing by home type: deal, selection and video open the deeplink itself with
        // ACTION_VIEW; external and the two webview types open the deeplink's url query parameter;
        // recipe opens the content screen. Any other type does nothing apart from the analytics
        // event.
        switch (home.getType()) {
            case "deal":
            case "selection":
            case "video":
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(home.getDeeplink()));
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            case "external": {
                // AppsFlyerHelper is told about the deeplink before the external url is opened,
                // and the webview branch does the same.
                AppsFlyerHelper.onReceiveDeeplink(getContext(), getActivity());
                String url = Uri.parse(home.getDeeplink()).getQueryParameter("url");
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            }
            case "full_webview":
            case "lite_webview":
                try {
                    AppsFlyerHelper.onReceiveDeeplink(getContext(), getActivity());
                    // full_webview and lite_webview are handled alike: the url opens in a Custom
                    // Tab with a title, a hiding url bar and the app's orange and dark primary
                    // colours.
                    CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().setShowTitle(true).enableUrlBarHiding()
                            .setToolbarColor(ContextCompat.getColor(getContext(), com.calvifen.marmiton.base.R.color.orange_middle))
                            .setSecondaryToolbarColor(ContextCompat.getColor(getContext(), com.calvifen.marmiton.base.R.color.colorPrimaryDark)).build();
                    String url = Uri.parse(home.getDeeplink()).getQueryParameter("url");
                    customTabsIntent.launchUrl(getActivity(), Uri.parse(url));
                    // A SASBannerView with visibility GONE is created on each webview opening and
                    // loads an ad with fixed ids.
                    SASBannerView bannerView = new SASBannerView(getActivity());
                    bannerView.setVisibility(View.GONE);
                    bannerView.loadAd(24255, "384652", 22884, false);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            case "recipe":
                // The home id is parsed with Integer.valueOf and passed to the content screen
                // through the parent fragment with request code 1.
                ActivityStarter.startContentActivity(getParentFragment(), Integer.valueOf(home.getId()), 1);
                break;
        }
    }

    /**
     * Brand-content clicks are tracked only when the brand, a non-empty author pseudo, a
     * non-negative recipe id and a non-empty title are all present; the label reads pseudo - id -
     * title, for example chef - 42 - Tart. The content screen then opens on the whole searchs list
     * at the clicked position, request code 13.
     */
    @Override
    public void onItemRecipeClick(int position, Recipe recipe) {
        // GAHelper
        if (recipe.getBrand() != null && recipe.getAuthor() != null && recipe.getAuthor().getPseudo() != null && !recipe.getAuthor().getPseudo().isEmpty() && recipe.getRecipeId() >= 0 && recipe.getTitle() != null && !recipe.getTitle().isEmpty())
            GAHelper.sendEvent(getContext(), "home", "statistics", "click-brand-content", String.format(Locale.getDefault(), "%s - %d - %s", recipe.getAuthor().getPseudo(), recipe.getRecipeId(), recipe.getTitle()));
        ActivityStarter.startContentActivity(getParentFragment(), searchs, position, 13);
    }

    /**
     * Tracked only with a positive deal id and a title; cell type 12 is logged as a large swipe
     * cell and any other type as medium, with a label such as 7 - Title - from-home-item. The deal
     * screen opens only while attached to an activity.
     */
    @Override
    public void onDealClick(Deal deal, int cellType) {
        // GAHelper
        if (deal.getDealID() > 0 && deal.getTitle() != null)
            GAHelper.sendEvent(getContext(), "home", "statistics", cellType == 12 ? "did-click-large-swipe-cell-item" : "did-click-medium-swipe-cell-item", String.format(Locale.getDefault(), "%d - %s - from-home-item", deal.getDealID(), deal.getTitle()));
        if (getActivity() != null) {
            ActivityStarter.startDealActivity(getActivity(), deal.getDealID(), 1);
        }
    }

    // ==================================================================
    // COOKBOOK LISTENER METHODS (HOME)
    // ==================================================================
    @Override
    public void requestAddCookbook() {
        // Retry entry point from HomeCookbookListener, using the pending target. If both a home
        // and a recipe are pending, the second call is skipped whenever the first left
        // loadCookbook at LOAD_IN_PROGRESS.
        if (imageView != null) {
            if (home != null) {
                requestAddCookbook(home, imageView);
            }
            if (recipe != null) {
                requestAddCookbook(recipe, imageView);
            }
        }
    }

    @Override
    public void requestRemoveCookbook() {
        // Same as the add retry: nothing happens without a pending image view, and a second
        // pending target is skipped while the first request is in progress.
        if (imageView != null) {
            if (home != null) {
                requestRemoveCookbook(home, imageView);
            }
            if (recipe != null) {
                requestRemoveCookbook(recipe, imageView);
            }
        }
    }

    /**
     * Adds a recipe to the cookbook. The loadCookbook guard allows one cookbook request at a time
     * across all four add and remove methods; a click made meanwhile is ignored, not queued.
     */
    private void requestAddCookbook(final Recipe recipe, final ImageView imageView) {
        if (loadCookbook != LoadManager.LOAD_IN_PROGRESS) {
            loadCookbook = LoadManager.LOAD_IN_PROGRESS;
            fabAnimationHandler.switchState(BooleanFacadeType.FACADE_STATE_VISIBLE);
            // The image view's tag must hold an Integer. It is compared again on success, and the
            // heart animation plays only if the tag is unchanged, for example when the view was
            // not rebound to another item meanwhile.
            final int tagBefore = (int) imageView.getTag();
            // CategoryGetter gives the category for this recipe: the id is sent with the request
            // and stored on the recipe, the label goes into the success snack.
            final String categoryId = CategoryGetter.getCategoryGuid(recipe);
            final String categoryName = CategoryGetter.getCategoryLabel(recipe);
            addRecipeListener = new BooleanManagerListener() {
                @Override
                public void onLoadSuccess(BooleanResponse response) {
                    fabAnimationHandler.switchState(BooleanFacadeType.FACADE_STATE_INVISIBLE);
                    // Marks the recipe as saved with the category id and the current user, then
                    // persists it through RecipeManager before the snack and animation.
                    recipe.setRecipeCategoryId(categoryId);
                    recipe.setUser(UserManager.getInstance().getUser());
                    RecipeManager.save(getContext(), recipe);
                    SnackHelper.snackDark(getContext(), contentView, String.format(getString(com.calvifen.marmiton.base.R.string.success_post_cookbook_category_x), categoryName));
                    if (tagBefore == (int) imageView.getTag()) {
                        CustomAnimationDrawable animationDrawable = AnimationDrawableUtil.getInstance().createRandomAnimationDrawable(getContext(), ANIMATION_DRAWABLE_FAV, imageView);
                        imageView.setImageDrawable(null);
                        imageView.setImageDrawable(animationDrawable);
                        animationDrawable.start();
                    }
                    loadCookbook = LoadManager.LOAD_SUCCESS;
                    // Clears the pending target so a later no-argument retry does nothing.
                    HomeRecipeFragment.this.recipe = null;
                    HomeRecipeFragment.this.imageView = null;
                    // Reports the saved id to the parent, but only when the parent is a
                    // HomeFragment.
                    notifyParentRecipeAdd(recipe.getRecipeId());

                    // GAHelper
                    GAHelper.sendEvent(getContext(), "home", "statistics", "did-add-to-favorites", "complete");

                    // Batch
                    Batch.User.trackEvent(BatchHelper.SAVED_RECIPE, recipe.getDishType().getLabel().replace(" ", "_").replace("'", "_").toLowerCase());

                    // The Batch event just before uses the dish type label with spaces and
                    // apostrophes turned into underscores, then lowercased: Chef's Pick becomes
                    // chef_s_pick. The application-wide saved count then goes up by one and is
                    // pushed as a Batch user attribute.
                    MarmitonApplication.cookbookRecipesCount = MarmitonApplication.cookbookRecipesCount + 1;
                    Batch.User.editor().setAttribute(BatchHelper.NB_SAVED_RECIPES, MarmitonApplication.cookbookRecipesCount).save();
                }

                @Override
                public void onLoadError(int errorCode) {
                    fabAnimationHandler.switchState(BooleanFacadeType.FACADE_STATE_INVISIBLE);
                    // LOAD_ERROR, unlike LOAD_IN_PROGRESS, lets the next favourite click start a
                    // new request; the error code goes to showErrorWithCode, which picks a handler
                    // by request type.
                    loadCookbook = LoadManager.LOAD_ERROR;
                    showErrorWithCode(errorCode);

                    // GAHelper
                    GAHelper.sendEvent(getContext(), "home", "statistics", "did-add-to-favorites", "incomplete");
                }
            };
            CookbookManager.postRecipeToCookbook(getContext(), recipe.getRecipeId(), categoryId, addRecipeListener);
        }
    }

    /**
     * Removal follows the add flow without a category: same guard, FAB and tag check, and it is
     * sent by recipe id only.
     */
    private void requestRemoveCookbook(final Recipe recipe, final ImageView imageView) {
        if (loadCookbook != LoadManager.LOAD_IN_PROGRESS) {
            loadCookbook = LoadManager.LOAD_IN_PROGRESS;
            fabAnimationHandler.switchState(BooleanFacadeType.FACADE_STATE_VISIBLE);
            final int tagBefore = (int) imageView.getTag();
            removeRecipeListener = new BooleanManagerListener() {
                @Override
                public void onLoadSuccess(BooleanResponse response) {
                    fabAnimationHandler.switchState(BooleanFacadeType.FACADE_STATE_INVISIBLE);
                    // The recipe loses its category id, private comment and user, which is what
                    // onItemRecipeFavoriteClick reads as not saved.
                    recipe.setRecipeCategoryId(null);
                    recipe.setPrivateComment(null);
                    recipe.setUser(null);
                    SnackHelper.snackDark(getContext(), contentView, getString(com.calvifen.marmiton.base.R.string.success_delete_cookbook));
                    if (tagBefore == (int) imageView.getTag()) {
                        CustomAnimationDrawable animationDrawable = AnimationDrawableUtil.getInstance().createRandomAnimationDrawable(getContext(), ANIMATION_DRAWABLE_UNFAV, imageView);
                        imageView.setImageDrawable(null);
                        imageView.setImageDrawable(animationDrawable);
                        animationDrawable.start();
                    }
                    loadCookbook = LoadManager.LOAD_SUCCESS;
                    HomeRecipeFragment.this.recipe = null;
                    HomeRecipeFragment.this.imageView = null;
                    ArrayList<Integer> recipeIds = new ArrayList<>();
                    recipeIds.add(recipe.getRecipeId());
                    // The parent is told through a one-item id list.
                    notifyParentRecipeRemove(recipeIds);

                    // The saved count goes down by one and the Batch attribute is updated,
                    // matching the increment on additions.
                    MarmitonApplication.cookbookRecipesCount = MarmitonApplication.cookbookRecipesCount - 1;
                    Batch.User.editor().setAttribute(BatchHelper.NB_SAVED_RECIPES, MarmitonApplication.cookbookRecipesCount).save();
                }

                @Override
                public void onLoadError(int errorCode) {
                    fabAnimationHandler.switchState(BooleanFacadeType.FACADE_STATE_INVISIBLE);
                    loadCookbook = LoadManager.LOAD_ERROR;
                    showErrorWithCode(errorCode);
                }
            };
            CookbookManager.deleteRecipeToCookbook(getContext(), recipe.getRecipeId(), removeRecipeListener);
        }
    }

    /**
     * Home items are saved under their id used as a recipe id, with the category CategoryGetter
     * gives for null.
     */
    private void requestAddCookbook(final Home home, final ImageView imageView) {
        if (loadCookbook != LoadManager.LOAD_IN_PROGRESS) {
            loadCookbook = LoadManager.LOAD_IN_PROGRESS;
            fabAnimationHandler.switchState(BooleanFacadeType.FACADE_STATE_VISIBLE);
            // The tag is read before the id is parsed, so the image view must carry an Integer tag
            // even when the id turns out not to be numeric.
            final int tagBefore = (int) imageView.getTag();
            int recipeId;
            try {
                // The home id must parse as an integer. Otherwise nothing is sent, and local code
                // 0x2404 goes to the cookbook error path (low byte 4).
                recipeId = Integer.valueOf(home.getId());
            } catch (NumberFormatException e) {
                e.printStackTrace();
                loadCookbook = LoadManager.LOAD_ERROR;
                showErrorWithCode(ErrorManager.ERROR_CODE_REQUEST_METHOD_POST | ErrorManager.ERROR_CODE_REQUEST_FAIL_UNKNOW | ErrorManager.ERROR_CODE_REQUEST_TYPE_COOKBOOK);
                return;
            }
            // CategoryGetter is asked with null, so the category and the label in the snack do not
            // depend on the home.
            final String categoryId = CategoryGetter.getCategoryGuid(null);
            final String categoryName = CategoryGetter.getCategoryLabel(null);
            addHomeListener = new BooleanManagerListener() {
                @Override
                public void onLoadSuccess(BooleanResponse response) {
                    fabAnimationHandler.switchState(BooleanFacadeType.FACADE_STATE_INVISIBLE);
                    // Marks the home as favourite with the current user and persists it through
                    // HomeManager.
                    home.setFavorite(true);
                    home.setUser(UserManager.getInstance().getUser());
                    HomeManager.save(getContext(), home);
                    SnackHelper.snackDark(getContext(), contentView, String.format(getString(com.calvifen.marmiton.base.R.string.success_post_cookbook_category_x), categoryName));
                    if (tagBefore == (int) imageView.getTag()) {
                        CustomAnimationDrawable animationDrawable = AnimationDrawableUtil.getInstance().createRandomAnimationDrawable(getContext(), ANIMATION_DRAWABLE_FAV, imageView);
                        imageView.setImageDrawable(null);
                        imageView.setImageDrawable(animationDrawable);
                        animationDrawable.start();
                    }
                    loadCookbook = LoadManager.LOAD_SUCCESS;
                    HomeRecipeFragment.this.home = null;
                    HomeRecipeFragment.this.imageView = null;
                    // The id was already parsed once before the request, so this parse of the same
                    // string succeeds.
                    notifyParentRecipeAdd(Integer.valueOf(home.getId()));

                    // GAHelper
                    GAHelper.sendEvent(getContext(), "home", "statistics", "did-add-to-favorites", "complete");

                    // Batch
                    if (HomeRecipeFragment.this.recipe != null)
                        Batch.User.trackEvent(BatchHelper.SAVED_RECIPE, HomeRecipeFragment.this.recipe.getDishType().getLabel().replace(" ", "_").replace("'", "_").toLowerCase());

                    // The Batch dish-type event just before is sent only when the fragment's
                    // pending recipe field is set; the saved count is then incremented and pushed
                    // as with recipes.
                    MarmitonApplication.cookbookRecipesCount = MarmitonApplication.cookbookRecipesCount + 1;
                    Batch.User.editor().setAttribute(BatchHelper.NB_SAVED_RECIPES, MarmitonApplication.cookbookRecipesCount).save();
                }

                @Override
                public void onLoadError(int errorCode) {
                    fabAnimationHandler.switchState(BooleanFacadeType.FACADE_STATE_INVISIBLE);
                    loadCookbook = LoadManager.LOAD_ERROR;
                    showErrorWithCode(errorCode);

                    // GAHelper
                    GAHelper.sendEvent(getContext(), "home", "statistics", "did-add-to-favorites", "incomplete");
                }
            };
            CookbookManager.postRecipeToCookbook(getContext(), recipeId, categoryId, addHomeListener);
        }
    }

    /**
     * Removes a home item from the cookbook by its numeric id; unlike the recipe path, success
     * also saves the home through HomeManager.
     */
    private void requestRemoveCookbook(final Home home, final ImageView imageView) {
        if (loadCookbook != LoadManager.LOAD_IN_PROGRESS) {
            loadCookbook = LoadManager.LOAD_IN_PROGRESS;
            fabAnimationHandler.switchState(BooleanFacadeType.FACADE_STATE_VISIBLE);
            final int tagBefore = (int) imageView.getTag();
            int recipeId;
            try {
                // Same rule as the add path, with local code 0x3404 (low byte 4).
                recipeId = Integer.valueOf(home.getId());
            } catch (NumberFormatException e) {
                e.printStackTrace();
                loadCookbook = LoadManager.LOAD_ERROR;
                showErrorWithCode(ErrorManager.ERROR_CODE_REQUEST_METHOD_DELETE | ErrorManager.ERROR_CODE_REQUEST_FAIL_UNKNOW | ErrorManager.ERROR_CODE_REQUEST_TYPE_COOKBOOK);
                return;
            }
            removeHomeListener = new BooleanManagerListener() {
                @Override
                public void onLoadSuccess(BooleanResponse response) {
                    fabAnimationHandler.switchState(BooleanFacadeType.FACADE_STATE_INVISIBLE);
                    // The home is no longer favourite and has no user, and it is saved in that
                    // state.
                    home.setFavorite(false);
                    home.setUser(null);
                    HomeManager.save(getContext(), home);
                    SnackHelper.snackDark(getContext(), contentView, getString(com.calvifen.marmiton.base.R.string.success_delete_cookbook));
                    if (tagBefore == (int) imageView.getTag()) {
                        CustomAnimationDrawable animationDrawable = AnimationDrawableUtil.getInstance().createRandomAnimationDrawable(getContext(), ANIMATION_DRAWABLE_UNFAV, imageView);
                        imageView.setImageDrawable(null);
                        imageView.setImageDrawable(animationDrawable);
                        animationDrawable.start();
                    }
                    loadCookbook = LoadManager.LOAD_SUCCESS;
                    HomeRecipeFragment.this.home = null;
                    HomeRecipeFragment.this.imageView = null;
                    ArrayList<Integer> recipeIds = new ArrayList<>();
                    recipeIds.add(Integer.valueOf(home.getId()));
                    notifyParentRecipeRemove(recipeIds);

                    MarmitonApplication.cookbookRecipesCount = MarmitonApplication.cookbookRecipesCount - 1;
                    Batch.User.editor().setAttribute(BatchHelper.NB_SAVED_RECIPES, MarmitonApplication.cookbookRecipesCount).save();
                }

                @Override
                public void onLoadError(int errorCode) {
                    fabAnimationHandler.switchState(BooleanFacadeType.FACADE_STATE_INVISIBLE);
                    loadCookbook = LoadManager.LOAD_ERROR;
                    showErrorWithCode(errorCode);
                }
            };
            CookbookManager.deleteRecipeToCookbook(getContext(), recipeId, removeHomeListener);
        }
    }

    // ==================================================================
    // REQUEST METHODS
    // ==================================================================

    private void requestSearch(final int startIndex) {
        // Nothing happens while a page is loading or after the last page; enableFilteredHomeMode
        // and the filter banner reset the state to LOAD_NONE to start a new search.
        if (loadSearch != LoadManager.LOAD_IN_PROGRESS && loadSearch != LoadManager.LOAD_NO_MORE) {
            loadSearch = LoadManager.LOAD_IN_PROGRESS;
            // Posted to the main looper: the adapter's last cell is refreshed and set to the
            // loading state under the adapter lock.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (adapter != null) {
                        synchronized (adapter) {
                            adapter.notifyItemChanged(adapter.getItemCount() - 1);
                            adapter.setLastCellState(LoadManager.LOAD_IN_PROGRESS);
                        }
                    }
                }
            });
            listenerSearch = new RecipeSearchManagerListener() {
                @Override
                public void onLoadSuccess(RecipeSearchResponse response) {
                    // Placeholders, the entries with null titles, are removed first, so the
                    // duplicate check and the counts below see only real recipes.
                    Iterator<Recipe> iterator = searchs.iterator();
                    while (iterator.hasNext()) {
                        if (iterator.next().getTitle() == null)
                            iterator.remove();
                    }
                    // ads holds the response recipes not yet in searchs; contains uses
                    // Recipe.equals, so a page that overlaps earlier ones adds only its new
                    // recipes.
                    ArrayList<Recipe> recipes = response.getRecipes();
                    ArrayList<Recipe> ads = new ArrayList<>();
                    for (Recipe recipe : recipes) {
                        if (!searchs.contains(recipe))
                            ads.add(recipe);
                    }
                    // First successful page with no adapter yet: the recipes are appended,
                    // placeholders inserted, and the adapter is built and set on the list.
                    if (adapter == null) {
                        searchs.addAll(ads);
                        // recipeCount is taken before placeholders are added, so the end test
                        // compares real recipes with the response total.
                        int recipeCount = searchs.size();
                        // The loop reads the growing size, so each inserted placeholder shifts the
                        // rest. 30 recipes get placeholders at 4, 14 and 24, giving 33 entries; 12
                        // recipes get only the one at 4.
                        for (int i = 0; i < searchs.size(); i++) {
                            int patternIndex = i % CENTER_AD_FREQUENCY - CENTER_AD_FIRST_INDEX;
                            if (patternIndex == 0) {
                                searchs.add(i, new Recipe(null));
                            }
                        }
                        adapter = new AATHomeRecipeAdapter(getActivity(), HomeRecipeFragment.this, HomeRecipeFragment.this, homes, deals, searchs, adController, recyclerView);
                        // With a total of 30 and 30 recipes loaded the list is complete, and
                        // LOAD_NO_MORE stops any further search requests.
                        if (recipeCount >= response.getTotalItems()) {
                            loadSearch = LoadManager.LOAD_NO_MORE;
                            adapter.setLastCellState(LoadManager.LOAD_NO_MORE);
                        } else {
                            loadSearch = LoadManager.LOAD_SUCCESS;
                            adapter.setLastCellState(LoadManager.LOAD_SUCCESS);
                        }
                        // setHasStableIds must be called before setAdapter registers the list as
                        // an observer; changing it afterwards throws.
                        adapter.setHasStableIds(true);
                        recyclerView.setAdapter(adapter);
                    } else {
                        // Later pages: the cell counts and insert notifications depend on
                        // remainder, the number of entries already loaded modulo 9.
                        int remainder = (searchs.size() % CELL_PATTERN_SIZE);
                        int insertCount = 0;
                        if (remainder == 0) {
                            // Counts the cells to announce: each visited index counts one and also
                            // skips the next index unless it is a multiple of 9. For 10 new
                            // recipes i visits 0, 1, 3, 5, 7 and 9, so insertCount is 6.
                            for (int i = 0; i < ads.size(); i = i + 1) { // even => add Even
                                insertCount++;
                                if (i % CELL_PATTERN_SIZE != 0)
                                    i++;
                            }
                            synchronized (adapter) {
                                // startPostion is the item count before the new recipes;
                                // insertions are reported from startPostion - 1, the position of
                                // the current last cell.
                                int startPostion = adapter.getItemCount();
                                searchs.addAll(ads);
                                if (searchs.size() >= response.getTotalItems()) {
                                    loadSearch = LoadManager.LOAD_NO_MORE;
                                    // With an extra cell the inserted range is one shorter and the
                                    // position just after it is reported changed instead.
                                    if (adapter.hasExtraCell()) {
                                        adapter.setLastCellState(LoadManager.LOAD_NO_MORE);
                                        adapter.notifyItemRangeInserted(startPostion - 1, insertCount - 1);
                                        adapter.notifyItemChanged(startPostion + insertCount - 1);
                                    } else {
                                        adapter.setLastCellState(LoadManager.LOAD_NO_MORE);
                                        adapter.notifyItemRangeInserted(startPostion - 1, insertCount);
                                    }
                                } else {
                                    loadSearch = LoadManager.LOAD_SUCCESS;
                                    adapter.setLastCellState(LoadManager.LOAD_SUCCESS);
                                    adapter.notifyItemRangeInserted(startPostion - 1, insertCount);
                                    adapter.notifyItemChanged(startPostion + insertCount - 1);
                                }
                            }
                        } else {
                            // shift = 9 - remainder is the index that counts alone. With remainder
                            // 4 and 6 new recipes, shift is 5, counting starts at 1 and i visits
                            // 1, 3 and 5, so insertCount is 3.
                            int shift = CELL_PATTERN_SIZE - remainder;
                            synchronized (adapter) {
                                int startPostion = adapter.getItemCount();
                                // Remainders 2, 4 and 6 start counting at index 1 and also refresh
                                // the cell at startPostion - 2 below.
                                int noAddStartIndx = ((remainder == 2) || (remainder == 4) || (remainder == 6)) ? 1 : 0;
                                int beginIndx = (noAddStartIndx != 0) ? 1 : 0;
                                for (int i = beginIndx; i < ads.size(); i = i + 1) { // even => add Even
                                    insertCount++;
                                    if (i % CELL_PATTERN_SIZE != shift)
                                        i++;
                                }

                                searchs.addAll(ads);
                                // Here recipeCount includes earlier and new recipes but not the
                                // placeholders added next.
                                int recipeCount = searchs.size();

                                // All placeholders were removed at the top of the response, so
                                // they are rebuilt over the whole list here.
                                for (int i = 0; i < searchs.size(); i++) {
                                    int patternIndex = i % CENTER_AD_FREQUENCY - CENTER_AD_FIRST_INDEX;
                                    if (patternIndex == 0) {
                                        searchs.add(i, new Recipe(null));
                                    }
                                }

                                if (noAddStartIndx != 0) { // even + 1 => remove 1 + add Even
                                    if (adapter.hasExtraCell()) {
                                        // When the end is reached and no cells were counted, the
                                        // last cell at startPostion - 1 is reported removed
                                        // instead of a range being inserted.
                                        if (recipeCount >= response.getTotalItems()) {
                                            loadSearch = LoadManager.LOAD_NO_MORE;
                                            adapter.setLastCellState(LoadManager.LOAD_NO_MORE);
                                            adapter.notifyItemChanged(startPostion - 2);
                                            if (insertCount > 0) {
                                                adapter.notifyItemRangeInserted(startPostion - 1, insertCount - 1);
                                                adapter.notifyItemChanged(startPostion + insertCount - 1);
                                            } else {
                                                adapter.notifyItemRemoved(startPostion - 1);
                                            }
                                        } else {
                                            loadSearch = LoadManager.LOAD_SUCCESS;
                                            adapter.setLastCellState(LoadManager.LOAD_SUCCESS);
                                            adapter.notifyItemChanged(startPostion - 2);
                                            adapter.notifyItemRangeInserted(startPostion - 1, insertCount);
                                        }
                                    } else {
                                        if (recipeCount >= response.getTotalItems()) {
                                            loadSearch = LoadManager.LOAD_NO_MORE;
                                            adapter.setLastCellState(LoadManager.LOAD_NO_MORE);
                                            adapter.notifyItemChanged(startPostion - 2);
                                            adapter.notifyItemRangeInserted(startPostion - 1, insertCount);
                                        } else {
                                            // Without an extra cell and with more pages to come,
                                            // one more cell than counted is reported inserted, as
                                            // in the matching case of the next branch.
                                            loadSearch = LoadManager.LOAD_SUCCESS;
                                            adapter.setLastCellState(LoadManager.LOAD_SUCCESS);
                                            adapter.notifyItemChanged(startPostion - 2);
                                            adapter.notifyItemRangeInserted(startPostion - 1, insertCount + 1);
                                        }
                                    }
                                } else { // even => add Even
                                    // Same four cases as above without the refresh at startPostion
                                    // - 2: an extra cell shortens the range at the end, and more
                                    // pages without an extra cell add one.
                                    if (adapter.hasExtraCell()) {
                                        if (recipeCount >= response.getTotalItems()) {
                                            loadSearch = LoadManager.LOAD_NO_MORE;
                                            adapter.setLastCellState(LoadManager.LOAD_NO_MORE);
                                            adapter.notifyItemRangeInserted(startPostion - 1, insertCount - 1);
                                            adapter.notifyItemChanged(startPostion + insertCount - 1);
                                        } else {
                                            loadSearch = LoadManager.LOAD_SUCCESS;
                                            adapter.setLastCellState(LoadManager.LOAD_SUCCESS);
                                            adapter.notifyItemRangeInserted(startPostion - 1, insertCount);
                                        }
                                    } else {
                                        if (recipeCount >= response.getTotalItems()) {
                                            loadSearch = LoadManager.LOAD_NO_MORE;
                                            adapter.setLastCellState(LoadManager.LOAD_NO_MORE);
                                            adapter.notifyItemRangeInserted(startPostion - 1, insertCount);
                                        } else {
                                            loadSearch = LoadManager.LOAD_SUCCESS;
                                            adapter.setLastCellState(LoadManager.LOAD_SUCCESS);
                                            adapter.notifyItemRangeInserted(startPostion - 1, insertCount + 1);
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // With active filters, the banner text is built from the response total and
                    // the active filter count; 0 or 1 use the singular strings. For 12 recipes and
                    // 2 filters, x_recipes with 12 and x_filters with 2 are combined through
                    // recipe_filter.
                    int nbFilter = getActiveFilterCount(search);
                    if (nbFilter > 0 && getContext() != null) {
                        String title, filterString;
                        int nbRecipe = response.getTotalItems();
                        if (nbRecipe > 1) {
                            title = String.format(Locale.getDefault(), getContext().getString(com.calvifen.marmiton.base.R.string.x_recipes), nbRecipe);
                        } else {
                            title = String.format(Locale.getDefault(), getContext().getString(com.calvifen.marmiton.base.R.string.x_recipe), nbRecipe);
                        }
                        if (nbFilter > 1) {
                            filterString = String.format(Locale.getDefault(), getContext().getString(com.calvifen.marmiton.base.R.string.x_filters), nbFilter);
                        } else {
                            filterString = String.format(Locale.getDefault(), getContext().getString(com.calvifen.marmiton.base.R.string.x_filter), nbFilter);
                        }
                        String result = String.format(Locale.getDefault(), getContext().getString(com.calvifen.marmiton.base.R.string.recipe_filter), title, filterString);

                        infoFilterTextView.setText(result);
                    }
                    // Every successful page enables actions, shows the content state and persists
                    // the response through RecipeManager.
                    setActionReady(true);
                    animationHandler.switchToState(getContext(), HomeRecipeAnimationHandler.HomeRecipeState.HOME_RECIPE_STATE_CONTENT);

                    // Manager
                    RecipeManager.save(getContext(), response);

                    // Consumes the flag set by filter changes, so the list scrolls to position
                    // homes.size() + 1 once the new first page is in.
                    if (shouldScrollToDivider) {
                        shouldScrollToDivider = false;
                        if (adapter != null) {
                            int position = (homes == null) ? 1 : homes.size() + 1;
                            layoutManager.scrollToPositionWithOffset(position, 0);
                        }
                    }
                }

                @Override
                public void onLoadError(int errorCode) {
                    // LOAD_ERROR lets a retry or the next bottom reach request the page again.
                    loadSearch = LoadManager.LOAD_ERROR;
                    showErrorWithCode(errorCode);
                }
            };
            // With active filters the saved search goes to getRecipeSearch; without them the plain
            // home recipe list is loaded from the same start index.
            if (search != null && getActiveFilterCount(search) > 0)
                RecipeSearchManager.getRecipeSearch(getContext(), startIndex, search, listenerSearch);
            else
                RecipeSearchManager.getHomeRecipeSearch(getContext(), startIndex, listenerSearch);
            // The analytics page number uses 30 per page: start index 1 gives page 0, 31 gives
            // page 1, 61 gives page 2.
            int page = startIndex / 30;
            GAHelper.sendEvent(getContext(), "home", "statistics", "did-scroll-content", String.format(Locale.getDefault(), "to-page-%d", page));
        }
    }

    /**
     * Counts filter keys with at least one selected value plus ingredient keys with at least one
     * ingredient; null or empty lists are not counted. Values {0: [a, b], 1: []} with ingredients
     * {0: [x]} give 2. search and both of its arrays must be non-null.
     */
    private int getActiveFilterCount(SavedSearch search) {
        int nbFilter = 0;
        SparseArray<ArrayList<FilterValue>> filterValues = search.getFiltersValues();
        if (filterValues.size() > 0) {
            for (int i = 0; i < filterValues.size(); i++) {
                int key = filterValues.keyAt(i);
                ArrayList<FilterValue> values = filterValues.get(key);
                if (values != null && values.size() > 0) {
                    nbFilter++;
                }
            }
        }
        SparseArray<ArrayList<FridgeIngredient>> fridgeIngredients = search.getFiltersIngredients();
        if (fridgeIngredients.size() > 0) {
            for (int i = 0; i < fridgeIngredients.size(); i++) {
                int key = fridgeIngredients.keyAt(i);
                ArrayList<FridgeIngredient> fridgeIngredient = fridgeIngredients.get(key);
                if (fridgeIngredient != null && fridgeIngredient.size() > 0) {
                    nbFilter++;
                }
            }
        }
        return nbFilter;
    }

    private void requestHome() {
        // Same guard as requestSearch. After a success the state stays LOAD_IN_PROGRESS when this
        // response built the adapter and becomes LOAD_NO_MORE otherwise, and both block further
        // home requests; only an error allows another.
        if (loadHome != LoadManager.LOAD_IN_PROGRESS && loadHome != LoadManager.LOAD_NO_MORE) {
            loadHome = LoadManager.LOAD_IN_PROGRESS;
            listenerHome = new ManagerListener<Home>() {
                @Override
                public void onLoadSuccess(MarmitonResponse2<Home> response) {
                    // The response list replaces homes, and the adapter is handed this new list.
                    homes = response.getItems();
                    // If no search page has built the adapter yet, it is built here with the
                    // recipes loaded so far.
                    if (adapter == null) {
                        adapter = new AATHomeRecipeAdapter(getActivity(), HomeRecipeFragment.this, HomeRecipeFragment.this, homes, deals, searchs, adController, recyclerView);
                        adapter.setHasStableIds(true);
                        recyclerView.setAdapter(adapter);
                    } else {
                        synchronized (adapter) {
                            adapter.setHomes(homes);
                            loadHome = LoadManager.LOAD_NO_MORE;
                            int homeCount = 0;
                            // Counts the items the home list adds. Formats 0, 1, 2, 11 and 12
                            // count one each; other formats count none. Example: formats 0, 0, 1,
                            // 12 give 4.
                            for (int i = 0; i < homes.size(); i++) {
                                switch (homes.get(i).getFormat()) {
                                    case 1:
                                    case 2:
                                    case 11:
                                    case 12:
                                        homeCount++;
                                        break;
                                    case 0:
                                        homeCount++;
                                        break;
                                    default:
                                        break;
                                }
                            }
                            // The home items are announced as inserted starting at position 1.
                            adapter.notifyItemRangeInserted(1, homeCount);
                        }
                    }
                    animationHandler.switchToState(getContext(), HomeRecipeAnimationHandler.HomeRecipeState.HOME_RECIPE_STATE_CONTENT);
                    // Deals are requested only once the home items are known, since only formats
                    // 11 and 12 need them.
                    requestDeals();
                }

                @Override
                public void onLoadError(int errorCode) {
                    loadHome = LoadManager.LOAD_ERROR;
                    showErrorWithCode(errorCode);
                }
            };
            HomeManager.getHome(getContext(), listenerHome);
        }
    }

    private void requestDeals() {
        // Requests deals once if any home item has format 11 or 12, otherwise only logs; null or
        // empty homes request nothing. Results return to this fragment's onLoadSuccess and
        // onLoadError.
        boolean loadDeals = false;
        if (homes != null) {
            if (!homes.isEmpty()) {
                for (Home home : homes) {
                    if (home.getFormat() == 12 || home.getFormat() == 11) {
                        loadDeals = true;
                        DealManager.getDealsFromId(getContext(), 0, 15L, false, this);
                        break;
                    }
                }
                if (!loadDeals) {
                    android.util.Log.d("MARMITON", "The current home doesn't show deal in a swiping cell. No need to load Deals");
                }
            }
        }
    }

    @Override
    public void onLoadSuccess(MarmitonResponseDynamicPaging<Deal> response) {
        // The response list replaces the deals, and all cells are redrawn once the adapter exists.
        deals = response.getItems();
        if (adapter != null) {
            adapter.setDeals(deals);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLoadError(int errorCode) {

    }

    // ==================================================================
    // HOME OBSERVER METHODS
    // ==================================================================

    @Override
    public void notifyParentRecipeAdd(Integer id) {
        // Only a HomeFragment parent is told; the id goes in a one-item list with this fragment as
        // the source.
        if (getParentFragment() != null && getParentFragment() instanceof HomeFragment) {
            ArrayList<Integer> list = new ArrayList<>();
            list.add(id);
            ((HomeFragment) getParentFragment()).onAddRecipes(this, list);
        }
    }

    @Override
    public void notifyParentRecipeRemove(ArrayList<Integer> ids) {
        if (getParentFragment() != null && getParentFragment() instanceof HomeFragment) {
            ((HomeFragment) getParentFragment()).onRemoveRecipes(this, ids);
        }
    }

    /**
     * Applies additions reported for these ids: recipe-type homes whose id parses to the same
     * number become favourites with the current user and are saved, and recipes with that id get
     * the fixed category id and the current user.
     */
    @Override
    public void onAddRecipes(ArrayList<Integer> ids) {
        boolean notify = false;
        if (ids != null && !ids.isEmpty()) {
            for (Integer id : ids) {
                if (homes != null) {
                    for (Home home : homes) {
                        // The type test runs first, so ids of non-recipe homes are never parsed as
                        // numbers.
                        if (home.getType().equals("recipe") && Integer.valueOf(home.getId()).equals(id)) {
                            home.setFavorite(true);
                            home.setUser(UserManager.getInstance().getUser());
                            HomeManager.save(getContext(), home);
                            notify = true;
                        }
                    }
                }

                if (searchs != null) {
                    for (Recipe recipe : searchs) {
                        if (recipe.getRecipeId() == id) {
                            recipe.setRecipeCategoryId("b5489f97-b357-42e9-876f-541cfb53665d");
                            recipe.setUser(UserManager.getInstance().getUser());
                            notify = true;
                        }
                    }
                }
            }
        }
        if (notify) {
            // The refresh is posted to the main looper, so it runs on the UI thread whichever
            // thread reported the change, and only when some item matched.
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

    /**
     * Reverse of onAddRecipes: matching recipe homes lose the favourite flag and user and are
     * saved, matching recipes lose category id, private comment and user.
     */
    @Override
    public void onRemoveRecipes(ArrayList<Integer> ids) {
        boolean notify = false;
        if (ids != null && !ids.isEmpty()) {
            for (Integer id : ids) {
                if (homes != null) {
                    for (Home home : homes) {
                        if (home.getType().equals("recipe") && Integer.valueOf(home.getId()).equals(id)) {
                            home.setFavorite(false);
                            home.setUser(null);
                            HomeManager.save(getContext(), home);
                            notify = true;
                        }
                    }
                }

                if (searchs != null) {
                    for (Recipe recipe : searchs) {
                        if (recipe.getRecipeId() == id) {
                            recipe.setRecipeCategoryId(null);
                            recipe.setPrivateComment(null);
                            recipe.setUser(null);
                            notify = true;
                        }
                    }
                }
            }
        }
        if (notify) {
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
    public void onLogin(MarmitonResponse2<Recipe> marmitonResponse) {
    }

    /**
     * Drops the pending favourite target and strips favourite state from every home and recipe in
     * the lists; unlike onRemoveRecipes nothing is saved, and the list is redrawn only if some
     * item changed.
     */
    @Override
    public void onLogout() {
        recipe = null;
        imageView = null;
        home = null;
        boolean notify = false;
        if (homes != null) {
            for (Home home : homes) {
                if (home.isFavorite() || home.getUser() != null) {
                    notify = true;
                    home.setFavorite(false);
                    home.setUser(null);
                }
            }
        }
        if (searchs != null) {
            for (Recipe recipe : searchs) {
                if (!TextUtils.isEmpty(recipe.getRecipeCategoryId()) || recipe.getUser() != null) {
                    recipe.setRecipeCategoryId(null);
                    recipe.setPrivateComment(null);
                    recipe.setUser(null);
                    notify = true;
                }
            }
        }
        if (notify) {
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

    // ==================================================================
    // FILTER METHODS
    // ==================================================================
    private void enableFilteredHomeMode() {
        // Applies the current saved search: it is stored as the home search, the filter banner is
        // shown or hidden to match the active filter count, the recipes are cleared and page 1 is
        // requested.
        SavedSearchManager.saveAsHomeSearch(getContext(), search);
        int nbFilter = getActiveFilterCount(search);
        // Case with filter
        if (nbFilter > 0) {
            // Turning filters on scrolls now and flags a second scroll once the new first page has
            // loaded; filters already shown leave the scroll alone.
            if (!visibleFilter) {
                shouldScrollToDivider = true;
                if (adapter != null) {
                    int position = (homes == null) ? 1 : homes.size() + 1;
                    layoutManager.scrollToPositionWithOffset(position, 0);
                }
                visibleFilter = true;
                animationHandler.showFilter();
            }
        } else if (visibleFilter) {
            visibleFilter = false;
            animationHandler.hideFilter();
        }
        // The banner text is reset here; the next search response with active filters writes the
        // recipe and filter counts.
        infoFilterTextView.setText(getString(com.calvifen.marmiton.base.R.string.empty_filter));
        if (adapter != null) {
            synchronized (adapter) {
                if (searchs != null)
                    searchs.clear();
                adapter.purgeRecipes();
                adapter.setHasFilter(nbFilter > 0);
                adapter.notifyDataSetChanged();
            }
        }
        // Reset so requestSearch(1) is not dropped by a LOAD_NO_MORE or LOAD_IN_PROGRESS state
        // left over from the previous search.
        loadSearch = LoadManager.LOAD_NONE;
        requestSearch(1);
    }

    @Override
    public void showErrorWithCode(int errorCode) {
        // The request-type bits, isolated with the mask, pick the handler: cookbook errors get the
        // content view and this fragment as listeners, home errors the animation handler and
        // adapter, search errors the adapter; any other type shows a generic red snack.
        switch (errorCode & ErrorManager.ERROR_CODE_REQUEST_TYPE_MASK) {
            case ErrorManager.ERROR_CODE_REQUEST_TYPE_COOKBOOK:
                ErrorManager.showErrorWithRequestTypeCookbook(errorCode, contentView, this, this);
                break;
            case ErrorManager.ERROR_CODE_REQUEST_TYPE_HOME:
                ErrorManager.showErrorWithRequestTypeHome(getContext(), errorCode, animationHandler, adapter);
                break;
            case ErrorManager.ERROR_CODE_REQUEST_TYPE_RECIPE_SEARCH:
                ErrorManager.showErrorWithRequestTypeSearch(errorCode, adapter);
                break;
            default:
                SnackHelper.snackRed(getContext(), contentView, com.calvifen.marmiton.base.R.string.error_unknow_error);
                break;
        }
    }

    // ==================================================================
    // ACTION FRAGMENT METHODS
    // ==================================================================
    @Override
    protected boolean isFillActionCondition() {
        // The action condition holds only once a home or search response has built the adapter.
        return adapter != null;
    }

    /**
     * Sends the home screen view to analytics and the current saved search to DMPHelper.
     */
    @Override
    protected void onActionCall() {
        // GAHelper
        GAHelper.sendScreen(getContext(), "home", null);

        // DMP Helper
        DMPHelper.sendHomeScreen(getContext(), search);
    }

    // ==================================================================
// IMPLEMENT INTERFACE SMART
// ==================================================================
    @Override
    public SmartInfo getSmartInfo() {
        // Built from a fixed numeric id, with no targeting.
        final int homeId = 172905;
        String targeting = null;

        return SmartAdServerProvider.getInstance(getContext())
                .createSmart(String.valueOf(homeId), targeting);
    }

    @Override
    public SmartAdViewReference[] getSmartViewReferences() {
        // Registers no views for this screen's Smart ads.
        return new SmartAdViewReference[0];
    }
}
