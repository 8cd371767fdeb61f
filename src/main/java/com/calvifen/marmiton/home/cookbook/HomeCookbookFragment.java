/*
 * Shows the signed-in user's saved recipes as a two-column grid, narrowed by a category tab and by
 * an all/own-recipes dropdown, with an edit mode for moving or deleting a selection of recipes.
 * Recipe pages arrive through ThreadManager listeners in requestRecipe. Unfiltered pages are
 * merged into allRecipes, a cache, and the list on screen is currentRecipes, which the adapter
 * holds directly. updateAdapter re-filters the cache whenever the tab, the dropdown or the data
 * changes, and falls back to a network request when the cache cannot answer. The load* fields keep
 * each kind of request from starting twice while one is in flight, and the state field decides
 * what the two toolbar menu items and the toolbar itself do.
 */
package com.calvifen.marmiton.home.cookbook;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvifen.common.smart.object.NetmetrixAdViewReference;
import com.calvifen.common.smart.object.SmartAdViewReference;
import com.calvifen.common.smart.object.SmartInfo;
import com.calvifen.marmiton.androidApp.MarmitonApplication;
import com.calvifen.marmiton.base.R;
import com.calvifen.marmiton.base.controller.DynamicRecyclerViewListener;
import com.calvifen.marmiton.base.controller.NoSmartFragment;
import com.calvifen.marmiton.base.controller.home.listener.CookbookEditorCategoryListener;
import com.calvifen.marmiton.base.controller.home.listener.HomeCookbookListener;
import com.calvifen.marmiton.base.helper.ActivityStarter;
import com.calvifen.marmiton.base.helper.AnimationUtil;
import com.calvifen.marmiton.base.helper.ErrorManager;
import com.calvifen.marmiton.base.helper.LoadManager;
import com.calvifen.marmiton.base.helper.Log;
import com.calvifen.marmiton.base.helper.SnackHelper;
import com.calvifen.marmiton.base.helper.TypeFaceHelper;
import com.calvifen.marmiton.base.helper.analytics.BatchHelper;
import com.calvifen.marmiton.base.helper.analytics.DMPHelper;
import com.calvifen.marmiton.base.helper.analytics.GAHelper;
import com.calvifen.marmiton.base.helper.analytics.SmartAdServerProvider;
import com.calvifen.marmiton.base.helper.animation.HomeCookbookAnimationHandler;
import com.calvifen.marmiton.base.helper.animation.facade.AnimationFacade;
import com.calvifen.marmiton.base.helper.tooltip.Tooltip;
import com.calvifen.marmiton.base.helper.tooltip.TooltipFactory;
import com.calvifen.marmiton.base.model.WS.response.BooleanResponse;
import com.calvifen.marmiton.base.model.WS.response.MarmitonResponse2;
import com.calvifen.marmiton.base.model.entity.Category;
import com.calvifen.marmiton.base.model.entity.Recipe;
import com.calvifen.marmiton.base.model.manager.CategoryManager;
import com.calvifen.marmiton.base.model.manager.CookbookManager;
import com.calvifen.marmiton.base.model.manager.ThreadManager;
import com.calvifen.marmiton.base.model.manager.UserManager;
import com.calvifen.marmiton.base.view.HorizontalSpaceItemDecoration;
import com.calvifen.marmiton.base.view.VerticalSpaceItemDecoration;
import com.calvifen.marmiton.base.view.layoutmanager.MarmitonGridLayoutManager;
import com.calvifen.marmiton.home.HomeFragment;
import com.calvifen.marmiton.home.HomeTabRefreshObserver;
import com.calvifen.marmiton.home.cookbook.editor.CookbookEditorFragment;
import com.batch.android.Batch;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/**
 * Besides being the screen, the fragment is the callback target for its adapter, the category
 * editor, the animation facade and the parent HomeFragment, so many public methods here are entry
 * points called from those collaborators.
 */
public class HomeCookbookFragment extends NoSmartFragment implements DynamicRecyclerViewListener, CookbookEditorCategoryListener, HomeCookbookListener, AnimationFacade.AnimationCallback, HomeTabRefreshObserver, HomeCookbookAdapter.CookbookAdapterListener {

    /**
     * Source-only marker for the int values that state may take; NORMAL browses recipes, EDIT lets
     * the user select cards for moving or deleting.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface CookbookState
    {
        int COOKBOOK_NORMAL = 1;
        int COOKBOOK_EDIT = 2;
    }

    /**
     * Source-only marker for spinnerState values: ALL shows every saved recipe, PERSO keeps only
     * recipes whose isPrivate() is true.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface CookbookSpinnerState
    {
        int COOKBOOK_SPINNER_RECIPES_ALL = 1;
        int COOKBOOK_SPINNER_RECIPES_PERSO = 2;
    }

    // Private fields

    private String startDeeplink;

    /**
     * Inflated once and then returned again on every later onCreateView, so all the view fields
     * below stay bound to the same tree for the life of the fragment.
     */
    private View contentView;
    private CoordinatorLayout mainLayout;
    private RecyclerView recyclerView;
    private LinearLayout allRecipesLayout;
    private LinearLayout persoRecipesLayout;
    private LinearLayout errorLayout;
    private FrameLayout cookbookLayout;
    private TextView allRecipesCountTextView;
    private TextView persoRecipesCountTextView;
    private TextView connectTextView;
    private TextView createCookbookTextView;
    private TabLayout tabLayout;
    private Toolbar toolbar;
    private ImageView spinnerImageView;
    private ImageView homeImageView;
    private TextView titleToolbarTextView;
    private MenuItem leftMenuItem;
    private MenuItem rightMenuItem;
    /**
     * Spacer in the toolbar whose width is animated between zero and twice the home icon's width,
     * making room while the home icon slides in or out.
     */
    private View dummyView;
    private LinearLayout spinnerLayout;
    private FrameLayout subtoolbarLayout;
    private AppBarLayout appBarLayout;

    private GridLayoutManager layoutManager;
    private HomeCookbookAdapter adapter;
    private HomeCookbookAnimationHandler animationHandler;

    /**
     * Category list in tab order: tab position p greater than 0 maps to categories.get(p - 1), and
     * tab 0 is the unfiltered tab. Null until the first category load succeeds.
     */
    private ArrayList<Category> categories;
    /**
     * Unfiltered cache: requestRecipe only adds pages fetched on tab 0 with the ALL filter, keeps
     * it sorted, and onResume may replace it wholesale with the locally stored cookbook.
     */
    private ArrayList<Recipe> allRecipes = new ArrayList<>();
    /**
     * The very list handed to the adapter, both at construction and through setRecipeList, so it
     * is cleared and refilled in place rather than replaced, under the adapter lock where the code
     * takes it.
     */
    private ArrayList<Recipe> currentRecipes = new ArrayList<>();
    /**
     * Counts shown in the dropdown; they are set from server totals in requestRecipe and then
     * decremented locally as recipes are removed.
     */
    private int countAllRecipe;
    private int countOwnRecipe;

    /**
     * Zero until the matching global layout callback in setupLayoutListener has measured the view;
     * updateContentLayout and updateSubtoolbarLayout act only once these are non-zero.
     */
    private int toolbarHeight;
    private int tabbarHeight;
    /**
     * Full height of the open dropdown: two 48dp rows plus three 16dp gaps, for example 2 * 96 + 3
     * * 32 = 288 px at a density of 2.
     */
    private int spinnerLayoutheight;
    private int colorActionbarNormal;
    private int colorActionbarEdit;
    private boolean cookbookLayoutSized;
    private boolean subtoolbarLayoutSize;
    /**
     * Set when categories arrive while the fragment is not added; onStart then builds the tabs and
     * clears it.
     */
    private boolean needCategorySetup;
    private boolean spinnerVisible;
    /**
     * Server total reported for the unfiltered request, shown as the all-recipes count on the
     * unfiltered tab until the whole cookbook has been paged in.
     */
    private int mainAllCount;
    /**
     * True while a toolbar or dropdown animation runs; the click handlers that check it ignore
     * taps until an animation end callback sets it back to false.
     */
    private boolean animating;

    /**
     * LoadManager states per request kind. Only LOAD_IN_PROGRESS blocks a new request, so any
     * other value lets the next call go through.
     */
    private int loadRecipe;
    private int loadCategory;
    private int loadDelete;
    private int loadModify;

    /**
     * The current callback for each request kind. Recipe, change and delete listeners are replaced
     * on every request; the category listener is built once and reused.
     */
    private ThreadManager.ManagerListener<Recipe> recipeListener;
    private ThreadManager.ManagerListener<Recipe> refreshListener;
    private ThreadManager.ManagerListener<Category> categoryListener;
    private ThreadManager.BooleanManagerListener categoryChangeListener;
    private ThreadManager.BooleanManagerListener removeMultipleListener;

    /**
     * Because the view tree is reused, onViewCreated can run again; this flag keeps listeners,
     * item decorations and the layout manager from being set up twice.
     */
    private boolean needViewSetup = true;
    /**
     * Makes animateInAppBar fade the app bar in only the first time tabs exist.
     */
    private boolean animateTabs = false;

