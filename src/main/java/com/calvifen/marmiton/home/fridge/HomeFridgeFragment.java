/*
 * Shows the user's fridge: it loads shelves of ingredients, flattens them into a sorted list for
 * an autocomplete search, and keeps the ingredients flagged as in the fridge in a three-column
 * grid where each can be selected. Ingredients arrive from the search dropdown or from a selector
 * dialog whose result returns through onActivityResult, and a menu item clears them; each change
 * is saved through ShelfManager and mirrored as Batch user tags. onCreateView builds the views
 * once, onViewCreated wires them, and onResume shows the intro or starts the load whose success
 * runs setupData. Two or more selected ingredients enable a recipe search.
 */
package com.calvifen.marmiton.home.fridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calvifen.common.smart.object.NetmetrixAdViewReference;
import com.calvifen.common.smart.object.SmartAdViewReference;
import com.calvifen.common.smart.object.SmartInfo;
import com.calvifen.marmiton.base.controller.AbstractActivity;
import com.calvifen.marmiton.base.controller.NoSmartFragment;
import com.calvifen.marmiton.base.helper.ActivityStarter;
import com.calvifen.marmiton.base.helper.AnimationUtil;
import com.calvifen.marmiton.base.helper.ErrorManager;
import com.calvifen.marmiton.base.helper.LoadManager;
import com.calvifen.marmiton.base.helper.Log;
import com.calvifen.marmiton.base.helper.analytics.BatchHelper;
import com.calvifen.marmiton.base.helper.analytics.DMPHelper;
import com.calvifen.marmiton.base.helper.analytics.GAHelper;
import com.calvifen.marmiton.base.helper.analytics.SmartAdServerProvider;
import com.calvifen.marmiton.base.helper.animation.facade.HomeFridgetAnimationFacade;
import com.calvifen.marmiton.base.helper.animation.facade.SearchButtonAnimationFacade;
import com.calvifen.marmiton.base.helper.animation.facade.BooleanFacadeType;
import com.calvifen.marmiton.base.helper.tooltip.OnDismissTooltipListener;
import com.calvifen.marmiton.base.helper.tooltip.Tooltip;
import com.calvifen.marmiton.base.helper.tooltip.TooltipFactory;
import com.calvifen.marmiton.base.model.WS.response.MarmitonResponse2;
import com.calvifen.marmiton.base.model.entity.FridgeIngredient;
import com.calvifen.marmiton.base.model.entity.Shelf;
import com.calvifen.marmiton.base.model.manager.ShelfManager;
import com.calvifen.marmiton.base.model.manager.ThreadManager;
import com.calvifen.marmiton.base.view.GridSpacingItemDecoration;
import com.calvifen.marmiton.base.view.layoutmanager.MarmitonGridLayoutManager;
import com.calvifen.marmiton.base.view.widget.BackEventMediumAutoCompleteTextView;
import com.calvifen.marmiton.home.HomeFragment;
import com.calvifen.marmiton.home.R;
import com.batch.android.Batch;
import com.batch.android.BatchUserDataEditor;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Implements the grid adapter's listener, so taps on the empty cell and on ingredient cells come
 * back to onClickEmptyCell and onClickIngredientCell.
 */
public class HomeFridgeFragment extends NoSmartFragment implements FridgeAdapter.OnFridgeItemSelectedListener {

    // region Fields

    private View contentView;
    private Toolbar toolbar;

    private TextView startButton;
    private BackEventMediumAutoCompleteTextView searchTextView;
    private RecyclerView recyclerView;
    private TextView refreshButton;
    private TextView gridTitleTextView;

    private TextView searchRecipeButton;
    /**
     * Holds the search button's X position, captured by updateListHeader while the stored value is
     * zero or less.
     */
    private float searchRecipeButtonOriginX = 0.f;

    /**
     * Reset menu item, looked up in onCreateOptionsMenu and null until then, so every visibility
     * update checks it first.
     */
    private MenuItem clearItem;

    /**
     * Grid adapter, null until the first successful load reaches setupAdapters.
     */
    private FridgeAdapter fridgeAdapter;
    /**
     * Kept across view recreation so setupRecyclerView adds the spacing decoration only once to
     * the reused RecyclerView.
     */
    private GridSpacingItemDecoration gridSpacingItemDecoration;

    /**
     * Deeplink given to newInstance and forwarded with the screen event sent in onResume; may be
     * null.
     */
    private String startDeeplink;

