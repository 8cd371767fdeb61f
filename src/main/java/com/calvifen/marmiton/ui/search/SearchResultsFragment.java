/*
 * Shows a paged list of recipes that comes from one of three sources: a keyword or ingredient
 * search described by a SavedSearch, a numbered selection, or the recipes of one author, with a
 * banner placement view in the app bar. onCreate reads the arguments (a deeplink may override
 * them), onResume starts the first load, and scrolling to the bottom or tapping retry asks for the
 * next page by a 1-based result offset. Each request method checks its load-state field before it
 * starts and posts a loading view. Its listener appends to recipeSearchResults or recipeList,
 * posts adapter and toolbar updates to the UI thread and moves SearchResultsAnimationHandler
 * between numbered states. An empty first page leads to the filtered-empty view or to suggestions,
 * and favorite taps add or remove a recipe in the cookbook, going through the login screen first
 * when no user is connected.
 */
package com.calvifen.marmiton.ui.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calvifen.common.smart.object.NetmetrixAdViewReference;
import com.calvifen.common.smart.object.SmartAdViewReference;
import com.calvifen.common.smart.object.SmartInfo;
import com.calvifen.marmiton.androidApp.MarmitonApplication;
import com.calvifen.marmiton.base.R;
import com.calvifen.marmiton.base.controller.AbstractActivity;
import com.calvifen.marmiton.base.controller.DynamicRecyclerViewListener;
import com.calvifen.marmiton.base.controller.NoSmartFragment;
import com.calvifen.marmiton.base.controller.filters.FiltersFragment;
import com.calvifen.marmiton.base.controller.home.listener.HomeCookbookListener;
import com.calvifen.marmiton.base.helper.AATKitWrapper;
import com.calvifen.marmiton.base.helper.ActivityStarter;
import com.calvifen.marmiton.base.helper.AnimationDrawableUtil;
import com.calvifen.marmiton.base.helper.CategoryGetter;
import com.calvifen.marmiton.base.helper.ErrorManager;
import com.calvifen.marmiton.base.helper.LoadManager;
import com.calvifen.marmiton.base.helper.Log;
import com.calvifen.marmiton.base.helper.SnackHelper;
import com.calvifen.marmiton.base.helper.SourceConstants;
import com.calvifen.marmiton.base.helper.analytics.AppsFlyerHelper;
import com.calvifen.marmiton.base.helper.analytics.BatchHelper;
import com.calvifen.marmiton.base.helper.analytics.DMPHelper;
import com.calvifen.marmiton.base.helper.analytics.GAHelper;
import com.calvifen.marmiton.base.helper.analytics.SmartAdServerProvider;
import com.calvifen.marmiton.base.helper.animation.SearchResultsAnimationHandler;
import com.calvifen.marmiton.base.helper.tooltip.Tooltip;
import com.calvifen.marmiton.base.helper.tooltip.TooltipFactory;
import com.calvifen.marmiton.base.model.WS.response.BooleanResponse;
import com.calvifen.marmiton.base.model.WS.response.MarmitonResponse2;
import com.calvifen.marmiton.base.model.WS.response.RecipeSearchResponse;
import com.calvifen.marmiton.base.model.WS.response.SavedSearchResponse;
import com.calvifen.marmiton.base.model.entity.FilterValue;
import com.calvifen.marmiton.base.model.entity.FridgeIngredient;
import com.calvifen.marmiton.base.model.entity.Recipe;
import com.calvifen.marmiton.base.model.entity.SavedSearch;
import com.calvifen.marmiton.base.model.manager.CookbookManager;
import com.calvifen.marmiton.base.model.manager.RecipeManager;
import com.calvifen.marmiton.base.model.manager.RecipeSearchManager;
import com.calvifen.marmiton.base.model.manager.SavedSearchManager;
import com.calvifen.marmiton.base.model.manager.ThreadManager;
import com.calvifen.marmiton.base.model.manager.UserManager;
import com.calvifen.marmiton.base.view.HorizontalSpaceItemDecoration;
import com.calvifen.marmiton.base.view.layoutmanager.MarmitonLinearLayoutManager;
import com.batch.android.Batch;
import com.intentsoftware.addapptr.AATKit;
import com.smartadserver.android.library.SASBannerView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own adapter listener (row, favorite, retry and bottom callbacks), as the cookbook
 * listener and error listener handed to ErrorManager, and as the provider of ad targeting info
 * through getSmartInfo. Whether it runs in search mode or list mode is fixed in onCreate: a
 * selectionId of zero or more, or a non-null authorPseudo, selects list mode, and each callback
 * below branches on that same test.
 */
public class SearchResultsFragment extends NoSmartFragment implements DynamicRecyclerViewListener, HomeCookbookListener, ErrorManager.ErrorListener, AATRecipeSearchAdapter.RecipeSearchAdapterListener {

    /**
     * Extras
     */
    private static int CENTER_AD_FREQUENCY = 5;
    private static int CENTER_AD_FIRST_INDEX = 3;
    /**
     * Starts empty, then takes the argument value, which may be null. A selection deeplink sets it
     * to null; a null query leaves the toolbar title unset and skips ingredient tracking in
     * onViewCreated.
     */
    private String searchQuery = "";
    /**
     * 0 runs a keyword search and 1 runs a search by ingredients, as the switch in
     * requestSearchResults shows. Any other argument value falls back to 0. The full-search button
     * and a negative row position switch an ingredient search to 0.
     */
    private int searchType = 0;
    /**
     * String resource id for the toolbar title. It is used only when greater than 0, and then it
     * wins over the selection, brand and query titles.
     */
    private int customTitle = 0;
    /**
     * Plurals resource id that replaces the default recipe-count subtitle when greater than 0.
     */
    private int customSubtitle = 0;
    /**
     * Already converted by SourceConstants. onResume sends a different analytics screen for 1, 2
     * and 3, and 2 also makes the filters screen open in its "fridge" variant.
     */
    private int startSource;
    /**
     * -1 means the SavedSearch is built from searchQuery in onCreate. Zero or more means onResume
     * fetches that saved search first, and the search request waits until it arrives.
     */
    private int customSavedSearchId;
    /**
     * When false, the subtitle view is hidden and updateToolbar returns at once without computing
     * any text.
     */
    private boolean showSubtitle = true;
    /**
     * Controls whether the search is persisted through SavedSearchManager, both in onCreate and
     * again after the filters screen returns.
     */
    private boolean shouldSavedSearch;
    /**
     * Query plus filters sent with every search request. While it is null, requestSearchResults
     * does nothing, so the custom-saved-search path has to assign it before the first search can
     * start.
     */
    private SavedSearch savedSearch;
    /**
     * -1 from the arguments means no selection. A value of zero or more switches the fragment to
     * list mode, hides the options menu and changes the analytics sent in onResume.
     */
    private int selectionId;
    /**
     * Non-null switches the fragment to list mode for that author's recipes and names the author
     * in the toolbar title.
     */
    private String authorPseudo;


    /**
     * Variables
     */
    private Toolbar toolbar;
    private TextView toolbarTitleTextView;
    private TextView toolbarSubTitleTextView;
    /**
     * Not used directly here; it is handed to SearchResultsAnimationHandler together with the
     * state layouts.
     */
    private ScrollView searchScrollView;
    private View loadingLayout;
    private ImageView loadingImageView;
    private View errorLayout;
    private View listLayout;
    private RecyclerView searchResultsRecyclerView;
    private RecyclerView recipeSuggestionRecyclerView;
    private View notFoundNoFilterLayout;
    private TextView buttonLaunchFullSearch;
    private TextView recipeSuggestionTitleTextView;
    private View notFoundWithFilterLayout;

    /**
     * Pages loaded in search mode, in server order. The list is handed to the adapter when the
     * adapter is created, and later pages are appended to it before the matching notify calls.
     */
    private ArrayList<Recipe> recipeSearchResults = new ArrayList<>();
    /**
     * Pages loaded in list mode (selection or author), used the same way as recipeSearchResults.
     */
    private ArrayList<Recipe> recipeList = new ArrayList<>();
    /**
     * Created by the first successful response of either mode and bound to that mode's list. Later
     * pages only notify it, and several callbacks check it for null because it does not exist
     * until then.
     */
    private AATRecipeSearchAdapter searchResultsAdapter;
    /**
     * Number of recipes without a title removed from later search pages. It is added to the kept
     * count when the next offset is computed and when the total is compared, so the server offsets
     * stay aligned.
     */
    private int droppedSearchResults;