    private @CookbookState int state = CookbookState.COOKBOOK_NORMAL;
    private @CookbookSpinnerState int spinnerState = CookbookSpinnerState.COOKBOOK_SPINNER_RECIPES_ALL;
    /**
     * Set when an unfiltered ALL request has paged in at least the reported total. From then on an
     * empty filter result is trusted as really empty, and onResume refreshes from the local
     * cookbook.
     */
    private boolean loadedAllCookbookRecipes = false;
    /**
     * Target category returned by the recipe editor; read by requestChangeCategory and its success
     * callback, then reset to null.
     */
    private Category categorySelected;


    // Life cycle

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called and the two cookbook menu items never
        // appear.
        setHasOptionsMenu(true);

        // All request kinds start idle so the first call of each request method is not blocked.
        loadRecipe = LoadManager.LOAD_NONE;
        loadCategory = LoadManager.LOAD_NONE;
        loadDelete = LoadManager.LOAD_NONE;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Log.d("MARMITON", "Fragment - onCreateView - (" + getClass().getSimpleName() + ")");

        // A retained fragment whose view is recreated gets the same tree back, keeping the view
        // references and the animation handler's state.
        if (contentView == null)
        {
            contentView = inflater.inflate(R.layout.fragment_cookbook, container, false);
            if (contentView == null)
            {
                // With no inflated view there is nothing to bind, and onViewCreated is not
                // reached.
                return null;
            }

            recyclerView = (RecyclerView) contentView.findViewById(R.id.recyclerview_cookbook);
            tabLayout = (TabLayout) contentView.findViewById(R.id.tabs);
            subtoolbarLayout = (FrameLayout) contentView.findViewById(R.id.layout_subtoolbar);
            appBarLayout = (AppBarLayout) contentView.findViewById(R.id.appbar);
            connectTextView = (TextView) contentView.findViewById(R.id.text_connect);
            createCookbookTextView = (TextView) contentView.findViewById(R.id.text_create_cookbook);
            mainLayout = (CoordinatorLayout) contentView.findViewById(R.id.layout_main);
            toolbar = (Toolbar) contentView.findViewById(R.id.toolbar);
            dummyView = contentView.findViewById(R.id.view_dummy);
            homeImageView = (ImageView) contentView.findViewById(R.id.image_home);
            titleToolbarTextView = (TextView) contentView.findViewById(R.id.toolbar_title);
            spinnerImageView = (ImageView) contentView.findViewById(R.id.image_spinner);
            spinnerLayout = (LinearLayout) contentView.findViewById(R.id.layout_spinner);
            allRecipesLayout = (LinearLayout) contentView.findViewById(R.id.layout_recipes_all);
            allRecipesCountTextView = (TextView) contentView.findViewById(R.id.text_subtitle_all);
            persoRecipesLayout = (LinearLayout) contentView.findViewById(R.id.layout_recipes_own);
            persoRecipesCountTextView = (TextView) contentView.findViewById(R.id.text_subtitle_own);

            cookbookLayout = (FrameLayout) contentView.findViewById(R.id.layout_cookbook);
            LinearLayout layoutInfo = (LinearLayout) contentView.findViewById(R.id.layout_info);
            ImageView imageInfo = (ImageView) contentView.findViewById(R.id.image_info);
            TextView textInfo = (TextView) contentView.findViewById(R.id.text_info);
            errorLayout = (LinearLayout) contentView.findViewById(R.id.layout_error);
            LinearLayout layoutConnect = (LinearLayout) contentView.findViewById(R.id.layout_connect);
            // The handler receives every view it switches between (list, info message, error,
            // connect prompt); later code only asks it for a CookbookState.
            animationHandler = new HomeCookbookAnimationHandler(this, recyclerView, layoutInfo, textInfo, imageInfo, errorLayout, layoutConnect);
        }
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d("MARMITON", "Fragment - onViewCreated - (" + getClass().getSimpleName() + ")");

