/*
 * Shows the search filters fetched through FiltersManager and lets the user edit a working
 * SavedSearch. On apply, that selection is copied back into the caller's SavedSearch and the
 * target fragment is notified. requestFilters fetches and sorts the filters and seeds the working
 * search from their preselected values. It may then fetch the last home saved search, and
 * afterwards builds the adapter and moves the animation handler from loading to content or error.
 * The loadFilters and loadSavedSearch flags stop a second request while one is in progress;
 * onPause cancels the filter request and resets them.
 */
package com.calvifen.marmiton.base.controller.filters;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringDef;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvifen.common.smart.object.NetmetrixAdViewReference;
import com.calvifen.common.smart.object.SmartAdViewReference;
import com.calvifen.common.smart.object.SmartInfo;
import com.calvifen.marmiton.base.R;
import com.calvifen.marmiton.base.controller.NoSmartFragment;
import com.calvifen.marmiton.base.helper.LoadManager;
import com.calvifen.marmiton.base.helper.analytics.GAHelper;
import com.calvifen.marmiton.base.helper.analytics.SmartAdServerProvider;
import com.calvifen.marmiton.base.model.WS.response.MarmitonResponse2;
import com.calvifen.marmiton.base.model.WS.response.SavedSearchResponse;
import com.calvifen.marmiton.base.model.entity.Filter;
import com.calvifen.marmiton.base.model.entity.FilterValue;
import com.calvifen.marmiton.base.model.entity.FridgeIngredient;
import com.calvifen.marmiton.base.model.entity.SavedSearch;
import com.calvifen.marmiton.base.model.manager.FiltersManager;
import com.calvifen.marmiton.base.model.manager.SavedSearchManager;
import com.calvifen.marmiton.base.model.manager.SavedSearchManager.SavedSearchManagerListener;
import com.calvifen.marmiton.base.model.manager.ThreadManager;
import com.calvifen.marmiton.base.model.manager.ThreadManager.ManagerListener;
import com.calvifen.marmiton.base.view.layoutmanager.MarmitonLinearLayoutManager;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

/**
 * This class is a generic fragment to be able to add generic filters.
 */
public class FiltersFragment extends NoSmartFragment {

    /**
     * Source string constant to describe what page is used to start this fragment
     */
    @Retention(RetentionPolicy.SOURCE)
    @StringDef({FilterFragmentSource.START_SOURCE_FRIDGE, FilterFragmentSource.START_SOURCE_HOME, FilterFragmentSource.START_SOURCE_SEARCH})
    public @interface FilterFragmentSource {

        /**
         * Source is classic search
         */
        String START_SOURCE_SEARCH = "search";

        /**
         * Source is fridge
         */
        String START_SOURCE_FRIDGE = "fridge";

        /**
         * Source is home
         */
        String START_SOURCE_HOME = "home";
    }

    /**
     * This is the key used for saving the filters List into {@link #onSaveInstanceState(Bundle)}
     */
    public static final String STATE_KEY_FILTERS = "filters";

    /**
     * This is the key used for saving the savedSearch into {@link #onSaveInstanceState(Bundle)}
     */
    public static final String STATE_KEY_SAVED_SEARCH = "saved_search";

    /**
     * This is the key used for saving the shouldLoadLastHomeSearch flag (boolean) into {@link #onSaveInstanceState(Bundle)}
     */
    public static final String STATE_KEY_SHOULD_LOAD_LAST_HOME_SEARCH = "should_load_last_home_search";

    /**
     * Argument keys written by newInstance and read in onCreate; the first has the same text as
     * STATE_KEY_SHOULD_LOAD_LAST_HOME_SEARCH, which does not clash because arguments and saved
     * state are separate bundles.
     */
    private static final String FRAGMENT_SHOULD_LOAD_LAST_HOME_SEARCH = "should_load_last_home_search";
    private static final String FRAGMENT_START_SOURCE = "start_source";