    /**
     * Items from the last suggestions response. Row clicks index into this list.
     */
    private ArrayList<Recipe> recipeSuggestions;

    /**
     * LoadManager state of the search request. LOAD_IN_PROGRESS and LOAD_NO_MORE block new
     * requests, and onPause and the reload paths reset it to LOAD_NONE.
     */
    private int loadSearchResults;
    /**
     * Same role for suggestions. Only LOAD_IN_PROGRESS blocks a new suggestions request.
     */
    private int loadRecipeSuggestions;
    /**
     * Same role as loadSearchResults for list mode.
     */
    private int loadRecipeList;
    private int loadRandomRecipe;
    /**
     * Guards add and remove cookbook calls, so only one cookbook change runs at a time.
     */
    private int loadCookbook;

    private TextView resetFiltersButton;
    private TextView refreshButton;

    /**
     * Pending update / request vars
     */
    private Recipe pendingFavoriteRecipe;
    /**
     * The recipe and the icon whose favorite tap needed a login first. They are kept across the
     * login screen (request code 12) and cleared after the login is refused or the cookbook call
     * succeeds.
     */
    private ImageView pendingFavoriteImageView;


    /**
     * Listeners
     */
    private ThreadManager.ManagerListener<Recipe> listenerRecipeList;
    /**
     * Listeners are created once and kept in fields, so every page request of a kind reuses the
     * same object. Their callbacks read the fragment fields as they are at callback time.
     */
    private ThreadManager.ManagerListener<Recipe> listenerRecipeSuggestions;
    private RecipeSearchManager.RecipeSearchManagerListener listenerSearchResults;
    private ThreadManager.BooleanManagerListener addRecipeListener;
    private ThreadManager.BooleanManagerListener removeRecipeListener;
    private SavedSearchManager.SavedSearchManagerListener listenerSavedSearch;

    //use for changing layout
    private SearchResultsAnimationHandler animationHandler;

    /**
     * Inflated only once. A later onCreateView, as when the filters screen, which replaced this
     * fragment on the back stack, is popped, returns the same views with their list and state.
     */
    private View contentView;
    private AppBarLayout appBarLayout;
    /**
     * Taken from the application object in onCreate. It drives ad resume and pause and supplies
     * the top banner placement id.
     */
    private AATKitWrapper adController;
    /**
     * Last non-null ad info from a search response. getSmartInfo reads its "target" key.
     */
    private JSONObject adInfo;


    /**
     * Reads the arguments and the optional deeplink, builds the SavedSearch and decides whether
     * the options menu shows. It has to run before the views are set up, because setupToolbar and
     * onResume depend on these fields.
     */
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("MARMITON", "Fragment - onCreate - (" + getClass().getSimpleName() + ")");
        // The cast assumes the hosting activity's application object is a MarmitonApplication.
        adController = ((MarmitonApplication) getActivity().getApplication()).getAdController();
        //Catch extras
        Bundle extras = getArguments();
        // Every field below is set only when arguments exist; without them the int fields keep the
        // value 0.
        if(extras != null) {
            String deeplink = extras.getString("deeplink");
            // Unknown or missing source values go through the same SourceConstants mapping,
            // starting from 0.
            startSource = SourceConstants.getSearchResultFragmentSourceFromInt(extras.getInt("fragment_search_results_source", 0));
            searchQuery = extras.getString("search_results_search_query");
            switch(extras.getInt("search_results_search_type", 0)) {
                case 0:
                    searchType = 0;
                    break;

                case 1:
                    searchType = 1;
                    break;

                default:
                    searchType = 0;
                    break;
            }

            // Defaults when absent: save the search, no custom saved search (-1), no custom title
            // or subtitle (0), subtitle shown, no selection (-1), no author.
            shouldSavedSearch = extras.getBoolean("search_results_should_save_search", true);
            customSavedSearchId = extras.getInt("search_results_custom_saved_search", -1);
            customTitle = extras.getInt("search_results_custom_title", 0);
            customSubtitle = extras.getInt("search_results_custom_subtitle", 0);
            showSubtitle = extras.getBoolean("search_results_show_subtitle", true);
            selectionId = extras.getInt("search_results_selection_id", -1);
            authorPseudo = extras.getString("search_results_author_pseudo", null);

            // A deeplink overrides the plain arguments. Only the selection host and the
            // keyword-search host are handled, and any other host leaves the arguments as they
            // were.
            if(!TextUtils.isEmpty(deeplink)) {
                Uri deeplinkUri = Uri.parse(deeplink);
                if(deeplinkUri != null &&
                        deeplinkUri.getHost().equals(getContext().getString(R.string.deeplink_host_selection))) {

                    try {
                        // A missing id also ends in the catch, since Integer.valueOf(null) throws
                        // NumberFormatException.
                        selectionId = Integer.valueOf(deeplinkUri.getQueryParameter("id"));
                    } catch (NumberFormatException e) {
                        // A link without a numeric id keeps the selection of the extras.
                    }
                    AppsFlyerHelper.onReceiveDeeplink(getContext(), getActivity());
                    // Selection mode: the search fields are cleared, nothing is saved, and the
                    // subtitle is hidden because the toolbar only shows the selection title.
                    searchQuery = null;
                    searchType = 0;
                    shouldSavedSearch = false;
                    customSavedSearchId = -1;
                    customTitle = 0;
                    customSubtitle = 0;
                    showSubtitle = false;

                } else if(deeplinkUri != null && deeplinkUri.getHost().equals(getContext().getString(R.string.deeplink_host_search_keywords))) {
                    AppsFlyerHelper.onReceiveDeeplink(getContext(), getActivity());
                    // Keyword-search deeplink: the query comes from the "keywords" parameter, and
                    // selectionId is forced to -1 so that a selection from the arguments cannot
                    // turn this into list mode.
                    searchQuery = deeplinkUri.getQueryParameter("keywords");
                    searchType = 0;
                    shouldSavedSearch = false;
                    customSavedSearchId = -1;
                    customTitle = 0;
                    customSubtitle = 0;
                    showSubtitle = true;
                    selectionId = -1;
                }
            }
        }
        // Without a custom saved search, the SavedSearch is built at once from the query, so the
        // first onResume can search right away.
        if(customSavedSearchId < 0) {
            savedSearch = new SavedSearch(searchQuery);
            if(shouldSavedSearch) {
                SavedSearchManager.save(getContext(), savedSearch);
            }
        } else {
            // Loaded later from the saved search id
            savedSearch = null;
        }

