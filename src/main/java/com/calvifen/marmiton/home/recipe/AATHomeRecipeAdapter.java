/*
 * Builds the home screen's RecyclerView as one flat list: a search cell at position 0, one cell
 * per home entry, a divider, then recipe slots with a center ad at a fixed period, and finally a
 * load or error cell when the loading state calls for one. getItem and getItemCount map positions
 * onto that layout, getItemViewType turns each item into a view type, onCreateViewHolder inflates
 * and wires the matching holder, and onBindViewHolder fills it. Click listeners are shared across
 * holders and find their item through the position stored in each view's tag during binding.
 * Homes, deals, loading state and the filter flag are replaced through setters, and binding near
 * the end asks the dynamic listener for more recipes.
 */
package com.calvifen.marmiton.home.recipe;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvifen.marmiton.base.controller.DynamicRecyclerViewListener;
import com.calvifen.marmiton.base.controller.RecyclerViewClickListener;
import com.calvifen.marmiton.base.helper.AATKitWrapper;
import com.calvifen.marmiton.base.helper.AnimationDrawableUtil;
import com.calvifen.marmiton.base.helper.AnimationUtil;
import com.calvifen.marmiton.base.helper.LoadManager;
import com.calvifen.marmiton.base.helper.PictureHelper;
import com.calvifen.marmiton.base.helper.analytics.GAHelper;
import com.calvifen.marmiton.base.helper.error.ErrorableAdapter;
import com.calvifen.marmiton.base.model.entity.Deal;
import com.calvifen.marmiton.base.model.entity.Home;
import com.calvifen.marmiton.base.model.entity.Recipe;
import com.calvifen.marmiton.home.R;
import com.bumptech.glide.Glide;
import com.intentsoftware.addapptr.AATKit;
import com.rd.PageIndicatorView;
import com.rd.animation.AnimationType;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Locale;
import static com.calvifen.marmiton.base.helper.AnimationDrawableUtil.*;

/**
 * Recipes functionnalities
 *
 */
public class AATHomeRecipeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ErrorableAdapter {

    /**
     * Marker strings that getItem returns in place of a model object; getItemViewType compares
     * them with equals to choose the banner, divider and no-recipe view types.
     */
    private final static String IDENTIFIER_CENTER_AD_BANNER_CELL = "cell_with_center_ad";
    private final static String IDENTIFIER_TOP_AD_BANNER_CELL = "cell_with_top_ad";
    private final static String IDENTIFIER_DIVIDER = "cell_divider";
    private final static String IDENTIFIER_NO_RECIPE = "cell_no_recipe";

    /**
     * Center ad placement, counted in recipe-area slots after the divider: slot p holds the ad
     * when p % CENTER_AD_FREQUENCY equals CENTER_AD_FIRST_INDEX, so with 10 and 4 the ads sit at
     * slots 4, 14, 24 and so on.
     */
    private static int CENTER_AD_FREQUENCY = 10;
    private static int CENTER_AD_FIRST_INDEX = 4;

    /**
     * Created once, in the first onCreateViewHolder call, and shared by every holder; each reads
     * the adapter position from the clicked view's tag, so binding must set that tag before any
     * click can arrive.
     */
    private View.OnClickListener onClickListener;
    private View.OnClickListener onFavClickListener;
    private View.OnClickListener onNextClickListener;

    private Context context;
    private DynamicRecyclerViewListener dynamicListener;
    private HomeRecipeAdapterListener adapterListener;
    /**
     * Home entries shown right after the search cell, one adapter position each in list order;
     * replaced through setHomes.
     */
    private ArrayList<Home> homes;
    /**
     * Deals shown in swipe cells; while this is null or empty those cells show a loading animation
     * instead.
     */
    private ArrayList<Deal> deals;
    /**
     * Placeholder drawable per home, keyed by the home's index in homes; a lookup result of -1
     * means none has been chosen yet.
     */
    private SparseIntArray homeOptions = new SparseIntArray();
    /**
     * Picture URL per recipe, keyed by the recipe's index in searchs, so each index picks its URL
     * once and reuses it; cleared by purgeRecipes.
     */
    private SparseArray<String> recipeImageUrls = new SparseArray<>();
    /**
     * Placeholder drawable per recipe index, chosen from the dish type on the first bind and
     * reused afterwards; cleared by purgeRecipes.
     */
    private SparseIntArray recipeOptions = new SparseIntArray();
    /**
     * Recipes listed in the slots after the divider.
     */
    private ArrayList<Recipe> searchs;
    /**
     * One of the LoadManager states; it decides whether a trailing load or error cell exists and
     * whether the no-recipe cell replaces the first recipe slot.
     */
    private int lastCellState;
    private AATKitWrapper adController;
    /**
     * When true, bound error cells show their padding view.
     */
    private boolean hasFilter = false;

    /**
     * A single pager adapter shared by every swipe cell; each bind refills it with the current
     * deals and the home of the cell being bound.
     */
    private HomeDealSwipeAdapter dealAdapter;
    /**
     * Page-change listeners keyed by adapter position, created lazily on the first swipe bind that
     * has deals.
     */
    private SparseArray<HomeDealSwipePageChangeListener> homeDealSwipePageChangeListeners;

