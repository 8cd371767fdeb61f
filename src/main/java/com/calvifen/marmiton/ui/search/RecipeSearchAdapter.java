/*
 * Lays out a shared list of recipe search results as RecyclerView rows holding one or two recipe
 * cards, with an ad banner in the fourth slot and an optional trailing cell for loading, error or
 * launching a full search. The pattern list records how many recipes each row holds; it is built
 * by createPattern, extended by updatePattern, and read by the count, view type and bind methods
 * to map adapter positions to recipe indexes. Binding near the end asks the dynamic listener for
 * more data unless the last cell state says there is no more or loading failed. The single banner
 * holder is created lazily and reloaded each time the adapter reports a full data change.
 */
package com.calvifen.marmiton.ui.search;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvifen.marmiton.base.R;
import com.calvifen.marmiton.base.controller.DynamicRecyclerViewListener;
import com.calvifen.marmiton.base.controller.RecyclerViewClickListener;
import com.calvifen.marmiton.base.helper.LoadManager;
import com.calvifen.marmiton.base.helper.PictureHelper;
import com.calvifen.marmiton.base.helper.analytics.GAHelper;
import com.calvifen.marmiton.base.model.entity.Recipe;
import com.bumptech.glide.Glide;
import com.smartadserver.android.library.SASBannerView;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.model.SASNativeParallaxAdElement;
import com.smartadserver.android.library.ui.SASAdView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Adapter to use with the RecyclerView for the recipe search result list.
 * Recipes are shown one or two per row, with an ad banner and a trailing load, error or full search cell.
 * This adapter needs a listener to know what action will be needed when the user click on a cell.
 */