        /**
         * Init options menu only if no personalized selection is needed
         */
        if(selectionId >= 0 || authorPseudo != null) {
            // The menu holds the filters entry, which applies only to searches, so list mode shows
            // no menu.
            setHasOptionsMenu(false);
        } else {
            setHasOptionsMenu(true);
        }
    }

    /**
     * Builds the view tree and the animation handler only once; later calls return the cached
     * contentView.
     */
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Log.d("MARMITON", "Fragment - onCreateView - (" + getClass().getSimpleName() + ")");
        if(contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_search_results, container, false);

            // Guards a null from inflation before any findViewById runs on it.
            if(contentView == null) return null;

            //Toolbar views
            appBarLayout = (AppBarLayout) contentView.findViewById(R.id.appbar);
            toolbar = (Toolbar) contentView.findViewById(R.id.toolbar);
            toolbarTitleTextView = (TextView) contentView.findViewById(R.id.textview_toolbar_title);
            toolbarSubTitleTextView = (TextView) contentView.findViewById(R.id.textview_toolbar_subtitle);

            //Animation handler dependency
            searchScrollView = (ScrollView) contentView.findViewById(R.id.scroll_view_search);

            //Loading view
            loadingLayout = contentView.findViewById(R.id.layout_search_results_loading);
            loadingImageView = (ImageView) loadingLayout.findViewById(R.id.imageview_search_results_loading);

            //Error view
            errorLayout = contentView.findViewById(R.id.layout_search_results_error);
            refreshButton = (TextView) errorLayout.findViewById(R.id.button_search_results_refresh);

            //List view
            listLayout = contentView.findViewById(R.id.layout_search_results_results);
            searchResultsRecyclerView = (RecyclerView) listLayout.findViewById(R.id.recyclerview_search_results_results);

            //Not found View
            notFoundNoFilterLayout = contentView.findViewById(R.id.layout_search_results_not_found_no_filter);
            buttonLaunchFullSearch = (TextView) notFoundNoFilterLayout.findViewById(R.id.button_launch_full_search);
            recipeSuggestionTitleTextView = (TextView) notFoundNoFilterLayout.findViewById(R.id.textview_search_results_not_found_no_filter_suggest_title);
            recipeSuggestionRecyclerView = (RecyclerView) notFoundNoFilterLayout.findViewById(R.id.recyclerview_search_results_not_found_no_filter);

            notFoundWithFilterLayout = contentView.findViewById(R.id.layout_search_results_not_found_with_filter);
            resetFiltersButton = (TextView) notFoundWithFilterLayout.findViewById(R.id.button_search_results_reset_filters);

            /**
             * initial top banner
             */
            setupTopBanner();

            //Init animation handler
            animationHandler = new SearchResultsAnimationHandler(
                    searchScrollView, loadingLayout, loadingImageView, errorLayout, listLayout, notFoundNoFilterLayout, notFoundWithFilterLayout);
        }
        // The same instance is returned on every call, with the state it had before.
        return contentView;
    }

    /**
     * setupView runs on every view creation, so the click listeners and the toolbar are set again
     * whenever the view is handed back.
     */
    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d("MARMITON", "Fragment - onViewCreated - (" + getClass().getSimpleName() + ")");

        setupView();

        // Only ingredient searches (type 1) with a non-empty query are reported to BatchHelper.
        if(searchQuery != null && !searchQuery.isEmpty()) {
            if(searchType == 1) {
                BatchHelper.sendSearchedIngredients(searchQuery);
            }
        }
    }

    /**
     * On a first attach, toolbar is still null because the views are inflated later; setupToolbar
     * in setupView repeats the call once the toolbar exists.
     */
    @Override public void onAttach(Context context) {
        super.onAttach(context);
        Log.d("MARMITON", "Fragment - onAttach - (" + getClass().getSimpleName() + ")");
        if(context != null && context instanceof AbstractActivity) {
            ((AbstractActivity) context).setupToolbar(toolbar, true, false);
        }
    }

    /**
     * Request code 12 comes back from the login screen opened by a favorite tap. Code 26 is the
     * target request code given to FiltersFragment in onOptionsItemSelected.
     */
    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("MARMITON", "Fragment - onActivityResult - (" + getClass().getSimpleName() + ")");
        switch(requestCode) {
            case 12: //From a click on 'Add to favorites' if not connected
                // On a successful login the postponed favorite is added. Any other result drops
                // the pending recipe and icon.
                if(resultCode == Activity.RESULT_OK) {
                    if(pendingFavoriteRecipe != null && pendingFavoriteImageView != null)
                        requestAddCookbook(pendingFavoriteRecipe, pendingFavoriteImageView);
                } else {
                    pendingFavoriteRecipe = null;
                    pendingFavoriteImageView = null;
                }

                break;

            case 26:
                // Filters changed: the search may be persisted again, then paging restarts. The
                // state is set to LOAD_NONE so the LOAD_NO_MORE guard cannot block the request,
                // and the list is cleared so the listener treats the response as a first page.
                if(resultCode == Activity.RESULT_OK) {
                    if(savedSearch != null && shouldSavedSearch) SavedSearchManager.save(getContext(), savedSearch);
                    // Scrolls back to the top before the list is refilled from offset 1.
                    searchResultsRecyclerView.scrollToPosition(0);
                    if(selectionId >= 0 || authorPseudo != null) {
                        loadRecipeList = LoadManager.LOAD_NONE;
                        recipeList.clear();
                        requestRecipeList(1);
                    } else {
                        loadSearchResults = LoadManager.LOAD_NONE;
                        recipeSearchResults.clear();
                        requestSearchResults(1);
                    }
                }
                break;
        }
    }

    /**
     * Resumes ads, sends the screen analytics, starts the first load when needed, reattaches the
     * top banner and marks the fragment ready for ads.
     */
    @Override public void onResume() {
        super.onResume();
        adController.onResume(getActivity(), true, true);
        Log.d("MARMITON", "Fragment - onResume - (" + getClass().getSimpleName() + ")");
        // A selection sends its own screen, event and Batch event. Otherwise startSource 1, 2 or 3
        // chooses the screen name, and 3 also sends the author's name when there is one.
        if(selectionId >= 0) {
            GAHelper.sendSelectionScreen(getContext(), selectionId, null);
            GAHelper.sendEvent(getContext(), "selection", "statistics", "selection-id", String.valueOf(selectionId));
            Batch.User.trackEvent(BatchHelper.READ_SELECTION, String.valueOf(selectionId));
        } else {
            if(startSource > 0) {
                switch(startSource) {
                    case 1:

                        GAHelper.sendScreen(getContext(), "search-results", null);
                        break;
                    case 2:

                        GAHelper.sendScreen(getContext(), "fridge-search-results", null);
                        break;
                    case 3:

                        GAHelper.sendScreen(getContext(), "brand-recipe-list", null);
                        if(authorPseudo != null) {
                            GAHelper.sendEvent(getContext(), "brand-recipe-list", "statistics", "brand-name", authorPseudo);
                        }
                        break;
                    default:
                        break;
                }
            }
        }

        //Load results when nothing is displayed yet or a load is still pending.
        if(animationHandler != null) {
            // True only when neither list holds a recipe.
            boolean noMoreResults = (recipeSearchResults == null || recipeSearchResults.isEmpty()) && (recipeList == null || recipeList.isEmpty());
            // Parsed as (nothing loaded and not in state 6 or 5) or state 2. This covers the first
            // visit, and also a load that onPause cancelled while state 2 (loading) was on screen,
            // since onPause resets the load states and the request can start again. States 5 and 6
            // are the empty-result views, so they are not reloaded.
            if(noMoreResults && animationHandler.getSearchResultsState() != 6 && animationHandler.getSearchResultsState() != 5
                    || animationHandler.getSearchResultsState() == 2) {
                // The custom saved search must be fetched before the search can run; in every
                // other case the request starts at once.
                if(customSavedSearchId < 0) {
                    if(selectionId >= 0 || authorPseudo != null) {
                        // Only selections are sent to DMPHelper; author lists are not.
                        if(selectionId >= 0) DMPHelper.sendSelectionScreen(getContext(), selectionId);
                        requestRecipeList(1);
                    } else {
                        DMPHelper.sendSearchResultScreen(getContext(), savedSearch);
                        requestSearchResults(1);
                    }
                } else {
                    // Passing -1 clears the subtitle here unless a search is already in progress,
                    // in which case the loading text shows.
                    updateToolbar(-1);
                    animationHandler.switchSearchResultsToState(getContext(), 2);
                    // Both outcomes end in requestSearchResults(1). When the saved search is
                    // found, its first entry supplies the query and filters. When it is missing or
                    // the call fails, a plain SavedSearch is built from the current searchQuery.
                    SavedSearchManager.getSavedSearch(getContext(), customSavedSearchId,
                            listenerSavedSearch = new SavedSearchManager.SavedSearchManagerListener() {

                                @Override public void onLoadSuccess(SavedSearchResponse response) {
                                    if(response.getSavedSearches() != null && response.getSavedSearches().size() > 0) {
                                        savedSearch = response.getSavedSearches().get(0);
                                        searchQuery = savedSearch.getQuery();
                                    } else {
                                        savedSearch = new SavedSearch(searchQuery);
                                    }
                                    DMPHelper.sendSearchResultScreen(getContext(), savedSearch);
                                    requestSearchResults(1);
                                }

                                @Override public void onLoadError(int errorCode) {
                                    savedSearch = new SavedSearch(searchQuery);
                                    DMPHelper.sendSearchResultScreen(getContext(), savedSearch);
                                    requestSearchResults(1);
                                }
                            });
                }
            }

            // Rebinds every existing row from the current Recipe objects after the pause.
            if (searchResultsAdapter != null) {
                searchResultsAdapter.notifyDataSetChanged();
            }

            /**
             * call top banner
             */
            setupTopBanner();
            setSmartReady(true);
        }
    }

    /**
     * Detaches the banner, cancels every request the fragment may have started and sets each load
     * state to LOAD_NONE. Recipes already loaded stay in their lists, so the next onResume only
     * reloads when nothing was shown or a load was cut off.
     */
    @Override public void onPause() {
        super.onPause();
        adController.onPause(getActivity());
        removePlacementView();
        Log.d("MARMITON", "Fragment - onPause - (" + getClass().getSimpleName() + ")");
        RecipeSearchManager.cancelRequest(getContext());
        loadSearchResults = LoadManager.LOAD_NONE;
        RecipeManager.cancelLastSeasonSuggestionsRequest(getContext());
        loadRecipeSuggestions = LoadManager.LOAD_NONE;

        // The list request is cancelled with the same key (selection id or author) that
        // requestRecipeList used to start it.
        if(selectionId >= 0) {
            RecipeManager.cancelRecipeSelectionRequest(getContext(), selectionId);
        } else if(authorPseudo != null) {
            RecipeManager.cancelRecipeByAuthor(getContext(), authorPseudo);
        }

        loadRecipeList = LoadManager.LOAD_NONE;
        RecipeManager.cancelRandomRecipeRequest(getContext());
        loadRandomRecipe = LoadManager.LOAD_NONE;
        CookbookManager.cancelRequest(getContext());
        loadCookbook = LoadManager.LOAD_NONE;
    }

    /**
     * Releases the banner view the adapter keeps in its cache, if one was created.
     */
    @Override public void onDestroy() {
        super.onDestroy();
        Log.d("MARMITON", "Fragment - onDestroy - (" + getClass().getSimpleName() + ")");
        if(searchResultsAdapter != null) {
            SASBannerView bannerView = searchResultsAdapter.getCachedBannerView();
            if(bannerView != null) {
                bannerView.onDestroy();
            }
        }
    }

    /**
     * Shown only when onCreate enabled the options menu, which means search mode.
     */
    @Override public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.menu_search_results, menu);
        super.onCreateOptionsMenu(menu, menuInflater);
        Log.d("MARMITON", "Fragment - onCreateOptionsMenu - (" + getClass().getSimpleName() + ")");
    }

    /**
     * Home closes the activity. The filters item replaces the main layout with a FiltersFragment
     * on the back stack, passing the current SavedSearch and target code 26 so that
     * onActivityResult reloads afterwards. The filters branch leaves handled false, so the result
     * there comes from super.
     */
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        int itemId = item.getItemId();
        if(itemId == android.R.id.home) {
            getActivity().finish();
            handled = true;

        } else if(itemId == R.id.menu_filters) {
            AbstractActivity activity = (AbstractActivity) getActivity();
            if(activity != null) {
                // Source 2 opens the filters in their "fridge" variant; every other source uses
                // "search".
                FiltersFragment filtersFragment = FiltersFragment.newInstance(false, startSource == 2 ? "fridge" : "search");
                filtersFragment.setSourceSavedSearch(savedSearch);
                filtersFragment.setTargetFragment(this, 26);
                activity.getSupportFragmentManager().beginTransaction()
                        .replace(R.id.layout_main, filtersFragment)
                        .addToBackStack(null)
                        .commit();
            }
        }

        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * Runs after the views exist, on every onViewCreated; the listeners set here capture this
     * fragment instance.
     */
    private void setupView() {
        setupToolbar();
        setupSearchResultsView();
        setupRecipeSuggestionsView();
        setupTooltip();

        //Full search button
        buttonLaunchFullSearch.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                searchResultsRecyclerView.scrollToPosition(0);
                loadSearchResults = LoadManager.LOAD_NONE;
                searchType = 0;
                if(searchResultsAdapter != null) searchResultsAdapter.setSearchType(0);
                if(recipeSearchResults != null) recipeSearchResults.clear();
                requestSearchResults(1);
            }
        });

        //Refresh button
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                if(selectionId >= 0 || authorPseudo != null) {
                    requestRecipeList(1);
                } else {
                    requestSearchResults(1);
                }
            }
        });

        //Reset filters button
        resetFiltersButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                if(savedSearch != null) savedSearch.clearFilters();
                if(selectionId >= 0 || authorPseudo != null) {
                    loadRecipeList = LoadManager.LOAD_NONE;
                    recipeList.clear();
                    requestRecipeList(1);
                } else {
                    loadSearchResults = LoadManager.LOAD_NONE;
                    recipeSearchResults.clear();
                    requestSearchResults(1);
                }
            }
        });
    }

    /**
     * Waits 1000 ms so that the menu item view exists before it is looked up. When the factory
     * returns no builder, for example because the tooltip should not show, nothing is displayed.
     */
    private void setupTooltip() {
        toolbar.postDelayed(new Runnable() {
            @Override public void run() {
                Tooltip.Builder builder = TooltipFactory.createTooltipFor(getContext(), TooltipFactory.TooltipType.TOOLTIP_FILTER_TOOLBAR, (View) contentView.findViewById(R.id.menu_filters));
                if(builder != null) builder.show();
            }
        }, 1000);
    }


    /**
     * Title priority: customTitle, then the selection title, then the brand title with the
     * author's name, then the query; when none of them applies, the title from the layout stays.
     * The subtitle is shown or hidden from showSubtitle only, and its text is set later by
     * updateToolbar.
     */
    private void setupToolbar() {
        FragmentActivity activity = getActivity();
        if(toolbar != null && activity != null && activity instanceof AbstractActivity) {
            ((AbstractActivity) activity).setupToolbar(toolbar, true, false);
        }

        //Here setup correct title and subtitle to match sources + extras
        if(customTitle > 0) {
            toolbarTitleTextView.setText(customTitle);

        } else {
            if(selectionId >= 0) {
                toolbarTitleTextView.setText(getContext().getString(R.string.selection_title));

            } else if(authorPseudo != null) {
                toolbarTitleTextView.setText(getContext().getString(R.string.brand_selection_title, authorPseudo));

            } else if(searchQuery != null) {
                toolbarTitleTextView.setText(searchQuery);

            }
        }

        if(showSubtitle) {
            toolbarSubTitleTextView.setVisibility(View.VISIBLE);
        } else {
            toolbarSubTitleTextView.setVisibility(View.GONE);
        }

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            // The navigation arrow closes the hosting activity, like the home menu item.
            @Override public void onClick(View v) {
                getActivity().finish();
            }
        });
    }

    /**
     * Attaches the top banner placement view to the app bar
     */
    private void setupTopBanner() {
        // Adds the shared placement view to the banner container in the app bar, centred at the
        // bottom and sized to its content.
        FrameLayout loadingBannerLayout = (FrameLayout) appBarLayout.findViewById(com.calvifen.marmiton.ui.R.id.top_banner_container);

        // show top banner
        final View topAd = AATKit.getPlacementView(adController.getTopBannerPlacementId());
        // The placement view may still be attached to another container, and ViewGroup.addView
        // throws IllegalStateException for a child that already has a parent, so it is detached
        // first.
        if (topAd.getParent() != null) {
            ((ViewGroup) topAd.getParent()).removeView(topAd);
        }

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        loadingBannerLayout.addView(topAd, layoutParams);
    }

    /**
     * Called from onPause, so that while the fragment is paused the placement view is not held in
     * this fragment's layout.
     */
    private void removePlacementView() {
        final View topAd = AATKit.getPlacementView(adController.getTopBannerPlacementId());
        if (topAd.getParent() != null) {
            ((ViewGroup) topAd.getParent()).removeView(topAd);
        }
    }

    /**
     * A count of -1 means that no total is known: the subtitle is then the loading text while a
     * search is in progress and empty otherwise. With a count, for example 42 results and 2 active
     * filters with no custom subtitle, the text is the recipe plural for 42, a space and the
     * filter plural for 2.
     */
    private void updateToolbar(int totalItemsInResponse) {
        if(!showSubtitle) return;
        // Skipped once the fragment has no activity, since the resources come from its context.
        if(getActivity() != null) {
            String subTitleText = "";
            if(totalItemsInResponse > -1) {
                int plurals;
                if(customSubtitle > 0) {
                    plurals = customSubtitle;
                } else {
                    plurals = R.plurals.search_results_toolbar_subtitle_recipes;
                }
                // getQuantityString chooses the plural form for the count and also formats the
                // count into the text.
                subTitleText = getContext().getResources().getQuantityString(plurals, totalItemsInResponse, totalItemsInResponse);
                int filtersCount = getActiveFilterCount();
                if(filtersCount > 0) {
                    subTitleText += " " + getContext().getResources().getQuantityString(R.plurals.search_results_toolbar_subtitle_filters, filtersCount, filtersCount);
                }
            } else {
                if(loadSearchResults == LoadManager.LOAD_IN_PROGRESS) {
                    subTitleText = getContext().getString(R.string.search_results_toolbar_subtitle_loading);
                }
            }

            toolbarSubTitleTextView.setText(subTitleText);
        }
    }

    /**
     * Counts the filter ids that hold at least one value, plus the ingredient-filter ids that hold
     * at least one ingredient. For example, values {1:[a,b], 4:[]} and ingredients {7:[x]} give 2.
     * With no SavedSearch the result is 0.
     */
    private int getActiveFilterCount() {
        int count = 0;
        if(savedSearch != null) {
            int size;
            SparseArray<ArrayList<FilterValue>> filtersValues = savedSearch.getFiltersValues();
            size = filtersValues.size();
            if(size > 0) {
                for(int i = 0; i < filtersValues.size(); i++) {
                    int filterId = filtersValues.keyAt(i);
                    ArrayList<FilterValue> filterValues = filtersValues.get(filterId);
                    if(filterValues != null && filterValues.size() > 0) count++;
                }
            }

            SparseArray<ArrayList<FridgeIngredient>> filtersIngredients = savedSearch.getFiltersIngredients();
            size = filtersIngredients.size();
            if(size > 0) {
                for(int i = 0; i < size; i++) {
                    int filterId = filtersIngredients.keyAt(i);
                    ArrayList<FridgeIngredient> filterIngredients = filtersIngredients.get(filterId);
                    if(filterIngredients != null && filterIngredients.size() > 0) count++;
                }
            }

        }

        return count;
    }

    /**
     * Vertical list with a fixed size. The adapter is attached later, by the first successful
     * response.
     */
    private void setupSearchResultsView() {
        searchResultsRecyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new MarmitonLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        searchResultsRecyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Horizontal strip of suggestions with an 8dp gap between items.
     */
    private void setupRecipeSuggestionsView() {
        recipeSuggestionRecyclerView.setLayoutManager(new MarmitonLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        recipeSuggestionRecyclerView.setHasFixedSize(true);
        recipeSuggestionRecyclerView.addItemDecoration(new HorizontalSpaceItemDecoration(
                (int) getContext().getResources().getDimension(R.dimen.space_8dp))
        );

    }

    /**
     * from is the 1-based offset of the first result wanted: 1 for the first page, and kept plus
     * dropped plus one for the next. Nothing happens while savedSearch is null, while a request is
     * running or after the last page.
     */
    private void requestSearchResults(final int from) {
        if(savedSearch != null && loadSearchResults != LoadManager.LOAD_IN_PROGRESS &&
                loadSearchResults != LoadManager.LOAD_NO_MORE) {

            // The state is set before posting, so that a second call made in the meantime is
            // refused.
            loadSearchResults = LoadManager.LOAD_IN_PROGRESS;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override public void run() {
                    // Checks the state again when the post runs, because a response or onPause may
                    // have changed it first. An empty list shows the full loading view (state 2);
                    // otherwise only the status cell in the last adapter position shows progress.
                    if(loadSearchResults == LoadManager.LOAD_IN_PROGRESS) {
                        if(recipeSearchResults.isEmpty()) {
                            updateToolbar(-1);
                            animationHandler.switchSearchResultsToState(getContext(), 2);
                        } else {
                            if(searchResultsAdapter != null) {
                                searchResultsAdapter.setLastCellState(LoadManager.LOAD_IN_PROGRESS);
                                searchResultsAdapter.notifyItemChanged(searchResultsAdapter.getItemCount() - 1);
                            }
                        }
                    }
                }
            });

            // Built on the first request and reused for every later page.
            if(listenerSearchResults == null) {
                listenerSearchResults = new RecipeSearchManager.RecipeSearchManagerListener() {

                    @Override public void onLoadSuccess(final RecipeSearchResponse response) {
                        loadSearchResults = LoadManager.LOAD_SUCCESS;
                        // The whole response is passed to RecipeManager.save before anything else
                        // is done with it.
                        RecipeManager.save(getContext(), response);

                        /**
                         * you have to catch the ad information per request
                         */
                        if (response.getAdInfo() != null) {
                            adInfo = response.getAdInfo();
                        }

                        final ArrayList<Recipe> newRecipes = response.getRecipes();
                        Runnable mainThreadRunnable = null;
                        // An empty list means this is a first page: the drop counter starts again
                        // at zero, and the adapter is rebuilt through createPattern and a full
                        // refresh.
                        if(recipeSearchResults.isEmpty()) {
                            droppedSearchResults = 0;
                            if(!newRecipes.isEmpty()) {
                                recipeSearchResults.addAll(newRecipes);
                                // For example, 12 recipes with a total of 12 give LOAD_NO_MORE,
                                // while 30 with a total of 45 leave LOAD_SUCCESS so that a later
                                // page can load.
                                if(recipeSearchResults.size() >= response.getTotalItems()) {
                                    loadSearchResults = LoadManager.LOAD_NO_MORE;
                                } else {
                                    loadSearchResults = LoadManager.LOAD_SUCCESS;
                                }
                                mainThreadRunnable = new Runnable() {

                                    @Override public void run() {
                                        if(searchResultsAdapter != null) {
                                            searchResultsAdapter.setLastCellState(loadSearchResults);
                                            searchResultsAdapter.createPattern();
                                            searchResultsAdapter.notifyDataSetChanged();
                                        }
                                        updateToolbar(response.getTotalItems());
                                        // State 4 shows the result list.
                                        animationHandler.switchSearchResultsToState(getContext(), 4);
                                    }
                                };

                            } else {
                                // No recipe on the first page: with active filters, the
                                // filtered-empty view (state 6) is shown. Without filters,
                                // suggestions are requested, and their listener moves to state 5;
                                // for an ingredient search the full-search button is also shown.
                                if(getActiveFilterCount() > 0) {
                                    loadSearchResults = LoadManager.LOAD_NO_MORE;
                                    mainThreadRunnable = new Runnable() {
                                        @Override public void run() {
                                            updateToolbar(0);
                                            animationHandler.switchSearchResultsToState(getContext(), 6);
                                        }
                                    };
                                } else {
                                    loadSearchResults = LoadManager.LOAD_NO_MORE;

                                    if(searchType == 1) {
                                        buttonLaunchFullSearch.setVisibility(View.VISIBLE);
                                    } else {
                                        buttonLaunchFullSearch.setVisibility(View.GONE);
                                    }
                                    requestRecipeSuggestions();
                                }
                            }
                        } else {
                            // Adapter count taken before appending, used as the start of the
                            // insertion range.
                            final int initialItems = searchResultsAdapter.getItemCount();

                            //Drop recipes without a title
                            for(Iterator<Recipe> iterator = newRecipes.iterator(); iterator.hasNext(); ) {
                                Recipe recipe = iterator.next();
                                if(recipe.getTitle() == null) {
                                    iterator.remove();
                                    droppedSearchResults++;
                                }
                            }
                            recipeSearchResults.addAll(newRecipes);
                            // For example, with a total of 60, a first page of 30 and a second
                            // page of 30 with 2 titles missing, 58 are kept, and 58 + 2 = 60 gives
                            // LOAD_NO_MORE.
                            if(recipeSearchResults.size() + droppedSearchResults >= response.getTotalItems()) {
                                loadSearchResults = LoadManager.LOAD_NO_MORE;

                            } else {
                                loadSearchResults = LoadManager.LOAD_SUCCESS;
                            }
                            mainThreadRunnable = new Runnable() {

                                @Override public void run() {
                                    updateToolbar(response.getTotalItems());
                                    if(searchResultsAdapter != null) {
                                        searchResultsAdapter.setLastCellState(loadSearchResults);
                                        searchResultsAdapter.updatePattern();
                                        // The insertion is reported from the old last position,
                                        // and then the new last position is refreshed so that its
                                        // cell shows the new load state. For example, with 31
                                        // items before and 28 new recipes, positions 30 to 57 are
                                        // inserted and 58 is refreshed.
                                        searchResultsAdapter.notifyItemRangeInserted(initialItems - 1, newRecipes.size());
                                        searchResultsAdapter.notifyItemChanged(initialItems + newRecipes.size() - 1);
                                    }
                                }
                            };

                        }

                        // The adapter is created after the list is filled and before the UI
                        // runnable is posted, so the runnable finds a non-null adapter.
                        if (searchResultsAdapter == null) {
                            searchResultsAdapter = new AATRecipeSearchAdapter(getContext(), recipeSearchResults, searchType, SearchResultsFragment.this, SearchResultsFragment.this ,adController);
                            searchResultsRecyclerView.setAdapter(searchResultsAdapter);
                        }

                        // The suggestions branch leaves the runnable null, because that path
                        // updates the UI from its own listener.
                        if(mainThreadRunnable != null) ThreadManager.submitOnUIThread(mainThreadRunnable);
                    }

                    @Override public void onLoadError(int errorCode) {
                        loadSearchResults = LoadManager.LOAD_ERROR;
                        // With recipes already on screen, only the last cell changes to its error
                        // state and offers a retry. Otherwise the full error view (state 3) with
                        // the refresh button is shown.
                        ThreadManager.submitOnUIThread((recipeSearchResults != null && !recipeSearchResults.isEmpty())? new Runnable() {
                            @Override public void run() {
                                if(searchResultsAdapter != null) {
                                    searchResultsAdapter.setLastCellState(LoadManager.LOAD_ERROR);
                                    searchResultsAdapter.notifyItemChanged(searchResultsAdapter.getItemCount() - 1);
                                }
                            }
                        } : new Runnable() {

                            @Override public void run() {
                                updateToolbar(-1);
                                animationHandler.switchSearchResultsToState(getContext(), 3);
                            }
                        });
                    }
                };
            }

            String requestId;
            // Type 1 searches by ingredients; 0 and any other value run the keyword search, with
            // the same offset and SavedSearch.
            switch(searchType) {
                case 0:
                    requestId = RecipeSearchManager.getRecipeSearch(getContext(), from, savedSearch, listenerSearchResults);
                    break;

                case 1:
                    requestId = RecipeSearchManager.getRecipeSearchByIngredients(getContext(), from, savedSearch, listenerSearchResults);

                    break;

                default:
                    requestId = RecipeSearchManager.getRecipeSearch(getContext(), from, savedSearch, listenerSearchResults);
                    break;
            }

            // Integer division used only as an analytics label: from 1 gives page 0, 31 gives page
            // 1, 61 gives page 2.
            int pageNumber = from / 30;
            GAHelper.sendSearchResultEvent(getContext(), "statistics", "did-scroll-content", String.format(Locale.getDefault(), "to-page-%d", pageNumber), startSource);

            // The screen event is sent only when the manager returns a request id.
            if(requestId != null) {
                GAHelper.sendSearchResultScreen(getContext(), requestId, startSource, null);
            }
        }
    }

    /**
     * Asks for 5 last-season suggestions to fill the empty-result view. Only a request already in
     * progress blocks a new one, so a later empty result asks again.
     */
    private void requestRecipeSuggestions() {
        if(loadRecipeSuggestions != LoadManager.LOAD_IN_PROGRESS) {
            loadRecipeSuggestions = LoadManager.LOAD_IN_PROGRESS;
            if(listenerRecipeSuggestions == null) {
                listenerRecipeSuggestions = new ThreadManager.ManagerListener<Recipe>() {
                    @Override public void onLoadSuccess(MarmitonResponse2<Recipe> response) {
                        loadRecipeSuggestions = LoadManager.LOAD_SUCCESS;
                        // Kept in a field because the click callbacks below look up rows by
                        // position in this list.
                        recipeSuggestions = response.getItems();
                        recipeSuggestionRecyclerView.setAdapter(new RecipeSuggestionAdapter(
                                getContext(), recipeSuggestions,
                                new RecipeSuggestionAdapter.RecipeSuggestionAdapterListener() {
                            @Override public void onItemClick(int position) {
                                // Out-of-range positions are ignored instead of opening the
                                // content screen.
                                if(position >= 0 && position < recipeSuggestions.size()) {
                                    ActivityStarter.startContentActivity(SearchResultsFragment.this, recipeSuggestions, position, SourceConstants.getRecipeSourceFromSearchResultSource(startSource));
                                }
                            }

                            // Same add, remove or login logic as onItemRecipeFavoriteClick,
                            // applied to a suggestion.
                            @Override public void onItemRecipeFavoriteClick(int position, Recipe recipe, ImageView favoriteView) {
                                if(UserManager.getInstance().isConnected()) {
                                    if(TextUtils.isEmpty(recipe.getRecipeCategoryId())) {
                                        requestAddCookbook(recipe, favoriteView);
                                    } else {
                                        requestRemoveCookbook(recipe, favoriteView);
                                    }
                                } else {
                                    pendingFavoriteRecipe = recipe;
                                    pendingFavoriteImageView = favoriteView;
                                    ActivityStarter.startUserActivity(SearchResultsFragment.this, 12, 2);
                                }
                            }
                        }));

                        ThreadManager.submitOnUIThread(new Runnable() {
                            @Override public void run() {
                                updateToolbar(0);
                                // INVISIBLE rather than GONE, so the empty-result layout keeps its
                                // size when no suggestions come back; state 5 shows the view
                                // without filters.
                                if(recipeSuggestions.isEmpty()) {
                                    recipeSuggestionTitleTextView.setVisibility(View.INVISIBLE);
                                    recipeSuggestionRecyclerView.setVisibility(View.INVISIBLE);
                                } else {
                                    recipeSuggestionTitleTextView.setVisibility(View.VISIBLE);
                                    recipeSuggestionRecyclerView.setVisibility(View.VISIBLE);
                                }
                                animationHandler.switchSearchResultsToState(getContext(), 5);
                            }
                        });
                    }

                    @Override public void onLoadError(int errorCode) {
                        recipeSuggestions = null;
                        loadRecipeSuggestions = LoadManager.LOAD_ERROR;
                        ThreadManager.submitOnUIThread(new Runnable() {
                            @Override public void run() {
                                // Failing suggestions show the general error view, whose refresh
                                // button repeats the main request.
                                animationHandler.switchSearchResultsToState(getContext(), 3);
                            }
                        });
                    }
                };
            }
            RecipeManager.getLastSeasonSuggestions(getContext(), 5L, listenerRecipeSuggestions);
        }
    }

    /**
     * List-mode counterpart of requestSearchResults, with the same state guard, loading post and
     * first-page or next-page handling. Titleless recipes are not removed here, so the end test
     * compares recipeList.size() with the total.
     */
    private void requestRecipeList(final int fromResult) {
        if(loadRecipeList != LoadManager.LOAD_IN_PROGRESS && loadRecipeList != LoadManager.LOAD_NO_MORE) {
            loadRecipeList = LoadManager.LOAD_IN_PROGRESS;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override public void run() {
                    // Same recheck as in requestSearchResults: full loading view when the list is
                    // empty, status cell otherwise.
                    if(loadRecipeList == LoadManager.LOAD_IN_PROGRESS) {
                        if(recipeList.isEmpty()) {
                            updateToolbar(-1);
                            animationHandler.switchSearchResultsToState(getContext(), 2);
                        } else {
                            if(searchResultsAdapter != null) {
                                searchResultsAdapter.setLastCellState(LoadManager.LOAD_IN_PROGRESS);
                                searchResultsAdapter.notifyItemChanged(searchResultsAdapter.getItemCount() - 1);
                            }
                        }
                    }
                }
            });

            if(listenerRecipeList == null) {
                listenerRecipeList = new ThreadManager.ManagerListener<Recipe>() {
                    @Override public void onLoadSuccess(final MarmitonResponse2<Recipe> response) {
                        loadRecipeList = LoadManager.LOAD_SUCCESS;

                        final ArrayList<Recipe> newRecipes = response.getItems();
                        Runnable mainThreadRunnable = null;
                        // First page: the adapter is rebuilt and state 4 shows the list, or, when
                        // the page is empty, the filtered-empty view or the suggestions follow.
                        if(recipeList.isEmpty()) {
                            if(!newRecipes.isEmpty()) {
                                recipeList.addAll(newRecipes);
                                if(recipeList.size() >= response.getTotalItems()) {
                                    loadRecipeList = LoadManager.LOAD_NO_MORE;
                                } else {
                                    loadRecipeList = LoadManager.LOAD_SUCCESS;
                                }
                                mainThreadRunnable = new Runnable() {

                                    @Override public void run() {
                                        if(searchResultsAdapter != null) {
                                            searchResultsAdapter.setLastCellState(loadRecipeList);
                                            searchResultsAdapter.createPattern();
                                            searchResultsAdapter.notifyDataSetChanged();
                                        }
                                        updateToolbar(response.getTotalItems());
                                        animationHandler.switchSearchResultsToState(getContext(), 4);
                                    }
                                };

                            } else {

                                if(getActiveFilterCount() > 0) {
                                    loadRecipeList = LoadManager.LOAD_NO_MORE;
                                    mainThreadRunnable = new Runnable() {
                                        @Override public void run() {
                                            updateToolbar(0);
                                            animationHandler.switchSearchResultsToState(getContext(), 6);
                                        }
                                    };
                                } else {
                                    loadRecipeList = LoadManager.LOAD_NO_MORE;

                                    if(searchType == 1) {
                                        buttonLaunchFullSearch.setVisibility(View.VISIBLE);
                                    } else {
                                        buttonLaunchFullSearch.setVisibility(View.GONE);
                                    }
                                    requestRecipeSuggestions();
                                }
                            }
                        } else {
                            // Same insertion range as for search pages: it starts at the old last
                            // position and the new last cell is refreshed.
                            final int initialItems = searchResultsAdapter.getItemCount();

                            recipeList.addAll(newRecipes);
                            if(recipeList.size() >= response.getTotalItems()) {
                                loadRecipeList = LoadManager.LOAD_NO_MORE;

                            } else {
                                loadRecipeList = LoadManager.LOAD_SUCCESS;
                            }
                            mainThreadRunnable = new Runnable() {

                                @Override public void run() {
                                    updateToolbar(response.getTotalItems());
                                    if(searchResultsAdapter != null) {
                                        searchResultsAdapter.setLastCellState(loadRecipeList);
                                        searchResultsAdapter.updatePattern();
                                        searchResultsAdapter.notifyItemRangeInserted(initialItems - 1, newRecipes.size());
                                        searchResultsAdapter.notifyItemChanged(initialItems + newRecipes.size() - 1);
                                    }
                                }
                            };
                        }

                        // The adapter is bound to recipeList when list mode creates it.
                        if (searchResultsAdapter == null) {
                            searchResultsAdapter = new AATRecipeSearchAdapter(getContext(), recipeList, searchType, SearchResultsFragment.this, SearchResultsFragment.this ,adController);
                            searchResultsRecyclerView.setAdapter(searchResultsAdapter);
                        }

                        if(mainThreadRunnable != null) ThreadManager.submitOnUIThread(mainThreadRunnable);
                    }

                    @Override public void onLoadError(int errorCode) {
                        loadRecipeList = LoadManager.LOAD_ERROR;
                        // Same split as the search error: the last cell shows the error when rows
                        // exist, otherwise the full error view is shown.
                        ThreadManager.submitOnUIThread((recipeList != null && !recipeList.isEmpty())? new Runnable() {
                            @Override public void run() {
                                if(searchResultsAdapter != null) {
                                    searchResultsAdapter.setLastCellState(LoadManager.LOAD_ERROR);
                                    searchResultsAdapter.notifyItemChanged(searchResultsAdapter.getItemCount() - 1);
                                }
                            }
                        } : new Runnable() {

                            @Override public void run() {
                                updateToolbar(-1);
                                animationHandler.switchSearchResultsToState(getContext(), 3);
                            }
                        });
                    }
                };
            }

            // A selection wins over an author when both are set.
            if(selectionId >= 0) {
                RecipeManager.getRecipeSelection(getContext(), selectionId, listenerRecipeList);
            } else if(authorPseudo != null) {
                RecipeManager.getRecipeByAuthor(getContext(), authorPseudo, listenerRecipeList);
            }
        }

    }

    /**
     * Shows the loading state, fetches one random recipe and opens the content screen on it. Both
     * outcomes then switch the view to state 6.
     */
    private void displayRandomRecipe() {
        if(loadRandomRecipe != LoadManager.LOAD_IN_PROGRESS) {
            loadRandomRecipe = LoadManager.LOAD_IN_PROGRESS;
            ThreadManager.submitOnUIThread(new Runnable() {
                @Override public void run() {
                    if(animationHandler != null) animationHandler.switchSearchResultsToState(getContext(), 2);
                }
            });
            RecipeManager.getRandomRecipe(getContext(), new ThreadManager.ManagerListener<Recipe>() {
                @Override public void onLoadSuccess(MarmitonResponse2<Recipe> response) {
                    final ArrayList<Recipe> recipes = response.getItems();
                    ThreadManager.submitOnUIThread(new Runnable() {
                        @Override public void run() {
                            /**
                             * Display Recipe Page
                             */
                            if(recipes != null && recipes.size() > 0)
                                ActivityStarter.startContentActivity(SearchResultsFragment.this, recipes, 0, SourceConstants.getRecipeSourceFromSearchResultSource(startSource));
                            if(animationHandler != null) animationHandler.switchSearchResultsToState(getContext(), 6);
                        }
                    });
                    // The state is written after the UI work is posted, from the callback's own
                    // thread.
                    loadRandomRecipe = LoadManager.LOAD_SUCCESS;
                }

                @Override public void onLoadError(int errorCode) {
                    ThreadManager.submitOnUIThread(new Runnable() {
                        @Override public void run() {
                            if(animationHandler != null) animationHandler.switchSearchResultsToState(getContext(), 6);
                        }
                    });
                    loadRandomRecipe = LoadManager.LOAD_ERROR;
                }
            });
        }
    }

    /**
     * A negative position while an ingredient search has no more results switches to a keyword
     * search from offset 1, with the same steps as the full-search button. Zero or more opens the
     * content screen on the list of the current mode.
     */
    @Override public void onItemClick(int position) {
        if(position < 0 && loadSearchResults == LoadManager.LOAD_NO_MORE &&
                searchType == 1) {
            searchResultsRecyclerView.scrollToPosition(0);
            loadSearchResults = LoadManager.LOAD_NONE;
            recipeSearchResults.clear();
            searchType = 0;
            if(searchResultsAdapter != null) {
                searchResultsAdapter.setSearchType(0);
            }
            requestSearchResults(1);

        } else if(position >= 0) {
            // Branded recipes send a click event labelled pseudo, id and title, for example "chef
            // - 42 - Soup", but only when the author has a pseudo, the id is zero or more and the
            // title is not empty.
            if(selectionId >= 0 || authorPseudo != null) {
                if(position < recipeList.size()) {
                    Recipe recipe = recipeList.get(position);
                    if(recipe.getBrand() != null && recipe.getAuthor() != null) {
                        if(recipe.getAuthor().getPseudo() != null && !recipe.getAuthor().getPseudo().isEmpty() &&
                                recipe.getRecipeId() >= 0 && recipe.getTitle() != null && !recipe.getTitle().isEmpty()) {

                            GAHelper.sendSearchResultEvent(getContext(), "statistics", "click-brand-content", String.format(Locale.getDefault(), "%s - %d - %s", recipe.getAuthor().getPseudo(), recipe.getRecipeId(), recipe.getTitle()), startSource);
                        }
                    }
                }
                ActivityStarter.startContentActivity(this, recipeList, position, SourceConstants.getRecipeSourceFromSearchResultSource(startSource));
            } else {
                if(position < recipeSearchResults.size()) {
                    Recipe recipe = recipeSearchResults.get(position);
                    if(recipe.getBrand() != null && recipe.getAuthor() != null) {
                        if(recipe.getAuthor().getPseudo() != null && !recipe.getAuthor().getPseudo().isEmpty() &&
                                recipe.getRecipeId() >= 0 && recipe.getTitle() != null && !recipe.getTitle().isEmpty()) {

                            GAHelper.sendSearchResultEvent(getContext(), "statistics", "click-brand-content", String.format(Locale.getDefault(), "%s - %d - %s", recipe.getAuthor().getPseudo(), recipe.getRecipeId(), recipe.getTitle()), startSource);
                        }
                    }
                }
                ActivityStarter.startContentActivity(this, recipeSearchResults, position, SourceConstants.getRecipeSourceFromSearchResultSource(startSource));
            }
        }
    }

    /**
     * An empty category id marks a recipe that is not yet in the cookbook, so the tap adds it;
     * otherwise the tap removes it. Without a connected user, the recipe and its icon are kept,
     * and the login screen opens with request code 12.
     */
    @Override public void onItemRecipeFavoriteClick(int position, Recipe recipe, ImageView favoriteView) {
        if(UserManager.getInstance().isConnected()) {
            if(TextUtils.isEmpty(recipe.getRecipeCategoryId())) {
                requestAddCookbook(recipe, favoriteView);
            } else {
                requestRemoveCookbook(recipe, favoriteView);
            }
        } else {
            pendingFavoriteRecipe = recipe;
            pendingFavoriteImageView = favoriteView;
            ActivityStarter.startUserActivity(this, 12, 2);
        }
    }

    /**
     * Offset of the next page. In search mode the dropped recipes count too: 30 kept plus 2
     * dropped gives 33.
     */
    @Override public void onRetryClick() {
        if(selectionId >= 0 || authorPseudo != null) {
            requestRecipeList(recipeList != null? recipeList.size() + 1 : 1);
        } else {
            requestSearchResults(recipeSearchResults != null? recipeSearchResults.size() + droppedSearchResults + 1 : 1);
        }
    }

    /**
     * Called by the adapter at the end of the list. The request guards refuse it while a page is
     * loading or after the last page.
     */
    @Override public void onReachBottom() {
        if(selectionId >= 0 || authorPseudo != null) {
            requestRecipeList(recipeList != null? recipeList.size() + 1 : 1);
        } else {
            requestSearchResults(recipeSearchResults != null? recipeSearchResults.size() + droppedSearchResults + 1 : 1);
        }
    }

    /**
     * HomeCookbookListener
     */

    @Override public void requestAddCookbook() {
        // Retry entry used through ErrorManager, which showErrorWithCode hands this fragment to;
        // it acts only while a pending favorite is still held.
        if(pendingFavoriteImageView != null && pendingFavoriteRecipe != null) {
            requestAddCookbook(pendingFavoriteRecipe, pendingFavoriteImageView);
        }
    }

    @Override public void requestRemoveCookbook() {
        if(pendingFavoriteImageView != null && pendingFavoriteRecipe != null) {
            requestRemoveCookbook(pendingFavoriteRecipe, pendingFavoriteImageView);
        }
    }

    /**
     * Adds the recipe to its cookbook category. Only one cookbook call runs at a time; a tap made
     * while one is running is ignored.
     */
    private void requestAddCookbook(final Recipe recipe, final ImageView favoriteImageView) {
        if(loadCookbook != LoadManager.LOAD_IN_PROGRESS) {
            loadCookbook = LoadManager.LOAD_IN_PROGRESS;
            // The icon's Integer tag is captured at the start, and the animation runs only if the
            // tag is unchanged when the response arrives, so an icon whose tag changed in the
            // meantime is not animated.
            final int oldImageViewId = (Integer) favoriteImageView.getTag();
            final String categoryGuid = CategoryGetter.getCategoryGuid(recipe);
            final String categoryLabel = CategoryGetter.getCategoryLabel(recipe);
            addRecipeListener = new ThreadManager.BooleanManagerListener() {
                @Override public void onLoadSuccess(BooleanResponse booleanResponse) {
                    // Returns at once when the fragment no longer has a context.
                    if(getContext() == null) return;
                    // Storing the category guid marks the recipe as saved, so the next tap on it
                    // removes it.
                    recipe.setRecipeCategoryId(categoryGuid);
                    recipe.setUser(UserManager.getInstance().getUser());
                    RecipeManager.save(getContext(), recipe);

                    SnackHelper.snackDark(getContext(), contentView, String.format(getContext().getString(R.string.success_post_cookbook_category_x), categoryLabel));
                    if(oldImageViewId == (Integer) favoriteImageView.getTag()) {
                        AnimationDrawable animation = AnimationDrawableUtil.getInstance().createRandomAnimationDrawable(getContext(), 1024, favoriteImageView);
                        favoriteImageView.setImageDrawable(null);
                        favoriteImageView.setImageDrawable(animation);
                        animation.start();
                    }
                    loadCookbook = LoadManager.LOAD_SUCCESS;
                    pendingFavoriteRecipe = null;
                    pendingFavoriteImageView = null;

                    GAHelper.sendSearchResultEvent(getContext(), "statistics", "did-add-to-favorites", "complete", startSource);
                    // The dish type label is turned into an event value by replacing spaces and
                    // apostrophes with underscores and lowercasing it, so "Main dish" becomes
                    // "main_dish".
                    Batch.User.trackEvent(BatchHelper.SAVED_RECIPE, recipe.getDishType().getLabel().replace(" ", "_").replace("'", "_").toLowerCase());
                    // Shared application counter, incremented here and decremented on removal,
                    // then sent as a Batch user attribute.
                    MarmitonApplication.cookbookRecipesCount = MarmitonApplication.cookbookRecipesCount + 1;
                    Batch.User.editor().setAttribute(BatchHelper.NB_SAVED_RECIPES, MarmitonApplication.cookbookRecipesCount).save();
                }

                @Override public void onLoadError(int errorCode) {
                    loadCookbook = LoadManager.LOAD_ERROR;
                    showErrorWithCode(errorCode);
                    GAHelper.sendSearchResultEvent(getContext(), "statistics", "did-add-to-favorites", "incomplete", startSource);
                }
            };

            CookbookManager.postRecipeToCookbook(getContext(), recipe.getRecipeId(), categoryGuid, addRecipeListener);
        }
    }

    /**
     * Removes the recipe from the cookbook with the same single-call guard and tag check as
     * requestAddCookbook, then clears its category, private comment and user so that the next tap
     * adds it again.
     */
    private void requestRemoveCookbook(final Recipe recipe, final ImageView favoriteImageView) {
        if(loadCookbook != LoadManager.LOAD_IN_PROGRESS) {
            loadCookbook = LoadManager.LOAD_IN_PROGRESS;
            final int oldImageViewId = (Integer) favoriteImageView.getTag();
            CookbookManager.deleteRecipeToCookbook(getContext(), recipe.getRecipeId(), removeRecipeListener = new ThreadManager.BooleanManagerListener() {
                @Override public void onLoadSuccess(BooleanResponse booleanResponse) {
                    recipe.setRecipeCategoryId(null);
                    recipe.setPrivateComment(null);
                    recipe.setUser(null);
                    RecipeManager.save(getContext(), recipe);

                    SnackHelper.snackDark(getContext(), contentView, getContext().getString(R.string.success_delete_cookbook));
                    if(oldImageViewId == (Integer) favoriteImageView.getTag()) {
                        AnimationDrawable animation = AnimationDrawableUtil.getInstance().createRandomAnimationDrawable(getContext(), 4096, favoriteImageView);
                        favoriteImageView.setImageDrawable(null);
                        favoriteImageView.setImageDrawable(animation);
                        animation.start();
                    }
                    loadCookbook = LoadManager.LOAD_SUCCESS;
                    pendingFavoriteRecipe = null;
                    pendingFavoriteImageView = null;
                    MarmitonApplication.cookbookRecipesCount = MarmitonApplication.cookbookRecipesCount - 1;
                    Batch.User.editor().setAttribute(BatchHelper.NB_SAVED_RECIPES, MarmitonApplication.cookbookRecipesCount).save();
                }

                @Override public void onLoadError(int errorCode) {
                    loadCookbook = LoadManager.LOAD_ERROR;
                    showErrorWithCode(errorCode);
                }
            });
        }
    }

    /**
     * The masked request-type bits choose the handling: cookbook errors go to ErrorManager with
     * this fragment as both listeners, so its retry can call the pending-favorite methods, and
     * every other error shows a red snackbar with the generic message.
     */
    @Override public void showErrorWithCode(int errorCode) {
        switch(errorCode & ErrorManager.ERROR_CODE_REQUEST_TYPE_MASK) {
            case ErrorManager.ERROR_CODE_REQUEST_TYPE_COOKBOOK:
                ErrorManager.showErrorWithRequestTypeCookbook(errorCode, contentView, this, this);
                break;

            default:
                SnackHelper.snackRed(getContext(), contentView, R.string.error_unknow_error);
                break;
        }
    }

    /**
     * Builds the ad info from a fixed site id and the "target" value of the last ad info. When
     * there is no ad info, or the key is missing and getString throws JSONException, the sub-site
     * stays null.
     */
    @Override
    public SmartInfo getSmartInfo() {
        String subSite     = null;
        try {
            if (adInfo != null) {
                subSite = adInfo.getString("target");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return SmartAdServerProvider.getInstance(getContext()).createSmart("322624", subSite);
    }

    /**
     * A single NetmetrixAdViewReference is returned on each call.
     */
    @Override
    public SmartAdViewReference[] getSmartViewReferences() {
        return new SmartAdViewReference[]{new NetmetrixAdViewReference()};
    }
}