    /**
     * Inflated once per fragment instance, so the views below and the animation handler are reused
     * when onCreateView runs again.
     */
    private View contentView;
    private Toolbar toolbar;
    private TextView applyButton;
    private TextView refreshButton;
    private RecyclerView recyclerView;
    private FiltersAdapter adapter;
    private FiltersAnimationHandler animationHandler;

    /**
     * Working copy seeded from the filters' defaults or from the source search; it is what the
     * adapter receives and what apply writes back.
     */
    private SavedSearch savedSearch;
    /**
     * The caller's search, set through setSourceSavedSearch; apply replaces its selections with
     * those of savedSearch.
     */
    private SavedSearch sourceSavedSearch;
    /**
     * First home search returned when shouldLoadLastHomeSearch is set, otherwise null; it is not
     * saved in the instance state.
     */
    private SavedSearch lastSavedSearch;

    /**
     * Null until a fetch returns items or saved state restores them; while it is null,
     * requestFilters will fetch.
     */
    private ArrayList<Filter> filters;

    // Used by analytics to know where the user came from when using the filters.
    private String startSource;

    // Debounce state variables
    private boolean shouldLoadLastHomeSearch;
    /**
     * Only LOAD_IN_PROGRESS blocks a new request; the other LoadManager values are just recorded.
     */
    private int loadFilters = LoadManager.LOAD_NONE;
    private int loadSavedSearch = LoadManager.LOAD_NONE;

    // Listeners
    private ManagerListener<Filter> listenerFilters;
    /**
     * Both listeners are created on first use and reused, so they keep the context passed to that
     * first call.
     */
    private SavedSearchManagerListener listenerSavedSearch;