    /**
     * Every ingredient of every shelf, flattened and sorted in setupData; null until a load
     * succeeds, which onResume uses to decide whether to load.
     */
    private ArrayList<FridgeIngredient> ingredients;
    /**
     * Shelves from the last successful load; null before loading and after an error, and
     * requestIngredients only fetches while it is null.
     */
    private ArrayList<Shelf> shelves;
    /**
     * Ingredients currently flagged as in the fridge, in insertion order; given to the grid
     * adapter and changed in place, never reassigned.
     */
    private ArrayList<FridgeIngredient> ingredientsInFridge = new ArrayList<FridgeIngredient>();

    /**
     * Load callback, created by the first request and reused by later ones.
     */
    private ThreadManager.ManagerListener<Shelf> listenerShelves;

    /**
     * One of the LoadManager states; LOAD_IN_PROGRESS blocks a second concurrent request.
     */
    private int loadShelves;

    /**
     * Switches the screen between the intro, loading, content and autocomplete states, and is also
     * handed to ErrorManager on fridge errors.
     */
    private HomeFridgetAnimationFacade animationHandler;
    private SearchButtonAnimationFacade searchFacade;

    /**
     * Batch user data editor; each tagging method calls save once after all its tag changes.
     */
    private BatchUserDataEditor dataEditor = Batch.User.editor();

    // endregion

    // region Static Methods

    public static HomeFridgeFragment newInstance(String startDeeplink) {
        // The deeplink is stored on the new instance directly, not through fragment arguments.
        HomeFridgeFragment fragment = new HomeFridgeFragment();
        fragment.startDeeplink = startDeeplink;
        return fragment;
    }

    // endregion

