/*
 * Feeds a RecyclerView with recipe search results laid out as rows of one or two recipe cards,
 * with ad rows mixed in and at most one footer row at the end. An integer list, the pattern,
 * drives the layout. Each entry is 1 (a single card), 2 (a pair of cards) or 3 (an ad row holding
 * no recipe). createPattern or updatePattern has to run after the recipe list changes, or the row
 * count will not follow it. getItemViewType maps entries to cell types, onBindViewHolder finds
 * each row's first recipe by summing the recipe counts of earlier entries, and click listeners
 * report the recipe index stored in view tags. The footer depends on lastCellState and searchType,
 * which are set from outside, and binding near the end asks dynamicListener for more results.
 */
package com.calvifen.marmiton.ui.search;

import android.content.Context;
import android.support.annotation.IntDef;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvifen.marmiton.base.R;
import com.calvifen.marmiton.base.controller.DynamicRecyclerViewListener;
import com.calvifen.marmiton.base.controller.RecyclerViewClickListener;
import com.calvifen.marmiton.base.helper.AATKitWrapper;
import com.calvifen.marmiton.base.helper.LoadManager;
import com.calvifen.marmiton.base.helper.PictureHelper;
import com.calvifen.marmiton.base.helper.analytics.GAHelper;
import com.calvifen.marmiton.base.model.entity.Recipe;
import com.bumptech.glide.Glide;
import com.intentsoftware.addapptr.AATKit;
import com.smartadserver.android.library.SASBannerView;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.model.SASNativeParallaxAdElement;
import com.smartadserver.android.library.ui.SASAdView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