    /**
     * This method is used to create a new Fragment (instantiate then add arguments)
     * Use this method to use the {@link #shouldLoadLastHomeSearch} flag
     */
    public static FiltersFragment newInstance(boolean shouldLoadLastHomeSearch, @Nullable @FilterFragmentSource String source) {
        // For example, newInstance(true, null) stores true and a null source; onCreate then falls
        // back to the search source.
        FiltersFragment fragment = new FiltersFragment();
        Bundle arguments = new Bundle();
        arguments.putBoolean(FRAGMENT_SHOULD_LOAD_LAST_HOME_SEARCH, shouldLoadLastHomeSearch);
        arguments.putString(FRAGMENT_START_SOURCE, source);

        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadFilters = LoadManager.LOAD_NONE;
        loadSavedSearch = LoadManager.LOAD_NONE;
        Bundle bundle = getArguments();
        if (bundle != null) {
            shouldLoadLastHomeSearch = bundle.getBoolean(FRAGMENT_SHOULD_LOAD_LAST_HOME_SEARCH);
            // The two-argument getString returns the default both when the key is absent and when
            // null was stored, so the switch never sees null; unknown text also becomes the search
            // source.
            String fragmentStartSource = bundle.getString(FRAGMENT_START_SOURCE, FilterFragmentSource.START_SOURCE_SEARCH);
            switch (fragmentStartSource) {
                case FilterFragmentSource.START_SOURCE_FRIDGE:
                    startSource = FilterFragmentSource.START_SOURCE_FRIDGE;
                    break;
                case FilterFragmentSource.START_SOURCE_HOME:
                    startSource = FilterFragmentSource.START_SOURCE_HOME;
                    break;
                default:
                    startSource = FilterFragmentSource.START_SOURCE_SEARCH;
                    break;
            }

        } else {
            // Without arguments startSource stays null, and onResume skips the source event.
            shouldLoadLastHomeSearch = false;
        }

        // Needed for onCreateOptionsMenu and onOptionsItemSelected to be called.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_filters, container, false);
            if (contentView == null) {
                return null;
            }

            toolbar = (Toolbar) contentView.findViewById(R.id.toolbar);
            refreshButton = (TextView) contentView.findViewById(R.id.button_refresh);
            recyclerView = (RecyclerView) contentView.findViewById(R.id.recyclerview);
            applyButton = (TextView) contentView.findViewById(R.id.apply_button);

            final View loadingLayout = contentView.findViewById(R.id.layout_loading);
            final ImageView loadingImageView = (ImageView) contentView.findViewById(R.id.imageview_loading);
            final View errorLayout = contentView.findViewById(R.id.layout_error);
            final View contentLayout = contentView.findViewById(R.id.layout_content);
            // The handler starts in NONE, so the first layout requested fades in without any
            // fade-out.
            animationHandler = new FiltersAnimationHandler(loadingLayout, loadingImageView, errorLayout, contentLayout);
        }
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs on every view creation, including when contentView is reused, so the toolbar and
        // click listeners are set again each time.
        setupView();
        if (savedInstanceState != null) {
            // With restored filters the adapter is rebuilt without a fetch. If filters was null,
            // content is still shown, and onResume's requestFilters then fetches and switches to
            // loading. The adapter gets no last search here because lastSavedSearch is not saved.
            filters = savedInstanceState.getParcelableArrayList(STATE_KEY_FILTERS);
            savedSearch = savedInstanceState.getParcelable(STATE_KEY_SAVED_SEARCH);
            shouldLoadLastHomeSearch = savedInstanceState.getBoolean(STATE_KEY_SHOULD_LOAD_LAST_HOME_SEARCH);

            if (filters != null) {
                setupFilters(view.getContext());
            }
            animationHandler.switchToState(getContext(), FiltersAnimationHandler.FiltersState.FILTERS_STATE_CONTENT);
        } else {
            if (view != null && view.getContext() != null) {
                // onResume calls requestFilters again right after; that call returns early because
                // loadFilters is then in progress or filters is already set.
                requestFilters(view.getContext());
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume sends the screen view, plus an event naming where the user came from when a
        // start source is known.
        GAHelper.sendScreen(getContext(), "advanced-search", null);

        if (startSource != null && !startSource.isEmpty()) {
            GAHelper.sendEvent(getContext(), "advanced-search", "statistics", "did-use-filters-from", startSource);
        }

        hideKeyboard();

        if (getContext() != null) {
            // Does nothing when filters are already held or a fetch is in progress, so a plain
            // resume does not refetch.
            requestFilters(getContext());
        }

        setSmartReady(true, true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Both flags go back to none so the next resume or refresh is not blocked by the request
        // cancelled here; filters stays null if it never arrived, so requestFilters fetches again.
        FiltersManager.cancelRequest(getContext());
        loadFilters = LoadManager.LOAD_NONE;
        loadSavedSearch = LoadManager.LOAD_NONE;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Clears a target that another FragmentManager holds (the home tab's own fragment below
        // API 24), which this one cannot save. A target beside this fragment is kept, and the
        // FragmentManager restores it with this fragment, so apply still writes back after a pause.
        if (getTargetFragment() != null && getTargetFragment().getFragmentManager() != getFragmentManager()) {
            setTargetFragment(null, -1);
        }
        super.onSaveInstanceState(outState);
        // Saving filters and savedSearch lets onViewCreated rebuild the list without calling
        // FiltersManager; sourceSavedSearch and lastSavedSearch are not saved.
        outState.putParcelableArrayList(STATE_KEY_FILTERS, filters);
        outState.putParcelable(STATE_KEY_SAVED_SEARCH, savedSearch);
        outState.putBoolean(STATE_KEY_SHOULD_LOAD_LAST_HOME_SEARCH, shouldLoadLastHomeSearch);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Drops items added by the activity or other fragments so only this screen's menu shows.
        menu.clear();
        inflater.inflate(R.menu.menu_filters, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled = false;

        final int id = item.getItemId();

        if (id == android.R.id.home) {
            final FragmentActivity activity = getActivity();
            if (activity != null) {
                activity.onBackPressed();
            }
            handled = true;
        } else if (id == R.id.menu_filters_reset) {
            if (adapter != null) {
                adapter.resetFilters();
            }
        }

        return handled || super.onOptionsItemSelected(item);
    }

    private void setupView() {
        setupToolbar();
        setupClickListener();
    }

    private void setupToolbar() {
        // The cast requires an AppCompatActivity host; the toolbar becomes its action bar, with an
        // up arrow and no title.
        AppCompatActivity activity = ((AppCompatActivity) getActivity());
        if (activity != null) {
            activity.setSupportActionBar(toolbar);
            ActionBar supportActionBar = activity.getSupportActionBar();
            if (supportActionBar != null) {
                supportActionBar.setDisplayHomeAsUpEnabled(true);
                supportActionBar.setDisplayShowTitleEnabled(false);
            }
        }
    }

    private void setupClickListener() {
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a target fragment nothing is copied or reported, and the button only
                // goes back.
                final Fragment targetFragment = getTargetFragment();
                if (targetFragment != null) {
                    // The copy into the caller's search comes first, so the analytics loop below
                    // reports the values just applied.
                    applySearchFilters(savedSearch, sourceSavedSearch);
                    // refresh analytics
                    if (sourceSavedSearch != null) {
                        SparseArray<ArrayList<FilterValue>> filtersValues = sourceSavedSearch.getFiltersValues();
                        for (int i = 0; i < filtersValues.size(); i++) {
                            final ArrayList<FilterValue> filterValues = filtersValues.valueAt(i);
                            for (FilterValue filterValue : filterValues) {
                                // One event per applied value, labelled "filter title - value
                                // label"; a value "Easy" of a filter titled "Difficulty" gives
                                // "Difficulty - Easy".
                                GAHelper.sendEvent(getContext(), null,
                                        "statistics",
                                        "did-use-filters",
                                        String.format(Locale.getDefault(), "%s - %s",
                                                filterValue.getFilter().getTitle(), filterValue.getLabel()));
                            }
                        }
                    }
                    // invoke callback
                    targetFragment.onActivityResult(26, Activity.RESULT_OK, null);
                }
                // Runs whether or not a target was set, so apply always closes the screen.
                final FragmentActivity activity = getActivity();
                if (activity != null) {
                    activity.onBackPressed();
                }
            }
        });
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v != null && v.getContext() != null) {
                    // Only has an effect after a failed or empty load, since requestFilters
                    // returns early once filters is set.
                    requestFilters(v.getContext());
                }
            }
        });
    }

    private void setupFilters(final Context context) {
        // A new adapter and layout manager are made on each call, so a reload or restore replaces
        // the previous list.
        adapter = new FiltersAdapter(context, filters, savedSearch, lastSavedSearch);
        recyclerView.setLayoutManager(new MarmitonLinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
    }

    public void hideKeyboard() {
        if (contentView != null) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(contentView.getWindowToken(), 0);
        }
    }

    private void applySearchFilters(SavedSearch currentSearch, SavedSearch mainSearch) {
        // Copies currentSearch's selections into mainSearch and does nothing when either is null;
        // mainSearch is cleared first, then filled from currentSearch's three SparseArrays keyed
        // by filter id.
        if (currentSearch != null && mainSearch != null) {
            mainSearch.clearFilters();
            {
                // FILTERS
                final SparseArray<Filter> mainFilters = mainSearch.getSelectedFilters();
                final SparseArray<Filter> currentFilters = currentSearch.getSelectedFilters();
                for (int j = 0; j < currentFilters.size(); j++) {
                    // Each selected filter is stored under its own getFilterId, not under the key
                    // it had in currentSearch.
                    final Filter filter = currentFilters.get(currentFilters.keyAt(j));
                    mainFilters.put(filter.getFilterId(), filter);
                }
            }
            {
                // FILTERSVALUES
                final SparseArray<ArrayList<FilterValue>> mainFiltersValues = mainSearch.getFiltersValues();
                final SparseArray<ArrayList<FilterValue>> currentFiltersValues = currentSearch.getFiltersValues();
                for (int i = 0; i < currentFiltersValues.size(); i++) {
                    final int idFilter = currentFiltersValues.keyAt(i);
                    final ArrayList<FilterValue> currentListValues = currentFiltersValues.get(idFilter);
                    ArrayList<FilterValue> mainListValues = mainFiltersValues.get(idFilter);
                    // Values are appended to mainSearch's list for the same id, and that list is
                    // created when missing. For example, current holds [a, b] under id 5 and main
                    // has nothing there, so main gets a new list [a, b] under 5.
                    if (mainListValues == null) {
                        mainListValues = new ArrayList<>();
                        mainFiltersValues.put(idFilter, mainListValues);
                    }
                    mainListValues.addAll(currentListValues);
                }
            }
            {
                // FILTERSINGREDIENTS
                final SparseArray<ArrayList<FridgeIngredient>> mainFiltersIngredients = mainSearch.getFiltersIngredients();
                final SparseArray<ArrayList<FridgeIngredient>> currentFiltersIngredients = currentSearch.getFiltersIngredients();
                for (int i = 0; i < currentFiltersIngredients.size(); i++) {
                    final int idFilter = currentFiltersIngredients.keyAt(i);
                    final ArrayList<FridgeIngredient> currentListIngredients = currentFiltersIngredients.get(idFilter);
                    ArrayList<FridgeIngredient> mainListIngredients = mainFiltersIngredients.get(idFilter);
                    // Fridge ingredients follow the same append-or-create rule per filter id.
                    if (mainListIngredients == null) {
                        mainListIngredients = new ArrayList<>();
                        mainFiltersIngredients.put(idFilter, mainListIngredients);
                    }
                    mainListIngredients.addAll(currentListIngredients);
                }
            }
        }
    }

    private void requestFilters(final Context context) {
        // If manager is already being used (16 = loading), do nothing
        if (loadFilters != LoadManager.LOAD_IN_PROGRESS) {
            // A non-null list means an earlier fetch already returned items, so nothing is
            // requested and the view state is left alone.
            if (filters == null) {
                // First we create the listener
                loadFilters = LoadManager.LOAD_IN_PROGRESS;
                if (listenerFilters == null) {
                    listenerFilters = new ManagerListener<Filter>() {
                        @Override
                        public void onLoadSuccess(MarmitonResponse2<Filter> result) {
                            // Update field
                            filters = result.getItems();
                            // Set flag to loaded
                            loadFilters = LoadManager.LOAD_SUCCESS;
                            // A null item list is still flagged LOAD_SUCCESS but shows the error
                            // layout; filters stays null, so refresh can retry.
                            if (filters != null) {
                                // Sorts ascending by getOrder, and a null on either side compares
                                // equal; orders 3 and 1 give 1, so the filter with order 1 comes
                                // first.
                                Collections.sort(filters, new Comparator<Filter>() {
                                    @Override
                                    public int compare(Filter o1, Filter o2) {
                                        int result = 0;
                                        if (o1 != null && o2 != null) {
                                            if (o1.getOrder() < o2.getOrder()) {
                                                result = -1;
                                            } else if (o1.getOrder() != o2.getOrder()) {
                                                result = 1;
                                            }
                                        }
                                        return result;
                                    }
                                });

                                // A search made earlier by setSourceSavedSearch is kept, so the
                                // caller's selections win over the filters' preselected values.
                                if (savedSearch == null) {
                                    savedSearch = createDefaultSavedSearch();
                                }

                                if (shouldLoadLastHomeSearch) {
                                    // The home search fetch builds the adapter itself when it
                                    // finishes, whether it succeeds or fails.
                                    loadLastSavedSearch(context);
                                } else {
                                    // Adapter and view changes are posted through
                                    // ThreadManager.submitOnUIThread rather than run inside the
                                    // listener callback.
                                    ThreadManager.submitOnUIThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            setupFilters(context);
                                            animationHandler.switchToState(getContext(), FiltersAnimationHandler.FiltersState.FILTERS_STATE_CONTENT);
                                        }
                                    });
                                }
                            } else {
                                ThreadManager.submitOnUIThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        animationHandler.switchToState(getContext(), FiltersAnimationHandler.FiltersState.FILTERS_STATE_ERROR);
                                    }
                                });
                            }
                        }

                        @Override
                        public void onLoadError(int errorMessageId) {
                            // filters stays null, so the refresh button's requestFilters can fetch
                            // again.
                            loadFilters = LoadManager.LOAD_ERROR;
                            ThreadManager.submitOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    animationHandler.switchToState(getContext(), FiltersAnimationHandler.FiltersState.FILTERS_STATE_ERROR);
                                }
                            });
                        }
                    };
                }
                // Show loading
                animationHandler.switchToState(getContext(), FiltersAnimationHandler.FiltersState.FILTERS_STATE_LOADING);
                FiltersManager.getFilters(context, listenerFilters);
            }
        }
    }

    private void loadLastSavedSearch(final Context context) {
        // If task is already being loading (16), do nothing
        if (loadSavedSearch != LoadManager.LOAD_IN_PROGRESS) {
            loadSavedSearch = LoadManager.LOAD_IN_PROGRESS;
            if (listenerSavedSearch == null) {
                listenerSavedSearch = new SavedSearchManagerListener() {

                    @Override
                    public void onLoadSuccess(SavedSearchResponse result) {
                        // Update field
                        lastSavedSearch = result.getSavedSearches().get(0);
                        // Only the first saved search in the response is kept.
                        loadSavedSearch = LoadManager.LOAD_SUCCESS;

                        ThreadManager.submitOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                setupFilters(context);
                                animationHandler.switchToState(getContext(), FiltersAnimationHandler.FiltersState.FILTERS_STATE_CONTENT);
                            }
                        });
                    }

                    @Override
                    public void onLoadError(int errorMessageId) {
                        // A failed home search still shows the filters, just with no last search
                        // for the adapter.
                        lastSavedSearch = null;
                        loadSavedSearch = LoadManager.LOAD_ERROR;

                        ThreadManager.submitOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                setupFilters(context);
                                animationHandler.switchToState(getContext(), FiltersAnimationHandler.FiltersState.FILTERS_STATE_CONTENT);
                            }
                        });
                    }
                };

            }
            // Show loading
            animationHandler.switchToState(getContext(), FiltersAnimationHandler.FiltersState.FILTERS_STATE_LOADING);
            // When called from requestFilters the handler already holds loading, so the loading
            // switch just above changes nothing there.
            SavedSearchManager.getHomeSavedSearch(context, listenerSavedSearch);
        }
    }

    public SavedSearch getSavedSearch() {
        return savedSearch;
    }

    public SavedSearch getSourceSavedSearch() {
        return sourceSavedSearch;
    }

    public void setSourceSavedSearch(SavedSearch sourceSavedSearch) {
        // Creates an empty working search when none exists, then replaces its selections with the
        // source's, the reverse of the copy done on apply; a null source is stored but copies
        // nothing.
        if (savedSearch == null) {
            savedSearch = new SavedSearch("");
        }
        this.sourceSavedSearch = sourceSavedSearch;
        applySearchFilters(this.sourceSavedSearch, savedSearch);
    }

    /**
     * Seeds a search from the values already marked selected in the loaded filters. A
     * single-selection filter keeps only its first selected value: with A and B both selected it
     * yields [A], while a multi-selection one yields [A, B]. Filters with no selected value are
     * left out, and a null filters list gives an empty search.
     */
    public SavedSearch createDefaultSavedSearch() {
        SavedSearch s = new SavedSearch("");
        if (filters != null) {
            for (Filter filter : filters) {
                if (filter.getValues() != null) {
                    ArrayList<FilterValue> values = new ArrayList<>();
                    for (FilterValue filterValue : filter.getValues()) {
                        if (filterValue.isSelected()) {
                            values.add(filterValue);
                            if (!filter.isAllowMultiSelection()) {
                                break;
                            }
                        }
                    }
                    if (values.size() > 0) {
                        s.getFiltersValues().put(filter.getFilterId(), values);
                        s.getSelectedFilters().put(filter.getFilterId(), filter);
                    }
                }
            }
        }
        return s;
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