    /**
     * Stores the collaborators and starts in LOAD_IN_PROGRESS, so before any result arrives
     * hasExtraCell is true and the list ends in a load cell. The deal adapter receives the same
     * listener, which is the path by which deal taps reach onDealClick.
     */
    AATHomeRecipeAdapter(Context context,
                         HomeRecipeAdapterListener adapterListener,
                         DynamicRecyclerViewListener dynamicListener,
                         ArrayList<Home> homes, ArrayList<Deal> deals,
                         ArrayList<Recipe> recipes,
                         AATKitWrapper adController, RecyclerView recyclerView) {
        super();
        this.adController = adController;
        lastCellState = LoadManager.LOAD_IN_PROGRESS;
        this.searchs = recipes;
        this.homes = homes;

        this.context = context;
        this.deals = deals;

        this.dealAdapter = new HomeDealSwipeAdapter(context, adapterListener);

        this.adapterListener = adapterListener;
        this.dynamicListener = dynamicListener;

        // The id returned by getItemId is the position itself, so an item's id changes whenever
        // cells before it are added or removed.
        this.setHasStableIds(true);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Maps an adapter position onto the layout by peeling off each section in turn. Returns null
     * for the search cell and for any slot past the recipes, which getItemViewType turns into the
     * load or error cell. Example with 3 homes: 0 is search, 1 to 3 are homes 0 to 2, 4 is the
     * divider, 5 is recipe slot 0, and 9 is slot 4, the first center ad.
     */
    private Object getItem(int position) {
        // first position is the content search
        if (position == 0) {
            return null;
        }

        // Homes are indexed straight from the position, with no filtering by format.
        int positionWithoutSearch = position - 1;

        // homes selection
        if (homes != null
                && (positionWithoutSearch < homes.size())) {
            return homes.get(positionWithoutSearch);
        }

        // A null homes list counts as zero homes, so the divider then sits at position 1.
        int homeSize = (homes == null) ? (0) : (homes.size());

        int positionWithoutSearchAndTopBannerAndSelections = positionWithoutSearch - homeSize;

        // divider
        if (positionWithoutSearchAndTopBannerAndSelections == 0) {
            return IDENTIFIER_DIVIDER;
        }

        // Recipe-area slot p, where 0 is the first cell after the divider.
        int positionWithoutSearchAndTopBannerAndSelectionsAndDivider = positionWithoutSearchAndTopBannerAndSelections - 1;

        // Once loading reports no more results and there are no recipes, slot 0 becomes the
        // no-recipe cell before the ad and recipe checks run.
        if (lastCellState == LoadManager.LOAD_NO_MORE && (searchs == null || searchs.isEmpty())
                && positionWithoutSearchAndTopBannerAndSelectionsAndDivider == 0) {
            return IDENTIFIER_NO_RECIPE;
        }

        // the first content cell is after an advertising every modulo CENTER_AD_FREQUENCY elements.
        if ((positionWithoutSearchAndTopBannerAndSelectionsAndDivider % CENTER_AD_FREQUENCY) - CENTER_AD_FIRST_INDEX == 0) {
            return IDENTIFIER_CENTER_AD_BANNER_CELL;
        }

        // search content
        if (searchs != null && (positionWithoutSearchAndTopBannerAndSelectionsAndDivider < searchs.size())) {
            return searchs.get(positionWithoutSearchAndTopBannerAndSelectionsAndDivider);
        }

        // Slots beyond the last recipe land here and become the trailing load or error cell.
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        // if search
        if (position == 0) {
            return AATHomeRecipeAdapterCell.HOME_RECIPE_ADAPTER_TYPE_CONTENT_SEARCH;
        }

        // Every position except 0 goes through getItem, so its section arithmetic decides the type
        // everywhere else.
        Object item = getItem(position);

        if (item instanceof Home) {
         // Format codes map as 2 square, 1 rectangle, 0 small square, 11 medium swipe and 12 large
         // swipe.
         switch (((Home) item).getFormat()) {
             case 2: return AATHomeRecipeAdapterCell.HOME_RECIPE_ADAPTER_TYPE_CONTENT_SELECTION_SQUARE;
             case 1: return AATHomeRecipeAdapterCell.HOME_RECIPE_ADAPTER_TYPE_CONTENT_SELECTION_RECTANGLE;
             case 0: return AATHomeRecipeAdapterCell.HOME_RECIPE_ADAPTER_TYPE_CONTENT_SELECTION_SQUARE_SMALL;
             case 11: return AATHomeRecipeAdapterCell.HOME_RECIPE_ADAPTER_TYPE_CONTENT_SELECTION_SWIPE_MEDIUM;
             case 12: return AATHomeRecipeAdapterCell.HOME_RECIPE_ADAPTER_TYPE_CONTENT_SELECTION_SWIPE_LARGE;
         }
        }

        // Recipes always use the rectangle layout.
        if (item instanceof Recipe) {
            return AATHomeRecipeAdapterCell.HOME_RECIPE_ADAPTER_TYPE_CONTENT_RECIPE_RECTANGLE;
        } else if (item != null && item.equals(IDENTIFIER_CENTER_AD_BANNER_CELL)) {
            return AATHomeRecipeAdapterCell.HOME_RECIPE_ADAPTER_TYPE_CENTER_BANNER;
        } else if (item != null && item.equals(IDENTIFIER_TOP_AD_BANNER_CELL)) {
            return AATHomeRecipeAdapterCell.HOME_RECIPE_ADAPTER_TYPE_TOP_BANNER;
        } else if (item != null && item.equals(IDENTIFIER_NO_RECIPE)) {
            return AATHomeRecipeAdapterCell.HOME_RECIPE_ADAPTER_TYPE_CONTENT_NO_RECIPE;
        } else if (item != null && item.equals(IDENTIFIER_DIVIDER)) {
            return AATHomeRecipeAdapterCell.HOME_RECIPE_ADAPTER_TYPE_CONTENT_DIVIDER;
        } else if (lastCellState == LoadManager.LOAD_ERROR) {
            return AATHomeRecipeAdapterCell.HOME_RECIPE_ADAPTER_TYPE_ERROR;
        }

        return AATHomeRecipeAdapterCell.HOME_RECIPE_ADAPTER_TYPE_LOAD;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Built lazily on the first call; later calls hand the same instance to every new holder.
        if (onClickListener == null) {
            onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tag is the adapter position written in onBindViewHolder; the int cast
                    // relies on it having been set.
                    int position = (int) view.getTag();

                    if (adapterListener != null) {
                        Object item = getItem(position);

                        if (item instanceof Home) {
                            // The listener receives the index in homes or searchs, not the adapter
                            // position; indexOf returns the first equal entry.
                            adapterListener.onItemHomeClick(homes.indexOf(item), (Home)item);
                        } else if (item instanceof Recipe) {
                            adapterListener.onItemRecipeClick(searchs.indexOf(item), (Recipe) item);
                        }
                    }
                }
            };
        }