public class AATRecipeSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    // Helper
    private AATKitWrapper adController;
    /**
     * Held weakly and read only to send the analytics event for branded recipes; every use checks
     * that the referent is still there.
     */
    private WeakReference<Context> contextRef;

    // Dimensions
    private int defaultCardMargin = 0;

    // Attributes
    private ArrayList<Recipe> recipeSearchResults;
    /**
     * Only the value 1 is tested: with it, a finished search (no more results) keeps a footer
     * showing the full-search button, while any other value hides the footer in that state.
     */
    private int searchType;
    /**
     * One entry per non-footer row, as described for the whole adapter; its size plus the optional
     * footer is the item count, and its entries, minus ads, sum to the number of recipes placed.
     */
    private ArrayList<Integer> pattern;
    /**
     * A LoadManager state that chooses whether a footer exists and which one, and that stops the
     * end-of-list load request once it is no-more or error.
     */
    private int lastCellState;

    /**
     * Receives item clicks with the tagged recipe index and favorite clicks with the recipe and
     * icon; when null, clicks are ignored.
     */
    private RecipeSearchAdapterListener listener;
    /**
     * Banner row used by getCachedBannerView and loadBannerAd; while it is null the first returns
     * null and the second does nothing.
     */
    private BannerViewHolder cachedBannerViewHolder;

    /**
     * Told when binding reaches the last rows and when the error footer's retry is tapped; when
     * null, neither call is made.
     */
    private DynamicRecyclerViewListener dynamicListener;

    /**
     * A single card is placed when the pattern size before adding, ad entries included, modulo 6
     * equals 5, so single cards fall at entry indices 5, 11, 17 and so on.
     */
    private static int BIG_CARD_FREQUENCY = 6;
    private static int BIG_CARD_FIRST_INDEX = 5;

    /**
     * An ad entry is appended when the size after adding a card entry, modulo 6, equals 2, so ads
     * fall at entry indices 2, 8, 14 and so on.
     */
    private static int CENTER_AD_FREQUENCY = 6;
    private static int CENTER_AD_FIRST_INDEX = 2;

    /**
     * Cell types returned by getItemViewType and switched on in onCreateViewHolder; with SOURCE
     * retention the annotation exists only for compile-time checks.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({
                    RecipeSearchAdapterCellType.RECIPE_SEARCH_ADAPTER_CELL_TYPE_ONE,
                    RecipeSearchAdapterCellType.RECIPE_SEARCH_ADAPTER_CELL_TYPE_TWO,
                    RecipeSearchAdapterCellType.RECIPE_SEARCH_ADAPTER_CELL_TYPE_ERROR,
                    RecipeSearchAdapterCellType.RECIPE_SEARCH_ADAPTER_CELL_TYPE_LOAD,
                    RecipeSearchAdapterCellType.RECIPE_SEARCH_ADAPTER_CELL_TYPE_ADS,
                    RecipeSearchAdapterCellType.RECIPE_SEARCH_ADAPTER_CELL_TYPE_FULL_SEARCH
    })
    @interface RecipeSearchAdapterCellType
    {
        // ONE and TWO are recipe rows, ADS is an ad row, and ERROR, LOAD and FULL_SEARCH are the
        // three footer variants.
        int RECIPE_SEARCH_ADAPTER_CELL_TYPE_ONE = 0;
        int RECIPE_SEARCH_ADAPTER_CELL_TYPE_TWO = 1;
        int RECIPE_SEARCH_ADAPTER_CELL_TYPE_ERROR = 2;
        int RECIPE_SEARCH_ADAPTER_CELL_TYPE_LOAD = 3;
        int RECIPE_SEARCH_ADAPTER_CELL_TYPE_ADS = 4;
        int RECIPE_SEARCH_ADAPTER_CELL_TYPE_FULL_SEARCH = 5;
    }


    /**
     * Views of one recipe card, looked up once per holder; the two-card row reuses this holder for
     * each of its halves.
     */
    private static class RecipeSearchCellOneViewHolder extends RecyclerView.ViewHolder
    {
        final ImageView recipeImageView;
        final ImageView favoriteImageView;
        final ImageView videoImageView;
        final TextView brandedTextView;
        final TextView titleTextView;
        final TextView ratingTextView;

        /**
         * Filled in order, first star to fifth, so setRating can light the first N by index.
         */
        final ImageView[] ratingViews;

        RecipeSearchCellOneViewHolder(View view)
        {
            super(view);

            // Image
            recipeImageView = (ImageView) view.findViewById(R.id.image_recipe);
            favoriteImageView = (ImageView) view.findViewById(R.id.image_favorite);
            videoImageView = (ImageView) view.findViewById(R.id.image_video);

            // Text
            brandedTextView = (TextView) view.findViewById(R.id.textview_branded);
            titleTextView = (TextView) view.findViewById(R.id.text_title);
            ratingTextView = (TextView) view.findViewById(R.id.text_rate);

            // Rating
            ratingViews = new ImageView[5];
            ratingViews[0] = (ImageView) view.findViewById(R.id.image_rate_1);
            ratingViews[1] = (ImageView) view.findViewById(R.id.image_rate_2);
            ratingViews[2] = (ImageView) view.findViewById(R.id.image_rate_3);
            ratingViews[3] = (ImageView) view.findViewById(R.id.image_rate_4);
            ratingViews[4] = (ImageView) view.findViewById(R.id.image_rate_5);
        }
    }


    /**
     * Each half's sub-layout gets its own single-card holder, so both halves expose the same views
     * as a single card row.
     */
    private static class RecipeSearchCellTwoViewHolder extends RecyclerView.ViewHolder
    {
        final RecipeSearchCellOneViewHolder firstViewHolder;
        final RecipeSearchCellOneViewHolder secondViewHolder;

        RecipeSearchCellTwoViewHolder(View view)
        {
            super(view);

            firstViewHolder = new RecipeSearchCellOneViewHolder(view.findViewById(R.id.layout_card_1));
            secondViewHolder = new RecipeSearchCellOneViewHolder(view.findViewById(R.id.layout_card_2));
        }
    }


    private static class LoadViewHolder extends RecyclerView.ViewHolder
    {
        final ImageView loadingImageView;
        final TextView loadingTextView;

        LoadViewHolder (View view)
        {
            super(view);

            loadingImageView = (ImageView) view.findViewById(R.id.image_loading);
            loadingTextView = (TextView) view.findViewById(R.id.text_load);
        }
    }


    private static class ErrorViewHolder extends RecyclerView.ViewHolder
    {
        final TextView errorTextView;
        final TextView retryTextView;

        ErrorViewHolder(View view)
        {
            super(view);

            errorTextView = (TextView) view.findViewById(R.id.text_error);
            retryTextView = (TextView) view.findViewById(R.id.text_retry);
        }
    }


    /**
     * The container receives the shared ad placement view, both at creation and at each bind.
     */
    private static class AdsViewHolder extends RecyclerView.ViewHolder
    {
        final LinearLayout addAppTRVLayout;

        AdsViewHolder(View view)
        {
            super(view);

            addAppTRVLayout = (LinearLayout)view.findViewById(R.id.ads_container);
        }
    }


    private static class FullSearchViewHolder extends RecyclerView.ViewHolder
    {
        final TextView fullSearchButtonView;

        FullSearchViewHolder(View view)
        {
            super(view);

            fullSearchButtonView = (TextView)view.findViewById(R.id.button_launch_full_search);
        }
    }


    /**
     * Wraps the banner view; its item view is cast to FrameLayout in loadBannerAd, so the layout
     * root must be one.
     */
    private static class BannerViewHolder extends RecyclerView.ViewHolder
    {
        final SASBannerView bannerView;

        BannerViewHolder (View view)
        {
            super(view);

            bannerView = (SASBannerView) view.findViewById(R.id.banner);
        }
    }


    /**
     * The list is kept by reference rather than copied, so recipes appended later become visible
     * only after updatePattern and an adapter notification.
     */
    public AATRecipeSearchAdapter(Context context, ArrayList<Recipe> recipes, int searchType,
                                  DynamicRecyclerViewListener dynamicListener, RecipeSearchAdapterListener listener,
                                  AATKitWrapper adController)
    {
        this.adController = adController;
        contextRef = new WeakReference<>(context);

        recipeSearchResults = recipes;
        this.searchType = searchType;
        this.listener = listener;
        this.dynamicListener = dynamicListener;
        // Starting in progress gives a loading footer until the owner reports a result.
        lastCellState = LoadManager.LOAD_IN_PROGRESS;

        // Must come after recipeSearchResults is assigned, since it reads the list; an empty list
        // gives an empty pattern, so only the footer row shows.
        createPattern();

        // Listen to recipe changes
        this.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver()
        {
            @Override
            public void onChanged()
            {
                super.onChanged();
            }
        });

        // This margin goes above and below every card row in onCreateViewHolder; without a context
        // it is 0.
        defaultCardMargin = context != null ? context.getResources().getDimensionPixelSize(R.dimen.space_8dp) : 0;
    }

    /**
     * Rebuilds the pattern from scratch. Recipes are taken two at a time, except at the
     * single-card slots; once two or fewer remain, one last entry takes them all, and no ad check
     * follows it. Example with 20 recipes: [2,2,3,2,2,1,2,2,3,2,2,1,2]. Ads sit at indices 2 and 8
     * and single cards at 5 and 11, and at i = 18 the last two recipes form the closing pair.
     */
    public void createPattern()
    {

        pattern = new ArrayList<>();

        int i = 0;

        while (i < recipeSearchResults.size())
        {
            // Two or fewer recipes remain, so they close the pattern: 3 recipes give [2,1], 2 give
            // [2] and 1 gives [1].
            if (i + 2 >= recipeSearchResults.size())
            {
                pattern.add(recipeSearchResults.size() - i);
                i += recipeSearchResults.size() - i;
            }
            else
            {
                // pattern.size() counts ad entries too, so single-card slots follow entry
                // positions, not recipe counts.
                if ((pattern.size() % BIG_CARD_FREQUENCY) - BIG_CARD_FIRST_INDEX == 0)
                {
                    pattern.add(1);
                    ++i;
                }
                else
                {
                    pattern.add(2);
                    i += 2;
                }

                // Checked after the card entry is added, so the ad sits right after it; the ad
                // consumes no recipe and i does not move.
                if (pattern.size() % CENTER_AD_FREQUENCY - CENTER_AD_FIRST_INDEX == 0)
                {
                    pattern.add(3);
                }
            }
        }
    }

    /**
     * Appends entries for recipes added since the last build and never rewrites existing ones. The
     * start point is the number of recipes in the current entries. The big-card and ad cadence continues from
     * the current pattern size.
     */
    public void updatePattern()
    {
        // Example: [2,2,3,2] sums to 6, so placement resumes at recipe index 6.
        int i = 0;

        for (Integer number : pattern)
        {
            if (number != 3) i += number;
        }

        // Same loop as createPattern, with the cadence checks continuing from the current size.
        // Example: [2,1] built for 3 recipes, with the list grown to 7, becomes [2,1,2,2]; the old
        // closing entry stays as it was.
        while (i < recipeSearchResults.size())
        {
            if (i + 2 >= recipeSearchResults.size())
            {
                pattern.add(recipeSearchResults.size() - i);
                i += recipeSearchResults.size() - i;
            }
            else
            {
                if ((pattern.size() % BIG_CARD_FREQUENCY) - BIG_CARD_FIRST_INDEX == 0)
                {
                    pattern.add(1);
                    ++i;
                }
                else
                {
                    pattern.add(2);
                    i += 2;
                }

                if (pattern.size() % CENTER_AD_FREQUENCY - CENTER_AD_FIRST_INDEX == 0)
                {
                    pattern.add(3);
                }
            }
        }
    }

    /**
     * Example: the 20-recipe pattern has 13 entries, so it gives 14 rows while loading; an empty
     * result list that is still loading gives 1 row, the footer.
     */
    @Override
    public int getItemCount()
    {
        int count = 0;

        // Card count
        count += pattern.size();

        // Other cell
        if (hasExtraCell()) count += 1;

        return count;
    }

    /**
     * Ids equal positions, so an id follows a row's place in the list, not the recipe shown in it.
     */
    @Override
    public long getItemId(int position)
    {
        return position;
    }

    /**
     * Pattern rows map 1 to a single card, 3 to an ad and any other count to a two-card row. In
     * the footer, the no-more case needs search type 1, and every other state, success included,
     * shows the loading cell.
     */
    @Override
    public int getItemViewType(int position)
    {
        int itemViewType;
        // The position comes back unchanged, so adapter positions index the pattern directly; any
        // footer position equals pattern.size().
        int dataPosition = getPositionInDataSet(position);

        if (dataPosition < pattern.size())
        {
            if (pattern.get(dataPosition) == 1)
            {
                itemViewType = RecipeSearchAdapterCellType.RECIPE_SEARCH_ADAPTER_CELL_TYPE_ONE;
            }
            else if (pattern.get(dataPosition) == 3)
            {
                itemViewType = RecipeSearchAdapterCellType.RECIPE_SEARCH_ADAPTER_CELL_TYPE_ADS;
            }
            else
            {
                itemViewType = RecipeSearchAdapterCellType.RECIPE_SEARCH_ADAPTER_CELL_TYPE_TWO;
            }
        }
        else
        {
            // Footer cell depends on the last cell state (64: error, 33: full search proposal)
            if (lastCellState == LoadManager.LOAD_ERROR)
            {
                itemViewType = RecipeSearchAdapterCellType.RECIPE_SEARCH_ADAPTER_CELL_TYPE_ERROR;
            }
            else if (lastCellState == LoadManager.LOAD_NO_MORE && this.searchType == 1)
            {
                itemViewType = RecipeSearchAdapterCellType.RECIPE_SEARCH_ADAPTER_CELL_TYPE_FULL_SEARCH;
            }
            else
            {
                itemViewType = RecipeSearchAdapterCellType.RECIPE_SEARCH_ADAPTER_CELL_TYPE_LOAD;
            }
        }

        return itemViewType;
    }

    /**
     * Inflates one row per type and wires its clicks once; the listeners read the recipe index
     * from tags that onBindViewHolder sets, so a holder can be rebound to any position.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        RecyclerView.ViewHolder viewHolder = null;
        View view;

        switch (viewType)
        {
            case RecipeSearchAdapterCellType.RECIPE_SEARCH_ADAPTER_CELL_TYPE_ONE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_recipe_light_card, parent, false);
                view.setOnClickListener(onItemClickListener);

                // Inflating against the parent without attaching yields RecyclerView layout
                // params, which is what makes this cast hold.
                RecyclerView.LayoutParams layoutParams = ((RecyclerView.LayoutParams)view.getLayoutParams());
                layoutParams.setMargins(0, defaultCardMargin, 0, defaultCardMargin);
                view.setLayoutParams(layoutParams);

                RecipeSearchCellOneViewHolder cellOneViewHolder = new RecipeSearchCellOneViewHolder(view);
                // Favorite taps go to onFavoriteClickListener, which reads the same index tag from
                // the icon.
                cellOneViewHolder.favoriteImageView.setOnClickListener(onFavoriteClickListener);
                viewHolder = cellOneViewHolder;

                break;

            case RecipeSearchAdapterCellType.RECIPE_SEARCH_ADAPTER_CELL_TYPE_TWO:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_recipe_search_two_card, parent, false);

                RecyclerView.LayoutParams layoutParams2 = ((RecyclerView.LayoutParams)view.getLayoutParams());
                layoutParams2.setMargins(0, defaultCardMargin, 0, defaultCardMargin);
                view.setLayoutParams(layoutParams2);

                RecipeSearchCellTwoViewHolder cellTwoViewHolder = new RecipeSearchCellTwoViewHolder(view);
                // Each half carries its own listeners and tags, so a tap reports the index of the
                // card that was touched.
                cellTwoViewHolder.firstViewHolder.itemView.setOnClickListener(onItemClickListener);
                cellTwoViewHolder.secondViewHolder.itemView.setOnClickListener(onItemClickListener);
                cellTwoViewHolder.firstViewHolder.favoriteImageView.setOnClickListener(onFavoriteClickListener);
                cellTwoViewHolder.secondViewHolder.favoriteImageView.setOnClickListener(onFavoriteClickListener);
                viewHolder = cellTwoViewHolder;

                break;

            case RecipeSearchAdapterCellType.RECIPE_SEARCH_ADAPTER_CELL_TYPE_ERROR:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_error, parent, false);

                ErrorViewHolder errorViewHolder = new ErrorViewHolder(view);
                errorViewHolder.errorTextView.setText(R.string.search_results_card_loading_error);
                // Retry only notifies dynamicListener; the footer stays an error until the owner
                // calls setLastCellState and refreshes the adapter.
                errorViewHolder.retryTextView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (dynamicListener != null)
                        {
                            dynamicListener.onRetryClick();
                        }
                    }
                });
                viewHolder = errorViewHolder;

                break;

            case RecipeSearchAdapterCellType.RECIPE_SEARCH_ADAPTER_CELL_TYPE_LOAD:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_load, parent, false);

                LoadViewHolder loadViewHolder = new LoadViewHolder(view);
                loadViewHolder.loadingTextView.setText(R.string.search_results_card_loading);
                viewHolder = loadViewHolder;

                break;

            case RecipeSearchAdapterCellType.RECIPE_SEARCH_ADAPTER_CELL_TYPE_ADS:
                // Inflated without a parent, so the row is given explicit params: full width,
                // height of its content, centered.
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_recipe_ads_item, null, false);
                LinearLayout linearLayout = (LinearLayout)view.findViewById(R.id.ads_container);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER;
                view.setLayoutParams(params);

                // The ad view comes from AATKit by the controller's center banner placement id, so
                // every ad row shares one view. A view has only one parent, so it is removed from
                // any earlier ad row before being added here, which leaves only the most recently
                // filled ad row showing it.
                View adView = AATKit.getPlacementView(adController.getCenterBannerPlacementId());
                if (adView.getParent() != null) {
                    ((ViewGroup) adView.getParent()).removeView(adView);
                }
                linearLayout.addView(adView, params);

                viewHolder = new AdsViewHolder(view);

                break;

            case RecipeSearchAdapterCellType.RECIPE_SEARCH_ADAPTER_CELL_TYPE_FULL_SEARCH:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_search_launch_full_search, parent, false);

                FullSearchViewHolder fullSearchViewHolder = new FullSearchViewHolder(view);
                // Tag -1 marks the full-search button, so onItemClick receives -1 instead of a
                // recipe index.
                fullSearchViewHolder.fullSearchButtonView.setTag(-1);
                fullSearchViewHolder.fullSearchButtonView.setOnClickListener(onItemClickListener);
                viewHolder = fullSearchViewHolder;

                break;
        }

        return viewHolder;
    }

    /**
     * Fills a row from the recipes starting at its first index, then may request the next page.
     * Example with the 20-recipe pattern: the entries before position 5 hold 2+2+2+2 recipes, so
     * count is 8 and recipe 8 fills the single card. Position 6 gets recipes 9 and 10, with tags 9
     * and 10.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // count is the number of recipes in the pattern entries before this position (an ad entry, 3,
        // holds none). It is used as the index of the first recipe shown by this cell.
        int dataPosition = getPositionInDataSet(position), count = 0;

        for (int i = 0; i < dataPosition; ++i)
        {
            if (pattern.get(i) != 3) count += pattern.get(i);
        }

        // When count is past the end of the list, the card is left as it was last bound, since no
        // later branch matches this holder type.
        if (holder instanceof RecipeSearchCellOneViewHolder && count < recipeSearchResults.size())
        {
            RecipeSearchCellOneViewHolder viewHolder = (RecipeSearchCellOneViewHolder)holder;
            Recipe recipe = recipeSearchResults.get(count);

            // Images
            String imageUrl = PictureHelper.getPictureUrlForView(recipe.getPictures(), viewHolder.recipeImageView);
            int defaultImage = PictureHelper.getDefaultImageId(null);

            if (viewHolder.recipeImageView.getContext() != null) {
                // Glide shows the default drawable until the URL loads, so a recycled card does
                // not keep showing the previous recipe's picture meanwhile.
                Glide.with(viewHolder.recipeImageView.getContext()).load(imageUrl).placeholder(defaultImage).into(viewHolder.recipeImageView);
            }

            // Videos
            if (recipe.getVideo() == null)
            {
                // Visibility is set in both branches because holders are recycled; INVISIBLE keeps
                // the badge's space in the layout.
                viewHolder.videoImageView.setVisibility(View.INVISIBLE);
            }
            else
            {
                viewHolder.videoImageView.setVisibility(View.VISIBLE);
            }

            // Branded
            if (recipe.getBrand() == null)
            {
                viewHolder.brandedTextView.setVisibility(View.INVISIBLE);
            }
            else
            {
                // Track branded content display
                if (contextRef != null && contextRef.get() != null && recipe.getAuthor() != null && recipe.getAuthor().getPseudo() != null && !recipe.getAuthor().getPseudo().isEmpty() && recipe.getRecipeId() >= 0 && recipe.getTitle() != null && !recipe.getTitle().isEmpty())
                {
                    GAHelper.sendEvent(contextRef.get(), null, "statistics", "display-brand-content", String.format(Locale.getDefault(), "%s - %d - %s", recipe.getAuthor().getPseudo(), recipe.getRecipeId(), recipe.getTitle()));
                }
                viewHolder.brandedTextView.setVisibility(View.VISIBLE);
            }

            // Title
            viewHolder.titleTextView.setText(recipe.getTitle());

            // Rating
            viewHolder.ratingTextView.setText(viewHolder.ratingTextView.getContext() == null ? "" : viewHolder.ratingTextView.getContext().getString(R.string.x_advices, recipe.getRatingCount()));
            // The star count comes straight from the recipe rating; setRating clamps it to the
            // five views.
            setRating(viewHolder, recipe.getRating());

            // Favorite
            setFavoriteImage(recipe, viewHolder.favoriteImageView);

            // Tags
            viewHolder.itemView.setTag(count);
            viewHolder.favoriteImageView.setTag(count);
        }
        else if (holder instanceof RecipeSearchCellTwoViewHolder)
        {
            RecipeSearchCellTwoViewHolder viewHolder = (RecipeSearchCellTwoViewHolder)holder;

            // The first half is filled only when its index exists; otherwise it keeps its earlier
            // content.
            if (count < recipeSearchResults.size())
            {
                Recipe recipe = recipeSearchResults.get(count);

                // Images
                int defaultImage = PictureHelper.getDefaultImageId(null);

                String imageUrl = PictureHelper.getPictureUrlForView(recipe.getPictures(), viewHolder.firstViewHolder.recipeImageView);
                if (viewHolder.firstViewHolder.recipeImageView != null) {
                    Glide.with(viewHolder.firstViewHolder.recipeImageView.getContext()).load(imageUrl).placeholder(defaultImage).into(viewHolder.firstViewHolder.recipeImageView);
                }

                // Videos
                if (recipe.getVideo() == null)
                {
                    viewHolder.firstViewHolder.videoImageView.setVisibility(View.INVISIBLE);
                }
                else
                {
                    viewHolder.firstViewHolder.videoImageView.setVisibility(View.VISIBLE);
                }

                // Branded
                if (recipe.getBrand() == null)
                {
                    viewHolder.firstViewHolder.brandedTextView.setVisibility(View.INVISIBLE);
                }
                else
                {
                    viewHolder.firstViewHolder.brandedTextView.setVisibility(View.VISIBLE);
                    if (contextRef != null && contextRef.get() != null && recipe.getAuthor() != null && recipe.getAuthor().getPseudo() != null && !recipe.getAuthor().getPseudo().isEmpty() && recipe.getRecipeId() >= 0 && recipe.getTitle() != null && !recipe.getTitle().isEmpty())
                    {
                        GAHelper.sendEvent(contextRef.get(), null, "statistics", "display-brand-content", String.format(Locale.getDefault(), "%s - %d - %s", recipe.getAuthor().getPseudo(), recipe.getRecipeId(), recipe.getTitle()));
                    }
                }

                // Title
                viewHolder.firstViewHolder.titleTextView.setText(recipe.getTitle());

                // Rating
                viewHolder.firstViewHolder.ratingTextView.setText(viewHolder.firstViewHolder.ratingTextView.getContext() == null ? "" : viewHolder.firstViewHolder.ratingTextView.getContext().getString(R.string.x_advices, recipe.getRatingCount()));
                setRating(viewHolder.firstViewHolder, recipe.getRating());

                // Favorite
                setFavoriteImage(recipe, viewHolder.firstViewHolder.favoriteImageView);

                // Tags
                viewHolder.firstViewHolder.itemView.setTag(count);
                viewHolder.firstViewHolder.favoriteImageView.setTag(count);
            }

            // Second card (we need to copy code to correctly manage the not pair case)
            if (count + 1 < recipeSearchResults.size())
            {
                Recipe recipe = recipeSearchResults.get(count + 1);

                // Images
                String imageUrl = PictureHelper.getPictureUrlForView(recipe.getPictures(), viewHolder.secondViewHolder.recipeImageView);
                if (viewHolder.secondViewHolder.recipeImageView.getContext() != null) {
                    Glide.with(viewHolder.secondViewHolder.recipeImageView.getContext()).load(imageUrl).placeholder(PictureHelper.getDefaultImageId(null)).into(viewHolder.secondViewHolder.recipeImageView);
                }

                // Videos
                if (recipe.getVideo() == null)
                {
                    viewHolder.secondViewHolder.videoImageView.setVisibility(View.INVISIBLE);
                }
                else
                {
                    viewHolder.secondViewHolder.videoImageView.setVisibility(View.VISIBLE);
                }

                // Branded
                if (recipe.getBrand() == null)
                {
                    viewHolder.secondViewHolder.brandedTextView.setVisibility(View.INVISIBLE);
                }
                else
                {
                    if (contextRef != null && contextRef.get() != null && recipe.getAuthor() != null && recipe.getAuthor().getPseudo() != null && !recipe.getAuthor().getPseudo().isEmpty() && recipe.getRecipeId() >= 0 && recipe.getTitle() != null && !recipe.getTitle().isEmpty())
                    {
                        GAHelper.sendEvent(contextRef.get(), null, "statistics", "display-brand-content", String.format(Locale.getDefault(), "%s - %d - %s", recipe.getAuthor().getPseudo(), recipe.getRecipeId(), recipe.getTitle()));
                    }
                    viewHolder.secondViewHolder.brandedTextView.setVisibility(View.VISIBLE);
                }

                // Title
                viewHolder.secondViewHolder.titleTextView.setText(recipe.getTitle());

                // Rating
                viewHolder.secondViewHolder.ratingTextView.setText(viewHolder.secondViewHolder.ratingTextView.getContext() == null ? "" : viewHolder.secondViewHolder.ratingTextView.getContext().getString(R.string.x_advices, recipe.getRatingCount()));
                setRating(viewHolder.secondViewHolder, recipe.getRating());

                setFavoriteImage(recipe, viewHolder.secondViewHolder.favoriteImageView);

                // Tags
                viewHolder.secondViewHolder.itemView.setTag(++count);
                viewHolder.secondViewHolder.favoriteImageView.setTag(count);
            }
        }
        else if (holder instanceof LoadViewHolder)
        {
            LoadViewHolder viewHolder = (LoadViewHolder)holder;

            if (viewHolder.loadingTextView != null && viewHolder.loadingTextView.getContext() != null)
            {
                // The spinner's rotation is started each time the load footer is bound.
                Animation rotation = AnimationUtils.loadAnimation(viewHolder.loadingTextView.getContext(), R.anim.anim_rotate);
                viewHolder.loadingImageView.startAnimation(rotation);
            }
        }
        else if (holder instanceof AdsViewHolder)
        {
            AdsViewHolder viewHolder = (AdsViewHolder)holder;

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;

            // At bind, the shared placement view is moved into this row's container, detached
            // first from wherever it was.
            View adView = AATKit.getPlacementView(adController.getCenterBannerPlacementId());
            if (adView.getParent() != null) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            viewHolder.addAppTRVLayout.addView(adView, params);
        }


        // Dynamic load
        if (dataPosition >= getItemCount() - 4 && dynamicListener != null && lastCellState != LoadManager.LOAD_NO_MORE && lastCellState != LoadManager.LOAD_ERROR)
        {
            dynamicListener.onReachBottom();
        }
    }

    /**
     * Lights star i when i < rating: a rating of 3 lights stars 0 to 2, 0 or less lights none, and
     * above 5 lights all five. Missing star views are skipped.
     */
    private void setRating(RecipeSearchCellOneViewHolder viewHolder, int rating)
    {
        for (int i = 0; i < viewHolder.ratingViews.length; i++)
        {
            if (viewHolder.ratingViews[i] != null)
            {
                viewHolder.ratingViews[i].setActivated(i < rating);
            }
        }
    }

    /**
     * Any non-empty recipe category id selects the full icon; a null or empty id selects the other
     * one.
     */
    private void setFavoriteImage(Recipe recipe, ImageView favoriteImageView)
    {
        if (!TextUtils.isEmpty(recipe.getRecipeCategoryId()))
        {
            favoriteImageView.setImageResource(R.drawable.vd_sel_ic_fav_full_white);
        }
        else
        {
            favoriteImageView.setImageResource(R.drawable.vd_sel_ic_fav_white);
        }
    }

    /**
     * Both getItemViewType and onBindViewHolder convert positions here; the position comes back as
     * is.
     */
    private int getPositionInDataSet(int position)
    {
        return position;
    }

    /**
     * With any other state, or no-more with a search type other than 1, there is no footer and the
     * item count equals the pattern size.
     */
    public boolean hasExtraCell()
    {
        return lastCellState == LoadManager.LOAD_ERROR ||
                lastCellState == LoadManager.LOAD_SUCCESS ||
                lastCellState == LoadManager.LOAD_IN_PROGRESS ||
                (lastCellState == LoadManager.LOAD_NO_MORE && searchType == 1);
    }

    /**
     * Only the field changes; no notification is sent here, so the footer keeps its current
     * drawing until the caller refreshes the adapter.
     */
    public void setLastCellState(int lastCellState)
    {
        this.lastCellState = lastCellState;
    }

    /**
     * Affects the footer only through hasExtraCell and getItemViewType; as with setLastCellState,
     * the caller must refresh the adapter.
     */
    public void setSearchType(int searchType)
    {
        this.searchType = searchType;
    }

    /**
     * Forwards the clicked view's int tag: a recipe index from a card, or -1 from the full-search
     * button.
     */
    private final View.OnClickListener onItemClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            if (listener != null)
            {
                listener.onItemClick((int) view.getTag());
            }
        }
    };

    /**
     * Looks the recipe up only if the tag is a valid index into the current list, then passes the
     * index, the recipe and the tapped icon.
     */
    private final View.OnClickListener onFavoriteClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            int position = (int) view.getTag();

            if (listener != null && recipeSearchResults != null && position >= 0 && position < recipeSearchResults.size())
            {
                listener.onItemRecipeFavoriteClick(position, recipeSearchResults.get(position), (ImageView)view);
            }
        }
    };

    /**
     * Adds favorite taps to the item-click callback inherited from RecyclerViewClickListener.
     */
    interface RecipeSearchAdapterListener extends RecyclerViewClickListener
    {
        void onItemRecipeFavoriteClick(final int position, final Recipe recipe, final ImageView favoriteImageView);
    }

    /**
     * Returns null when no banner holder is cached or the holder has no banner view.
     */
    public SASBannerView getCachedBannerView()
    {
        return cachedBannerViewHolder != null ? cachedBannerViewHolder.bannerView : null;
    }

    /**
     * Loads an ad into the cached banner row, if there is one. The item view is set as the expand
     * container before loading. When the response comes back, the heights are updated on the UI
     * thread: success sizes the row and the banner to the banner's optimal height, and failure
     * sets both to 0 so the row collapses.
     */
    public void loadBannerAd()
    {
        // SAS
        if (cachedBannerViewHolder != null && cachedBannerViewHolder.bannerView != null)
        {
            cachedBannerViewHolder.bannerView.setExpandParentContainer((FrameLayout) cachedBannerViewHolder.itemView);

            // Load an ad
            cachedBannerViewHolder.bannerView.loadAd(24255, "322624", 7748, true, "parallax-prometheus", new SASAdView.AdResponseHandler()
            {

                @Override
                public void adLoadingCompleted(SASAdElement sasAdElement)
                {
                    // Copied into a final local so the Runnable below can capture it.
                    final SASAdElement adElement = sasAdElement;

                    // Need to use the UI Thread to perform UI operations on Android
                    if (cachedBannerViewHolder != null && cachedBannerViewHolder.bannerView != null)
                    {
                        cachedBannerViewHolder.bannerView.executeOnUIThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // Checked again inside the Runnable, because the field may have
                                // changed between posting and running.
                                if (cachedBannerViewHolder != null && cachedBannerViewHolder.bannerView != null)
                                {
                                    // Native parallax ads get no expansion container
                                    final boolean isInitialized = (adElement instanceof SASNativeParallaxAdElement);
                                    if (isInitialized)
                                    {
                                        cachedBannerViewHolder.bannerView.setExpandParentContainer(null);
                                    }
                                    else
                                    {
                                        // Regular banner: expand inside the item view
                                        cachedBannerViewHolder.bannerView.setExpandParentContainer((FrameLayout) cachedBannerViewHolder.itemView);
                                    }

                                    // Adjust layout size
                                    int height = Math.max(0, cachedBannerViewHolder.bannerView.getOptimalHeight());
                                    // Negative optimal heights are clamped first, so both views
                                    // get a height of 0 or more, the same value for each.
                                    cachedBannerViewHolder.itemView.getLayoutParams().height = height;
                                    cachedBannerViewHolder.bannerView.getLayoutParams().height = height;
                                }
                            }
                        });
                    }
                }

                // The failure is not inspected; any error collapses the row to zero height.
                @Override
                public void adLoadingFailed(Exception e)
                {
                    // Need to use the UI Thread to perform UI operations on Android
                    if (cachedBannerViewHolder != null && cachedBannerViewHolder.bannerView != null)
                    {
                        cachedBannerViewHolder.bannerView.executeOnUIThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                if (cachedBannerViewHolder != null && cachedBannerViewHolder.bannerView != null)
                                {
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
}