public class RecipeSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * View type values returned by getItemViewType and switched on in onCreateViewHolder; source
     * retention means the annotation only guides tooling and leaves no trace at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface RecipeSearchAdapterCellType {
        int RECIPE_SEARCH_ADAPTER_CELL_TYPE_ONE = 0;
        int RECIPE_SEARCH_ADAPTER_CELL_TYPE_TWO = 1;
        int RECIPE_SEARCH_ADAPTER_CELL_TYPE_ERROR = 2;
        int RECIPE_SEARCH_ADAPTER_CELL_TYPE_LOAD = 3;
        int RECIPE_SEARCH_ADAPTER_CELL_TYPE_ADS = 4;
        int RECIPE_SEARCH_ADAPTER_CELL_TYPE_FULL_SEARCH = 5;
    }


    /**
     * Click callbacks for the host: onItemClick receives a recipe index or -1 for the full search
     * button, and the favorite callback also hands over the tapped icon view.
     */
    interface RecipeSearchAdapterListener extends RecyclerViewClickListener {
        void onItemRecipeFavoriteClick(int position, Recipe recipe, ImageView sender);
    }


    /**
     * Vertical margin in pixels put above and below every card row; it stays 0 when no context is
     * given.
     */
    private int defaultCardMargin = 0;
    private final View.OnClickListener onItemClickListener;
    /**
     * Adapter position always used by the banner when it is present; positions after it are
     * shifted back by one through getPositionInDataSet.
     */
    private final int bannerPosition = 3;
    /**
     * Held weakly and read only to send the brand display event, which is skipped once the context
     * is gone.
     */
    private WeakReference<Context> contextRef;
    /**
     * The caller's list itself, not a copy, so the caller adds recipes here and then calls
     * updatePattern before notifying the adapter.
     */
    private ArrayList<Recipe> recipeSearchResults;
    /**
     * Recipes per row in display order; the entries add up to the number of recipes already laid
     * out.
     */
    private ArrayList<Integer> pattern;
    private int searchType;
    private DynamicRecyclerViewListener dynamicListener;
    private RecipeSearchAdapterListener listener;
    /**
     * One of the LoadManager states; together with searchType it decides whether a trailing cell
     * exists and which kind it is.
     */
    private int lastCellState;
    private final View.OnClickListener onFavoriteClickListener;
    /**
     * Single banner holder returned for every ad position, so the same ad view is reused rather
     * than inflated again.
     */
    private RecipeSearchAdapter.BannerViewHolder cachedBannerViewHolder;

    /**
     * Requires a non-null recipe list, since createPattern reads its size at once; the click
     * listeners are built first because they are final and read the listener field only when a
     * click happens.
     */
    public RecipeSearchAdapter(Context context, ArrayList<Recipe> recipeSearchResults, int type, DynamicRecyclerViewListener dynamicListener, RecipeSearchAdapterListener listener) {
        super();
        // Reads the index that onBindViewHolder stored as the view tag, or -1 for the full search
        // button.
        this.onItemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (RecipeSearchAdapter.this.listener != null) {
                    RecipeSearchAdapter.this.listener.onItemClick((int)v.getTag());
                }
            }
        };
        this.onFavoriteClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The range check drops clicks whose tag no longer points into the list, for
                // example after the list was shortened and the row not yet rebound.
                int position = (int) v.getTag();
                if (RecipeSearchAdapter.this.listener != null && RecipeSearchAdapter.this.recipeSearchResults != null && position >= 0 && position < recipeSearchResults.size()) {
                    RecipeSearchAdapter.this.listener.onItemRecipeFavoriteClick(position, RecipeSearchAdapter.this.recipeSearchResults.get(position), (ImageView)v);
                }
            }
        };
        this.contextRef = new WeakReference<>(context);
        this.recipeSearchResults = recipeSearchResults;
        this.searchType = type;
        this.listener = listener;
        this.dynamicListener = dynamicListener;
        lastCellState = LoadManager.LOAD_IN_PROGRESS;
        createPattern();
        // notifyDataSetChanged reaches onChanged, so every full refresh also requests a new banner
        // ad; finer notify calls do not.
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                loadBannerAd();
            }
        });
        defaultCardMargin = context != null ? context.getResources().getDimensionPixelSize(R.dimen.space_8dp) : 0;
    }

    /**
     * Rebuilds rows from scratch so that each run of five recipes is one single row then two pair
     * rows, and the last one or two recipes form the final row. With 10 recipes: i=0 gives 1, i=1
     * gives 2, i=3 gives 2, i=5 gives 1, i=6 gives 2, then i=8 meets the end test and adds 2, so
     * the pattern is [1,2,2,1,2,2]. An empty list gives an empty pattern.
     */
    public void createPattern() {
        pattern = new ArrayList<>();
        for (int i = 0; i < recipeSearchResults.size(); ) {
            // When two or fewer recipes remain, they all go into one last row, which adds 1 or 2
            // and ends the loop.
            if (i + 2 >= recipeSearchResults.size()) {
                pattern.add(recipeSearchResults.size() - i);
                i += recipeSearchResults.size() - i;
            } else if (!(i % 5 == 0)) {
                pattern.add(2);
                i += 2;
            } else {
                pattern.add(1);
                i++;
            }
        }
    }

    /**
     * Appends rows only for recipes beyond those already counted, leaving existing rows unchanged
     * so bound positions stay valid. The start is the sum of the pattern, not the row count: with
     * [1,2] for 3 recipes growing to 13, j starts at 3 and adds 2, 1, 2, 2, 1 and a final 2.
     */
    public void updatePattern() {
        int temp = 0;
        for (Integer index: pattern) {
            temp += index;
        }
        // Same row rules as createPattern, but the i % 5 test now runs on the continued index, so
        // a short last row from the earlier run shifts where later single rows fall.
        for (int j = temp; j < recipeSearchResults.size(); ) {
            if (j + 2 >= recipeSearchResults.size()) {
                pattern.add(recipeSearchResults.size() - j);
                j += recipeSearchResults.size() - j;
            } else if (!(j % 5 == 0)) {
                pattern.add(2);
                j += 2;
            } else {
                pattern.add(1);
                j++;
            }
        }
    }

    /**
     * Rows, plus one trailing cell when hasExtraCell is true, plus the banner only when more than
     * bannerPosition items exist. Six rows with a trailing cell give 7, which is above 3, so 8
     * items; two rows with a trailing cell give 3, so no banner.
     */
    @Override
    public int getItemCount() {
        int count = 0;
        count += pattern.size();
        if (hasExtraCell()) {
            ++count;
        }
        if (count > bannerPosition) {
            ++count;
        }
        return count;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    @RecipeSearchAdapterCellType
    public int getItemViewType(int position) {
        int result;
        if (position == bannerPosition) {
            result = RecipeSearchAdapterCellType.RECIPE_SEARCH_ADAPTER_CELL_TYPE_ADS;
        } else {
            position = getPositionInDataSet(position);
            if (position < pattern.size()) {
                if (pattern.get(position) == 1) {
                    result = RecipeSearchAdapterCellType.RECIPE_SEARCH_ADAPTER_CELL_TYPE_ONE;
                } else {
                    result = RecipeSearchAdapterCellType.RECIPE_SEARCH_ADAPTER_CELL_TYPE_TWO;
                }
            } else {
                // Error wins over the other states; no more results shows the full search cell
                // only for search type 1, and every other state, success included, shows the load
                // cell.
                if (lastCellState == LoadManager.LOAD_ERROR) {
                    result = RecipeSearchAdapterCellType.RECIPE_SEARCH_ADAPTER_CELL_TYPE_ERROR;
                } else if (lastCellState == LoadManager.LOAD_NO_MORE && searchType == 1) {
                    result = RecipeSearchAdapterCellType.RECIPE_SEARCH_ADAPTER_CELL_TYPE_FULL_SEARCH;
                } else {
                    result = RecipeSearchAdapterCellType.RECIPE_SEARCH_ADAPTER_CELL_TYPE_LOAD;
                }
            }

        }
        return result;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View view;

        // The banner holder is inflated on the first call whatever type is asked for, so it exists
        // as soon as any row is created and loadBannerAd has something to load into.
        if (cachedBannerViewHolder == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_smart_banner, parent, false);
            this.cachedBannerViewHolder = new BannerViewHolder(view);
        }

        switch (viewType) {
            case RecipeSearchAdapterCellType.RECIPE_SEARCH_ADAPTER_CELL_TYPE_ONE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_recipe_light_card, parent, false);
                // The whole card is clickable; its tag is set on bind to the recipe index.
                view.setOnClickListener(onItemClickListener);
                // Apply margin
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams)view.getLayoutParams();
                layoutParams.setMargins(0, defaultCardMargin, 0, defaultCardMargin);
                view.setLayoutParams(layoutParams);
                // Add view holder to the view
                RecipeSearchCellOneViewHolder cellOneViewHolder = new RecipeSearchCellOneViewHolder(view);
                cellOneViewHolder.favoriteImageView.setOnClickListener(onFavoriteClickListener);
                holder = cellOneViewHolder;
                break;

            case RecipeSearchAdapterCellType.RECIPE_SEARCH_ADAPTER_CELL_TYPE_TWO:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_recipe_search_two_card, parent, false);
                // Apply margin
                layoutParams = (RecyclerView.LayoutParams)view.getLayoutParams();
                layoutParams.setMargins(0, defaultCardMargin, 0, defaultCardMargin);
                view.setLayoutParams(layoutParams);
                // Add view holder to the view
                RecipeSearchCellTwoViewHolder cellTwoViewHolder = new RecipeSearchCellTwoViewHolder(view);
                // Each half of a pair row gets its own click and favorite listeners, each tagged
                // on bind with its own recipe index.
                cellTwoViewHolder.firstViewHolder.itemView.setOnClickListener(onItemClickListener);
                cellTwoViewHolder.secondViewHolder.itemView.setOnClickListener(onItemClickListener);
                cellTwoViewHolder.firstViewHolder.favoriteImageView.setOnClickListener(onFavoriteClickListener);
                cellTwoViewHolder.secondViewHolder.favoriteImageView.setOnClickListener(onFavoriteClickListener);
                holder = cellTwoViewHolder;
                break;

            case RecipeSearchAdapterCellType.RECIPE_SEARCH_ADAPTER_CELL_TYPE_ERROR:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_error, parent, false);
                ErrorViewHolder errorViewHolder = new ErrorViewHolder(view);
                errorViewHolder.errorTextView.setText(R.string.search_results_card_loading_error);
                errorViewHolder.retryTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Retry is passed to the dynamic listener; the adapter's state changes
                        // only when the host calls setLastCellState.
                        if (RecipeSearchAdapter.this.dynamicListener != null) {
                            RecipeSearchAdapter.this.dynamicListener.onRetryClick();
                        }
                    }
                });
                holder = errorViewHolder;
                break;

            case RecipeSearchAdapterCellType.RECIPE_SEARCH_ADAPTER_CELL_TYPE_LOAD:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_load, parent, false);
                LoadViewHolder loadViewHolder = new LoadViewHolder(view);
                loadViewHolder.loadingTextView.setText(R.string.search_results_card_loading);
                holder = loadViewHolder;
                break;

            case RecipeSearchAdapterCellType.RECIPE_SEARCH_ADAPTER_CELL_TYPE_ADS:
                // Returns the shared holder instead of a new one, so all ad positions use one
                // banner view.
                holder = cachedBannerViewHolder;
                break;

            case RecipeSearchAdapterCellType.RECIPE_SEARCH_ADAPTER_CELL_TYPE_FULL_SEARCH:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_search_launch_full_search, parent, false);
                FullSearchViewHolder fullSearchViewHolder = new FullSearchViewHolder(view);
                // A tag of -1 lets onItemClickListener report the full search button apart from
                // any recipe index, which is never negative.
                fullSearchViewHolder.fullSearchButtonView.setTag(Integer.valueOf(-1));
                fullSearchViewHolder.fullSearchButtonView.setOnClickListener(onItemClickListener);
                holder = fullSearchViewHolder;
                break;

        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // From here position is a row index; for the trailing cell it equals pattern.size().
        position = getPositionInDataSet(position);


        // Compute data set position
        int dataSetPosition = 0;
        for (int i = 0; i < position; i++) {
            dataSetPosition += pattern.get(i);
        }

        // The size check keeps a stale or trailing position from reading past the list.
        if (holder instanceof RecipeSearchCellOneViewHolder && dataSetPosition < recipeSearchResults.size()) {
            RecipeSearchCellOneViewHolder cell = (RecipeSearchCellOneViewHolder) holder;
            Recipe recipe = recipeSearchResults.get(dataSetPosition);
            // Load image
            String pictureUrl = PictureHelper.getPictureUrlForView(recipe.getPictures(), cell.recipeImageView);
            // PictureHelper supplies the placeholder shown while Glide loads the URL picked for
            // this view.
            int defaultImageId = PictureHelper.getDefaultImageId(null);
            if (cell.recipeImageView.getContext() != null) {
                Glide.with(cell.recipeImageView.getContext()).load(pictureUrl).placeholder(defaultImageId).into(cell.recipeImageView);
            }
            // INVISIBLE rather than GONE keeps the card layout the same whether or not the icon
            // shows.
            if (recipe.getVideo() == null) {
                cell.videoImageView.setVisibility(View.INVISIBLE);
            } else {
                cell.videoImageView.setVisibility(View.VISIBLE);
            }
            if (recipe.getBrand() == null) {
                cell.brandedTextView.setVisibility(View.INVISIBLE);
            } else {
                // The branded display event is sent only when author pseudo, a non-negative id and
                // a title are all present, and it is sent again on every bind, so scrolling a
                // branded card back into view sends it once more.
                if (this.contextRef != null && this.contextRef.get() != null && recipe.getAuthor() != null && recipe.getAuthor().getPseudo() != null && !recipe.getAuthor().getPseudo().isEmpty() &&
                        recipe.getRecipeId() >= 0 && recipe.getTitle() != null && !recipe.getTitle().isEmpty()) {
                    GAHelper.sendEvent(this.contextRef.get(), null, "statistics", "display-brand-content", String.format(Locale.getDefault(), "%s - %d - %s", recipe.getAuthor().getPseudo(), recipe.getRecipeId(), recipe.getTitle()));
                }
                cell.brandedTextView.setVisibility(View.VISIBLE);
            }
            cell.titleTextView.setText(recipe.getTitle());
            // The rating count fills the x_advices format string; an empty string is used when the
            // view has no context.
            cell.ratingTextView.setText(cell.ratingTextView.getContext() == null ? "" : cell.ratingTextView.getContext().getString(R.string.x_advices, recipe.getRatingCount()));
            setRating(cell, recipe.getRating());
            setFavoriteImage(recipe, cell.favoriteImageView);

            // These tags are what the click listeners read back, so they must be recipe indexes
            // and not adapter positions.
            cell.itemView.setTag(dataSetPosition);
            cell.favoriteImageView.setTag(dataSetPosition);

        }
        else if (holder instanceof RecipeSearchCellTwoViewHolder) {
            RecipeSearchCellTwoViewHolder cell = (RecipeSearchCellTwoViewHolder) holder;
            Recipe recipe;
            String pictureUrl;
            int defaultImageId;
            // The first card is filled when the row's start index exists; the second needs one
            // more recipe, which a row of size 2 always has.
            if (dataSetPosition < recipeSearchResults.size()) {
                recipe = recipeSearchResults.get(dataSetPosition);
                // Load image
                defaultImageId = PictureHelper.getDefaultImageId(null);
                pictureUrl = PictureHelper.getPictureUrlForView(recipe.getPictures(), cell.firstViewHolder.recipeImageView);
                if (cell.firstViewHolder.recipeImageView != null) {
                    Glide.with(cell.firstViewHolder.recipeImageView.getContext()).load(pictureUrl).placeholder(defaultImageId).into(cell.firstViewHolder.recipeImageView);
                }
                if (recipe.getVideo() == null) {
                    cell.firstViewHolder.videoImageView.setVisibility(View.INVISIBLE);
                } else {
                    cell.firstViewHolder.videoImageView.setVisibility(View.VISIBLE);
                }
                if (recipe.getBrand() == null) {
                    cell.firstViewHolder.brandedTextView.setVisibility(View.INVISIBLE);
                } else {
                    cell.firstViewHolder.brandedTextView.setVisibility(View.VISIBLE);
                    if (this.contextRef != null && this.contextRef.get() != null && recipe.getAuthor() != null && recipe.getAuthor().getPseudo() != null && !recipe.getAuthor().getPseudo().isEmpty() &&
                            recipe.getRecipeId() >= 0 && recipe.getTitle() != null && !recipe.getTitle().isEmpty()) {
                        GAHelper.sendEvent(this.contextRef.get(), null, "statistics", "display-brand-content", String.format(Locale.getDefault(), "%s - %d - %s", recipe.getAuthor().getPseudo(), recipe.getRecipeId(), recipe.getTitle()));
                    }
                }
                cell.firstViewHolder.titleTextView.setText(recipe.getTitle());
                cell.firstViewHolder.ratingTextView.setText(cell.firstViewHolder.ratingTextView.getContext() == null ? "" : cell.firstViewHolder.ratingTextView.getContext().getString(R.string.x_advices, recipe.getRatingCount()));
                setRating(cell.firstViewHolder, recipe.getRating());
                setFavoriteImage(recipe, cell.firstViewHolder.favoriteImageView);

                cell.firstViewHolder.itemView.setTag(dataSetPosition);
                cell.firstViewHolder.favoriteImageView.setTag(dataSetPosition);
            }

            // The second card uses the next recipe, so its tags are dataSetPosition + 1.
            if (dataSetPosition + 1 < recipeSearchResults.size()) {
                recipe = recipeSearchResults.get(dataSetPosition + 1);
                // Load image
                pictureUrl = PictureHelper.getPictureUrlForView(recipe.getPictures(), cell.secondViewHolder.recipeImageView);
                if (cell.secondViewHolder.recipeImageView.getContext() != null) {
                    Glide.with(cell.secondViewHolder.recipeImageView.getContext()).load(pictureUrl).placeholder(PictureHelper.getDefaultImageId(null)).into(cell.secondViewHolder.recipeImageView);
                }
                if (recipe.getVideo() == null) {
                    cell.secondViewHolder.videoImageView.setVisibility(View.INVISIBLE);
                } else {
                    cell.secondViewHolder.videoImageView.setVisibility(View.VISIBLE);
                }
                if (recipe.getBrand() == null) {
                    cell.secondViewHolder.brandedTextView.setVisibility(View.INVISIBLE);
                } else {
                    if (this.contextRef != null && this.contextRef.get() != null && recipe.getAuthor() != null && recipe.getAuthor().getPseudo() != null && !recipe.getAuthor().getPseudo().isEmpty() &&
                            recipe.getRecipeId() >= 0 && recipe.getTitle() != null && !recipe.getTitle().isEmpty()) {
                        GAHelper.sendEvent(this.contextRef.get(), null, "statistics", "display-brand-content", String.format(Locale.getDefault(), "%s - %d - %s", recipe.getAuthor().getPseudo(), recipe.getRecipeId(), recipe.getTitle()));
                    }
                    cell.secondViewHolder.brandedTextView.setVisibility(View.VISIBLE);
                }
                cell.secondViewHolder.titleTextView.setText(recipe.getTitle());
                cell.secondViewHolder.ratingTextView.setText(cell.secondViewHolder.ratingTextView.getContext() == null ? "" : cell.secondViewHolder.ratingTextView.getContext().getString(R.string.x_advices, recipe.getRatingCount()));
                setRating(cell.secondViewHolder, recipe.getRating());
                setFavoriteImage(recipe, cell.secondViewHolder.favoriteImageView);

                cell.secondViewHolder.itemView.setTag(dataSetPosition + 1);
                cell.secondViewHolder.favoriteImageView.setTag(dataSetPosition + 1);
            }

        }
        else if (holder instanceof LoadViewHolder) {
            LoadViewHolder cell = (LoadViewHolder) holder;
            if (cell.loadingTextView != null && cell.loadingTextView.getContext() != null) {
                // The spin animation restarts on each bind, since a recycled load cell may have
                // lost it.
                Animation animation = AnimationUtils.loadAnimation(cell.loadingTextView.getContext(), R.anim.anim_rotate);
                cell.loadingImageView.startAnimation(animation);
            }
        }

        // Preloading begins when the bound row index is within 4 of the item count; with 8 items,
        // binding adapter position 5 (row 4) triggers it. It fires on every qualifying bind until
        // the state turns to no more or error, so the host has to ignore repeat calls while a load
        // is running.
        if (position >= getItemCount() - 4 && dynamicListener != null && lastCellState != LoadManager.LOAD_NO_MORE && lastCellState != LoadManager.LOAD_ERROR) {
            dynamicListener.onReachBottom();
        }
    }

    /**
     * Lights the first rating stars: a rating of 3 activates stars 0 to 2, 0 or less lights none,
     * and 5 or more lights all five.
     */
    private void setRating(RecipeSearchCellOneViewHolder cell, int rating) {
        for (int i = 0; i < cell.ratingViews.length; i++) {
            if (cell.ratingViews[i] != null)
                cell.ratingViews[i].setActivated(i < rating);
        }
    }

    /**
     * A recipe counts as favorited when it has a non-empty category id; null and empty both show
     * the outline icon.
     */
    private void setFavoriteImage(Recipe recipe, ImageView imageView) {
        if ( !TextUtils.isEmpty(recipe.getRecipeCategoryId()) ) {
            imageView.setImageResource(R.drawable.vd_sel_ic_fav_full_white);
        } else {
            imageView.setImageResource(R.drawable.vd_sel_ic_fav_white);
        }
    }

    /**
     * Removes the banner slot from positions after it: 2 stays 2, 4 becomes 3; position 3 itself
     * stays 3 but is only ever used for the ad.
     */
    private int getPositionInDataSet(int position) {
        return position > bannerPosition ? position - 1 : position;
    }

    /**
     * Error, success and in-progress states always get a trailing cell, no more results gets one
     * only for search type 1, and any other state gets none.
     */
    public boolean hasExtraCell() {
        return lastCellState == LoadManager.LOAD_ERROR ||
                lastCellState == LoadManager.LOAD_SUCCESS ||
                lastCellState == LoadManager.LOAD_IN_PROGRESS ||
                (lastCellState == LoadManager.LOAD_NO_MORE && searchType == 1);
    }

    /**
     * Changing this changes getItemCount and the trailing cell type, so a notify call must follow
     * before the RecyclerView lays out again.
     */
    public void setLastCellState(int lastCellState) {
        this.lastCellState = lastCellState;
    }

    public void setSearchType(int searchType) {
        this.searchType = searchType;
    }

    /**
     * Null until the first onCreateViewHolder call has inflated the banner.
     */
    public SASBannerView getCachedBannerView() {
        return cachedBannerViewHolder != null ? cachedBannerViewHolder.bannerView : null;
    }

    /**
     * Does nothing until the banner holder exists. The parent container is set before loading, and
     * the cell height is changed only in the callbacks, on the UI thread.
     */
    public void loadBannerAd() {
        if (cachedBannerViewHolder != null && cachedBannerViewHolder.bannerView != null) {
            // The banner layout's root view must be a FrameLayout for this cast to work.
            cachedBannerViewHolder.bannerView.setExpandParentContainer((FrameLayout)cachedBannerViewHolder.itemView);
            cachedBannerViewHolder.bannerView.loadAd(24255, "322624", 7748, true, "parallax-prometheus", new SASAdView.AdResponseHandler() {
                @Override
                public void adLoadingCompleted(final SASAdElement sasAdElement) {
                    if (cachedBannerViewHolder != null && cachedBannerViewHolder.bannerView != null) {

                        cachedBannerViewHolder.bannerView.executeOnUIThread(new Runnable() {
                            @Override
                            public void run() {

                                // Checked again because the runnable runs later than the response,
                                // after the holder fields may have changed.
                                if (cachedBannerViewHolder != null && cachedBannerViewHolder.bannerView != null) {

                                    // Parallax ads are not given the parent container to expand;
                                    // other ad kinds keep the item view as their container.
                                    if (sasAdElement instanceof SASNativeParallaxAdElement) {
                                        cachedBannerViewHolder.bannerView.setExpandParentContainer(null);
                                    }
                                    else {
                                        cachedBannerViewHolder.bannerView.setExpandParentContainer((FrameLayout)cachedBannerViewHolder.itemView);
                                    }

                                    // A non-positive optimal height becomes 0, so the cell
                                    // collapses instead of taking a negative size.
                                    int height = cachedBannerViewHolder.bannerView.getOptimalHeight();
                                    height = (height > 0 ? height : 0);

                                    cachedBannerViewHolder.itemView.getLayoutParams().height = height;
                                    cachedBannerViewHolder.bannerView.getLayoutParams().height = height;
                                }
                            }
                        });
                    }
                }

                @Override
                public void adLoadingFailed(Exception e) {
                    if (cachedBannerViewHolder != null && cachedBannerViewHolder.bannerView != null) {

                        cachedBannerViewHolder.bannerView.executeOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                if (cachedBannerViewHolder != null && cachedBannerViewHolder.bannerView != null) {
                                    // On failure the cell and banner are both set to height 0, so
                                    // the ad slot takes no space in the list.
                                    cachedBannerViewHolder.itemView.getLayoutParams().height = 0;
                                    cachedBannerViewHolder.bannerView.getLayoutParams().height = 0;
                                }
                            }
                        });

                    }
                }
            });
        }
    }


    /**
     * Holds one recipe card's views; it is used for single rows and for each half of a pair row.
     */
    private static class RecipeSearchCellOneViewHolder extends RecyclerView.ViewHolder {
        final ImageView recipeImageView, favoriteImageView, videoImageView;
        final TextView brandedTextView, ratingTextView, titleTextView;
        final ImageView[] ratingViews;

        RecipeSearchCellOneViewHolder(View view) {
            super(view);
            recipeImageView = (ImageView) view.findViewById(R.id.image_recipe);
            favoriteImageView = (ImageView) view.findViewById(R.id.image_favorite);
            videoImageView = (ImageView) view.findViewById(R.id.image_video);
            brandedTextView = (TextView) view.findViewById(R.id.textview_branded);
            titleTextView = (TextView) view.findViewById(R.id.text_title);
            ratingTextView = (TextView) view.findViewById(R.id.text_rate);
            // Five star views in order, so setRating can light them by index.
            ratingViews = new ImageView[]{
                    (ImageView) view.findViewById(R.id.image_rate_1),
                    (ImageView) view.findViewById(R.id.image_rate_2),
                    (ImageView) view.findViewById(R.id.image_rate_3),
                    (ImageView) view.findViewById(R.id.image_rate_4),
                    (ImageView) view.findViewById(R.id.image_rate_5)
            };
        }
    }

    /**
     * Splits one pair row into two card holders found by their container ids, so binding treats
     * each half as a single card.
     */
    private static class RecipeSearchCellTwoViewHolder extends RecyclerView.ViewHolder {
        final RecipeSearchCellOneViewHolder firstViewHolder, secondViewHolder;

        RecipeSearchCellTwoViewHolder(View view) {
            super(view);
            firstViewHolder = new RecipeSearchCellOneViewHolder(view.findViewById(R.id.layout_card_1));
            secondViewHolder = new RecipeSearchCellOneViewHolder(view.findViewById(R.id.layout_card_2));
        }
    }

    private static class LoadViewHolder extends RecyclerView.ViewHolder {
        final ImageView loadingImageView;
        final TextView loadingTextView;

        LoadViewHolder(View view) {
            super(view);
            loadingImageView = (ImageView) view.findViewById(R.id.image_loading);
            loadingTextView = (TextView) view.findViewById(R.id.text_load);
        }
    }

    private static class ErrorViewHolder extends RecyclerView.ViewHolder {
        final TextView errorTextView;
        final TextView retryTextView;

        ErrorViewHolder(View view) {
            super(view);
            errorTextView = (TextView) view.findViewById(R.id.text_error);
            retryTextView = (TextView) view.findViewById(R.id.text_retry);
        }
    }

    /**
     * Wraps the ad view found by the banner id; its itemView is the container whose height the ad
     * callbacks set.
     */
    private static class BannerViewHolder extends RecyclerView.ViewHolder {
        final SASBannerView bannerView;

        BannerViewHolder(View view) {
            super(view);
            bannerView = (SASBannerView) view.findViewById(R.id.banner);
        }
    }

    /**
     * The button keeps the -1 tag set at creation, since this cell type is never given a tag on
     * bind.
     */
    private static class FullSearchViewHolder extends RecyclerView.ViewHolder {
        final TextView fullSearchButtonView;

        FullSearchViewHolder(View view) {
            super(view);
            fullSearchButtonView = (TextView) view.findViewById(R.id.button_launch_full_search);
        }
    }
}