        if (onNextClickListener == null) {
            onNextClickListener = new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    int position = (int) view.getTag();

                    if (adapterListener != null) {
                        Object item = getItem(position);

                        if (item instanceof Home) {
                            int idx = homes.indexOf(item);
                            if (idx + 1 < homes.size())
                                adapterListener.onItemHomeClick(idx + 1, homes.get(idx + 1));
                        } else if (item instanceof Recipe) {
                            int idx = searchs.indexOf(item);
                            if (idx + 1 < searchs.size())
                                adapterListener.onItemRecipeClick(idx + 1, searchs.get(idx + 1));
                        }

                    }
                }
            };
        }

        if (onFavClickListener == null) {
            onFavClickListener = new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    int position = (int) view.getTag();
                    if (adapterListener != null) {
                        Object item = getItem(position);
                        if (item instanceof Home) {
                            // The clicked view is passed on as an ImageView, which holds because
                            // this listener is only attached to favorite image views in this
                            // adapter.
                            adapterListener.onItemHomeFavoriteClick(homes.indexOf(item), (Home) item, (ImageView) view);
                        } else if (item instanceof Recipe) {
                            adapterListener.onItemRecipeFavoriteClick(searchs.indexOf(item), (Recipe) item, (ImageView) view);
                        }
                    }
                }
            };
        }

        RecyclerView.ViewHolder viewHolder;

        // The search cell only forwards clicks on its text field and carries no position tag.
        if (viewType == AATHomeRecipeAdapterCell.HOME_RECIPE_ADAPTER_TYPE_CONTENT_SEARCH) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_home_recipe_search, parent, false);

            SearchViewHolder interfaceViewHolder = new SearchViewHolder(v);
            viewHolder = interfaceViewHolder;
            interfaceViewHolder.searchEditText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (adapterListener != null) {
                        adapterListener.onSearchClick(v);
                    }
                }
            });
        } // SELECTION RECTANGLE AND RECIPE RECTANGLE (Old)
        else if (viewType == AATHomeRecipeAdapterCell.HOME_RECIPE_ADAPTER_TYPE_CONTENT_SELECTION_RECTANGLE
                || viewType == AATHomeRecipeAdapterCell.HOME_RECIPE_ADAPTER_TYPE_CONTENT_RECIPE_RECTANGLE
                || viewType == AATHomeRecipeAdapterCell.HOME_RECIPE_ADAPTER_TYPE_CONTENT_RECIPE_SQUARE) {
            // Both rectangle holders share the RectangleViewHolder base, so the click wiring below
            // is done once through that type. Any type in this branch other than the selection
            // rectangle gets the recipe rectangle layout.
            View v;
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());

            if (viewType == AATHomeRecipeAdapterCell.HOME_RECIPE_ADAPTER_TYPE_CONTENT_SELECTION_RECTANGLE) {
                RectangleSelectionViewHolder interfaceViewHolder;
                v = inflater.inflate(R.layout.fragment_home_recipe_selection_rectangle, parent, false);
                interfaceViewHolder = new RectangleSelectionViewHolder(v);
                viewHolder = interfaceViewHolder;
            } else {
                RectangleRecipeViewHolder interfaceViewHolder;
                v = inflater.inflate(R.layout.fragment_home_recipe_recipe_rectangle, parent, false);
                interfaceViewHolder = new RectangleRecipeViewHolder(v);
                viewHolder = interfaceViewHolder;
            }

            ((RectangleViewHolder) viewHolder).selectionLayout.setOnClickListener(this.onClickListener);
            ((RectangleViewHolder) viewHolder).favImageView.setOnClickListener(this.onFavClickListener);
        } // SELECTION SQUARE SMALL
        else if (viewType == AATHomeRecipeAdapterCell.HOME_RECIPE_ADAPTER_TYPE_CONTENT_SELECTION_SQUARE_SMALL) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_home_recipe_selection_small, parent, false);

            // topView is the whole item view, so a tap anywhere on the small cell opens the home.
            SmallSelectionViewHolder interfaceViewHolder = new SmallSelectionViewHolder(v);
            viewHolder = interfaceViewHolder;
            interfaceViewHolder.topView.setOnClickListener(this.onClickListener);
            interfaceViewHolder.fav1ImageView.setOnClickListener(this.onFavClickListener);
        } // SELECTION SWIPE LARGE
        else if (viewType == AATHomeRecipeAdapterCell.HOME_RECIPE_ADAPTER_TYPE_CONTENT_SELECTION_SWIPE_LARGE) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_home_recipe_selection_swipe_large, parent, false);

            // No listeners are set on swipe cells here; their content is filled in
            // onBindSwipeViewHolder.
            viewHolder = new SwipeSelectionViewHolder(v);
        } // SELECTION SWIPE MEDIUM
        else if (viewType == AATHomeRecipeAdapterCell.HOME_RECIPE_ADAPTER_TYPE_CONTENT_SELECTION_SWIPE_MEDIUM) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_home_recipe_selection_swipe_medium, parent, false);

            viewHolder = new SwipeSelectionViewHolder(v);
        } // SELECTION SQUARE
        else if (viewType == AATHomeRecipeAdapterCell.HOME_RECIPE_ADAPTER_TYPE_CONTENT_SELECTION_SQUARE) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_home_recipe_selection_square, parent, false);

            SquareSelectionViewHolder interfaceViewHolder = new SquareSelectionViewHolder(v);
            viewHolder = interfaceViewHolder;
            interfaceViewHolder.selectionLayout.setOnClickListener(this.onClickListener);
            interfaceViewHolder.favImageView.setOnClickListener(this.onFavClickListener);
        } else if (viewType == AATHomeRecipeAdapterCell.HOME_RECIPE_ADAPTER_TYPE_CONTENT_NO_RECIPE) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_home_recipe_no_recipe, parent, false);
            // The no-recipe and divider layouts need no wiring; the divider's animation is decided
            // in onBindViewHolder.
            viewHolder = new NoRecipeViewHolder(v);
        } else if (viewType == AATHomeRecipeAdapterCell.HOME_RECIPE_ADAPTER_TYPE_CONTENT_DIVIDER) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_home_recipe_divider, parent, false);
            viewHolder = new DividerViewHolder(v);
        } else if (viewType == AATHomeRecipeAdapterCell.HOME_RECIPE_ADAPTER_TYPE_ERROR) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(com.calvifen.marmiton.base.R.layout.fragment_error, parent, false);

            ErrorViewHolder view = new ErrorViewHolder(v);
            viewHolder = view;

            // Retry is only forwarded to the dynamic listener; this adapter does not change
            // lastCellState itself.
            view.retryTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dynamicListener != null) {
                        dynamicListener.onRetryClick();
                    }
                }
            });

            // The error text is fixed at creation because it does not depend on the position.
            view.errorTextView.setText(com.calvifen.marmiton.base.R.string.error_loading_recipes);
        } else if (viewType == AATHomeRecipeAdapterCell.HOME_RECIPE_ADAPTER_TYPE_LOAD) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(com.calvifen.marmiton.base.R.layout.fragment_load, parent, false);

            LoadViewHolder view = new LoadViewHolder(v);
            viewHolder = view;

            view.loadingTextView.setText(com.calvifen.marmiton.base.R.string.loading_recipes);
        }
        // Top and Center Banner
        else {
           // Every remaining type, the center and top banners, lands here. The layout is inflated
           // without a parent and given LinearLayout params directly.
           View view = LayoutInflater.from(parent.getContext())
                   .inflate(com.calvifen.marmiton.base.R.layout.adapter_recipe_ads_item, null, false);

            LinearLayout addAppTRContent = (LinearLayout) view.findViewById(com.calvifen.marmiton.base.R.id.ads_container);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            layoutParams.gravity = Gravity.CENTER;

            view.setLayoutParams(layoutParams);

            // The same center placement view is fetched for every ad cell. A view can have only
            // one parent, so it is detached from its current parent before being added, and the ad
            // appears only in the ad cell most recently created or bound.
            View adviewView = AATKit.getPlacementView(adController.getCenterBannerPlacementId());

            ViewParent parentView = adviewView.getParent();

            if (parentView != null) {
                ((ViewGroup)adviewView.getParent()).removeView(adviewView);
            }

            addAppTRContent.addView(adviewView, layoutParams);

            viewHolder = new AdsViewHolder(view);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof RectangleSelectionViewHolder) {
            RectangleSelectionViewHolder interfaceViewHolder = (RectangleSelectionViewHolder) holder;

            Home home = (Home) getItem(position);

            // Tags are refreshed on every bind because a recycled holder still carries the
            // position of its previous item.
            interfaceViewHolder.selectionLayout.setTag(position);
            interfaceViewHolder.favImageView.setTag(position);

            // Header and title are hidden when missing or empty, so a recycled cell does not keep
            // text from an earlier home.
            if (home != null
                    && home.getHeaderTitle() != null
                    && !home.getHeaderTitle().isEmpty()) {
                interfaceViewHolder.sectionTextView.setVisibility(View.VISIBLE);
                interfaceViewHolder.sectionTextView.setText(home.getHeaderTitle());
            } else {
                interfaceViewHolder.sectionTextView.setVisibility(View.GONE);
            }

            if (home != null
                    && home.getTitle() != null
                    && !home.getTitle().isEmpty()) {
                interfaceViewHolder.titleTextView.setVisibility(View.VISIBLE);
                interfaceViewHolder.titleTextView.setText(home.getTitle());
            } else {
                interfaceViewHolder.titleTextView.setVisibility(View.GONE);
            }

            // The home type picks the corner icon: video shows the play icon and hides the
            // favorite, recipe shows the favorite in its current state, and any other type hides
            // both.
            if (home != null) {
                switch (home.getType()) {
                    case "video":
                        interfaceViewHolder.favImageView.setVisibility(View.GONE);
                        interfaceViewHolder.playImageView.setVisibility(View.VISIBLE);
                        break;
                    case "recipe":
                        setFavoriteImage(home, interfaceViewHolder.favImageView);
                        interfaceViewHolder.favImageView.setVisibility(View.VISIBLE);
                        interfaceViewHolder.playImageView.setVisibility(View.GONE);
                        break;
                    default:
                        interfaceViewHolder.favImageView.setVisibility(View.GONE);
                        interfaceViewHolder.playImageView.setVisibility(View.GONE);
                        break;
                }
            }

            setImageOption(home, interfaceViewHolder.recipeImageView);
        } else if (holder instanceof SquareSelectionViewHolder) {
            SquareSelectionViewHolder interfaceViewHolder = (SquareSelectionViewHolder) holder;

            Home home = (Home) getItem(position);

            interfaceViewHolder.selectionLayout.setTag(position);
            interfaceViewHolder.favImageView.setTag(position);

            // A non-empty subtitle is appended directly to the title with no separator, e.g. Soup
            // and " of the day" give "Soup of the day".
            if (!TextUtils.isEmpty(home.getSubTitle())) {
                interfaceViewHolder.titleTextView.setText(home.getTitle() + home.getSubTitle());
            } else {
                interfaceViewHolder.titleTextView.setText(home.getTitle());
            }

            if (!TextUtils.isEmpty(home.getHeaderTitle())) {
                interfaceViewHolder.headlineTextView.setVisibility(View.VISIBLE);
                interfaceViewHolder.headlineTextView.setText(home.getHeaderTitle());
            } else {
                interfaceViewHolder.headlineTextView.setVisibility(View.GONE);
            }

            // Same icon rules as the rectangle selection cell.
            String type = home.getType();

            switch (type) {
                case "video":
                    interfaceViewHolder.favImageView.setVisibility(View.GONE);
                    interfaceViewHolder.playImageView.setVisibility(View.VISIBLE);
                    break;
                case "recipe":
                    setFavoriteImage(home, interfaceViewHolder.favImageView);
                    interfaceViewHolder.favImageView.setVisibility(View.VISIBLE);
                    interfaceViewHolder.playImageView.setVisibility(View.GONE);
                    break;
                default:
                    interfaceViewHolder.favImageView.setVisibility(View.GONE);
                    interfaceViewHolder.playImageView.setVisibility(View.GONE);
                    break;
            }

            setImageOption(home, interfaceViewHolder.recipeImageView);

        } else if (holder instanceof SwipeSelectionViewHolder) {
            Home home = (Home) getItem(position);
            // Swipe cells are filled by onBindSwipeViewHolder, which also needs the position to
            // key its page-change listener.
            onBindSwipeViewHolder((SwipeSelectionViewHolder) holder, home, position);
        } else if (holder instanceof SmallSelectionViewHolder) {
            Home home = (Home) getItem(position);

            SmallSelectionViewHolder interfaceViewHolder = (SmallSelectionViewHolder) holder;

            interfaceViewHolder.topView.setTag(position);
            interfaceViewHolder.fav1ImageView.setTag(position);

            if (home != null) {
                switch (home.getType()) {
                    case "video":
                        interfaceViewHolder.fav1ImageView.setVisibility(View.GONE);
                        interfaceViewHolder.play1ImageView.setVisibility(View.VISIBLE);
                        break;
                    case "recipe":
                        setFavoriteImage(home, interfaceViewHolder.fav1ImageView);
                        interfaceViewHolder.fav1ImageView.setVisibility(View.VISIBLE);
                        interfaceViewHolder.play1ImageView.setVisibility(View.GONE);
                        break;
                    default:
                        interfaceViewHolder.fav1ImageView.setVisibility(View.GONE);
                        interfaceViewHolder.play1ImageView.setVisibility(View.GONE);
                        break;
                }
            }

            setImageOption(home, interfaceViewHolder.recipe1ImageView);

            // The small cell shows only the title, not the header or subtitle.
            interfaceViewHolder.title1TextView.setText(home.getTitle());

        } else if (holder instanceof RectangleRecipeViewHolder) {
            RectangleRecipeViewHolder interfaceViewHolder = (RectangleRecipeViewHolder) holder;

            // The cast holds because getItemViewType gives the recipe rectangle type only to
            // positions where getItem returns a Recipe.
            Recipe recipe = (Recipe) getItem(position);

            interfaceViewHolder.selectionLayout.setTag(position);
            interfaceViewHolder.favImageView.setTag(position);

            // Each helper sets visibility or images in both branches, so values from a recycled
            // holder's previous recipe are replaced.
            setBrandAndVideoView(recipe, interfaceViewHolder.brandTextView, interfaceViewHolder.playImageView);
            setFavoriteImage(recipe, interfaceViewHolder.favImageView);
            setImageOption(recipe, interfaceViewHolder.recipeImageView);

            interfaceViewHolder.titleTextView.setText(recipe.getTitle());

            // x_advices is a format string filled with the rating count in the default locale.
            setRating(interfaceViewHolder.recipeRatingBar, recipe.getRating());
            if (interfaceViewHolder.rateTextView.getContext() != null) {
                interfaceViewHolder.rateTextView.setText(
                        String.format(Locale.getDefault(),
                                interfaceViewHolder.rateTextView.getContext().getString(com.calvifen.marmiton.base.R.string.x_advices),
                                recipe.getRatingCount())
                );
            }

        } else if (holder instanceof TwoSmallRecipeViewHolder) {
            TwoSmallRecipeViewHolder interfaceViewHolder = (TwoSmallRecipeViewHolder) holder;

            Recipe recipe = (Recipe) getItem(position);

            interfaceViewHolder.topView.setTag(position);
            interfaceViewHolder.fav1ImageView.setTag(position);

            setBrandAndVideoView(recipe, interfaceViewHolder.brand1TextView, interfaceViewHolder.play1ImageView);

            setFavoriteImage(recipe, interfaceViewHolder.fav1ImageView);
            setImageOption(recipe, interfaceViewHolder.recipe1ImageView);

            interfaceViewHolder.title1TextView.setText(recipe.getTitle());

            setRating(interfaceViewHolder.recipe1RatingBar, recipe.getRating());
            if (interfaceViewHolder.rate1TextView.getContext() != null) {
                interfaceViewHolder.rate1TextView.setText(
                        String.format(Locale.getDefault(),
                                interfaceViewHolder.rate1TextView.getContext().getString(com.calvifen.marmiton.base.R.string.x_advices),
                                recipe.getRatingCount())
                );
            }
        }

        // The rotation is restarted on every bind, so a rebound load cell keeps spinning.
        if (holder instanceof LoadViewHolder) {
            LoadViewHolder interfaceViewHolder = (LoadViewHolder) holder;

            if (interfaceViewHolder.loadingTextView != null && interfaceViewHolder.loadingTextView.getContext() != null) {
                Animation rotateAnimation = AnimationUtils.loadAnimation(interfaceViewHolder.loadingTextView.getContext(),
                        com.calvifen.marmiton.base.R.anim.anim_rotate);
                interfaceViewHolder.loadingImageView.startAnimation(rotateAnimation);
            }
        } else if (holder instanceof ErrorViewHolder) {
            ErrorViewHolder interfaceViewHolder = (ErrorViewHolder) holder;

            // Set both ways, so a change of hasFilter shows on the next bind.
            interfaceViewHolder.paddingView.setVisibility((hasFilter) ? View.VISIBLE : View.GONE);
        } else if (holder instanceof AdsViewHolder) {
            AdsViewHolder interfaceViewHolder = (AdsViewHolder) holder;

            LinearLayout addAppTRLayout = interfaceViewHolder.addAppTRLayout;

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            layoutParams.gravity = Gravity.CENTER;

            // Binding repeats the move done at creation, so the shared placement view follows
            // whichever ad cell was bound last.
            View view = AATKit.getPlacementView(adController.getCenterBannerPlacementId());

            ViewParent parentView = view.getParent();

            if (parentView != null) {
                ((ViewGroup)view.getParent()).removeView(view);
            }

            addAppTRLayout.addView(view, layoutParams);
        }

        // The first bind of each divider holder plays an entry animation; later binds draw the end
        // state at once.
        if (holder instanceof DividerViewHolder) {

            final DividerViewHolder interfaceViewHolder = (DividerViewHolder) holder;

            // Hidden until the layout pass so the full-width dummy does not show before its
            // animation starts.
            interfaceViewHolder.leftDummyDivider.setVisibility(View.INVISIBLE);

            if (interfaceViewHolder.animate) {

                // Cleared before registering, so a rebind before the layout pass does not add a
                // second pair of listeners.
                interfaceViewHolder.animate = false;

                // Layout listeners wait for the next layout so the parent FrameLayout has a width;
                // each removes itself on its first call so the animation runs once.
                if (interfaceViewHolder.leftDummyDivider.getViewTreeObserver().isAlive()) {
                    interfaceViewHolder.leftDummyDivider.getViewTreeObserver().addOnGlobalLayoutListener(
                            new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    // called once layout is done, so the parent width is known
                                    if(interfaceViewHolder.leftDummyDivider.getViewTreeObserver().isAlive()) {
                                        interfaceViewHolder.leftDummyDivider.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                    }
                                    interfaceViewHolder.leftDummyDivider.setVisibility(View.VISIBLE);

                                    animateWidthCollapseToLeft(interfaceViewHolder.leftDummyDivider);
                                }
                            }
                    );
                }

                // The right divider grows while the left dummy shrinks, both over 1000 ms, and the
                // divider image fades in over the same span.
                if (interfaceViewHolder.rightDivider.getViewTreeObserver().isAlive()) {
                    interfaceViewHolder.rightDivider.getViewTreeObserver().addOnGlobalLayoutListener(
                            new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    // called once layout is done, so the parent width is known
                                    if(interfaceViewHolder.rightDivider.getViewTreeObserver().isAlive()) {
                                        interfaceViewHolder.rightDivider.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                    }

                                    animateWidthExpandToRight(interfaceViewHolder.rightDivider);

                                    AnimationUtil.animateFadeIn(interfaceViewHolder.dividerImageView, 1000);
                                }
                            }
                    );
                }
            } else {
                // Without animation the dummy leaves the layout and the right divider takes the
                // container's current width directly.
                interfaceViewHolder.leftDummyDivider.setVisibility(View.GONE);

                // Right divider takes the whole container width
                FrameLayout container = ((FrameLayout) interfaceViewHolder.rightDivider.getParent());

                int maxWidth = container.getWidth();

                interfaceViewHolder.rightDivider.setVisibility(View.VISIBLE);
                interfaceViewHolder.rightDivider.getLayoutParams().width = maxWidth;
                interfaceViewHolder.rightDivider.requestLayout();
            }
        }

        // Call when show last items
        if (position >= getItemCount() - 4
                && dynamicListener != null
                && lastCellState != LoadManager.LOAD_NO_MORE
                && lastCellState != LoadManager.LOAD_ERROR) {
            // This runs for each of the last four positions, e.g. with 20 items at positions 16 to
            // 19, and on every such bind, so the listener can be called several times before
            // lastCellState changes. Nothing is requested in LOAD_NO_MORE or LOAD_ERROR.
            dynamicListener.onReachBottom();
        }
    }

    /**
     * Fills a deal swipe cell. Format 11 always shows a header, using the home's header title or
     * the default deals title; other formats hide it. With deals present it loads them into the
     * shared deal adapter, attaches a fresh page-change listener and starts the pager at its
     * middle; without deals it shows a random loading animation until a later bind after setDeals.
     */
    private void onBindSwipeViewHolder(SwipeSelectionViewHolder holder, Home home, int position) {

        if (home.getHeaderTitle() != null
                && !home.getHeaderTitle().isEmpty()
                && home.getFormat() == 11) {
            holder.headerTitleTextView.setVisibility(View.VISIBLE);
            holder.headerTitleTextView.setText(home.getHeaderTitle());
        } else if (home.getFormat() == 11) {
            holder.headerTitleTextView.setVisibility(View.VISIBLE);
            holder.headerTitleTextView.setText(com.calvifen.marmiton.base.R.string.deals_title);
        } else {
            holder.headerTitleTextView.setVisibility(View.GONE);
        }

        if (deals != null && !deals.isEmpty()) {
            holder.loadingContainer.setVisibility(View.INVISIBLE);
            holder.swipeContainer.setVisibility(View.VISIBLE);

            // dealAdapter is shared, so binding another swipe cell points it at that cell's home
            // instead.
            dealAdapter.setDeals(deals);
            dealAdapter.setAssociatedHome(home);

            holder.viewPager.setAdapter(dealAdapter);

            if (homeDealSwipePageChangeListeners == null) {
                homeDealSwipePageChangeListeners = new SparseArray<>();
            }

            // Each holder keeps the page-change listener of its last bind. On a rebind that
            // listener is taken off the pager and a new one is added for this cell's views.
            HomeDealSwipePageChangeListener homeDealSwipePageChangeListener = new HomeDealSwipePageChangeListener(
                    context, holder.viewPager, holder.pageIndicator, home.getFormat());
            if (holder.pageChangeListener != null) {
                holder.viewPager.removeOnPageChangeListener(holder.pageChangeListener);
            }
            holder.pageChangeListener = homeDealSwipePageChangeListener;

            // Keyed by adapter position, so a rebind at the same position overwrites the earlier
            // entry.
            homeDealSwipePageChangeListeners.put(position, homeDealSwipePageChangeListener);

            holder.viewPager.addOnPageChangeListener(homeDealSwipePageChangeListener);

            // With clipChildren off, neighbouring pages can draw outside the pager's bounds.
            holder.viewPager.setClipChildren(false);
            // The pager starts at half the adapter count and the indicator gets that same half as
            // its size; e.g. a count of 10 starts on page 5 with 5 indicators. The false argument
            // skips the scroll animation.
            holder.viewPager.setCurrentItem(dealAdapter.getCount() / 2, false);

            holder.pageIndicator.setCount(dealAdapter.getCount() / 2);
            holder.pageIndicator.setAnimationType(AnimationType.WORM);

            dealAdapter.notifyDataSetChanged();
        } else {
            holder.loadingContainer.setVisibility(View.VISIBLE);
            holder.swipeContainer.setVisibility(View.INVISIBLE);

            // A new random animation is built on each bind; the image is cleared first, then given
            // the new drawable, which is started afterwards.
            AnimationDrawable animationDrawable = AnimationDrawableUtil.getInstance().createRandomAnimationDrawable(context, ANIMATION_DRAWABLE_MIXER, null);

            holder.loadingContainer.setImageDrawable(null);
            holder.loadingContainer.setImageDrawable(animationDrawable);

            animationDrawable.start();
        }
    }

    @Override
    public int getItemCount() {
        // The count must agree with what getItem returns for each position. It is 1 for search,
        // one per home by the rules below, 1 for the divider, 1 more when the no-recipe cell
        // applies, one per recipe, and 1 when hasExtraCell() is true.
        int itemCount = 1;

        // Homes are counted only for the five known formats while getItem indexes homes without
        // that filter, so the two agree only when every home has a known format.
        if (homes != null) {

            for (int i = 0; i < homes.size(); i++) {
                switch (homes.get(i).getFormat()) {
                    // Each of formats 0, 1, 2, 11 and 12 adds one cell. Formats outside these add
                    // nothing. Example: formats [0, 0, 1] give 3 cells.
                    case 0:
                        itemCount++; // Small
                        break;
                    case 1:
                        itemCount++; // Rectangle
                        break;
                    case 2:
                        itemCount++; // Square
                        break;
                    case 11:
                        itemCount++; // Slider
                        break;
                    case 12:
                        itemCount++; // Big
                        break;
                    default:
                        break;
                }
            }
        }

        // Divider
        itemCount++;

        // Matches getItem's no-recipe slot: one extra cell when loading is finished and there are
        // no recipes.
        if (lastCellState == LoadManager.LOAD_NO_MORE && (searchs == null || searchs.isEmpty())) {
            itemCount++;
        }

        if (searchs != null && !searchs.isEmpty()) {
            itemCount += searchs.size();
        }

        // The trailing load or error cell. Example: 2 known-format homes, 6 recipes and
        // LOAD_SUCCESS give 1 + 2 + 1 + 6 + 1 = 11. Ad slots add nothing because they occupy
        // recipe slots.
        if (hasExtraCell()) {
            itemCount++;
        }

        return itemCount;
    }

    /**
     * Shows the play icon when the recipe has a video and the brand label when it has a brand. For
     * a branded recipe with a non-empty author pseudo, a non-negative id and a non-empty title it
     * also sends an analytics event labelled pseudo - id - title, and does so on every bind, so
     * scrolling the recipe back into view sends it again.
     */
    private void setBrandAndVideoView(Recipe recipe, TextView brandTextView, ImageView playImageView) {
        // Video or Branded recipe
        if (recipe.getVideo() != null) {
            playImageView.setVisibility(View.VISIBLE);
        } else {
            playImageView.setVisibility(View.GONE);
        }

        if (recipe.getBrand() != null) {
            brandTextView.setVisibility(View.VISIBLE);

            if (context != null
                    && recipe.getAuthor() != null
                    && recipe.getAuthor().getPseudo() != null
                    && !recipe.getAuthor().getPseudo().isEmpty()
                    && recipe.getRecipeId() >= 0
                    && recipe.getTitle() != null
                    && !recipe.getTitle().isEmpty()) {
                GAHelper.sendEvent(context, "home", "statistics", "display-brand-content",
                        String.format(Locale.getDefault(), "%s - %d - %s",
                                recipe.getAuthor().getPseudo(), recipe.getRecipeId(), recipe.getTitle()));
            }

        } else {
            brandTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Picks the filled or outline favorite drawable from the home's favorite flag.
     */
    private void setFavoriteImage(Home home, ImageView favImageView) {

        if (home.isFavorite()) {
            favImageView.setImageResource(com.calvifen.marmiton.base.R.drawable.vd_dra_ic_fav_full_white);
        } else {
            favImageView.setImageResource(com.calvifen.marmiton.base.R.drawable.vd_dra_ic_fav_white);
        }
    }

    private void setFavoriteImage(Recipe recipe, ImageView favImageView) {
        // check if recipe is marked as favorite or not (empty of recipe-category-id)
        if (!TextUtils.isEmpty(recipe.getRecipeCategoryId())) {
            favImageView.setImageResource(com.calvifen.marmiton.base.R.drawable.vd_dra_ic_fav_full_white);
        } else {
            favImageView.setImageResource(com.calvifen.marmiton.base.R.drawable.vd_dra_ic_fav_white);
        }
    }

    /**
     * Loads the home picture with Glide. The placeholder is picked once per home index and cached
     * in homeOptions, with -1 meaning absent; homes always get the default picked for a null dish
     * type. The URL is chosen for the target view on each call and not cached.
     */
    private void setImageOption(Home home, ImageView pictureImageView) {
        // indexOf uses equals, so equal homes share one cache entry.
        int idx = homes.indexOf(home);
        int resId;

        if (homeOptions.get(idx, -1) == -1) {
            resId = PictureHelper.getDefaultImageId(null);
            homeOptions.put(idx, resId);
        } else {
            resId = homeOptions.get(idx);
        }

        String url = PictureHelper.getPictureUrlForView(home.getPictures(), pictureImageView);

        // Glide.with needs a context, so without one nothing is loaded.
        if (pictureImageView.getContext() != null) {
            Glide
                    .with(pictureImageView.getContext())
                    .load(url)
                    .placeholder(resId)
                    .into(pictureImageView);
        }
    }


    /**
     * Same as the home version, but both the dish-type placeholder and the URL are cached per
     * recipe index, so the URL picked for the first view bound at an index is reused for later
     * binds there.
     */
    private void setImageOption(Recipe recipe, ImageView pictureImageView) {
        int indexOf = searchs.indexOf(recipe);

        int resId;

        if (recipeOptions.get(indexOf, -1) == -1) {
            resId = PictureHelper.getDefaultImageId(recipe.getDishType());

            recipeOptions.put(indexOf, resId);
        } else {
            resId = recipeOptions.get(indexOf);
        }

        String url;

        // A null entry means nothing cached yet; a null URL from PictureHelper would be stored as
        // null and computed again next time.
        if (recipeImageUrls.get(indexOf) == null) {
            url = PictureHelper.getPictureUrlForView(recipe.getPictures(), pictureImageView);
            recipeImageUrls.put(indexOf, url);
        } else {
            url = recipeImageUrls.get(indexOf);
        }

        if (pictureImageView.getContext() != null) {
            Glide
                    .with(pictureImageView.getContext())
                    .load(url)
                    .placeholder(resId)
                    .into(pictureImageView);
        }
    }

    /**
     * Grows the view from width 0 to its FrameLayout parent's width over 1000 ms by rewriting its
     * layout width each frame. The parent must be a FrameLayout or the cast fails. Example: a 1080
     * px parent at interpolated time 0.5 gives width 540.
     */
    private void animateWidthExpandToRight(final View v) {
        final int targetWidth;

        FrameLayout container = ((FrameLayout) v.getParent());

        targetWidth = container.getWidth();

        v.getLayoutParams().width = 0;
        v.setVisibility(View.VISIBLE);

        v.requestLayout();

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {

                float width = 0 + ((targetWidth - 0) * interpolatedTime);

                // The int cast truncates, so a frame's width can be a pixel short of the exact
                // value.
                v.getLayoutParams().width = (int)width;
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
                // Sets the exact final width, covering truncation on the last frame.
                v.getLayoutParams().width = targetWidth;
                v.requestLayout();
            }
        });

        a.setDuration(1000);
        v.startAnimation(a);
    }

    /**
     * Mirror of the expand animation: shrinks from the parent's width to 0 over 1000 ms. Example:
     * with a 1080 px parent, interpolated time 0.25 gives 1080 - 270 = 810.
     */
    private void animateWidthCollapseToLeft(final View v) {
        final int startWidth;

        FrameLayout container = ((FrameLayout) v.getParent());

        startWidth = container.getWidth();

        v.getLayoutParams().width = startWidth;
        v.setVisibility(View.VISIBLE);

        v.requestLayout();

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                float width = startWidth + (0 - startWidth) * interpolatedTime;

                v.getLayoutParams().width = (int)width;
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
                // Ends at exactly 0 whatever the last frame computed.
                v.getLayoutParams().width = 0;
                v.requestLayout();
            }
        });

        a.setDuration(1000);
        v.startAnimation(a);
    }


    /**
     * Clears the per-index recipe caches. Because they are keyed by index in searchs, they must be
     * purged whenever that list is replaced or reordered; otherwise a new recipe at an old index
     * reuses the old URL and placeholder.
     */
    public void purgeRecipes() {
        recipeImageUrls.clear();
        recipeOptions.clear();
    }

    /**
     * True for the error, success and in-progress states, which add the trailing cell; false for
     * LOAD_NO_MORE and any other value, so a finished list ends with its last recipe slot or the
     * no-recipe cell.
     */
    public boolean hasExtraCell() {
        return (lastCellState == LoadManager.LOAD_ERROR
                || lastCellState == LoadManager.LOAD_SUCCESS
                || lastCellState == LoadManager.LOAD_IN_PROGRESS);
    }

    /**
     * Only stores the state; the caller must notify the RecyclerView, since the item count and the
     * trailing cell type depend on it.
     */
    @Override
    public void setLastCellState(int lastCellState) {
        this.lastCellState = lastCellState;
    }

    /**
     * Replaces the list without notifying and without clearing homeOptions, whose entries are
     * keyed by index in the old list.
     */
    public void setHomes(ArrayList<Home> homes) {
        this.homes = homes;
    }

    /**
     * Sets the five rating icons: with rating r below 5, icon k is filled when r >= k and disabled
     * otherwise, and 5 or more fills all. Example: 3 fills icons 1 to 3 and disables 4 and 5; 0 or
     * a negative value disables all.
     */
    private void setRating(LinearLayout layout, int rating) {
        if (rating >= 5) {
            int ic_rating_micro = com.calvifen.marmiton.base.R.drawable.vd_dra_ic_rating_micro;
            ((ImageView)layout.findViewById(com.calvifen.marmiton.base.R.id.image_rate_1)).setImageResource(ic_rating_micro);
            ((ImageView)layout.findViewById(com.calvifen.marmiton.base.R.id.image_rate_2)).setImageResource(ic_rating_micro);
            ((ImageView)layout.findViewById(com.calvifen.marmiton.base.R.id.image_rate_3)).setImageResource(ic_rating_micro);
            ((ImageView)layout.findViewById(com.calvifen.marmiton.base.R.id.image_rate_4)).setImageResource(ic_rating_micro);
            ((ImageView)layout.findViewById(com.calvifen.marmiton.base.R.id.image_rate_5)).setImageResource(ic_rating_micro);
        } else {
            int ic_rating_micro = com.calvifen.marmiton.base.R.drawable.vd_dra_ic_rating_micro;
            int ic_rating_micro_disabled = com.calvifen.marmiton.base.R.drawable.vd_dra_ic_rating_micro_disabled;
            ((ImageView)layout.findViewById(com.calvifen.marmiton.base.R.id.image_rate_5)).setImageResource(ic_rating_micro_disabled);
            ((ImageView)layout.findViewById(com.calvifen.marmiton.base.R.id.image_rate_4)).setImageResource((rating < 4) ? ic_rating_micro_disabled : ic_rating_micro);
            ((ImageView)layout.findViewById(com.calvifen.marmiton.base.R.id.image_rate_3)).setImageResource((rating < 3) ? ic_rating_micro_disabled : ic_rating_micro);
            ((ImageView)layout.findViewById(com.calvifen.marmiton.base.R.id.image_rate_2)).setImageResource((rating < 2) ? ic_rating_micro_disabled : ic_rating_micro);
            ((ImageView)layout.findViewById(com.calvifen.marmiton.base.R.id.image_rate_1)).setImageResource((rating >= 1) ? ic_rating_micro : ic_rating_micro_disabled);
        }
    }

    /**
     * Only stored; read when error cells are bound.
     */
    public void setHasFilter(boolean hasFilter) {
        this.hasFilter = hasFilter;
    }

    /**
     * Swapped in place without notifying; swipe cells pick up the new deals on their next bind.
     */
    public void setDeals(ArrayList<Deal> deals) {
        this.deals = deals;
    }

    /**
     * Callbacks from this adapter and from the deal pager adapter. Positions are indexes in the
     * homes or recipe lists as found by indexOf, not adapter positions, and the favorite callbacks
     * also get the tapped image view.
     */
    interface HomeRecipeAdapterListener extends RecyclerViewClickListener {
        void onSearchClick(View view);
        void onItemRecipeClick(int position, Recipe recipe);
        void onItemRecipeFavoriteClick(int position, Recipe recipe, ImageView imageView);
        void onItemHomeClick(int position, Home home);
        void onItemHomeFavoriteClick(int position, Home home, ImageView imageView);
        void onDealClick(Deal deal, int position);
    }

    /**
     * Source-retained annotation used as a holder for the view-type constants; the values must
     * stay distinct because onCreateViewHolder dispatches on them.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface AATHomeRecipeAdapterCell {
        int HOME_RECIPE_ADAPTER_TYPE_ERROR = 1;
        int HOME_RECIPE_ADAPTER_TYPE_LOAD = 2;
        int HOME_RECIPE_ADAPTER_TYPE_CONTENT_SELECTION_SQUARE = 3;
        int HOME_RECIPE_ADAPTER_TYPE_CONTENT_SELECTION_RECTANGLE = 4;
        int HOME_RECIPE_ADAPTER_TYPE_CONTENT_SELECTION_SQUARE_SMALL = 5;
        int HOME_RECIPE_ADAPTER_TYPE_CONTENT_DIVIDER = 6;
        int HOME_RECIPE_ADAPTER_TYPE_CONTENT_RECIPE_SQUARE = 7;
        int HOME_RECIPE_ADAPTER_TYPE_CONTENT_RECIPE_RECTANGLE = 8;

        int HOME_RECIPE_ADAPTER_TYPE_CONTENT_SEARCH = 10;
        int HOME_RECIPE_ADAPTER_TYPE_CONTENT_NO_RECIPE = 11;

        int HOME_RECIPE_ADAPTER_TYPE_CONTENT_SELECTION_SWIPE_MEDIUM = 12;
        int HOME_RECIPE_ADAPTER_TYPE_CONTENT_SELECTION_SWIPE_LARGE = 13;

        int HOME_RECIPE_ADAPTER_TYPE_CENTER_BANNER = 14;
        int HOME_RECIPE_ADAPTER_TYPE_TOP_BANNER = 15;
    }

    /**
     * Holds the search text field shown at position 0.
     */
    private static class SearchViewHolder extends RecyclerView.ViewHolder {
        final EditText searchEditText;

        SearchViewHolder(View itemView) {
            super(itemView);
            this.searchEditText = itemView.findViewById(R.id.edit_search);
        }
    }

    /**
     * Shared base of the rectangle selection and recipe cells; selectionLayout is the tap target
     * tagged with the position and contains the recipe cell's rating and brand views.
     */
    private static class RectangleViewHolder extends RecyclerView.ViewHolder {

        ViewGroup selectionLayout;
        final ImageView recipeImageView;
        final TextView titleTextView;
        final ImageView favImageView;
        final ImageView playImageView;

        RectangleViewHolder(View view) {
            super(view);

            this.selectionLayout = view.findViewById(R.id.layout_selection);
            recipeImageView = view.findViewById(com.calvifen.marmiton.base.R.id.image_recipe);
            titleTextView = view.findViewById(com.calvifen.marmiton.base.R.id.text_title);
            favImageView = view.findViewById(com.calvifen.marmiton.base.R.id.image_fav);
            playImageView = view.findViewById(com.calvifen.marmiton.base.R.id.image_play);
        }
    }

    /**
     * Adds the section header shown above a rectangle home.
     */
    private static class RectangleSelectionViewHolder extends RectangleViewHolder {
        final TextView sectionTextView;

        RectangleSelectionViewHolder(View view) {
            super(view);
            sectionTextView = view.findViewById(R.id.text_section);
        }
    }

    /**
     * Rectangle recipe cell; the rating icons, rating count and brand label are looked up inside
     * selectionLayout, so the layout must place them under that view.
     */
    private static class RectangleRecipeViewHolder extends RectangleViewHolder {
        final TextView rateTextView;
        final LinearLayout recipeRatingBar;
        final ImageView rate1ImageView;
        final ImageView rate2ImageView;
        final ImageView rate3ImageView;
        final ImageView rate4ImageView;
        final ImageView rate5ImageView;
        final TextView brandTextView;

        RectangleRecipeViewHolder(View view) {
            super(view);
            this.rateTextView = selectionLayout.findViewById(com.calvifen.marmiton.base.R.id.text_rate);
            this.recipeRatingBar = selectionLayout.findViewById(com.calvifen.marmiton.base.R.id.layout_rating);

            rate1ImageView = recipeRatingBar.findViewById(com.calvifen.marmiton.base.R.id.image_rate_1);
            rate2ImageView = recipeRatingBar.findViewById(com.calvifen.marmiton.base.R.id.image_rate_2);
            rate3ImageView = recipeRatingBar.findViewById(com.calvifen.marmiton.base.R.id.image_rate_3);
            rate4ImageView = recipeRatingBar.findViewById(com.calvifen.marmiton.base.R.id.image_rate_4);
            rate5ImageView = recipeRatingBar.findViewById(com.calvifen.marmiton.base.R.id.image_rate_5);

            brandTextView = selectionLayout.findViewById(com.calvifen.marmiton.base.R.id.text_branded);
        }
    }

    /**
     * Square home cell with a headline, title, picture and favorite or play icon.
     */
    private static class SquareSelectionViewHolder extends RecyclerView.ViewHolder {

        final ViewGroup selectionLayout;
        final ImageView recipeImageView;
        final TextView headlineTextView;
        final TextView titleTextView;
        final ImageView favImageView;
        final ImageView playImageView;

        SquareSelectionViewHolder(View view) {
            super(view);

            selectionLayout = view.findViewById(R.id.layout_selection);
            // setClipToOutline exists only from Lollipop on, so earlier versions skip clipping to
            // the outline.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                selectionLayout.setClipToOutline(true);
            }
            recipeImageView = view.findViewById(R.id.image_recipe);
            headlineTextView = view.findViewById(R.id.text_headline);
            titleTextView = view.findViewById(R.id.text_title);
            favImageView = view.findViewById(R.id.image_fav);
            playImageView = view.findViewById(R.id.image_play);
        }
    }

    /**
     * Deal swipe cell with two alternate areas: swipeContainer with the pager and indicator when
     * deals exist, and loadingContainer with an animation while they do not.
     */
    private static class SwipeSelectionViewHolder extends RecyclerView.ViewHolder {

        final TextView headerTitleTextView;
        final ViewPager viewPager;
        final PageIndicatorView pageIndicator;

        final View swipeContainer;
        final ImageView loadingContainer;
        /**
         * The listener added on the last bind, kept so the next bind can remove it from the pager
         * before adding a new one.
         */
        HomeDealSwipePageChangeListener pageChangeListener;

        SwipeSelectionViewHolder(View view) {
            super(view);
            viewPager = view.findViewById(R.id.viewpager);
            headerTitleTextView = view.findViewById(R.id.header_title_textview);

            pageIndicator = view.findViewById(R.id.indicator);

            swipeContainer = view.findViewById(R.id.swipe_container);
            loadingContainer = view.findViewById(R.id.loading_container);
        }
    }

    /**
     * Base of the small cells; topView is the item view itself, so the whole cell is clickable.
     */
    private static class SmallViewHolder extends RecyclerView.ViewHolder {
        final View topView;
        final ImageView recipe1ImageView;
        final ImageView fav1ImageView;
        final ImageView play1ImageView;
        final TextView title1TextView;

        SmallViewHolder(View view) {
            super(view);
            this.topView = view;
            recipe1ImageView = view.findViewById(com.calvifen.marmiton.base.R.id.image_recipe);
            title1TextView = view.findViewById(com.calvifen.marmiton.base.R.id.text_title);
            fav1ImageView = view.findViewById(com.calvifen.marmiton.base.R.id.image_fav);
            play1ImageView = view.findViewById(com.calvifen.marmiton.base.R.id.image_play);
        }
    }

    private static class SmallSelectionViewHolder extends SmallViewHolder {

        SmallSelectionViewHolder(View view) {
            super(view);
        }
    }

    private static class TwoSmallRecipeViewHolder extends SmallViewHolder {

        final TextView rate1TextView;
        final TextView brand1TextView;
        final LinearLayout recipe1RatingBar;
        final ImageView rate11ImageView;
        final ImageView rate12ImageView;
        final ImageView rate13ImageView;
        final ImageView rate14ImageView;
        final ImageView rate15ImageView;

        TwoSmallRecipeViewHolder(View view) {
            super(view);

            this.rate1TextView = view.findViewById(com.calvifen.marmiton.base.R.id.text_rate);
            this.recipe1RatingBar = view.findViewById(com.calvifen.marmiton.base.R.id.layout_rating);

            rate11ImageView = recipe1RatingBar.findViewById(com.calvifen.marmiton.base.R.id.image_rate_1);
            rate12ImageView = recipe1RatingBar.findViewById(com.calvifen.marmiton.base.R.id.image_rate_2);
            rate13ImageView = recipe1RatingBar.findViewById(com.calvifen.marmiton.base.R.id.image_rate_3);
            rate14ImageView = recipe1RatingBar.findViewById(com.calvifen.marmiton.base.R.id.image_rate_4);
            rate15ImageView = recipe1RatingBar.findViewById(com.calvifen.marmiton.base.R.id.image_rate_5);

            brand1TextView = view.findViewById(com.calvifen.marmiton.base.R.id.text_branded);
        }
    }

    private static class NoRecipeViewHolder extends RecyclerView.ViewHolder {
        NoRecipeViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Divider cell: a left dummy bar that collapses and a right bar that expands inside the same
     * FrameLayout, plus an image that fades in.
     */
    private static class DividerViewHolder extends RecyclerView.ViewHolder {
        final View leftDummyDivider;
        final ImageView rightDivider;
        final ImageView dividerImageView;
        /**
         * True only until the first bind, so each new holder animates once and rebinding an
         * existing holder draws the end state directly.
         */
        boolean animate = true;

        DividerViewHolder(View view) {
            super(view);

            leftDummyDivider = view.findViewById(R.id.divider_dummy_left);

            rightDivider = view.findViewById(com.calvifen.marmiton.base.R.id.divider_right);
            dividerImageView = view.findViewById(com.calvifen.marmiton.base.R.id.image_divider);
        }
    }

    /**
     * Load cell with a rotating image and a fixed loading text.
     */
    private static class LoadViewHolder extends RecyclerView.ViewHolder {
        final ImageView loadingImageView;
        final TextView loadingTextView;

        LoadViewHolder(View view) {
            super(view);
            loadingImageView = view.findViewById(com.calvifen.marmiton.base.R.id.image_loading);
            loadingTextView = view.findViewById(com.calvifen.marmiton.base.R.id.text_load);
        }
    }

    /**
     * Error cell whose paddingView visibility follows hasFilter.
     */
    private static class ErrorViewHolder extends RecyclerView.ViewHolder {
        final TextView errorTextView;
        final TextView retryTextView;
        final View paddingView;

        ErrorViewHolder(View view) {
            super(view);
            errorTextView = view.findViewById(R.id.text_error);
            retryTextView = view.findViewById(R.id.text_retry);
            paddingView = view.findViewById(R.id.view_padding);
        }
    }

    /**
     * Ad cell; the placement view is moved into addAppTRLayout at creation and again on each bind.
     */
    private static class AdsViewHolder extends RecyclerView.ViewHolder {
        final LinearLayout addAppTRLayout;

        AdsViewHolder(View view) {
            super(view);
            addAppTRLayout = view.findViewById(com.calvifen.marmiton.base.R.id.ads_container);
        }
    }

}