        // Runs once per fragment instance, matching the single inflation in onCreateView.
        if(needViewSetup)
        {
            needViewSetup = false;

            setupLayoutListener();
            setupConnectTextView();
            setupToolbar();
            setupColor();
            setupSpinner();
            setupError();

            // Two columns: view type 0 takes one column, so two recipe cards sit side by side, and
            // any other view type spans both.
            int spanCount = 2;
            layoutManager = new MarmitonGridLayoutManager(getContext(), spanCount, LinearLayoutManager.VERTICAL, false);
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Reads the adapter field at layout time, which works because the layout
                    // manager only asks for spans once requestRecipe has set an adapter on the
                    // RecyclerView.
                    return adapter.getItemViewType(position) != 0 ? 2 : 1;
                }
            });
            recyclerView.setHasFixedSize(true);

            // getDimension returns pixels as a float; the cast drops the fraction, for example
            // 24.5 becomes 24.
            int padding12 = (int) getContext().getResources().getDimension(R.dimen.space_12dp);
            int padding4 = (int) getContext().getResources().getDimension(R.dimen.space_4dp);
            recyclerView.addItemDecoration(new VerticalSpaceItemDecoration(padding12));
            recyclerView.addItemDecoration(new HorizontalSpaceItemDecoration(padding4));
            recyclerView.setLayoutManager(layoutManager);
            // Scheduled last so the toolbar it posts to is already set as the action bar.
            setupTooltip();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d("MARMITON", "Fragment - onStart - (" + getClass().getSimpleName() + ")");
        // Categories that arrived while the fragment was detached are turned into tabs now that
        // views and resources are usable.
        if(needCategorySetup)
        {
            needCategorySetup = false;
            setupCategoryView();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.d("MARMITON", "Fragment - onResume - (" + getClass().getSimpleName() + ")");

        // The local refresh only runs for a signed-in user once the whole cookbook has been
        // loaded, since comparing against a partial cache would report false changes.
        if(loadedAllCookbookRecipes && UserManager.getInstance().isConnected())
        {
            refreshListener = new ThreadManager.ManagerListener<Recipe>() {
                @Override
                public void onLoadSuccess(MarmitonResponse2<Recipe> response) {
                    if (allRecipes != null && !allRecipes.isEmpty()) {
                        // Different sizes already count as a change. For example, local holds 5
                        // recipes and the response also holds 5, but one recipe's category id went
                        // from A to B: the scan finds that recipe, compares ids, and sets changes.
                        boolean changes = allRecipes.size() != response.getItems().size();
                        if (!response.getItems().isEmpty()) {
                            for (Recipe recipeNetwork : response.getItems()) {
                                // A change is a differing recipe count, a recipe not known locally
                                // or a known recipe whose category moved. Equality is
                                // `Recipe.equals`, and the first difference stops the scan.
                                if (!allRecipes.contains(recipeNetwork)) {
                                    changes = true;
                                    break;
                                } else {
                                    Recipe recipe = allRecipes.get(allRecipes.indexOf(recipeNetwork));
                                    // A null-safe category id comparison: null against null is
                                    // equal, and null against any value is a change.
                                    if (recipe.getRecipeCategoryId() == null ? recipeNetwork.getRecipeCategoryId() != null : !recipe.getRecipeCategoryId().equals(recipeNetwork.getRecipeCategoryId())) {
                                        changes = true;
                                        break;
                                    }
                                }
                            }
                        }

                        if (changes) {
                            // The cache is replaced outright, and updateAdapter rebuilds the shown
                            // list from it for the current tab and filter.
                            allRecipes = response.getItems();
                            updateAdapter();
                        }
                    } else {
                        // With no local cache there is nothing to compare, so the response is
                        // taken as is.
                        allRecipes = response.getItems();
                        updateAdapter();
                    }
                }

                // A failed refresh is ignored and the list on screen stays as it was.
                @Override
                public void onLoadError(int errorCode) {

                }
            };
            CookbookManager.getCookbookDB(getContext(), refreshListener);
        }

        // The screen events are sent on every resume, not only the first, and the analytics one
        // carries the deeplink the fragment was created with.
        GAHelper.sendScreen(getContext(), "cookbook", startDeeplink);
        DMPHelper.sendScreen(getContext(), "carnet");

        setSmartReady(true, true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("MARMITON", "Fragment - onActivityResult - (" + getClass().getSimpleName() + ")");

        // Codes 10 and 11 are the ones setupConnectTextView starts the user activity with; 24 and
        // 25 are the target codes given to the recipe and category editors.
        switch (requestCode) {
            case 10:
            case 11:
                // A cancelled sign-in leaves the connect prompt; success shows the loader and
                // fetches recipes and categories together.
                if (resultCode == Activity.RESULT_CANCELED) {
                    animationHandler.switchToState(getContext(), HomeCookbookAnimationHandler.CookbookState.COOKBOOK_STATE_INFO_CONNECT);
                } else if (resultCode == Activity.RESULT_OK) {
                    animationHandler.switchToState(getContext(), HomeCookbookAnimationHandler.CookbookState.COOKBOOK_STATE_LOADING);
                    requestRecipe();
                    requestCategory();
                }
                break;
            case 24:
                // The recipe editor is expected to return its chosen category in a "bundle" extra;
                // the stored category is then applied to the selected recipes.
                Bundle bundle = data.getBundleExtra("bundle");
                categorySelected = bundle.getParcelable("cookbook_editor_category");
                requestChangeCategory();
                break;
            case 25:
                bundle = data.getBundleExtra("bundle");
                // The category editor returns the whole edited list, so the tabs are rebuilt from
                // scratch against it.
                categories = bundle.getParcelableArrayList("cookbook_editor_categories");
                setupTabLayout();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_cookbook, menu);
        // The two items are kept so animateMenuItemChange can swap their icons when switching
        // between normal and edit mode.
        leftMenuItem = menu.findItem(R.id.menu_cookbook_left);
        super.onCreateOptionsMenu(menu, inflater);
        rightMenuItem = menu.findItem(R.id.menu_cookbook_right);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar home button closes the hosting activity.
        if (id == android.R.id.home) {
            getActivity().finish();
            return true;
        } else if (id == R.id.menu_cookbook_left) {
            // The left item does nothing until categories exist. In normal mode it opens the
            // category editor; in edit mode it opens the recipe editor, which needs at least one
            // selected recipe.
            if (categories != null && !categories.isEmpty())
            {
                if(UserManager.getInstance().isConnected())
                {
                    if(state == CookbookState.COOKBOOK_NORMAL)
                    {
                        showEditorForCategory();
                    }
                    else
                    {
                        if(adapter.getRecipeSelected() != null && !adapter.getRecipeSelected().isEmpty())
                        {
                            showEditorForRecipe();
                        }
                        else
                        {
                            SnackHelper.snackRed(getContext(), contentView, R.string.error_no_recipe_selected);
                        }
                    }
                }
                else
                {
                    SnackHelper.snackRed(getContext(), contentView, R.string.error_no_user);
                }
            }

        } else if (id == R.id.menu_cookbook_right) {
            // recettes
            if (currentRecipes != null && !currentRecipes.isEmpty())
            {
                // The right item needs a non-empty list: in normal mode it enters edit mode, in
                // edit mode it asks to delete the selection.
                if (state == CookbookState.COOKBOOK_NORMAL)
                {
                    animateChangeToEditMode();
                }
                else
                {
                    if(adapter.getRecipeSelected() != null && !adapter.getRecipeSelected().isEmpty())
                    {
                        showAlertDialogDeleteRecipes();
                    }
                    else
                    {
                        SnackHelper.snackRed(getContext(), contentView, R.string.error_no_recipe_selected);
                    }
                }
            }
        }

        // Every branch falls through to the superclass, so its return value is what the menu
        // system gets, even for items handled here.
        return super.onOptionsItemSelected(item);
    }

    // Public

    public static HomeCookbookFragment newInstance(String deeplink) {
        // The deeplink is kept on the instance; setupCategoryView reads it to preselect a category
        // tab, and onResume sends it with the screen event.
        HomeCookbookFragment fragment = new HomeCookbookFragment();
        fragment.startDeeplink = deeplink;
        return fragment;
    }

    // Private

    private void setupTooltip() {
        // Delayed by one second so the menu item's view exists in the toolbar; no tooltip is shown
        // when the factory returns null.
        toolbar.postDelayed(new Runnable() {
            @Override
            public void run() {
                Tooltip.Builder builder = TooltipFactory.createTooltipFor(getContext(), TooltipFactory.TooltipType.TOOLTIP_HOME_COOKBOOK, (View) contentView.findViewById(R.id.menu_cookbook_right));
                if(builder != null)
                {
                    builder.show();
                }
            }
        }, 1000);
    }

    private void setupError() {
        errorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the error view retries the recipes, resetting the state first so the
                // request is not blocked.
                loadRecipe = LoadManager.LOAD_NONE;
                requestRecipe();

                // Categories are fetched again only when none are loaded.
                if (categories == null || categories.isEmpty())
                    requestCategory();
            }
        });
    }

    private void setupSpinner() {
        allRecipesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picking the option already active only closes the dropdown; a new choice
                // retitles the toolbar and re-filters the list.
                if (spinnerState != CookbookSpinnerState.COOKBOOK_SPINNER_RECIPES_ALL) {
                    spinnerState = CookbookSpinnerState.COOKBOOK_SPINNER_RECIPES_ALL;
                    titleToolbarTextView.setText(R.string.all_my_recipes);
                    updateAdapter();
                }

                // Raised before the closing animation; animateSpinnerOut clears it once the tabs
                // have faded back in. These handlers do not check it first.
                animating = true;
                animateSpinnerOut();
                spinnerVisible = false;
            }
        });

        persoRecipesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (spinnerState != CookbookSpinnerState.COOKBOOK_SPINNER_RECIPES_PERSO) {
                    spinnerState = CookbookSpinnerState.COOKBOOK_SPINNER_RECIPES_PERSO;
                    titleToolbarTextView.setText(R.string.all_own_recipes);
                    updateAdapter();
                }

                animating = true;
                animateSpinnerOut();
                spinnerVisible = false;
            }
        });
    }

    private void setupCategoryView() {
        setupTabLayout();

        // Builds the tabs, then, if the fragment was opened by a deeplink carrying a dish type,
        // selects the tab of the category with that guid.
        if(startDeeplink != null && !startDeeplink.isEmpty())
        {
            Uri uri = Uri.parse(startDeeplink);

            String dishTypeGuid = uri.getQueryParameter(getString(R.string.deeplink_query_param_dishtype));

            if(dishTypeGuid != null && !dishTypeGuid.isEmpty())
            {
                // Tab 0 is "all recipes", category tabs start at 1
                int position = 1;

                for(Category category : categories)
                {
                    if(category.getGuid().equals(dishTypeGuid))
                    {
                        break;
                    }

                    position++;
                }

                // The bound check also guards against a tab count that does not match the category
                // list.
                if(position < tabLayout.getTabCount())
                {
                    TabLayout.Tab tab = tabLayout.getTabAt(position);
                    if(tab != null)
                    {
                        tab.select();
                        // The list is re-filtered for the newly selected tab right after the
                        // selection.
                        updateAdapter();
                    }
                }
            }
        }
        // The app bar is faded in once the first set of tabs exists.
        animateInAppBar();

    }

    private void setupColor() {
        // The two toolbar colours that the toolbar animates between when entering and leaving edit
        // mode.
        colorActionbarNormal = ContextCompat.getColor(getContext(), R.color.orange_middle);
        colorActionbarEdit = ContextCompat.getColor(getContext(), R.color.pink_dark);
    }

    private void setupLayoutListener() {
        // Each global layout listener removes itself on its first call, so each size is captured
        // once. The update methods only act when all their inputs are known, whichever listener
        // fires last.
        if (cookbookLayout.getViewTreeObserver().isAlive()) {
            cookbookLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (cookbookLayout.getViewTreeObserver().isAlive()) {
                        cookbookLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                    // cookbookLayoutSized is a flag rather than a height; it only marks that the
                    // content view has been laid out.
                    cookbookLayoutSized = true;
                    updateContentLayout();
                }
            });
        }

        if (toolbar.getViewTreeObserver().isAlive()) {
            toolbar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (toolbar.getViewTreeObserver().isAlive()) {
                        toolbar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                    toolbarHeight = toolbar.getHeight();
                    updateContentLayout();
                }
            });
        }

        if (tabLayout.getViewTreeObserver().isAlive()) {
            tabLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (tabLayout.getViewTreeObserver().isAlive()) {
                        tabLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                    // The tab bar height feeds both the content top margin and the closed height
                    // of the subtoolbar.
                    tabbarHeight = tabLayout.getHeight();
                    updateContentLayout();
                    updateSubtoolbarLayout();
                }
            });
        }

        if (subtoolbarLayout.getViewTreeObserver().isAlive()) {
            subtoolbarLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (subtoolbarLayout.getViewTreeObserver().isAlive()) {
                        subtoolbarLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                    subtoolbarLayoutSize = true;
                    updateSubtoolbarLayout();
                }
            });
        }

        int spinnerItemHeight= (int)getContext().getResources().getDimension(R.dimen.space_48dp);
        int spinnerItemSpacing = (int)getContext().getResources().getDimension(R.dimen.space_16dp);
        // Dropdown height is worked out from dimensions rather than measured, since the layout
        // stays invisible until first opened.
        spinnerLayoutheight = spinnerItemHeight * 2 + spinnerItemSpacing * 3;
        // INVISIBLE rather than GONE keeps the dropdown's layout space while it cannot be seen.
        spinnerLayout.setVisibility(View.INVISIBLE);

        if (homeImageView.getViewTreeObserver().isAlive()) {
            homeImageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (homeImageView.getViewTreeObserver().isAlive()) {
                        homeImageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                    // In normal mode the home icon is offset by minus twice its width, the same
                    // offset animateToolbarToNormalMode uses; its width is only known after this
                    // first layout.
                    AnimationUtil.animateTranslateX(homeImageView, -homeImageView.getWidth() * 2);
                }
            });
        }
    }

    private void setupToolbar() {
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Both the title and its arrow open or close the dropdown through the same shared
        // listener.
        titleToolbarTextView.setOnClickListener(spinnerClickListener);
        spinnerImageView.setOnClickListener(spinnerClickListener);

        homeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The home icon is the way out of edit mode; taps during a running animation are
                // ignored.
                if (!animating) {
                    animating = true;
                    animateChangeToNormalMode();
                }
            }
        });

        updateToolbar();
    }

    private void setupConnectTextView() {
        connectTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the user activity with request code 10 and 0, 1 as its other arguments;
                // the result comes back to onActivityResult.
                ActivityStarter.startUserActivity(HomeCookbookFragment.this, 10, 0, 1);
            }
        });

        createCookbookTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the sign-in link but with request code 11 and arguments 1, 1.
                ActivityStarter.startUserActivity(HomeCookbookFragment.this, 11, 1, 1);
            }
        });
    }

    @Override
    public void setupAnimationComplete(AnimationFacade animatedFacade) {
        // Categories are requested whether or not the user is signed in; recipes only for a
        // signed-in user, who sees the loader meanwhile.
        requestCategory();

        if (UserManager.getInstance().isConnected()) {
            animationHandler.switchToState(getContext(), HomeCookbookAnimationHandler.CookbookState.COOKBOOK_STATE_LOADING);
            requestRecipe();
        } else {
            animationHandler.switchToState(getContext(), HomeCookbookAnimationHandler.CookbookState.COOKBOOK_STATE_INFO_CONNECT);
        }
    }

    private void setupTabLayout() {
        if (tabLayout != null) {
            // Tabs are rebuilt from scratch each time: tab 0 for all recipes, then one tab per
            // category in list order.
            tabLayout.removeAllTabs();

            TabLayout.Tab tab = tabLayout.newTab();
            tab.setText(getString(R.string.all_my_recipes));
            tab.setTag(0);
            tabLayout.addTab(tab);

            for (Category category : categories) {
                TabLayout.Tab categoryTab = tabLayout.newTab();
                categoryTab.setText(category.getLabel());
                // The tag is the category's position plus one, matching its tab position.
                categoryTab.setTag(categories.indexOf(category) + 1);
                tabLayout.addTab(categoryTab);
            }

            // Earlier listeners are removed first so that rebuilding the tabs does not stack
            // several listeners, each re-filtering on every selection.
            tabLayout.clearOnTabSelectedListeners();
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    updateAdapter();

                    // On each tab change the ready flag is switched off and then on again.
                    setSmartReady(false);
                    setSmartReady(true, true);

                    // updateAdapter clears the selection, so in edit mode the title count goes
                    // back to zero.
                    if (state == CookbookState.COOKBOOK_EDIT) {
                        updateTitleToolbar(0);
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });
            TypeFaceHelper.setTabLayoutTypeface(getContext(), tabLayout);
        }
    }

    private void updateAdapter() {
        // A signed-out user always gets the connect prompt, whatever is cached.
        if (!UserManager.getInstance().isConnected()) {
            animationHandler.switchToState(getContext(), HomeCookbookAnimationHandler.CookbookState.COOKBOOK_STATE_INFO_CONNECT);
        } else {
            // Until requestRecipe has created the adapter after the first page, there is nothing
            // to re-filter.
            if (adapter != null) {
                if (allRecipes != null && !allRecipes.isEmpty()) {
                    Category categorySelected = null;
                    if (tabLayout.getSelectedTabPosition() > 0) {
                        categorySelected = categories.get(tabLayout.getSelectedTabPosition() - 1);
                    }


                    int ownRecipeCount = 0;
                    ArrayList<Recipe> filteringRecipes = new ArrayList<>();

                    for (Recipe recipe : allRecipes) {
                        // Recipes without a category id are never shown, even on the unfiltered
                        // tab. Example: PERSO filter on the tab for category A, with a private
                        // recipe in A, a public recipe in A and a private recipe in B: only the
                        // first is listed, and ownRecipeCount is 1.
                        if (recipe.getRecipeCategoryId() != null && (categorySelected == null || recipe.getRecipeCategoryId().equals(categorySelected.getGuid()))) {
                            switch (spinnerState) {
                                case CookbookSpinnerState.COOKBOOK_SPINNER_RECIPES_ALL:
                                    filteringRecipes.add(recipe);
                                    break;
                                case CookbookSpinnerState.COOKBOOK_SPINNER_RECIPES_PERSO:
                                    if (recipe.isPrivate()) {
                                        filteringRecipes.add(recipe);
                                    }
                                    break;
                            }

                            // Own recipes are counted within the tab whatever the filter, so the
                            // PERSO count is known while ALL is shown.
                            if (recipe.isPrivate()) {
                                ownRecipeCount++;
                            }
                        }
                    }

                    // An empty result is trusted only once the whole cookbook is cached. Before
                    // that, the missing recipes may simply not be loaded yet, so the list is
                    // cleared and the server is asked instead.
                    if (filteringRecipes.isEmpty()) {
                        if(loadedAllCookbookRecipes)
                        {
                            // A category tab or the PERSO filter must not keep the last list's
                            // recipes; the unfiltered tab keeps what the cookbook loaded.
                            if (tabLayout.getSelectedTabPosition() > 0 || spinnerState == CookbookSpinnerState.COOKBOOK_SPINNER_RECIPES_PERSO) {
                                synchronized (adapter) {
                                    currentRecipes.clear();
                                    adapter.clear();
                                    adapter.clearSelection();
                                    adapter.notifyDataSetChanged();
                                }
                            }

                            if (tabLayout.getSelectedTabPosition() > 0) {
                                animationHandler.switchToState(getContext(), HomeCookbookAnimationHandler.CookbookState.COOKBOOK_STATE_INFO_NO_RECIPE_IN_CATEGORY);
                            } else {
                                animationHandler.switchToState(getContext(), HomeCookbookAnimationHandler.CookbookState.COOKBOOK_STATE_INFO_NO_RECIPE_IN_COOKBOOK);
                            }

                            // A confirmed empty result shows zero for both counts.
                            allRecipesCountTextView.setText("0");
                            persoRecipesCountTextView.setText("0");
                            layoutManager.scrollToPositionWithOffset(0, 0);

                            // Reset so a later requestRecipe call is not blocked by a stale state.
                            loadRecipe = LoadManager.LOAD_NONE;
                        }
                        else
                        {
                            synchronized (adapter) {
                                currentRecipes.clear();
                                adapter.clearSelection();
                                adapter.setLastCellState(LoadManager.LOAD_IN_PROGRESS);
                                adapter.notifyDataSetChanged();
                            }
                            animationHandler.switchToState(getContext(), HomeCookbookAnimationHandler.CookbookState.COOKBOOK_STATE_LOADING);

                            // The counts show a waiting placeholder until the fresh request
                            // reports its totals.
                            allRecipesCountTextView.setText(R.string.waiting_dots);
                            persoRecipesCountTextView.setText(R.string.waiting_dots);
                            layoutManager.scrollToPositionWithOffset(0, 0);

                            loadRecipe = LoadManager.LOAD_NONE;
                            requestRecipe();
                        }
                    } else {
                        animationHandler.switchToState(getContext(), HomeCookbookAnimationHandler.CookbookState.COOKBOOK_STATE_CONTENT);
                        currentRecipes.clear();
                        currentRecipes.addAll(filteringRecipes);

                        // While the cache is partial, a category tab can only give a lower bound,
                        // so its counts use the more_than format; for example 7 loaded recipes
                        // become "more than 7".
                        if(!loadedAllCookbookRecipes)
                        {
                            if(categorySelected == null)
                            {
                                allRecipesCountTextView.setText(String.valueOf(mainAllCount));
                            }
                            else
                            {
                                allRecipesCountTextView.setText(String.format(getString(R.string.more_than), filteringRecipes.size()));
                            }

                            persoRecipesCountTextView.setText(String.format(getString(R.string.more_than), ownRecipeCount));
                        }
                        else
                        {
                            // With the whole cookbook cached, the counts are exact sizes of the
                            // filtered list.
                            allRecipesCountTextView.setText(String.valueOf(filteringRecipes.size()));
                            persoRecipesCountTextView.setText(String.valueOf(ownRecipeCount));
                        }

                        synchronized (adapter) {
                            loadRecipe = LoadManager.LOAD_NONE;
                            // A category tab marks its list as complete; the unfiltered tab leaves
                            // the last cell in progress.
                            if (tabLayout.getSelectedTabPosition() > 0) {
                                adapter.setLastCellState(LoadManager.LOAD_NO_MORE);
                            } else {
                                adapter.setLastCellState(LoadManager.LOAD_IN_PROGRESS);
                            }

                            adapter.clear();
                            adapter.clearSelection();
                            // setRecipeList is given currentRecipes itself, keeping the adapter
                            // and this fragment on the same list.
                            adapter.setRecipeList(currentRecipes);
                            adapter.notifyDataSetChanged();
                        }

                        layoutManager.scrollToPositionWithOffset(0, 0);
                    }
                } else {
                    // With an empty cache, the info message depends on whether a category tab is
                    // selected.
                    if (tabLayout.getSelectedTabPosition() > 0) {
                        animationHandler.switchToState(getContext(), HomeCookbookAnimationHandler.CookbookState.COOKBOOK_STATE_INFO_NO_RECIPE_IN_CATEGORY);
                    } else {
                        animationHandler.switchToState(getContext(), HomeCookbookAnimationHandler.CookbookState.COOKBOOK_STATE_INFO_NO_RECIPE_IN_COOKBOOK);
                    }
                }
            }
        }
    }

    private void requestRecipe() {
        // A second call while a page is loading is dropped, so scrolling to the bottom repeatedly
        // does not queue duplicate pages.
        if(loadRecipe != LoadManager.LOAD_IN_PROGRESS)
        {
            loadRecipe = LoadManager.LOAD_IN_PROGRESS;
            // The loading cell is updated through the main looper, since this method can also be
            // reached from request callbacks.
            new Handler(Looper.getMainLooper()).post(new Runnable()
            {
                @Override
                public void run() {
                    if(adapter != null)
                    {
                        synchronized (adapter) {
                            adapter.setLastCellState(LoadManager.LOAD_IN_PROGRESS);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            });

            final boolean shouldAdd;

            // Only a page for tab 0 with the ALL filter may feed the allRecipes cache; pages for a
            // category or for PERSO are partial views of it.
            if(tabLayout.getSelectedTabPosition() > 0 || spinnerState == CookbookSpinnerState.COOKBOOK_SPINNER_RECIPES_PERSO)
            {
                shouldAdd = false;
            }
            else
            {
                shouldAdd = true;
            }

            // The tab (-1, before the categories come, is the "all" tab 0) and filter that this
            // page is for.
            final int requestedTab = Math.max(tabLayout.getSelectedTabPosition(), 0);
            final int requestedSpinnerState = spinnerState;


            recipeListener = new ThreadManager.ManagerListener<Recipe>() {
                @Override
                public void onLoadSuccess(MarmitonResponse2<Recipe> response) {
                    boolean changes = false;
                    ArrayList<Recipe> responseRecipes = response.getItems();
                    ArrayList<Recipe> filteringRecipes = new ArrayList<>();

                    if(shouldAdd == true)
                    {
                        // The total of an unfiltered request is the size of the whole cookbook.
                        mainAllCount = response.getTotalItems();
                    }

                    for (Recipe recipe : responseRecipes)
                    {
                        // contains relies on Recipe.equals, so a recipe already cached is not
                        // added twice; a page adds only new recipes.
                        if (shouldAdd && !allRecipes.contains(recipe))
                        {
                            allRecipes.add(recipe);
                            changes = true;
                        }

                        // New recipes for the shown list are gathered apart and appended later, so
                        // a page that repeats earlier items adds nothing.
                        if(!currentRecipes.contains(recipe))
                        {
                            filteringRecipes.add(recipe);
                        }
                    }

                    if(changes)
                    {
                        // The cache is re-sorted in Recipe's natural order only when something was
                        // added.
                        Collections.sort(allRecipes);
                    }

                    // The user moved to another tab or filter while this page loaded, and
                    // `updateAdapter` already shows that one: this page must not switch it back to
                    // the list, such as an empty tab to the last tab's cards.
                    if (adapter != null && (requestedTab != Math.max(tabLayout.getSelectedTabPosition(), 0) || requestedSpinnerState != spinnerState)) {
                        return;
                    }

                    // The first page creates the adapter over currentRecipes, in edit mode if the
                    // fragment already is.
                    if (adapter == null) {
                        currentRecipes.addAll(filteringRecipes);
                        adapter = new HomeCookbookAdapter(getContext(), currentRecipes, HomeCookbookFragment.this, HomeCookbookFragment.this, state == CookbookState.COOKBOOK_EDIT);

                        // Example: total 30 and 30 recipes held, so the list is marked complete
                        // and, for the unfiltered ALL request, the cache counts as whole; with 20
                        // of 30 the state is LOAD_SUCCESS and more pages can be requested.
                        if (currentRecipes.size() >= response.getTotalItems()) {
                            if(shouldAdd)
                            {
                                loadedAllCookbookRecipes = true;
                            }

                            loadRecipe = LoadManager.LOAD_NO_MORE;
                            adapter.setLastCellState(LoadManager.LOAD_NO_MORE);
                        } else {
                            loadRecipe = LoadManager.LOAD_SUCCESS;
                            adapter.setLastCellState(LoadManager.LOAD_SUCCESS);
                        }

                        recyclerView.setAdapter(adapter);

                        if (currentRecipes.isEmpty()) {
                            if (tabLayout.getSelectedTabPosition() > 0) {
                                animationHandler.switchToState(getContext(), HomeCookbookAnimationHandler.CookbookState.COOKBOOK_STATE_INFO_NO_RECIPE_IN_CATEGORY);
                            } else {
                                animationHandler.switchToState(getContext(), HomeCookbookAnimationHandler.CookbookState.COOKBOOK_STATE_INFO_NO_RECIPE_IN_COOKBOOK);
                            }
                        } else {
                            animationHandler.switchToState(getContext(), HomeCookbookAnimationHandler.CookbookState.COOKBOOK_STATE_CONTENT);
                        }

                        // After the first page the cache is re-filtered for the current tab and
                        // filter, which refreshes counts and the list.
                        updateAdapter();
                    } else {
                        // Later pages append to the shown list under the adapter lock and update
                        // the last cell the same way as the first page.
                        synchronized (adapter)
                        {
                            adapter.getItemCount();
                            currentRecipes.addAll(filteringRecipes);

                            if (currentRecipes.isEmpty()) {
                                loadRecipe = LoadManager.LOAD_NO_MORE;
                                adapter.setLastCellState(LoadManager.LOAD_NO_MORE);
                                adapter.notifyDataSetChanged();
                                if (tabLayout.getSelectedTabPosition() > 0) {
                                    animationHandler.switchToState(getContext(), HomeCookbookAnimationHandler.CookbookState.COOKBOOK_STATE_INFO_NO_RECIPE_IN_CATEGORY);
                                } else {
                                    animationHandler.switchToState(getContext(), HomeCookbookAnimationHandler.CookbookState.COOKBOOK_STATE_INFO_NO_RECIPE_IN_COOKBOOK);
                                }
                            } else {
                                if (currentRecipes.size() >= response.getTotalItems()) {
                                    loadRecipe = LoadManager.LOAD_NO_MORE;

                                    if(shouldAdd)
                                    {
                                        loadedAllCookbookRecipes = true;
                                    }

                                    adapter.setLastCellState(LoadManager.LOAD_NO_MORE);
                                    adapter.notifyDataSetChanged();
                                } else {
                                    loadRecipe = LoadManager.LOAD_SUCCESS;
                                    adapter.setLastCellState(LoadManager.LOAD_SUCCESS);
                                    adapter.notifyDataSetChanged();
                                }

                                animationHandler.switchToState(getContext(), HomeCookbookAnimationHandler.CookbookState.COOKBOOK_STATE_CONTENT);
                            }
                        }
                    }


                    // Counts are refreshed from the filter active when the response arrives: under
                    // ALL the total is the all-recipes count, and the own count is the number of
                    // private recipes loaded so far.
                    if (spinnerState == CookbookSpinnerState.COOKBOOK_SPINNER_RECIPES_ALL) {
                        countAllRecipe = response.getTotalItems();

                        allRecipesCountTextView.setText(String.valueOf(countAllRecipe));

                        int privateCount = 0;
                        if (currentRecipes != null) {
                            for (Recipe recipe : currentRecipes) {
                                if (recipe.isPrivate()) {
                                    privateCount++;
                                }
                            }
                        }
                        countOwnRecipe = privateCount;
                        persoRecipesCountTextView.setText(String.valueOf(countOwnRecipe));
                    } else {
                        // Under PERSO the server total is the own count; when it is zero, the all
                        // count shows "more than 0" since it is not known from this request.
                        countOwnRecipe = response.getTotalItems();
                        if(countOwnRecipe == 0)
                        {
                            allRecipesCountTextView.setText(String.format(getString(R.string.more_than), 0));
                        }
                        persoRecipesCountTextView.setText(String.valueOf(countOwnRecipe));
                    }

                }

                @Override
                public void onLoadError(int errorCode) {
                    // On failure the state becomes LOAD_ERROR, which does not block retries, and
                    // the error is routed by its request type.
                    loadRecipe = LoadManager.LOAD_ERROR;
                    showErrorWithCode(errorCode);
                }
            };

            // The category and the PERSO flag are read when the request is sent; the last argument
            // is true for every filter other than ALL.
            String categoryId = null;
            if (tabLayout.getSelectedTabPosition() > 0) {
                categoryId = categories.get(tabLayout.getSelectedTabPosition() - 1).getGuid();
            }

            CookbookManager.getCookbook(getContext(), recipeListener, categoryId, !(spinnerState == CookbookSpinnerState.COOKBOOK_SPINNER_RECIPES_ALL));
        }
    }

    private void requestChangeCategory() {
        // Only one category move runs at a time.
        if (loadModify != LoadManager.LOAD_IN_PROGRESS) {
            loadModify = LoadManager.LOAD_IN_PROGRESS;
            categoryChangeListener = new ThreadManager.BooleanManagerListener() {
                @Override
                public void onLoadSuccess(BooleanResponse response) {
                    if (response.isSuccess()) {
                        loadModify = LoadManager.LOAD_SUCCESS;
                        // On success the new category id is written into the selected Recipe
                        // objects so that later filtering sees the move without a reload.
                        ArrayList<Recipe> recipeList = adapter.getSelectedRecipes();
                        if(recipeList != null)
                        {
                            for(Recipe recipe : recipeList)
                            {
                                recipe.setRecipeCategoryId(categorySelected.getGuid());
                            }
                        }

                        // Leaving edit mode also clears the adapter's edit state and selection.
                        animateChangeToNormalMode();

                        // Only a category tab needs re-filtering, since the moved recipes may no
                        // longer belong there; the unfiltered tab still shows them.
                        if (tabLayout.getSelectedTabPosition() > 0) {
                            updateAdapter();
                        }

                        categorySelected = null;
                    } else {
                        loadModify = LoadManager.LOAD_ERROR;
                        // A failed response is reported as a combination of method, failure and
                        // type flags, so showErrorWithCode takes the category branch.
                        showErrorWithCode(ErrorManager.ERROR_CODE_REQUEST_METHOD_PUT | ErrorManager.ERROR_CODE_REQUEST_FAIL_UNKNOW | ErrorManager.ERROR_CODE_REQUEST_TYPE_CATEGORY);
                    }
                }

                @Override
                public void onLoadError(int errorCode) {
                    loadModify = LoadManager.LOAD_ERROR;
                    showErrorWithCode(errorCode);
                }
            };
            // categorySelected must be set before this call, which onActivityResult does for code
            // 24 just before calling it.
            CategoryManager.putRecipeToCategory(getContext(), adapter.getRecipeSelected(), categorySelected.getGuid(), categoryChangeListener);
        }
    }

    private void requestRemoveMultipleRecipes() {
        if(loadDelete != LoadManager.LOAD_IN_PROGRESS)
        {
            // Only one deletion runs at a time; the selected recipe ids are sent and the local
            // data is only changed on success.
            loadDelete = LoadManager.LOAD_IN_PROGRESS;
            removeMultipleListener = new ThreadManager.BooleanManagerListener() {
                @Override
                public void onLoadSuccess(BooleanResponse response) {
                    if (response.isSuccess()) {
                        loadDelete = LoadManager.LOAD_SUCCESS;
                        ArrayList<Recipe> recipeList = adapter.getSelectedRecipes();

                        ArrayList<Integer> listCookbook = new ArrayList<>();
                        for (Recipe recipe : recipeList) {
                            listCookbook.add(recipe.getRecipeId());

                            // Each deleted recipe leaves the cache; the visible count drops only
                            // for recipes that were on screen, and the own count drops as well for
                            // private ones.
                            if(allRecipes.contains(recipe))
                            {
                                allRecipes.remove(recipe);
                            }

                            if (currentRecipes.contains(recipe))
                            {
                                int position = currentRecipes.indexOf(recipe);
                                currentRecipes.remove(position);
                                countAllRecipe--;

                                if (recipe.isPrivate())
                                {
                                    countOwnRecipe--;
                                }
                            }
                        }
                        // The adapter removes the same recipes under its lock, keeping the adapter
                        // and currentRecipes aligned.
                        synchronized (adapter)
                        {
                            adapter.removeRecipes(recipeList);
                            adapter.notifyDataSetChanged();
                        }
                        // The application-wide saved-recipe counter is lowered by the number of
                        // recipes deleted, then pushed to the user profile attribute.
                        MarmitonApplication.cookbookRecipesCount = MarmitonApplication.cookbookRecipesCount.intValue() - recipeList.size();

                        //mise a jours du compteur de user profile
                        Batch.User.editor().setAttribute(BatchHelper.NB_SAVED_RECIPES, MarmitonApplication.cookbookRecipesCount.intValue()).save();

                        // The parent is told which ids went away so that other screens can drop
                        // them too.
                        notifyParentRecipeRemove(listCookbook);

                        allRecipesCountTextView.setText(String.valueOf(countAllRecipe));
                        persoRecipesCountTextView.setText(String.valueOf(countOwnRecipe));

                        animateChangeToNormalMode();

                        // When the deletion emptied the list, the info message depends on whether
                        // tab 0 or a category tab is selected.
                        if (currentRecipes.isEmpty()) {
                            if (tabLayout.getSelectedTabPosition() < 1) {
                                animationHandler.switchToState(getContext(), HomeCookbookAnimationHandler.CookbookState.COOKBOOK_STATE_INFO_NO_RECIPE_IN_COOKBOOK);
                            } else {
                                animationHandler.switchToState(getContext(), HomeCookbookAnimationHandler.CookbookState.COOKBOOK_STATE_INFO_NO_RECIPE_IN_CATEGORY);
                            }
                        }

                    } else {
                        loadDelete = LoadManager.LOAD_ERROR;
                        showErrorWithCode(ErrorManager.ERROR_CODE_REQUEST_METHOD_DELETE | ErrorManager.ERROR_CODE_REQUEST_FAIL_UNKNOW | ErrorManager.ERROR_CODE_REQUEST_TYPE_COOKBOOK);
                    }
                }

                @Override
                public void onLoadError(int errorCode) {
                    loadDelete = LoadManager.LOAD_ERROR;
                    showErrorWithCode(errorCode);
                }
            };

            CookbookManager.deleteRecipeToCookbook(getContext(), this.adapter.getRecipeSelected(), removeMultipleListener);
        }
    }

    // Cookbook Adapter Listener

    @Override
    public void updateEditModeSelectCount(int count) {
        // The adapter reports the selection count, shown in the title while in edit mode.
        updateTitleToolbar(count);
    }

    // CookbookEditorCategoryListener

    @Override
    public void requestCategory() {
        // Skipped while a category load is in flight; other states, including an error, allow a
        // retry.
        if (loadCategory != LoadManager.LOAD_IN_PROGRESS) {
            loadCategory = LoadManager.LOAD_IN_PROGRESS;
            if (categoryListener == null) {
                categoryListener = new ThreadManager.ManagerListener<Category>() {
                    @Override
                    public void onLoadSuccess(MarmitonResponse2<Category> response) {
                        loadCategory = LoadManager.LOAD_SUCCESS;
                        categories = response.getItems();

                        // Tabs can only be built while the fragment is added; otherwise onStart
                        // does it through needCategorySetup.
                        if (isAdded() == true) {
                            setupCategoryView();
                        } else {
                            needCategorySetup = true;
                        }
                    }

                    @Override
                    public void onLoadError(int errorCode) {
                        loadCategory = LoadManager.LOAD_ERROR;
                        showErrorWithCode(errorCode);
                    }
                };
            }

            CategoryManager.getCategory(getContext(), categoryListener);
        }
    }

    @Override
    public void requestAddCategory() {

    }

    @Override
    public void requestModifyCategory() {
        // The editor's modify action runs the same move as the recipe editor result.
        requestChangeCategory();
    }

    @Override
    public void requestRemoveCategory() {

    }

    @Override
    public void requestAddCookbook() {

    }

    @Override
    public void requestRemoveCookbook() {
        // The editor's remove action runs the same deletion as the confirmation dialog.
        requestRemoveMultipleRecipes();
    }

    // Animation

    private View.OnClickListener spinnerClickListener = new View.OnClickListener() {
        // Opens or closes the dropdown, flipping spinnerVisible right away; further taps are
        // ignored until the animation clears animating.
        @Override
        public void onClick(View v) {
            if (!animating) {
                animating = true;
                if (spinnerVisible) {
                    animateSpinnerOut();
                } else {
                    animateSpinnerIn();
                }
                spinnerVisible = !spinnerVisible;
            }
        }
    };

    private void updateContentLayout() {
        // Pushes the content below the toolbar and tabs once all three layouts have been measured;
        // for example a 112 px toolbar and 96 px tabs give a 208 px top margin.
        if (toolbarHeight != 0 && tabbarHeight != 0 && cookbookLayoutSized == true) {
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) cookbookLayout.getLayoutParams();
            params.setMargins(0, tabbarHeight + toolbarHeight, 0, 0);
        }
    }

    private void updateSubtoolbarLayout() {
        // The subtoolbar is sized to the tab bar, which is the closed height the dropdown
        // animations start from and return to.
        if (tabbarHeight != 0 && subtoolbarLayoutSize == true) {
            ViewGroup.LayoutParams params = subtoolbarLayout.getLayoutParams();
            params.height = tabbarHeight;
            subtoolbarLayout.requestLayout();
        }
    }

    private void updateToolbar() {
        // The title follows the current filter; called once during setup.
        switch (spinnerState) {
            case CookbookSpinnerState.COOKBOOK_SPINNER_RECIPES_ALL:
                titleToolbarTextView.setText(R.string.all_my_recipes);
                break;
            case CookbookSpinnerState.COOKBOOK_SPINNER_RECIPES_PERSO:
                titleToolbarTextView.setText(R.string.all_own_recipes);
                break;
        }
    }

    private void updateTitleToolbar(int selectedCount) {
        if (titleToolbarTextView != null) {
            // The plus_x format gets the selection count, for example 3.
            String s = String.format(getString(R.string.plus_x), selectedCount);
            titleToolbarTextView.setText(s);
        }
    }

    public void animateChangeToNormalMode() {
        // state is set before the animations start because animateMenuItemChange reads it when its
        // fade-out ends to pick the icons. The adapter must exist here.
        state = CookbookState.COOKBOOK_NORMAL;

        animateCardToNormalMode();
        animateToolbarToNormalMode();
        spinnerLayout.setClickable(true);

        adapter.clearEditMode();
    }

    private void animateChangeToEditMode() {
        // The dropdown is made unclickable so that filter changes cannot happen during selection.
        state = CookbookState.COOKBOOK_EDIT;

        animateCardToEditMode();
        animateToolbarToEditMode();

        spinnerLayout.setClickable(false);
    }

    private void animateToolbarToNormalMode() {
        // The colour runs from the edit colour back to the normal one, the reverse of
        // animateToolbarToEditMode.
        AnimationUtil.animateColor(toolbar, colorActionbarEdit, colorActionbarNormal);
        animateMenuItemChange(R.id.menu_cookbook_left);
        animateMenuItemChange(R.id.menu_cookbook_right);

        AnimationUtil.animateTranslateX(homeImageView, -homeImageView.getWidth() * 2);
        animateToolbarHomeIn();

        // The title text is swapped while invisible, and its dropdown click listener, removed in
        // edit mode, is put back.
        AnimationUtil.animateFadeOut(titleToolbarTextView, new AnimationUtil.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                switch (spinnerState) {
                    default:
                    case CookbookSpinnerState.COOKBOOK_SPINNER_RECIPES_ALL:
                        titleToolbarTextView.setText(R.string.all_my_recipes);
                        break;
                    case CookbookSpinnerState.COOKBOOK_SPINNER_RECIPES_PERSO:
                        titleToolbarTextView.setText(R.string.all_own_recipes);
                        break;

                }

                AnimationUtil.animateFadeIn(spinnerImageView);
                AnimationUtil.animateFadeIn(titleToolbarTextView);

                titleToolbarTextView.setOnClickListener(spinnerClickListener);
            }
        });
    }

    private void animateToolbarToEditMode() {
        AnimationUtil.animateColor(toolbar, colorActionbarNormal, colorActionbarEdit);
        animateMenuItemChange(R.id.menu_cookbook_left);
        animateMenuItemChange(R.id.menu_cookbook_right);

        AnimationUtil.animateTranslateX(homeImageView, homeImageView.getWidth() * 2);
        animateToolbarHomeOut();

        // An open dropdown is closed before edit mode takes the toolbar.
        if (spinnerVisible) {
            animateSpinnerOut();
            spinnerVisible = false;
        }

        AnimationUtil.animateFadeOut(spinnerImageView);
        AnimationUtil.animateFadeOut(titleToolbarTextView, new AnimationUtil.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                AnimationUtil.animateFadeIn(titleToolbarTextView);
                // In edit mode the title shows the selection count and no longer opens the
                // dropdown.
                titleToolbarTextView.setOnClickListener(null);

                updateTitleToolbar(0);
            }
        });
    }

    private void animateToolbarHomeIn() {
        // Shrinks the spacer from twice the home icon's width to zero over 300 ms; for example
        // from 96 px it is 48 px at an interpolated time of 0.5.
        final int startWidth = homeImageView.getWidth() * 2;
        final int targetWidth = 0;

        dummyView.getLayoutParams().width = startWidth;
        dummyView.setVisibility(View.VISIBLE);
        dummyView.requestLayout();
        Animation animation = new Animation() {

            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                float newWidth = startWidth + (targetWidth - startWidth) * interpolatedTime;
                dummyView.getLayoutParams().width = (int) newWidth;
                dummyView.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                // willChangeBounds is true because each frame changes the view's width.
                return true;
            }
        };
        animation.setDuration(300);
        dummyView.startAnimation(animation);
    }

    private void animateToolbarHomeOut() {
        final int startWidth = 0;
        // Grows the spacer from zero to twice the home icon's width over 300 ms, the reverse of
        // animateToolbarHomeIn.
        final int targetWidth = homeImageView.getWidth() * 2;

        dummyView.getLayoutParams().width = startWidth;
        dummyView.setVisibility(View.VISIBLE);
        dummyView.requestLayout();
        Animation animation = new Animation() {

            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                float newWidth = startWidth + (targetWidth - startWidth) * interpolatedTime;
                dummyView.getLayoutParams().width = (int) newWidth;
                dummyView.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        animation.setDuration(300);
        dummyView.startAnimation(animation);
    }

    private void animateCardToEditMode() {
        // The adapter flag covers cards bound later; holders that are still alive get the edit
        // overlay faded in now, and collected references are skipped.
        adapter.setEditMode(true);

        for (WeakReference<HomeCookbookAdapter.Cookbook1ViewHolder> reference : adapter.getWeakHolders()) {
            if (reference != null && reference.get() != null) {
                HomeCookbookAdapter.Cookbook1ViewHolder holder = reference.get();
                AnimationUtil.animateFadeIn(holder.shade1View);
                AnimationUtil.animateFadeIn(holder.stroke1View);
            }
        }

    }

    private void animateCardToNormalMode() {
        // Posted to the RecyclerView so it runs on its thread after the current pass, and it
        // checks for a missing adapter. The tick mark is faded out as well, since the selection is
        // gone.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                if (adapter != null) {
                    synchronized (adapter) {
                        adapter.setEditMode(false);

                        for (WeakReference<HomeCookbookAdapter.Cookbook1ViewHolder> reference : adapter.getWeakHolders()) {
                            if (reference != null && reference.get() != null) {
                                HomeCookbookAdapter.Cookbook1ViewHolder holder = reference.get();
                                AnimationUtil.animateFadeOut(holder.shade1View);
                                AnimationUtil.animateFadeOut(holder.stroke1View);
                                AnimationUtil.animateFadeOut(holder.tick1ImageView);
                            }
                        }
                    }
                }
            }
        });
    }

    private void animateMenuItemChange(final int resId) {
        // Each menu item view is found by its id in the content view; nothing happens if it is not
        // laid out.
        final View v = contentView.findViewById(resId);
        if (v != null) {
            AnimationUtil.animateFadeOut(v, new AnimationUtil.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    // The icon is chosen from state at the end of the fade-out, after the mode
                    // change has been made.
                    if (state == CookbookState.COOKBOOK_EDIT) {
                        if (resId == R.id.menu_cookbook_left) {
                            leftMenuItem.setIcon(R.drawable.vd_dra_navbar_moveto_white);
                        } else {
                            rightMenuItem.setIcon(R.drawable.vd_dra_ic_sheet_delete_white);
                        }
                    } else {
                        if (resId == R.id.menu_cookbook_left) {
                            leftMenuItem.setIcon(R.drawable.vd_dra_navbar_category_edit);
                        } else {
                            rightMenuItem.setIcon(R.drawable.vd_dra_navbar_recipe_edit);
                        }
                    }

                    AnimationUtil.animateFadeIn(v, new AnimationUtil.AnimationListener() {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Each of the two menu items clears animating when its own fade-in
                            // ends.
                            animating = false;
                        }
                    });
                    // The item slides out by its width, gets its new icon, then slides back while
                    // fading in.
                    AnimationUtil.animateTranslateX(v, -v.getWidth());
                }
            });
            AnimationUtil.animateTranslateX(v, v.getWidth());
        }
    }

    private void animateSpinnerIn() {
        // The tabs fade out in 200 ms first; then the subtoolbar grows from the tab height to the
        // dropdown height over 300 ms while the dropdown fades in. Example: from 96 px to 288 px
        // it is 192 px halfway.
        AnimationUtil.animateFadeOut(tabLayout, 200, new AnimationUtil.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                final View v = subtoolbarLayout;
                final int startHeight = tabbarHeight;
                final int targetHeight = spinnerLayoutheight;


                AnimationUtil.animateFadeIn(spinnerLayout, 300, new AnimationUtil.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        animating = false;
                    }
                });
                v.getLayoutParams().height = startHeight;
                v.setVisibility(View.VISIBLE);
                v.requestLayout();


                Animation a = new Animation() {

                    @Override
                    protected void applyTransformation(float interpolatedTime, Transformation t) {
                        float newHeight = startHeight + (targetHeight - startHeight) * interpolatedTime;
                        v.getLayoutParams().height = (int) newHeight;
                        v.requestLayout();
                    }

                    @Override
                    public boolean willChangeBounds() {
                        return true;
                    }
                };
                a.setDuration(300);
                v.startAnimation(a);

            }
        });
    }

    private void animateSpinnerOut() {
        // The reverse of animateSpinnerIn: the dropdown fades and the subtoolbar shrinks to the
        // tab height, and only then do the tabs fade back in and animating clear.
        AnimationUtil.animateFadeOut(spinnerLayout, 300);

        final View v = subtoolbarLayout;
        final int startHeight = spinnerLayoutheight;
        final int targetHeight = tabbarHeight;

        v.getLayoutParams().height = startHeight;
        v.setVisibility(View.VISIBLE);
        v.requestLayout();


        Animation a = new Animation() {

            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                float newHeight = startHeight + (targetHeight - startHeight) * interpolatedTime;
                v.getLayoutParams().height = (int) newHeight;
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        a.setAnimationListener(new AnimationUtil.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                AnimationUtil.animateFadeIn(tabLayout, 300, new AnimationUtil.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        animating = false;
                    }
                });
            }
        });
        a.setDuration(300);
        v.startAnimation(a);
    }

    // Adapter Listener

    @Override
    public void onItemClick(int position) {
        // Only recipe items open the detail screen, which receives the whole shown list and the
        // recipe's index in it, with request code 12.
        Object o = adapter.getItem(position);

        if (o instanceof Recipe) {
            Recipe r = (Recipe) o;
            int index = currentRecipes.indexOf(r);
            ActivityStarter.startContentActivity(getParentFragment(), currentRecipes, index, 12);
        }
    }

    @Override
    public void onRetryClick() {
        // Retries and reaching the bottom both load the next page; requestRecipe ignores calls
        // while a page is in flight.
        requestRecipe();
    }

    @Override
    public void onReachBottom() {
        requestRecipe();
    }

    // Dialog

    private void showEditorForCategory() {
        // The category editor gets the list with mode 2, and its result comes back to
        // onActivityResult with code 25.
        CookbookEditorFragment editor = CookbookEditorFragment.newInstance(categories, 2);
        editor.setTargetFragment(this, 25);
        editor.show(getFragmentManager(), editor.getTag());
    }

    private void showEditorForRecipe() {
        // The recipe editor gets the categories with mode 1, and its chosen category comes back
        // with code 24.
        CookbookEditorFragment editor = CookbookEditorFragment.newInstance(categories, 1);
        editor.setTargetFragment(this, 24);
        editor.show(getFragmentManager(), editor.getTag());
    }

    private void showAlertDialogDeleteRecipes() {
        ArrayList<Integer> recipeSelectedId = adapter.getRecipeSelected();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The plural form and the number come from the selection size, for example 3 recipes.
        builder.setMessage(getResources().getQuantityString(R.plurals.delete_cookbook_x_recipes, recipeSelectedId.size(), recipeSelectedId.size()));
        // A null listener makes cancel only dismiss the dialog.
        builder.setNegativeButton(getString(R.string.cancel), null);
        builder.setPositiveButton(getString(R.string.delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Nothing is deleted until the user confirms.
                requestRemoveMultipleRecipes();
            }
        });
        builder.create().show();
    }

    private void animateInAppBar() {
        // Runs once and only after tabs exist. After 200 ms the app bar, with its elevation set to
        // zero, fades in, and its elevation is animated once the fade ends.
        if (!animateTabs && tabLayout.getTabCount() != 0) {
            animateTabs = true;
            Runnable showTabs = new Runnable() {
                @Override
                public void run() {
                    ViewCompat.setElevation(appBarLayout, 0);

                    AnimationUtil.animateFadeIn(appBarLayout, new AnimationUtil.AnimationListener() {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            AnimationUtil.animateElevationTAB(appBarLayout);
                        }
                    });
                }
            };

            new android.os.Handler().postDelayed(showTabs, 200);
        }
    }

    // Activity Interface

    public void notifyParentRecipeAdd(Integer recipeId) {
        // Only a HomeFragment parent is notified; the single id is wrapped in a list to match
        // onAddRecipes.
        if (getParentFragment() != null && getParentFragment() instanceof HomeFragment) {
            ArrayList<Integer> ids = new ArrayList<>();
            ids.add(recipeId);
            ((HomeFragment) getParentFragment()).onAddRecipes(this, ids);
        }

    }

    public void notifyParentRecipeRemove(ArrayList<Integer> recipeIds) {
        if (getParentFragment() != null && getParentFragment() instanceof HomeFragment) {
            ((HomeFragment) getParentFragment()).onRemoveRecipes(this, recipeIds);
        }
    }

    public void onAddRecipes(ArrayList<Integer> recipeIds) {
        // Any non-null list, even an empty one, triggers a full reload: both lists and the adapter
        // are cleared and the first page is requested.
        if (recipeIds != null) {
            if (currentRecipes != null) {
                currentRecipes.clear();
            }

            if (allRecipes != null) {
                allRecipes.clear();
            }

            if (adapter != null) {
                adapter.clear();
                adapter.notifyDataSetChanged();
            }

            animationHandler.switchToState(getContext(), HomeCookbookAnimationHandler.CookbookState.COOKBOOK_STATE_LOADING);

            // The reset lets the reload start even while another page is in flight.
            loadRecipe = LoadManager.LOAD_NONE;
            requestRecipe();
        }
    }

    public void onRemoveRecipes(ArrayList<Integer> recipeIds) {
        // Each id is looked up by a linear scan of the cache; ids not cached are skipped.
        if (recipeIds != null && !recipeIds.isEmpty()) {
            for (Integer id : recipeIds) {
                Recipe recipe = null;
                for (Recipe recipeData : allRecipes) {
                    if (recipeData.getRecipeId() == id) {
                        recipe = recipeData;
                        break;
                    }
                }

                if (recipe != null) {
                    allRecipes.remove(recipe);

                    if (currentRecipes.contains(recipe)) {
                        int position = currentRecipes.indexOf(recipe);

                        // The shown list and the adapter are changed together under the adapter
                        // lock; the counts drop only for recipes that were on screen.
                        synchronized (adapter) {
                            currentRecipes.remove(position);
                            adapter.removeRecipe(recipe);
                            adapter.notifyDataSetChanged();
                        }

                        countAllRecipe--;

                        if (recipe.isPrivate()) {
                            countOwnRecipe--;
                        }
                    }
                }
            }

            allRecipesCountTextView.setText(String.valueOf(countAllRecipe));
            persoRecipesCountTextView.setText(String.valueOf(countOwnRecipe));

            // When the removals emptied the list, the info message depends on whether tab 0 or a
            // category tab is selected.
            if (currentRecipes.isEmpty()) {
                if (tabLayout.getSelectedTabPosition() < 1) {
                    animationHandler.switchToState(getContext(), HomeCookbookAnimationHandler.CookbookState.COOKBOOK_STATE_INFO_NO_RECIPE_IN_COOKBOOK);
                } else {
                    animationHandler.switchToState(getContext(), HomeCookbookAnimationHandler.CookbookState.COOKBOOK_STATE_INFO_NO_RECIPE_IN_CATEGORY);
                }
            }
        }
    }

    public void onLogin(MarmitonResponse2<Recipe> response) {
    }

    public void onLogout() {
        // Signing out drops all cached data, so a later sign-in pages everything in again and
        // onResume skips its local refresh until then.
        categorySelected = null;
        loadedAllCookbookRecipes = false;

        if (categories != null) {
            categories.clear();
        }

        if (currentRecipes != null) {
            currentRecipes.clear();
        }

        if (allRecipes != null) {
            allRecipes.clear();
        }

        if (adapter != null) {
            // Edit mode is left before the adapter is emptied, and the last cell goes back to
            // LOAD_NONE.
            if (adapter.isEditMode()) {
                animateChangeToNormalMode();
            }

            adapter.clear();
            adapter.setLastCellState(LoadManager.LOAD_NONE);
            adapter.notifyDataSetChanged();
        }

        if (tabLayout != null) {
            // Tabs and their listener are removed; categories are requested again and the connect
            // prompt is shown.
            tabLayout.removeAllTabs();
            tabLayout.clearOnTabSelectedListeners();
        }

        requestCategory();
        animationHandler.switchToState(getContext(), HomeCookbookAnimationHandler.CookbookState.COOKBOOK_STATE_INFO_CONNECT);
    }

    // Error Management

    private void showErrorWithCode(int errorCode) {
        // The low byte of the error code holds the request type
        int request = errorCode & ErrorManager.ERROR_CODE_REQUEST_TYPE_MASK;

        // The masked request type chooses the handler; codes of other types only get a generic red
        // snackbar.
        switch (request) {
            case ErrorManager.ERROR_CODE_REQUEST_TYPE_CATEGORY:
                ErrorManager.showErrorWithRequestTypeCategory(errorCode, contentView, HomeCookbookFragment.this, HomeCookbookFragment.this);
                break;
            case ErrorManager.ERROR_CODE_REQUEST_TYPE_COOKBOOK:
                // Cookbook errors go through two ErrorManager calls: one given the list, animation
                // handler and adapter, then one given the content view and this fragment as its
                // listeners.
                ErrorManager.showErrorWithRequestTypeCookbook(getContext(), errorCode, currentRecipes, animationHandler, adapter);
                ErrorManager.showErrorWithRequestTypeCookbook(errorCode, contentView, HomeCookbookFragment.this, HomeCookbookFragment.this);
                break;
            default:
                SnackHelper.snackRed(getContext(), contentView, R.string.error_unknow_error);
                break;
        }
    }

    // Getter

    public int getState() {
        // Returns COOKBOOK_NORMAL or COOKBOOK_EDIT for outside callers.
        return state;
    }

    @Override
    public SmartInfo getSmartInfo() {
        return SmartAdServerProvider.getInstance(getContext()).createSmart("", "");
    }

    @Override
    public SmartAdViewReference[] getSmartViewReferences() {
        return new SmartAdViewReference[] {
                new NetmetrixAdViewReference()
        };
    }
}