    // region LifeCycle

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("MARMITON", "Fragment - onCreate - (" + getClass().getSimpleName() + ")");
        // Starts with no load recorded so the first requestIngredients call is not blocked.
        loadShelves = LoadManager.LOAD_NONE;
        setHasOptionsMenu(true);
    }

    /**
     * Inflates the layout only while contentView is null; later calls return the same cached view,
     * so the views and both animation facades are created once per fragment instance while
     * onViewCreated rewires them each time.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Log.d("MARMITON", "Fragment - onCreateView - (" + getClass().getSimpleName() + ")");

        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_home_fridge, container, false);

            // A null inflation result is returned as is, leaving every view field unset.
            if (contentView == null) {
                return null;
            }

            this.toolbar = (Toolbar) contentView.findViewById(com.calvifen.marmiton.base.R.id.toolbar);
            this.startButton = (TextView) contentView.findViewById(com.calvifen.marmiton.base.R.id.button_start);
            this.searchTextView = (BackEventMediumAutoCompleteTextView) contentView.findViewById(com.calvifen.marmiton.base.R.id.textview_search_view);
            this.recyclerView = (RecyclerView) contentView.findViewById(com.calvifen.marmiton.base.R.id.recyclerview_fridge);
            this.refreshButton = (TextView) contentView.findViewById(com.calvifen.marmiton.base.R.id.button_refresh);
            this.gridTitleTextView = (TextView) contentView.findViewById(com.calvifen.marmiton.base.R.id.title_grid_fridge);

            this.searchRecipeButton = (TextView) contentView.findViewById(com.calvifen.marmiton.base.R.id.button_search_recipe_fridge);

            ScrollView scrollView = (ScrollView) contentView.findViewById(com.calvifen.marmiton.base.R.id.scroll_view_fridge);
            LinearLayout introLayout = (LinearLayout) contentView.findViewById(com.calvifen.marmiton.base.R.id.layout_intro_fridge);
            LinearLayout gridLayout = (LinearLayout) contentView.findViewById(com.calvifen.marmiton.base.R.id.layout_grid_fridge);
            LinearLayout errorLayout = (LinearLayout) contentView.findViewById(com.calvifen.marmiton.base.R.id.layout_error_fridge);
            FrameLayout loadingLayout = (FrameLayout) contentView.findViewById(com.calvifen.marmiton.base.R.id.layout_loading);
            ImageView loadingImageView = (ImageView) contentView.findViewById(com.calvifen.marmiton.base.R.id.imageview_loading);
            // The facade receives every section of the screen so switchToState can drive them
            // together.
            animationHandler = new HomeFridgetAnimationFacade(loadingImageView, loadingLayout, errorLayout, scrollView, recyclerView, gridLayout, introLayout);
            searchFacade = new SearchButtonAnimationFacade(searchRecipeButton);
        }

        return contentView;
    }

    /**
     * Runs after every onCreateView, including when the cached view is handed back, so listeners,
     * toolbar and grid layout manager are set again each time.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d("MARMITON", "Fragment - onViewCreated - (" + getClass().getSimpleName() + ")");

        searchFacade.onViewCreatedAnimation(getContext(), false);

        setupToolbar();
        setupSearchView();
        setupListener();
        setupRecyclerView();
    }

    /**
     * Sends the screen events, then chooses: until the start button has saved the intro flag, the
     * intro state is shown and nothing is fetched; after that, ingredients are requested only
     * while none are loaded, for example on the first visit after the intro or after a failed
     * load.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.d("MARMITON", "Fragment - onResume - (" + getClass().getSimpleName() + ")");

        // Handle GA
        GAHelper.sendScreen(getContext(), "fridge", startDeeplink);
        DMPHelper.sendScreen(getContext(), "frigo");

        // Check if first time opening frigo
        if (!getContext().getSharedPreferences("com.calvifen.marmiton", Context.MODE_PRIVATE).getBoolean("fridge_intro", false)) {
            animationHandler.switchToState(getContext(), HomeFridgetAnimationFacade.FridgeState.FRIDGE_STATE_INTRO);
        }
        else if (ingredients == null || ingredients.isEmpty()){
            requestIngredients();
        }
        setSmartReady(true, true);
    }

    /**
     * Cancels any pending shelf request and resets the load state, so a request cut off here does
     * not leave LOAD_IN_PROGRESS set and block the request onResume makes next time.
     */
    @Override
    public void onPause() {
        super.onPause();
        Log.d("MARMITON", "Fragment - onPause - (" + getClass().getSimpleName() + ")");

        ShelfManager.cancelRequest(getContext());
        loadShelves = LoadManager.LOAD_NONE;
    }

    /**
     * Request code 30 is the one showSelectFridgeIngredients gives the selector dialog; the
     * statistics event is sent for every result, but only an OK result carries the added and
     * removed ingredients.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("MARMITON", "Fragment - onActivityResult - (" + getClass().getSimpleName() + ")");

        switch (requestCode) {
            case 30: {
                GAHelper.sendEvent(getContext(), "fridge", "statistics",
                        "did-search-ingredients", "with-visual-selector");

                // Modal validated
                if (resultCode == Activity.RESULT_OK) {
                    // Both lists are read from a nested bundle under the "bundle" extra;
                    // updateFridgeIngredients accepts either list being null.
                    Bundle resultsBundle = data.getBundleExtra("bundle");
                    updateFridgeIngredients(resultsBundle.<FridgeIngredient>getParcelableArrayList("fridge_ingredients_add"),
                            resultsBundle.<FridgeIngredient>getParcelableArrayList("fridge_ingredients_remove"));
                }
            }
            default:
                break;
        }
    }

    // endregion

    // region Structure

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(com.calvifen.marmiton.base.R.menu.menu_fridge, menu);

        // Cached on first inflation because later updates change its visibility without a menu
        // reference.
        if (clearItem == null) {
            clearItem = menu.findItem(com.calvifen.marmiton.base.R.id.menu_fridge_reset);
        }

        // Shown only when the fridge holds at least one ingredient and the search field is not
        // focused, so the reset action stays hidden while typing.
        clearItem.setVisible(ingredientsInFridge != null && ingredientsInFridge.size() > 0 && !searchTextView.hasFocus());
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        if (clearItem != null) {
            // Re-applies the same rule each time the menu is invalidated, which the search
            // listeners and dismissKeyboardIfNeeded trigger as focus changes.
            clearItem.setVisible(ingredientsInFridge != null && ingredientsInFridge.size() > 0 && !searchTextView.hasFocus());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The event still goes to the superclass after clearing, and its result is returned.
        if (item.getItemId() == com.calvifen.marmiton.base.R.id.menu_fridge_reset) {
            clearFridgeIngredients();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the first fridge tooltip on the search field and, once it is dismissed, a second one
     * on the grid; a null builder from the factory is simply not shown.
     */
    private void setupTooltip() {
        Tooltip.Builder builder = TooltipFactory.createTooltipFor(getContext(), TooltipFactory.TooltipType.TOOLTIP_HOME_FRIDGE_1, searchTextView, new OnDismissTooltipListener() {
            @Override
            public void onDismiss() {
                Tooltip.Builder builder = TooltipFactory.createTooltipFor(getContext(), TooltipFactory.TooltipType.TOOLTIP_HOME_FRIDGE_2, recyclerView);
                if (builder != null) {
                    builder.show();
                }
            }
        });
        if (builder != null) {
            builder.show();
        }
    }

    private void setupRecyclerView() {
        // Three columns, matching the span count of 3 given to the spacing decoration.
        recyclerView.setLayoutManager(new MarmitonGridLayoutManager(getContext(), 3));
        if (gridSpacingItemDecoration == null) {
            // The 8dp spacing is read once as a pixel size and once as a pixel offset.
            gridSpacingItemDecoration = new GridSpacingItemDecoration(3, getContext().getResources().getDimensionPixelSize(com.calvifen.marmiton.base.R.dimen.space_8dp),
                    getContext().getResources().getDimensionPixelOffset(com.calvifen.marmiton.base.R.dimen.space_8dp), false, 0);
            recyclerView.addItemDecoration(gridSpacingItemDecoration);
        }
        // Replaced on every call; this animator fades out removed cells and finishes every other
        // change at once.
        recyclerView.setItemAnimator(new FridgeItemAnimator());
    }

    private void setupListener() {
        searchRecipeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens search results with the space-separated names of the selected ingredients;
                // the remaining arguments are fixed values passed through.
                ActivityStarter.startSearchResultsActivity(HomeFridgeFragment.this, createSearchQueryFromSelectedIngredients(), 1,
                        -1, -1, null, false, com.calvifen.marmiton.base.R.string.fridge_search_title,
                        com.calvifen.marmiton.base.R.plurals.fridge_search_subtitle, true, 2);
            }
        });
        // Ends the intro: it persists the flag onResume checks, so later resumes skip the intro,
        // then starts the first load.
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = getContext().getSharedPreferences("com.calvifen.marmiton", Context.MODE_PRIVATE).edit();
                editor.putBoolean("fridge_intro", true);
                editor.apply();

                requestIngredients();
            }
        });
        // Retry after an error; does nothing once shelves are loaded, because requestIngredients
        // only fetches while shelves is null.
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestIngredients();
            }
        });
    }

    private void setupToolbar() {
        // The host is cast to AbstractActivity, so the fragment needs that host type; with no
        // activity or toolbar the setup is skipped.
        AbstractActivity activity = (AbstractActivity) getActivity();
        if (activity == null || toolbar == null) {
            return;
        }

        activity.setSupportActionBar(toolbar);

        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowTitleEnabled(true);
        }
    }

    /**
     * Wires the autocomplete field: the dropdown is widened to the content view's width once
     * layout is known, picking a suggestion adds it to the fridge and returns to the content
     * state, and touching or backing out of the field hides or shows the parent's bottom bar and
     * refreshes the menu so the reset item follows focus.
     */
    public void setupSearchView() {
        if (contentView.getViewTreeObserver().isAlive()) {
            // The content view's width is only known after layout, so the dropdown width is set
            // from a one-time global layout listener.
            contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (contentView.getViewTreeObserver().isAlive()) {
                        // Removing itself stops later layouts from running it again; the observer
                        // is checked first because a dead observer cannot be used.
                        contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                    searchTextView.setDropDownWidth(contentView.getWidth());
                }
            });
        }

        searchTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The adapter installed by setupAdapters supplies FridgeIngredient items, which
                // the cast expects.
                FridgeIngredient item = (FridgeIngredient) adapterView.getAdapter().getItem(i);
                addIngredientToFridge(item);

                GAHelper.sendEvent(getContext(), "fridge", "statistics",
                        "did-search-ingredients", "with-searchbar");

                InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // toggleSoftInput here closes the keyboard that the touch listener opened.
                inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                searchTextView.setText("");
                searchTextView.clearFocus();

                // Show bottombar
                ((HomeFragment)getParentFragment()).showBottomBar();

                if (getActivity() != null) {
                    // Refresh the menu
                    getActivity().invalidateOptionsMenu();
                }

                // The switch back to the content state is delayed by 200 ms, the same delay used
                // after the back key below.
                searchTextView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        animationHandler.switchToState(getContext(), HomeFridgetAnimationFacade.FridgeState.FRIDGE_STATE_CONTENT);
                    }
                }, 200);
            }
        });
        // The parent fragment is cast to HomeFragment, so this fragment must be nested in one.
        searchTextView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Hide the bottom bar
                ((HomeFragment)getParentFragment()).hideBottomBar();

                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(searchTextView, InputMethodManager.SHOW_IMPLICIT);

                if (getActivity() != null) {
                    // Refresh the menu
                    getActivity().invalidateOptionsMenu();
                }

                // Each touch also refreshes the menu, hiding the reset item once the field has
                // focus.
                animationHandler.switchToState(getContext(), HomeFridgetAnimationFacade.FridgeState.FRIDGE_STATE_AUTOCOMPLETE);

                // Returning false leaves the touch unconsumed, so the text field still receives it
                // and takes focus.
                return false;
            }
        });
        searchTextView.setOnEditTextImeBackListener(new BackEventMediumAutoCompleteTextView.AutoCompleteTextImeBackListener() {
            @Override
            public void onImeBack(BackEventMediumAutoCompleteTextView ctrl, String text) {
                // After 200 ms the field loses focus and the content state returns, matching what
                // picking a suggestion does.
                searchTextView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Show the bottombar
                        ((HomeFragment)getParentFragment()).showBottomBar();
                        searchTextView.clearFocus();

                        if (getActivity() != null) {
                            // Refresh the menu
                            getActivity().invalidateOptionsMenu();
                        }

                        animationHandler.switchToState(getContext(), HomeFridgetAnimationFacade.FridgeState.FRIDGE_STATE_CONTENT);
                    }
                }, 200);
            }
        });
    }

    private void setupAdapters() {
        // Skipped when the fragment has no context, for example when the load finishes after it
        // was detached.
        if (getContext() != null) {
            // searchTextView
            searchTextView.setAdapter(new FridgeSearchAdapter(getContext(), ingredients));

            // recyclerView
            fridgeAdapter = new FridgeAdapter(ingredientsInFridge, this);
            // The grid adapter receives ingredientsInFridge itself; later methods change that list
            // and call notifyDataSetChanged instead of rebuilding the adapter.
            recyclerView.setAdapter(fridgeAdapter);

            // No animation, since the grid is being filled for the first time.
            updateListHeader(false);
        }
    }

    /**
     * Runs on each successful load: flattens every shelf's ingredients into one list, sorts both
     * lists, fills ingredientsInFridge from the ingredients already flagged as in the fridge, then
     * installs the adapters and shows the tooltips.
     */
    private void setupData() {
        if (shelves != null) {
            this.ingredients = new ArrayList<FridgeIngredient>();
            for (Shelf shelf : shelves) {
                for (FridgeIngredient ingredient : shelf.getIngredients()) {
                    ingredients.add(ingredient);
                }
            }
            // Shelves are sorted after flattening, so the flattening follows the order the shelves
            // arrived in; the ingredient list is sorted on its own below.
            Collections.sort(shelves);
        }

        Collections.sort(ingredients);
        // Every loaded ingredient is passed; only those flagged as in the fridge are added, and
        // removing the others from the list changes nothing when they are absent.
        updateIngredientsInFridgeList(ingredients);
        setupAdapters();
        setupTooltip();
    }

    // endregion

    // region User Interaction

    @Override
    public void onClickEmptyCell(View v) {
        // The empty cell opens the selector dialog, closing the keyboard first in case the search
        // field was in use.
        dismissKeyboardIfNeeded();
        showSelectFridgeIngredients();
    }

    @Override
    public void onClickIngredientCell(View v, FridgeIngredient ingredient, boolean isSelected) {
        // Only the selected flag changes; the ingredient stays in the fridge, is saved at once,
        // and the header and search button follow the new selected count.
        ingredient.setSelectedInFridge(isSelected);
        ShelfManager.saveIngredient(getContext(), ingredient);
        updateListHeader(false);
    }

    private void showSelectFridgeIngredients(){
        FridgeSelectorFragment selectFridge = FridgeSelectorFragment.newInstance(shelves);
        // Request code 30 routes the dialog's result back to onActivityResult on this fragment.
        selectFridge.setTargetFragment(HomeFridgeFragment.this, 30);

        // From Android N the dialog is shown through the fragment manager, before that through the
        // child fragment manager; the target set above is the same either way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            selectFridge.show(getFragmentManager(), selectFridge.getTag());
        }
        else {
            selectFridge.show(getChildFragmentManager(), selectFridge.getTag());
        }
    }

    private void dismissKeyboardIfNeeded() {
        // The keyboard is hidden through the content view's window token, whichever view inside it
        // has focus.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(contentView.getWindowToken(), 0);
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
    }

    // endregion

    // region WebService Request

    private void requestIngredients() {
        // Only one request runs at a time, and nothing is fetched once shelves are loaded; an
        // error sets shelves back to null, so a refresh can retry.
        if ((loadShelves != LoadManager.LOAD_IN_PROGRESS) && shelves == null) {
            loadShelves = LoadManager.LOAD_IN_PROGRESS;
            animationHandler.switchToState(getContext(), HomeFridgetAnimationFacade.FridgeState.FRIDGE_STATE_LOADING);

            if (listenerShelves == null) {
                listenerShelves = new ThreadManager.ManagerListener<Shelf>() {
                    @Override
                    public void onLoadSuccess(MarmitonResponse2<Shelf> response) {
                        // On success the shelves are kept, which makes later requestIngredients
                        // calls do nothing, the content state is shown and setupData fills both
                        // adapters.
                        shelves = response.getItems();
                        loadShelves = LoadManager.LOAD_SUCCESS;
                        animationHandler.switchToState(getContext(), HomeFridgetAnimationFacade.FridgeState.FRIDGE_STATE_CONTENT);
                        setupData();
                    }

                    @Override
                    public void onLoadError(int requestCode) {
                        // Clearing shelves and setting LOAD_ERROR both let the next
                        // requestIngredients call fetch again.
                        shelves = null;
                        loadShelves = LoadManager.LOAD_ERROR;
                        showErrorWithCode(requestCode);
                    }
                };
            }

            // The result arrives through listenerShelves, on success or on error.
            ShelfManager.getShelves(getContext(), listenerShelves);
        }
    }

    // endregion

    // region Utils

    private void updateListHeader(boolean animated) {

        // Counts selected ingredients among those in the fridge; with five in the fridge and three
        // selected, the title uses the plural form for 3.
        int nbInFridge = 0;
        for (FridgeIngredient fridgeIngredient : ingredientsInFridge) {
            nbInFridge = fridgeIngredient.isSelectedInFridge() ? nbInFridge + 1 : nbInFridge;
        }

        if (nbInFridge > 0) {
            if (animated) {
                // Copied into a final local so the fade-out callback can use it.
                final int updatedCount = nbInFridge;
                // The animated path fades the title out over 500 ms, swaps the text when the fade
                // ends and fades it back in, so the new count never appears mid-fade.
                AnimationUtil.animateFadeOut(gridTitleTextView, 500, new AnimationUtil.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        gridTitleTextView.setText(getResources().getQuantityString(com.calvifen.marmiton.base.R.plurals.fridge_list_title_x, updatedCount, updatedCount));
                        AnimationUtil.animateFadeIn(gridTitleTextView, 500);
                    }
                });
            }
            else {
                gridTitleTextView.setText(getResources().getQuantityString(com.calvifen.marmiton.base.R.plurals.fridge_list_title_x, nbInFridge, nbInFridge));
                // The non-animated path also forces the title visible.
                gridTitleTextView.setVisibility(View.VISIBLE);
            }

        }
        else {
            if (animated) {
                AnimationUtil.animateFadeOut(gridTitleTextView, 500, new AnimationUtil.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        gridTitleTextView.setText(com.calvifen.marmiton.base.R.string.fridge_list_title);
                        AnimationUtil.animateFadeIn(gridTitleTextView, 500);
                    }
                });
            }
            else {
                gridTitleTextView.setText(com.calvifen.marmiton.base.R.string.fridge_list_title);
                gridTitleTextView.setVisibility(View.VISIBLE);
            }
        }

        // The button's position is recorded while the stored value is zero or less and kept once
        // it is positive.
        if (searchRecipeButtonOriginX <= 0.f) {
            searchRecipeButtonOriginX = searchRecipeButton.getX();
        }

        // Animate everything
        if (nbInFridge >= 2) {
            // The recipe search button is shown only for two or more selected ingredients; with
            // zero or one, as after clearing the fridge, it is hidden.
            searchFacade.switchState(BooleanFacadeType.FACADE_STATE_VISIBLE);
        } else {
            searchFacade.switchState(BooleanFacadeType.FACADE_STATE_INVISIBLE);
        }
    }

    /**
     * Adds one ingredient picked from the search dropdown; a null item is ignored, an ingredient
     * already in the fridge is not added twice, and the reset item visibility is refreshed either
     * way.
     */
    private void addIngredientToFridge(FridgeIngredient ingredient) {
        if (ingredient == null)
            return;

        // Only a new ingredient is flagged, listed, counted and saved.
        if (!ingredientsInFridge.contains(ingredient)) {
            ingredient.setInFridge(true);
            ingredient.setSelectedInFridge(true);

            // Wrapped in a one-item list so the shared update method applies the add and its Batch
            // tag.
            ArrayList<FridgeIngredient> ingredients = new ArrayList<FridgeIngredient>();
            ingredients.add(ingredient);

            updateIngredientsInFridgeList(ingredients);

            // fridgeAdapter was created by setupAdapters together with the search adapter that
            // supplied this item.
            fridgeAdapter.notifyDataSetChanged();
            updateListHeader(false);
            ShelfManager.saveIngredient(getContext(), ingredient);
        }

        if (clearItem != null) {
            clearItem.setVisible(!(ingredientsInFridge == null || ingredientsInFridge.size() <= 0));
        }
    }

    /**
     * Applies the selector dialog's result: added ingredients are flagged in and selected, removed
     * ones flagged out and deselected, then both go through updateIngredientsInFridgeList as one
     * list, are saved together, and the grid, header and reset item are refreshed.
     */
    public void updateFridgeIngredients(ArrayList<FridgeIngredient> added, ArrayList<FridgeIngredient> removed) {
        ArrayList<FridgeIngredient> updatedList = new ArrayList<FridgeIngredient>();

        if (added != null) {
            for (FridgeIngredient fridgeIngredient : added) {
                fridgeIngredient.setInFridge(true);
                fridgeIngredient.setSelectedInFridge(true);
            }
            updatedList.addAll(added);
        }

        if (removed != null) {
            for (FridgeIngredient fridgeIngredient : removed) {
                fridgeIngredient.setInFridge(false);
                fridgeIngredient.setSelectedInFridge(false);
            }
            // Removals follow additions in the combined list, so they are applied last.
            updatedList.addAll(removed);
        }

        updateIngredientsInFridgeList(updatedList);
        // The adapter is still null here if no load has succeeded yet.
        if (fridgeAdapter != null) {
            fridgeAdapter.notifyDataSetChanged();
        }
        updateListHeader(false);
        ShelfManager.saveIngredients(getContext(), updatedList);

        if (clearItem != null) {
            clearItem.setVisible(!(ingredientsInFridge == null || ingredientsInFridge.size() <= 0));
        }
    }

    /**
     * Empties the fridge: every ingredient loses both flags, the list is cleared, and the header
     * fades to its default title while the search button hides.
     */
    private void clearFridgeIngredients() {
        int previousNbInFridge = ingredientsInFridge.size();
        if (clearItem != null) {
            clearItem.setVisible(false);
        }

        // A copy is taken before clearing, so the flags can still be reset and the saved list
        // still names every former ingredient.
        ArrayList<FridgeIngredient> updatedList = new ArrayList<FridgeIngredient>(ingredientsInFridge);

        for (FridgeIngredient fridgeIngredient : updatedList) {
            fridgeIngredient.setInFridge(false);
            fridgeIngredient.setSelectedInFridge(false);
        }
        // Cleared in place, keeping the same list object the grid adapter received.
        ingredientsInFridge.clear();
        if (fridgeAdapter != null) {
            fridgeAdapter.notifyDataSetChanged();
        }
        // Animated, unlike the other header updates, so the count fades into the default title.
        updateListHeader(true);
        ShelfManager.saveIngredients(getContext(), updatedList);
    }

    /**
     * Syncs the fridge list with each ingredient's in-fridge flag: flagged ones are appended and
     * tagged in the fridge-ingredients Batch collection, the others are removed and untagged, and
     * the editor is saved once after the loop.
     */
    public void updateIngredientsInFridgeList(ArrayList<FridgeIngredient> ingredientsToUpdate) {
        for (FridgeIngredient ingredient : ingredientsToUpdate) {
            if (ingredient.isInFridge()) {
                ingredientsInFridge.add(ingredient);
                dataEditor.addTag(BatchHelper.FRIDGE_INGREDIENTS, ingredient.getName());
            }
            else {
                // Removing an ingredient that is not in the list leaves it unchanged.
                ingredientsInFridge.remove(ingredient);
                dataEditor.removeTag(BatchHelper.FRIDGE_INGREDIENTS, ingredient.getName());
            }
        }
        dataEditor.save();

        if (clearItem != null) {
            clearItem.setVisible(!(ingredientsInFridge == null || ingredientsInFridge.size() <= 0));
        }
    }

    /**
     * Joins the names of the selected fridge ingredients with single spaces and trims the trailing
     * one; selecting egg and leek gives "egg leek", and no selection gives an empty string. It
     * also replaces the last-search Batch collection with those names and tracks a fridge-use
     * event.
     */
    public String createSearchQueryFromSelectedIngredients() {
        StringBuilder builder = new StringBuilder();
        // The previous search's tags are cleared first so the collection holds only this search's
        // names.
        dataEditor.clearTagCollection(BatchHelper.FRIDGE_LAST_SEARCH);
        for (FridgeIngredient ingredient : ingredientsInFridge) {
            if (ingredient.isSelectedInFridge()) {
                builder.append(ingredient.getName());
                builder.append(" ");
                dataEditor.addTag(BatchHelper.FRIDGE_LAST_SEARCH, ingredient.getName());
            }
        }
        dataEditor.save();
        Batch.User.trackEvent(BatchHelper.USED_FRIDGE);
        return builder.toString().trim();
    }

    /**
     * Routes a load error by its request type, the part of the code kept by the mask; only the
     * fridge type is handled, passing the full code and the animation facade to ErrorManager, and
     * any other type shows nothing.
     */
    private void showErrorWithCode(int code) {
        int requestCode = code & ErrorManager.ERROR_CODE_REQUEST_TYPE_MASK;
        switch (requestCode) {
            case ErrorManager.ERROR_CODE_REQUEST_TYPE_FRIDGE: {
                ErrorManager.showErrorWithRequestTypeFridge(getContext(), code, animationHandler);
                break;
            }
            default:
                // No generic error yet
                break;
        }
    }

    // endregion

    // region Other

    @Override
    public SmartInfo getSmartInfo() {
        // Built with empty strings for both arguments.
        return SmartAdServerProvider.getInstance(getContext()).createSmart("", "");
    }

    @Override
    public SmartAdViewReference[] getSmartViewReferences() {
        // A single ad view reference.
        return new SmartAdViewReference[]{
                new NetmetrixAdViewReference()
        };
    }

    // endregion

    private class FridgeItemAnimator extends DefaultItemAnimator {

        /**
         * Number of fade-outs still running; isRunning reports true while it is above zero, so the
         * RecyclerView keeps waiting for them.
         */
        private int runningAnimationCount = 0;

        /**
         * Removed cells fade out over 500 ms, and the removal is reported finished only when the
         * fade ends, so the RecyclerView keeps the view attached for the whole fade.
         */
        @Override
        public boolean animateDisappearance(RecyclerView.ViewHolder viewHolder, ItemHolderInfo preLayoutInfo, ItemHolderInfo postLayoutInfo) {
            runningAnimationCount++; // We want to notify recyclerView that we are still animating
            AnimationUtil.animateFadeOut(viewHolder.itemView, 500, new AnimationUtil.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    runningAnimationCount--; // We notify end of animation after fadeOut finish
                    // Shown again before the RecyclerView removes and recycles it, as a reused cell.
                    viewHolder.itemView.setVisibility(View.VISIBLE);
                    dispatchAnimationFinished(viewHolder);
                }
            });
            return false; // No pending animation to run
        }

        /**
         * Appearances, moves and changes are not animated: each holder is reported finished at
         * once, so new and moved cells show immediately.
         */
        @Override
        public boolean animateAppearance(RecyclerView.ViewHolder viewHolder, ItemHolderInfo preLayoutInfo, ItemHolderInfo postLayoutInfo) {
            dispatchAnimationFinished(viewHolder);
            return false; // No pending animation to run
        }

        @Override
        public boolean animatePersistence(RecyclerView.ViewHolder viewHolder, ItemHolderInfo preLayoutInfo, ItemHolderInfo postLayoutInfo) {
            dispatchAnimationFinished(viewHolder);
            return false; // No pending animation to run
        }

        @Override
        public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder, ItemHolderInfo preLayoutInfo, ItemHolderInfo postLayoutInfo) {
            // Each holder is reported once; when old and new are the same holder it is not
            // reported twice.
            dispatchAnimationFinished(oldHolder);
            if (newHolder != oldHolder) {
                dispatchAnimationFinished(newHolder);
            }
            return false; // No pending animation to run
        }

        @Override
        public void runPendingAnimations() {
            // Unused we make our own
        }

        @Override
        public void endAnimation(RecyclerView.ViewHolder item) {
            // Unused we make our own
        }

        @Override
        public void endAnimations() {
            // Unused we make our own
        }

        /**
         * The only running signal the RecyclerView gets, since runPendingAnimations and the end
         * methods do nothing.
         */
        @Override
        public boolean isRunning() {
            return runningAnimationCount > 0;
        }
    }
}
