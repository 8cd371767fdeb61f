/*
 * Feeds a RecyclerView with a whole recipe page: info card, ingredients grouped by sub-recipe,
 * preparation steps, photos, associated recipes, reviews and a trailing load or error cell, with
 * banner slots and a video cell placed between them. getItem walks these sections in a fixed order
 * to map a position to a marker Integer or a model object. getItemCount must add up the same
 * sections, and getItemViewType turns each item into the type that the create and bind methods
 * switch on. Banners use AATKit placement views for recipes without a brand and one cached Smart
 * AdServer holder for branded ones. One kept video player gets an IMA pre-roll and is paused and
 * resumed on detach and attach.
 */
package com.calvifen.marmiton.recipe;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.IntDef;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.calvifen.common.smart.adapter.SmartRecyclerAdapter;
import com.calvifen.common.smart.object.SmartInfo;
import com.calvifen.marmiton.base.R;
import com.calvifen.marmiton.base.controller.DynamicRecyclerViewListener;
import com.calvifen.marmiton.base.helper.AATKitWrapper;
import com.calvifen.marmiton.base.helper.DateUtil;
import com.calvifen.marmiton.base.helper.LoadManager;
import com.calvifen.marmiton.base.helper.PictureHelper;
import com.calvifen.marmiton.base.helper.analytics.GAHelper;
import com.calvifen.marmiton.base.helper.analytics.SmartAdServerProvider;
import com.calvifen.marmiton.base.helper.error.ErrorableAdapter;
import com.calvifen.marmiton.base.model.WS.UrlBuilder;
import com.calvifen.marmiton.base.model.entity.Ingredient;
import com.calvifen.marmiton.base.model.entity.Picture;
import com.calvifen.marmiton.base.model.entity.Recipe;
import com.calvifen.marmiton.base.model.entity.Review;
import com.calvifen.marmiton.base.model.entity.Step;
import com.calvifen.marmiton.base.model.entity.SubRecipe;
import com.calvifen.marmiton.base.model.entity.Video;
import com.calvifen.marmiton.base.view.MarmitonVideoPlayer;
import com.calvifen.marmiton.recipe.post.review.PostReviewFragment;
import com.bumptech.glide.Glide;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;
import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.intentsoftware.addapptr.AATKit;
import com.smartadserver.android.library.SASBannerView;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.model.SASNativeParallaxAdElement;
import com.smartadserver.android.library.ui.SASAdView;

import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;

import jp.wasabeef.glide.transformations.BlurTransformation;

/**
 * Also receives IMA ad errors and ad events for the video cell, and implements ErrorableAdapter so
 * the owner can push the load state in through setLastCellState.
 */
public class AATRecipeAdapter extends RecyclerView.Adapter
        implements ErrorableAdapter, AdEvent.AdEventListener, AdErrorEvent.AdErrorListener {


    /**
     * These values are both view types and the marker Integers that getItem returns for cells
     * without a model object, so two kinds of cell must never share a value. PHOTO is only a
     * marker: getItemViewType replaces it with PHOTO_EMPTY or PHOTO_1 to PHOTO_5 according to the
     * picture count.
     */
    static final int RECIPE_ADAPTER_TYPE_INFO = 0;
    static final int RECIPE_ADAPTER_TYPE_SERVING = 1;
    static final int RECIPE_ADAPTER_TYPE_SUB_RECIPE = 2;
    static final int RECIPE_ADAPTER_TYPE_INGREDIENT = 3;
    static final int RECIPE_ADAPTER_TYPE_PREPARATION_HEADER = 4;
    static final int RECIPE_ADAPTER_TYPE_PREPARATION_CELL = 5;
    static final int RECIPE_ADAPTER_TYPE_PREPARATION_ANNOTATION_ADD = 6;
    static final int RECIPE_ADAPTER_TYPE_PREPARATION_ANNOTATION_TEXT = 7;
    static final int RECIPE_ADAPTER_TYPE_PREPARATION_FOOTER = 8;
    static final int RECIPE_ADAPTER_TYPE_PHOTO = 9;
    static final int RECIPE_ADAPTER_TYPE_ASSOCIATED = 10;
    static final int RECIPE_ADAPTER_TYPE_REVIEW_HEADER = 11;
    static final int RECIPE_ADAPTER_TYPE_REVIEW_CELL = 12;
    /**
     * ERROR and LOAD are never returned by getItem; getItemViewType picks one of them for the
     * trailing cell from lastCellState.
     */
    static final int RECIPE_ADAPTER_TYPE_ERROR = 13;
    static final int RECIPE_ADAPTER_TYPE_LOAD = 14;
    static final int RECIPE_ADAPTER_TYPE_PHOTO_EMPTY = 15;
    static final int RECIPE_ADAPTER_TYPE_PHOTO_1 = 16;
    static final int RECIPE_ADAPTER_TYPE_PHOTO_2 = 17;
    static final int RECIPE_ADAPTER_TYPE_PHOTO_3 = 18;
    static final int RECIPE_ADAPTER_TYPE_PHOTO_4 = 19;
    static final int RECIPE_ADAPTER_TYPE_PHOTO_5 = 20;
    static final int RECIPE_ADAPTER_TYPE_VIDEO = 21;
    /**
     * Banner slots in page order: top right after the info card, center after the ingredients,
     * center 2 after the annotation cell, and bottom among the reviews.
     */
    static final int RECIPE_ADAPTER_TYPE_TOP_BANNER = 22;
    static final int RECIPE_ADAPTER_TYPE_CENTER_BANNER = 23;
    static final int RECIPE_ADAPTER_TYPE_CENTER_2_BANNER = 24;
    static final int RECIPE_ADAPTER_TYPE_BOTTOM_BANNER = 25;

    /**
     * Shared by every photo image view. The Integer tag set in onCreateViewHolder is the
     * zero-based picture index passed on, so a view without such a tag is ignored.
     */
    private View.OnClickListener onClickPicture = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (listenerRecipe != null && tag != null && tag instanceof Integer) {
                listenerRecipe.onClickPicture((Integer) tag, v);
            }
        }
    };

    /**
     * Shared by the add-photo text of every photo layout, including the empty one.
     */
    private View.OnClickListener onClickAddPictureListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listenerRecipe != null) {
                listenerRecipe.onClickAddPicture();
            }
        }
    };

    private final Recipe recipe;
    /**
     * Serving count that ingredient quantities are scaled to. It is only assigned in the
     * constructor, to the recipe's own count, so the scale factor computed in onBindViewHolder
     * starts at 1.
     */
    private int customServing;
    /**
     * These four flags are computed once in the constructor and read by getItem, getItemCount and
     * the index helpers, so the section layout does not follow later changes to the recipe's
     * video, steps, author comment or associated recipes.
     */
    private final boolean hasPhotoBlock;
    private final boolean hasPreparationStep;
    private final boolean hasAuthorComment;
    private final boolean hasAssociatedRecipe;
    /**
     * Placeholder drawable for photo cells; it is only set when hasPhotoBlock is true, which is
     * also the only case in which a photo cell exists.
     */
    private int placeHolderResId;

    /**
     * Lazy list copies of the recipe's collections, built by the getters near the end so that
     * positions can index into them. Sub-recipes and steps are copied once; reviews are copied
     * again when the count changes.
     */
    private ArrayList<SubRecipe> subRecipes;
    private ArrayList<Step> steps;
    private ArrayList<Review> reviews;

    private RecipeAdapterListener listenerRecipe;
    private DynamicRecyclerViewListener listenerDynamic;
    /**
     * One of the LoadManager states. It decides whether a trailing cell exists (hasExtraCell),
     * whether that cell shows the error or the loading layout, and whether binding a review near
     * the end asks for more reviews.
     */
    private int lastCellState;
    /**
     * Rating shown by the review header's rating bar, kept here so that a header created after
     * notifyItemRatingChanged starts from the same value.
     */
    private float rating;
    private RecyclerView recyclerView;
    /**
     * Smart AdServer banner holder, created on the first onCreateViewHolder call of any type and
     * returned for both the center and the bottom banner cells of branded recipes.
     */
    private BannerViewHolder cachedBannerViewHolder;
    /**
     * Single holder reused for every video cell so the same player view survives rebinds.
     */
    private VideoViewHolder imaVideoViewHolder;
    private AATKitWrapper adController;
    private Context context;

    /**
     * IMA objects: the factory and loader are made in the constructor, the manager arrives in
     * onAdsManagerLoaded and is destroyed and cleared after ALL_ADS_COMPLETED.
     */
    private AdsManager imaAdsManager;
    private ImaSdkFactory imaSdkFactory;
    private AdsLoader imaAdsLoader;
    /**
     * True between CONTENT_PAUSE_REQUESTED and CONTENT_RESUME_REQUESTED; while it is set the
     * content progress provider reports that no progress is available.
     */
    private boolean imaIsAdDisplayed = false;
    /**
     * Player taken from the first bound video holder. Once it is non-null, onBindVideoViewHolder
     * skips player setup and onViewAttachedToWindow puts this player back into the holder.
     */
    private MarmitonVideoPlayer imaVideoPlayer = null;
    /**
     * Player position saved on detach and on a play-button click; it is used to seek back on
     * attach and by restartVideo.
     */
    private int imaVideoPlayerPreviousPosition = 0;
    private String videoPictureUrl;
    /**
     * Last review header created, kept so that notifyItemRatingChanged can update it without a
     * rebind.
     */
    private ReviewHeaderViewHolder reviewHeaderViewHolder;
    private String adTagUrl;

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an id names a slot in the page rather than a particular review
        // or step; inserting a cell shifts the ids of every following slot.
        return position;
    }

    /**
     * Fetches the advertising id through Play services in doInBackground, since that lookup blocks
     * and must not run on the main thread. It yields null when the lookup throws, and a fixed
     * message instead of the id when the user has limited ad tracking.
     */
    private class GetGAIDTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            // Declared outside the try so that an exception before assignment leaves it null and
            // the final line returns null.
            AdvertisingIdClient.Info adInfo = null;
            try {
                adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                if (adInfo.isLimitAdTrackingEnabled()) {
                    return "did not found GAID... sorry";
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (GooglePlayServicesNotAvailableException e) {
                e.printStackTrace();
            } catch (GooglePlayServicesRepairableException e) {
                e.printStackTrace();
            }
            return adInfo != null ? adInfo.getId() : null;
        }

        @Override
        protected void onPostExecute(String s) {
        }
    }


    /**
     * Source-retained IntDef: lint checks that an int passed where this annotation appears is one
     * of the listed constants, and nothing of it remains at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({
            RECIPE_ADAPTER_TYPE_INFO,
            RECIPE_ADAPTER_TYPE_SERVING,
            RECIPE_ADAPTER_TYPE_SUB_RECIPE,
            RECIPE_ADAPTER_TYPE_INGREDIENT,
            RECIPE_ADAPTER_TYPE_PREPARATION_HEADER,
            RECIPE_ADAPTER_TYPE_PREPARATION_CELL,
            RECIPE_ADAPTER_TYPE_PREPARATION_ANNOTATION_ADD,
            RECIPE_ADAPTER_TYPE_PREPARATION_ANNOTATION_TEXT,
            RECIPE_ADAPTER_TYPE_PREPARATION_FOOTER,
            RECIPE_ADAPTER_TYPE_PHOTO,
            RECIPE_ADAPTER_TYPE_ASSOCIATED,
            RECIPE_ADAPTER_TYPE_REVIEW_HEADER,
            RECIPE_ADAPTER_TYPE_REVIEW_CELL,
            RECIPE_ADAPTER_TYPE_ERROR,
            RECIPE_ADAPTER_TYPE_LOAD,
            RECIPE_ADAPTER_TYPE_PHOTO_EMPTY,
            RECIPE_ADAPTER_TYPE_PHOTO_1,
            RECIPE_ADAPTER_TYPE_PHOTO_2,
            RECIPE_ADAPTER_TYPE_PHOTO_3,
            RECIPE_ADAPTER_TYPE_PHOTO_4,
            RECIPE_ADAPTER_TYPE_PHOTO_5,
            RECIPE_ADAPTER_TYPE_VIDEO,
            RECIPE_ADAPTER_TYPE_TOP_BANNER,
            RECIPE_ADAPTER_TYPE_CENTER_BANNER,
            RECIPE_ADAPTER_TYPE_CENTER_2_BANNER,
            RECIPE_ADAPTER_TYPE_BOTTOM_BANNER
    })
    @interface RecipeAdapterCell {

    }

    /**
     * Constructor
     *
     * @param recipe          The initial recipe
     * @param listenerRecipe  The listener for cell interaction
     * @param listenerDynamic The listener for endless scrolling
     */
    AATRecipeAdapter(Recipe recipe, RecipeAdapterListener listenerRecipe, DynamicRecyclerViewListener listenerDynamic, Context context, AATKitWrapper controller, RecyclerView recyclerView) {
        this.adController = controller;
        // Only the application context is kept, so the adapter does not hold on to an Activity.
        if (context != null) {
            this.context = context.getApplicationContext();
        }
        this.recipe = recipe;
        customServing = recipe.getServingsCount();
        // hasPhotoBlock is tied to the recipe having a video of its own, so the photo section
        // appears only for such recipes.
        hasPhotoBlock = recipe.getVideo() != null;
        // Calling getSteps here builds the cached step list, which every later step lookup reuses.
        hasPreparationStep = !getSteps().isEmpty();
        hasAuthorComment = !TextUtils.isEmpty(recipe.getAuthorComment());
        hasAssociatedRecipe = recipe.getAssociatedRecipes() != null && !recipe.getAssociatedRecipes().isEmpty();
        if (hasPhotoBlock) {
            placeHolderResId = PictureHelper.getDefaultImageId(recipe.getDishType());
        }
        this.listenerRecipe = listenerRecipe;
        this.listenerDynamic = listenerDynamic;
        // Starting in LOAD_IN_PROGRESS makes hasExtraCell true, so a loading cell is shown at the
        // end until the owner calls setLastCellState.
        lastCellState = LoadManager.LOAD_IN_PROGRESS;
        this.recyclerView = recyclerView;
        // Each notifyDataSetChanged on a branded recipe reloads the Smart banner into the cached
        // holder; item-range notifications go to other observer methods and do not reach
        // onChanged.
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();


                if (recipe.getBrand() != null) {
                    loadBannerAd();
                }

            }
        });
        // Ad setup only runs with a context: the advertising-id lookup first, then the IMA loader,
        // with this adapter registered for loader errors.
        if (context != null) {
            new GetGAIDTask().execute();
            imaSdkFactory = ImaSdkFactory.getInstance();
            imaAdsLoader = imaSdkFactory.createAdsLoader(context);
            imaAdsLoader.addAdErrorListener(this);
            // When an ads manager arrives in answer to requestAds, it gets this adapter as error
            // and event listener and is initialised; the LOADED event that follows starts it in
            // onAdEvent.
            imaAdsLoader.addAdsLoadedListener(new AdsLoader.AdsLoadedListener() {
                @Override
                public void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerEvent) {
                    imaAdsManager = adsManagerEvent.getAdsManager();
                    imaAdsManager.addAdErrorListener((AdErrorEvent.AdErrorListener) AATRecipeAdapter.this);
                    imaAdsManager.addAdEventListener((AdEvent.AdEventListener) AATRecipeAdapter.this);
                    imaAdsManager.init();
                }
            });
        }
    }


    /**
     * Maps a position to its item by subtracting each section's size in page order until the
     * position falls inside one. Fixed cells come back as their marker Integer; sub-recipes,
     * ingredients, steps, videos and reviews come back as model objects; anything past the reviews
     * returns lastCellState. With one sub-recipe of two ingredients, three steps and no optional
     * sections: 0 info, 1 top banner, 2 serving, 3 sub-recipe, 4 and 5 ingredients, 6 center
     * banner, 7 preparation header, 8 to 10 steps, 11 annotation, 12 center 2 banner, 13 review
     * header.
     */
    private Object getItem(int position) {
        if (position == 0) {
            return RECIPE_ADAPTER_TYPE_INFO;
        }
        position -= 1;

        if (position == 0) {
            return RECIPE_ADAPTER_TYPE_TOP_BANNER;
        }
        position -= 1;

        if (position == 0) {
            return RECIPE_ADAPTER_TYPE_SERVING;
        }
        position -= 1;

        // Each sub-recipe takes one header cell plus one cell per ingredient, so two sub-recipes
        // with 3 and 2 ingredients take 7 cells.
        int ingredientCount = getSubRecipes().size();
        for (SubRecipe subRecipe : getSubRecipes()) {
            ingredientCount += subRecipe.getIngredients().size();
        }
        if (position >= 0 && position < ingredientCount) {
            // countIngredientItem is the offset of the current sub-recipe header, and its
            // ingredients follow at the next offsets. With sub-recipes of 3 and 2 ingredients,
            // offset 4 is the second header and offset 5 is its first ingredient.
            int countIngredientItem = 0;
            for (SubRecipe subRecipe : getSubRecipes()) {
                if (countIngredientItem == position) {
                    return subRecipe;
                }
                countIngredientItem++;

                if (position >= countIngredientItem && position < countIngredientItem + subRecipe.getIngredients().size()) {
                    return new ArrayList<>(subRecipe.getIngredients()).get(position - countIngredientItem);
                }
                countIngredientItem = countIngredientItem + subRecipe.getIngredients().size();
            }
        }
        position = position - ingredientCount;

        if (position == 0) {
            return RECIPE_ADAPTER_TYPE_CENTER_BANNER;
        }
        position -= 1;

        if (position == 0) {
            return RECIPE_ADAPTER_TYPE_PREPARATION_HEADER;
        }
        position -= 1;

        // The recipe's own video sits between the preparation header and the steps; an associated
        // video is placed later, after the photo block.
        if (recipe.getVideo() != null) {
            if (position == 0) {
                return recipe.getVideo();
            }
            position -= 1;
        }

        // Without steps, one placeholder cell stands in for them and shows the recipe's whole
        // preparation text.
        int stepCount = hasPreparationStep ? getSteps().size() : 1;
        if (position >= 0 && position < stepCount) {
            return hasPreparationStep ? new ArrayList<>(getSteps()).get(position) : RECIPE_ADAPTER_TYPE_PREPARATION_CELL;
        } else {
            position = position - stepCount;
        }

        if (position == 0) {
            // Shows the saved private comment only when hasPrivateComment holds; otherwise the
            // cell invites adding an annotation.
            return hasPrivateComment() ? RECIPE_ADAPTER_TYPE_PREPARATION_ANNOTATION_TEXT : RECIPE_ADAPTER_TYPE_PREPARATION_ANNOTATION_ADD;
        }
        position -= 1;
        if (position == 0) {
            return RECIPE_ADAPTER_TYPE_CENTER_2_BANNER;
        }
        position -= 1;

        if (hasAuthorComment) {
            if (position == 0) {
                return RECIPE_ADAPTER_TYPE_PREPARATION_FOOTER;
            }
            position -= 1;
        }

        if (hasPhotoBlock) {
            if (position == 0) {
                return RECIPE_ADAPTER_TYPE_PHOTO;
            }
            position -= 1;
        }

        // The associated video only gets a cell when the recipe has no video of its own, matching
        // the single video cell counted in getItemCount.
        if (recipe.getVideo() == null && recipe.getAssociatedVideo() != null) {

            if (position == 0) {

                return recipe.getAssociatedVideo();
            }
            position -= 1;
        }

        if (hasAssociatedRecipe) {
            if (position == 0) {
                return RECIPE_ADAPTER_TYPE_ASSOCIATED;
            }
            position -= 1;
        }

        if (position == 0) {
            return RECIPE_ADAPTER_TYPE_REVIEW_HEADER;
        }
        position -= 1;
        // The review section holds one cell more than there are reviews, for the bottom banner.
        // With no reviews the banner is alone, with one review it comes after that review, and
        // otherwise it is third and later reviews shift down by one: with 3 reviews, offsets 0 to
        // 3 give review 0, review 1, banner, review 2.
        if (position < getReviews().size() + 1 && position >= 0) {

            if (getReviews().size() == 0) {
                return RECIPE_ADAPTER_TYPE_BOTTOM_BANNER;
            } else if (getReviews().size() == 1 && position == 1) {
                return RECIPE_ADAPTER_TYPE_BOTTOM_BANNER;
            } else if (position == 2) {
                return RECIPE_ADAPTER_TYPE_BOTTOM_BANNER;
            } else if (position >= 2) {
                position = position - 1;
            }

            return getReviews().get(position);
        }

        // Past the reviews only the trailing cell remains, which getItemCount includes only when
        // hasExtraCell is true; its Integer is the load state, which getItemViewType turns into
        // the error or loading type.
        return lastCellState;
    }


    /**
     * Returns 2 plus one for each sub-recipe and one for each ingredient; one sub-recipe with
     * three ingredients gives 2 + 1 + 3 = 6.
     */
    int getIndexForItemViewTypeForCenter() {
        int firstIndex = 2;

        for (SubRecipe subRecipe : getSubRecipes()) {
            firstIndex += 1;
            for (Ingredient i : subRecipe.getIngredients()) {
                firstIndex += 1;
            }
        }

        return firstIndex;
    }

    /**
     * Starts from the same sum, then adds two cells, one per step or one for the placeholder, one
     * more cell, and one for the author comment when present. One sub-recipe with three
     * ingredients, four steps and no comment gives 6 + 2 + 4 + 1 = 13.
     */
    int getIndexForItemViewTypeForBottom() {
        int firstIndex = 2;

        for (SubRecipe subRecipe : getSubRecipes()) {
            firstIndex += 1;
            for (Ingredient i : subRecipe.getIngredients()) {
                firstIndex += 1;
            }
        }
        firstIndex += 1;
        firstIndex += 1;

        int stepCount = hasPreparationStep ? getSteps().size() : 1;
        for (int i = 0; i < stepCount; i++)
            firstIndex += 1;

        firstIndex += 1;

        if (hasAuthorComment) {
            firstIndex += 1;
        }

        return firstIndex;
    }

    /**
     * Collects every position whose item has the given type by scanning the whole list through
     * getItem, so the cost grows with the item count times the sub-recipe count. PREPARATION_CELL
     * matches both steps and the placeholder; SUB_RECIPE, INGREDIENT, REVIEW_CELL and VIDEO match
     * by class; the photo variants, ERROR and LOAD have no case and give an empty list.
     */
    ArrayList<Integer> getIndexForItemViewType(@RecipeAdapterCell int value) {
        ArrayList<Integer> result = new ArrayList<>();

        for (int position = 0; position < getItemCount(); position++) {
            Object object = getItem(position);

            switch (value) {
                case RECIPE_ADAPTER_TYPE_INFO:
                    if (object instanceof Integer && object.equals(RECIPE_ADAPTER_TYPE_INFO)) {
                        result.add(position);
                    }
                    break;
                case RECIPE_ADAPTER_TYPE_SERVING:
                    if (object instanceof Integer && object.equals(RECIPE_ADAPTER_TYPE_SERVING)) {
                        result.add(position);
                    }
                    break;
                case RECIPE_ADAPTER_TYPE_SUB_RECIPE:
                    if (object instanceof SubRecipe) {
                        result.add(position);
                    }
                    break;
                case RECIPE_ADAPTER_TYPE_INGREDIENT:
                    if (object instanceof Ingredient) {
                        result.add(position);
                    }
                    break;
                case RECIPE_ADAPTER_TYPE_PREPARATION_HEADER:
                    if (object instanceof Integer && object.equals(RECIPE_ADAPTER_TYPE_PREPARATION_HEADER)) {
                        result.add(position);
                    }
                    break;
                case RECIPE_ADAPTER_TYPE_PREPARATION_CELL:
                    if (object instanceof Integer && object.equals(RECIPE_ADAPTER_TYPE_PREPARATION_CELL)) {
                        result.add(position);
                    } else if (object instanceof Step) {
                        result.add(position);
                    }
                    break;
                case RECIPE_ADAPTER_TYPE_PREPARATION_ANNOTATION_ADD:
                    if (object instanceof Integer && object.equals(RECIPE_ADAPTER_TYPE_PREPARATION_ANNOTATION_ADD)) {
                        result.add(position);
                    }
                    break;
                case RECIPE_ADAPTER_TYPE_PREPARATION_ANNOTATION_TEXT:
                    if (object instanceof Integer && object.equals(RECIPE_ADAPTER_TYPE_PREPARATION_ANNOTATION_TEXT)) {
                        result.add(position);
                    }
                    break;
                case RECIPE_ADAPTER_TYPE_PREPARATION_FOOTER:
                    if (object instanceof Integer && object.equals(RECIPE_ADAPTER_TYPE_PREPARATION_FOOTER)) {
                        result.add(position);
                    }
                    break;
                case RECIPE_ADAPTER_TYPE_PHOTO:
                    if (object instanceof Integer && object.equals(RECIPE_ADAPTER_TYPE_PHOTO)) {
                        result.add(position);
                    }
                    break;
                case RECIPE_ADAPTER_TYPE_ASSOCIATED:
                    if (object instanceof Integer && object.equals(RECIPE_ADAPTER_TYPE_ASSOCIATED)) {
                        result.add(position);
                    }
                    break;
                case RECIPE_ADAPTER_TYPE_REVIEW_HEADER:
                    if (object instanceof Integer && object.equals(RECIPE_ADAPTER_TYPE_REVIEW_HEADER)) {
                        result.add(position);
                    }
                    break;
                case RECIPE_ADAPTER_TYPE_REVIEW_CELL:
                    if (object instanceof Review) {
                        result.add(position);
                    }
                    break;
                case RECIPE_ADAPTER_TYPE_VIDEO:
                    if (object instanceof Video) {
                        result.add(position);
                    }
                    break;
                case RECIPE_ADAPTER_TYPE_TOP_BANNER:
                    if (object instanceof Integer && object.equals(RECIPE_ADAPTER_TYPE_TOP_BANNER)) {
                        result.add(position);
                    }
                    break;
                case RECIPE_ADAPTER_TYPE_CENTER_BANNER:
                    if (object instanceof Integer && object.equals(RECIPE_ADAPTER_TYPE_CENTER_BANNER)) {
                        result.add(position);
                    }
                    break;
                case RECIPE_ADAPTER_TYPE_CENTER_2_BANNER:
                    if (object instanceof Integer && object.equals(RECIPE_ADAPTER_TYPE_CENTER_2_BANNER)) {
                        result.add(position);
                    }
                    break;
                case RECIPE_ADAPTER_TYPE_BOTTOM_BANNER:
                    if (object instanceof Integer && object.equals(RECIPE_ADAPTER_TYPE_BOTTOM_BANNER)) {
                        result.add(position);
                    }
                    break;

            }

        }


        return result;
    }

    @Override
    public int getItemViewType(int position) {
        // Marker Integers map to the same type, except PHOTO, which becomes a layout variant
        // chosen by picture count. Model objects map by class, and anything else is the trailing
        // cell.
        Object object = getItem(position);
        if (object instanceof Integer) {
            if (object.equals(RECIPE_ADAPTER_TYPE_INFO)) {
                return RECIPE_ADAPTER_TYPE_INFO;
            } else if (object.equals(RECIPE_ADAPTER_TYPE_SERVING)) {
                return RECIPE_ADAPTER_TYPE_SERVING;
            } else if (object.equals(RECIPE_ADAPTER_TYPE_PREPARATION_HEADER)) {
                return RECIPE_ADAPTER_TYPE_PREPARATION_HEADER;
            } else if (object.equals(RECIPE_ADAPTER_TYPE_PREPARATION_CELL)) {
                return RECIPE_ADAPTER_TYPE_PREPARATION_CELL;
            } else if (object.equals(RECIPE_ADAPTER_TYPE_PREPARATION_ANNOTATION_ADD)) {
                return RECIPE_ADAPTER_TYPE_PREPARATION_ANNOTATION_ADD;
            } else if (object.equals(RECIPE_ADAPTER_TYPE_PREPARATION_ANNOTATION_TEXT)) {
                return RECIPE_ADAPTER_TYPE_PREPARATION_ANNOTATION_TEXT;
            } else if (object.equals(RECIPE_ADAPTER_TYPE_PREPARATION_FOOTER)) {
                return RECIPE_ADAPTER_TYPE_PREPARATION_FOOTER;
            } else if (object.equals(RECIPE_ADAPTER_TYPE_PHOTO)) {
                // A null or empty picture list gives the empty layout, 1 to 4 pictures get a
                // layout of that size, and 5 or more use the five-slot layout, so 8 pictures give
                // PHOTO_5.
                if (recipe.getPictures() == null || recipe.getPictures().size() == 0) {
                    return RECIPE_ADAPTER_TYPE_PHOTO_EMPTY;
                }
                switch (recipe.getPictures().size()) {
                    case 1:
                        return RECIPE_ADAPTER_TYPE_PHOTO_1;
                    case 2:
                        return RECIPE_ADAPTER_TYPE_PHOTO_2;
                    case 3:
                        return RECIPE_ADAPTER_TYPE_PHOTO_3;
                    case 4:
                        return RECIPE_ADAPTER_TYPE_PHOTO_4;
                    default:
                        return RECIPE_ADAPTER_TYPE_PHOTO_5;
                }
            } else if (object.equals(RECIPE_ADAPTER_TYPE_ASSOCIATED)) {
                return RECIPE_ADAPTER_TYPE_ASSOCIATED;
            } else if (object.equals(RECIPE_ADAPTER_TYPE_REVIEW_HEADER)) {
                return RECIPE_ADAPTER_TYPE_REVIEW_HEADER;
            } else if (object.equals(RECIPE_ADAPTER_TYPE_TOP_BANNER)) {
                return RECIPE_ADAPTER_TYPE_TOP_BANNER;
            } else if (object.equals(RECIPE_ADAPTER_TYPE_CENTER_BANNER)) {
                return RECIPE_ADAPTER_TYPE_CENTER_BANNER;
            } else if (object.equals(RECIPE_ADAPTER_TYPE_CENTER_2_BANNER)) {
                return RECIPE_ADAPTER_TYPE_CENTER_2_BANNER;
            } else if (object.equals(RECIPE_ADAPTER_TYPE_BOTTOM_BANNER)) {
                return RECIPE_ADAPTER_TYPE_BOTTOM_BANNER;
            }
        } else if (object instanceof SubRecipe) {
            return RECIPE_ADAPTER_TYPE_SUB_RECIPE;
        } else if (object instanceof Ingredient) {
            return RECIPE_ADAPTER_TYPE_INGREDIENT;
        } else if (object instanceof Step) {
            return RECIPE_ADAPTER_TYPE_PREPARATION_CELL;
        } else if (object instanceof Review) {
            return RECIPE_ADAPTER_TYPE_REVIEW_CELL;
        } else if (object instanceof Video) {
            return RECIPE_ADAPTER_TYPE_VIDEO;
        }
        // Reached for the trailing cell's state value: the error layout for LOAD_ERROR and the
        // loading layout for any other state.
        return lastCellState == LoadManager.LOAD_ERROR ? RECIPE_ADAPTER_TYPE_ERROR : RECIPE_ADAPTER_TYPE_LOAD;
    }

    /**
     * Most cells are filled here at creation rather than in onBindViewHolder, because their
     * content comes from the single recipe given to this adapter. Cells that depend on position
     * are filled in onBindViewHolder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, @RecipeAdapterCell int viewType) {

        // The Smart banner holder is inflated on the first call, whatever type is asked for; until
        // then loadBannerAd has no holder and does nothing.
        if (cachedBannerViewHolder == null) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_smart_banner, parent, false);
            cachedBannerViewHolder = new BannerViewHolder(v);
        }

        if (viewType == RECIPE_ADAPTER_TYPE_INFO) {
            InfoViewHolder rvh;
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_recipe_info, parent, false);
            rvh = new InfoViewHolder(v);
            rvh.titleTextView.setText(recipe.getTitle());
            rvh.dishTypeTextView.setText(recipe.getDishType().getLabel());
            String authorName;
            // Branded recipes show the brand in the sponsor format; otherwise the author's pseudo,
            // or the anonymous label when there is no author, goes into the made-by format.
            // Without a context the label is empty.
            if (context != null && recipe.getBrand() != null) {
                authorName = String.format(context.getString(R.string.sponso_by), recipe.getBrand().getName());
            } else {
                authorName = recipe.getAuthor() == null && context != null ? context.getString(R.string.anonymous) : recipe.getAuthor().getPseudo();
                authorName = context == null ? "" : String.format(context.getString(R.string.made_by), authorName);
            }
            rvh.authorTextView.setText(authorName);
            rvh.bakingTextView.setText(context == null ? "" : String.format(context.getString(R.string.x_min), recipe.getCookingTime()));
            // The time labels hold minutes as strings; a click parses them and passes seconds, so
            // "25" gives 1500. A non-numeric value is logged and the click does nothing else.
            rvh.bakingTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        int cookingTime = Integer.parseInt(recipe.getCookingTime());
                        listenerRecipe.onClickRecipeTime(cookingTime * 60);
                    } catch (NumberFormatException e) {
                        Log.e("MARMITON", "getCooking time is not set");
                    }
                }
            });
            rvh.cookingTextView.setText(context == null ? "" : String.format(context.getString(R.string.x_min), recipe.getPreparationTime()));
            rvh.cookingTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        int preparationTime = Integer.parseInt(recipe.getPreparationTime());
                        listenerRecipe.onClickRecipeTime(preparationTime * 60);
                    } catch (NumberFormatException e) {
                        Log.e("MARMITON", "Preparation time is not set");
                    }
                }
            });

            if (context != null) {
                String[] difficultyList = context.getResources().getStringArray(R.array.recipe_difficulty);
                // Difficulty is 1-based: level 1 selects the first label of the array.
                rvh.difficultyTextView.setText(difficultyList[recipe.getDifficulty() - 1]);
            }
            // The rating uses the medium icons, and the review count text follows the plural rules
            // for the rating count.
            setRating(rvh.recipeRatingBar, recipe.getRating(), false);
            String reviewCount = context == null ? "" : context.getResources().getQuantityString(R.plurals.review_count, recipe.getRatingCount(), recipe.getRatingCount());
            rvh.reviewTextView.setText(reviewCount);
            rvh.reviewTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listenerRecipe != null) {
                        listenerRecipe.onClickScrollToComment();
                    }
                }
            });
            return rvh;
        } else if (viewType == RECIPE_ADAPTER_TYPE_SERVING) {
            ServingViewHolder rvh;
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_recipe_serving, parent, false);
            rvh = new ServingViewHolder(v);
            rvh.dividerImageView.setImageResource(R.drawable.vd_dra_ic_divider_rollingpin);
            // Both serving buttons are hidden, so this cell offers no way to change customServing.
            rvh.servingMoreButton.setVisibility(View.GONE);
            rvh.servingLessButton.setVisibility(View.GONE);
            return rvh;
        } else if (viewType == RECIPE_ADAPTER_TYPE_SUB_RECIPE) {
            SubRecipeViewHolder rvh;
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_recipe_sub_recipe, parent, false);
            rvh = new SubRecipeViewHolder(v);
            return rvh;
        } else if (viewType == RECIPE_ADAPTER_TYPE_INGREDIENT) {
            IngredientViewHolder rvh;
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_recipe_ingredient, parent, false);
            rvh = new IngredientViewHolder(v);
            return rvh;
        } else if (viewType == RECIPE_ADAPTER_TYPE_PREPARATION_HEADER) {
            PreparationHeaderViewHolder rvh;
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_recipe_preparation_header, parent, false);
            rvh = new PreparationHeaderViewHolder(v);
            rvh.dividerImageView.setImageResource(R.drawable.vd_dra_ic_divider_spoon);
            // The step-by-step entry is only offered when the recipe has structured steps; a click
            // sends an analytics event before notifying the listener.
            if (!getSteps().isEmpty()) {
                rvh.playTextView.setVisibility(View.VISIBLE);
                rvh.playTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (view.getContext() != null) {
                            GAHelper.sendEvent(view.getContext(),
                                    "recipe-sheet",
                                    "statistics",
                                    "did-click-step-by-step",
                                    "from-sheet");
                        }
                        listenerRecipe.onClickStartStepByStep();
                    }
                });
            } else {
                rvh.playTextView.setVisibility(View.GONE);
            }
            return rvh;
        } else if (viewType == RECIPE_ADAPTER_TYPE_PREPARATION_CELL) {
            PreparationCellViewHolder rvh;
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_recipe_preparation_cell, parent, false);
            rvh = new PreparationCellViewHolder(v);
            // The placeholder cell shows free preparation text, so there is no step number to
            // display.
            if (!hasPreparationStep) {
                rvh.orderPreparationTextView.setVisibility(View.GONE);
            }
            return rvh;
        } else if (viewType == RECIPE_ADAPTER_TYPE_PREPARATION_ANNOTATION_ADD) {
            PreparationAnnotationAddViewHolder rvh;
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_recipe_preparation_annotation_add, parent, false);
            rvh = new PreparationAnnotationAddViewHolder(v);
            rvh.addAnnotationTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listenerRecipe.onClickAddAnnotation();
                }
            });
            return rvh;
        } else if (viewType == RECIPE_ADAPTER_TYPE_PREPARATION_ANNOTATION_TEXT) {
            PreparationAnnotationTextViewHolder rvh;
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_recipe_preparation_annotation_text, parent, false);
            rvh = new PreparationAnnotationTextViewHolder(v);
            rvh.imageAnnotationTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listenerRecipe != null) {
                        listenerRecipe.onClickModifyAnnotation();
                    }
                }
            });
            return rvh;
        } else if (viewType == RECIPE_ADAPTER_TYPE_PREPARATION_FOOTER) {
            PreparationFooterViewHolder rvh;
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_recipe_preparation_footer, parent, false);
            rvh = new PreparationFooterViewHolder(v);
            // The author comment is HTML. From API 24 the overload with flags is used in legacy
            // mode, and before that the single-argument form; LinkMovementMethod makes its links
            // clickable.
            Spanned authorComment = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(recipe.getAuthorComment(), Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(recipe.getAuthorComment());
            rvh.chiefTextView.setText(authorComment);
            rvh.chiefTextView.setMovementMethod(LinkMovementMethod.getInstance());
            return rvh;
        } else if (viewType == RECIPE_ADAPTER_TYPE_PHOTO_EMPTY) {
            PhotoViewHolder rvh;
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_recipe_photo_empty, parent, false);
            rvh = new PhotoViewHolder(v);
            rvh.dividerImageView.setImageResource(R.drawable.vd_dra_ic_divider_dish);
            rvh.addPhotoTextView.setOnClickListener(onClickAddPictureListener);
            return rvh;
        } else if (viewType == RECIPE_ADAPTER_TYPE_PHOTO_1) {
            Photo1ViewHolder rvh;
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_recipe_photo_1, parent, false);
            rvh = new Photo1ViewHolder(v);
            rvh.dividerImageView.setImageResource(R.drawable.vd_dra_ic_divider_dish);
            rvh.addPhotoTextView.setOnClickListener(onClickAddPictureListener);
            // The tags are zero-based picture indexes read back by onClickPicture; each photo
            // variant repeats this tagging for its own number of images.
            rvh.photo1ImageView.setTag(0);
            rvh.photo1ImageView.setOnClickListener(onClickPicture);
            return rvh;
        } else if (viewType == RECIPE_ADAPTER_TYPE_PHOTO_2) {
            Photo2ViewHolder rvh;
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_recipe_photo_2, parent, false);
            rvh = new Photo2ViewHolder(v);
            rvh.dividerImageView.setImageResource(R.drawable.vd_dra_ic_divider_dish);
            rvh.addPhotoTextView.setOnClickListener(onClickAddPictureListener);
            rvh.photo1ImageView.setTag(0);
            rvh.photo2ImageView.setTag(1);
            rvh.photo1ImageView.setOnClickListener(onClickPicture);
            rvh.photo2ImageView.setOnClickListener(onClickPicture);
            return rvh;
        } else if (viewType == RECIPE_ADAPTER_TYPE_PHOTO_3) {
            Photo3ViewHolder rvh;
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_recipe_photo_3, parent, false);
            rvh = new Photo3ViewHolder(v);
            rvh.dividerImageView.setImageResource(R.drawable.vd_dra_ic_divider_dish);
            rvh.addPhotoTextView.setOnClickListener(onClickAddPictureListener);
            rvh.photo1ImageView.setTag(0);
            rvh.photo2ImageView.setTag(1);
            rvh.photo3ImageView.setTag(2);
            rvh.photo1ImageView.setOnClickListener(onClickPicture);
            rvh.photo2ImageView.setOnClickListener(onClickPicture);
            rvh.photo3ImageView.setOnClickListener(onClickPicture);
            return rvh;
        } else if (viewType == RECIPE_ADAPTER_TYPE_PHOTO_4) {
            Photo4ViewHolder rvh;
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_recipe_photo_4, parent, false);
            rvh = new Photo4ViewHolder(v);
            rvh.dividerImageView.setImageResource(R.drawable.vd_dra_ic_divider_dish);
            rvh.addPhotoTextView.setOnClickListener(onClickAddPictureListener);
            rvh.photo1ImageView.setTag(0);
            rvh.photo2ImageView.setTag(1);
            rvh.photo3ImageView.setTag(2);
            rvh.photo4ImageView.setTag(3);
            rvh.photo1ImageView.setOnClickListener(onClickPicture);
            rvh.photo2ImageView.setOnClickListener(onClickPicture);
            rvh.photo3ImageView.setOnClickListener(onClickPicture);
            rvh.photo4ImageView.setOnClickListener(onClickPicture);
            return rvh;
        } else if (viewType == RECIPE_ADAPTER_TYPE_PHOTO_5) {
            Photo5ViewHolder rvh;
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_recipe_photo_5, parent, false);
            rvh = new Photo5ViewHolder(v);
            rvh.dividerImageView.setImageResource(R.drawable.vd_dra_ic_divider_dish);
            rvh.addPhotoTextView.setOnClickListener(onClickAddPictureListener);
            rvh.photo1ImageView.setTag(0);
            rvh.photo2ImageView.setTag(1);
            rvh.photo3ImageView.setTag(2);
            rvh.photo4ImageView.setTag(3);
            // In the five-slot layout the fifth click target is the frame holding the blurred
            // image and the count overlay, not the image itself.
            rvh.photo5Layout.setTag(4);
            rvh.photo1ImageView.setOnClickListener(onClickPicture);
            rvh.photo2ImageView.setOnClickListener(onClickPicture);
            rvh.photo3ImageView.setOnClickListener(onClickPicture);
            rvh.photo4ImageView.setOnClickListener(onClickPicture);
            rvh.photo5Layout.setOnClickListener(onClickPicture);
            return rvh;
        } else if (viewType == RECIPE_ADAPTER_TYPE_ASSOCIATED) {
            AssociatedViewHolder rvh;
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_recipe_associated, parent, false);
            rvh = new AssociatedViewHolder(v);
            rvh.dividerImageView.setImageResource(R.drawable.vd_dra_ic_divider_dish);
            // Up to three associated recipes fill three fixed slots, and slots without a recipe
            // are hidden. The click handlers read the recipe's associated list again at click time
            // and take the slot's index, while pictures and texts come from the list copied here.
            if (recipe.getAssociatedRecipes() != null && !recipe.getAssociatedRecipes().isEmpty()) {
                ArrayList<Recipe> associatedRecipes = new ArrayList<>(recipe.getAssociatedRecipes());
                if (associatedRecipes.size() > 0) {
                    final Recipe first = associatedRecipes.get(0);
                    rvh.associated1Layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (listenerRecipe != null) {
                                ArrayList<Recipe> items = new ArrayList<>(recipe.getAssociatedRecipes());
                                listenerRecipe.onClickAssociatedRecipe(items.get(0), 0);
                            }
                        }
                    });
                    rvh.associatedFav1ImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (listenerRecipe != null) {
                                ArrayList<Recipe> items = new ArrayList<>(recipe.getAssociatedRecipes());
                                listenerRecipe.onClickFavAssociatedRecipe((ImageView) view, items.get(0), 0);
                            }
                        }
                    });
                    setAssociatedRecipe(first, rvh.associated1ImageView, rvh.associatedFav1ImageView, rvh.title1TextView, rvh.rate1TextView, rvh.rate1Layout);
                    rvh.associated1Layout.setVisibility(View.VISIBLE);
                    setBrandAndVideoView(first, rvh.brand1TextView, rvh.associatedPlay1ImageView);
                } else {
                    rvh.associated1Layout.setVisibility(View.GONE);
                }

                if (associatedRecipes.size() > 1) {
                    final Recipe second = associatedRecipes.get(1);
                    rvh.associated2Layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (listenerRecipe != null) {
                                ArrayList<Recipe> items = new ArrayList<>(recipe.getAssociatedRecipes());
                                listenerRecipe.onClickAssociatedRecipe(items.get(1), 1);
                            }
                        }
                    });
                    rvh.associatedFav2ImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (listenerRecipe != null) {
                                ArrayList<Recipe> items = new ArrayList<>(recipe.getAssociatedRecipes());
                                listenerRecipe.onClickFavAssociatedRecipe((ImageView) view, items.get(1), 1);
                            }
                        }
                    });
                    setAssociatedRecipe(second, rvh.associated2ImageView, rvh.associatedFav2ImageView, rvh.title2TextView, rvh.rate2TextView, rvh.rate2Layout);
                    rvh.associated2Layout.setVisibility(View.VISIBLE);
                    setBrandAndVideoView(second, rvh.brand2TextView, rvh.associatedPlay2ImageView);
                } else {
                    rvh.associated2Layout.setVisibility(View.GONE);
                }

                if (associatedRecipes.size() > 2) {
                    final Recipe third = associatedRecipes.get(2);
                    rvh.associated3Layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (listenerRecipe != null) {
                                ArrayList<Recipe> items = new ArrayList<>(recipe.getAssociatedRecipes());
                                listenerRecipe.onClickAssociatedRecipe(items.get(2), 2);
                            }
                        }
                    });
                    rvh.associatedFav3ImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (listenerRecipe != null) {
                                ArrayList<Recipe> items = new ArrayList<>(recipe.getAssociatedRecipes());
                                listenerRecipe.onClickFavAssociatedRecipe((ImageView) view, items.get(2), 2);
                            }
                        }
                    });
                    setAssociatedRecipe(third, rvh.associated3ImageView, rvh.associatedFav3ImageView, rvh.title3TextView, rvh.rate3TextView, rvh.rate3Layout);
                    rvh.associated3Layout.setVisibility(View.VISIBLE);
                    setBrandAndVideoView(third, rvh.brand3TextView, rvh.associatedPlay3ImageView);
                } else {
                    rvh.associated3Layout.setVisibility(View.GONE);
                }
            }

            return rvh;
        } else if (viewType == RECIPE_ADAPTER_TYPE_REVIEW_HEADER) {
            final ReviewHeaderViewHolder rvh;
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_recipe_review_header, parent, false);
            rvh = new ReviewHeaderViewHolder(v);
            rvh.dividerImageView.setImageResource(R.drawable.vd_dra_ic_divider_dish);
            rvh.reviewItLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PostReviewFragment.setupRatingTextView(context, rvh.reviewTextView, rvh.ratingBar.getRating());
                    listenerRecipe.onClickReviewIt(view, rvh.ratingBar.getRating());
                }
            });
            // The listener is detached while the stored rating is applied, so restoring it is not
            // taken as a user rating that opens the review flow.
            rvh.ratingBar.setOnRatingBarChangeListener(null);
            rvh.ratingBar.setRating(rating);
            if (rating != 0) {
                PostReviewFragment.setupRatingTextView(context, rvh.reviewTextView, rating);
            }
            rvh.ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, final float v, boolean b) {
                    // Ratings below 1 are pushed back to 1; that setRating call fires this
                    // listener again with 1, which then goes through the else branch.
                    if (v < 1) {
                        ratingBar.setRating(1);
                    } else {
                        PostReviewFragment.setupRatingTextView(context, rvh.reviewTextView, v);
                        // The listener call is posted to the handler's queue, so it runs after
                        // this rating callback has returned rather than inside it.
                        Handler handler = new Handler();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listenerRecipe.onClickReviewIt(rvh.reviewItLayout, v);
                            }
                        });
                    }
                }
            });
            // The no-review hint follows the recipe's rating count, not the loaded review list.
            rvh.noReviewTextView.setVisibility(recipe.getRatingCount() == 0 ? View.VISIBLE : View.GONE);
            reviewHeaderViewHolder = rvh;
            return rvh;
        } else if (viewType == RECIPE_ADAPTER_TYPE_REVIEW_CELL) {
            ReviewCellViewHolder rvh;
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_recipe_review_cell, parent, false);
            rvh = new ReviewCellViewHolder(v);
            return rvh;
        } else if (viewType == RECIPE_ADAPTER_TYPE_ERROR) {
            ErrorViewHolder rvh;
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_error, parent, false);
            rvh = new ErrorViewHolder(v);
            rvh.retryTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listenerDynamic != null) {
                        listenerDynamic.onRetryClick();
                    }
                }
            });
            rvh.errorTextView.setText(R.string.error_loading_recipes);
            return rvh;
        } else if (viewType == RECIPE_ADAPTER_TYPE_LOAD) {
            LoadViewHolder rvh;
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_load, parent, false);
            rvh = new LoadViewHolder(v);
            return rvh;
        } else if (viewType == RECIPE_ADAPTER_TYPE_VIDEO) {
            // Only one video holder is ever inflated, and every video cell gets that same instance
            // back, so the player inside it is not recreated.
            if (imaVideoViewHolder == null) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_recipe_video_item, parent, false);
                imaVideoViewHolder = new VideoViewHolder(v);
            }
            return imaVideoViewHolder;

        } else if ((viewType == RECIPE_ADAPTER_TYPE_TOP_BANNER) || (viewType == RECIPE_ADAPTER_TYPE_CENTER_2_BANNER)) {
            // Branded recipes get an empty container in the top and center 2 slots, and AATKit
            // refresh is stopped. Otherwise the top placement view is moved into the new
            // container; it is first removed from any previous parent, because a view can only
            // have one parent.
            if (recipe.getBrand() != null) {
                // Inflated without a parent, so the root gets no layout params from the
                // RecyclerView; the branch for recipes without a brand sets them explicitly.
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_recipe_ads_item, null, false);
                adController.stopAddAppTRRefresh();

                return new TopAdsViewHolder(v);
            } else {

                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_recipe_ads_item, null, false);


                LinearLayout layout = (LinearLayout) v.findViewById(R.id.ads_container);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout
                        .LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER;
                v.setLayoutParams(params);


                final View adView = AATKit.getPlacementView(adController.getTopBannerPlacementId());
                if (adView.getParent() != null) {
                    ((ViewGroup) adView.getParent()).removeView(adView);
                }

                layout.addView(adView, params);
                return new TopAdsViewHolder(v);
            }

        } else if ((viewType == RECIPE_ADAPTER_TYPE_CENTER_BANNER) || (viewType == RECIPE_ADAPTER_TYPE_BOTTOM_BANNER)) {
            // Branded recipes get the shared Smart banner holder for both the center and the
            // bottom slot, filled by loadBannerAd, and AATKit refresh is stopped.
            if (recipe.getBrand() != null) {
                adController.stopAddAppTRRefresh();
                return cachedBannerViewHolder;
            } else {

                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_recipe_ads_item, null, false);
                LinearLayout layout = (LinearLayout) v.findViewById(R.id.ads_container);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout
                        .LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER;
                v.setLayoutParams(params);

                // The center and the bottom slot use the same center placement view, so whichever
                // cell was created or bound last holds it.
                final View adView = AATKit.getPlacementView(adController.getCenterBannerPlacementId());
                if (adView.getParent() != null) {
                    ((ViewGroup) adView.getParent()).removeView(adView);
                }
                layout.addView(adView, params);
                return new CenterAdsViewHolder(v);
            }
        }


        // Any other view type falls back to a loading cell
        LoadViewHolder rvh;
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_load, parent, false);
        rvh = new LoadViewHolder(v);
        return rvh;
    }

    /**
     * Fills the cells whose content depends on position: serving text, sub-recipe titles,
     * ingredients, annotation text, steps, photos, reviews, the loading animation, the video and
     * the AATKit banners. The holder's class, not the view type, picks the branch.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ServingViewHolder) {
            ServingViewHolder rvh = (ServingViewHolder) holder;
            // Plural rules use customServing, and the servings type is appended right after the
            // formatted text with no separator.
            String serving = context == null ? "" : context.getResources().getQuantityString(R.plurals.serving_for_x, customServing, customServing);
            serving += recipe.getServingsType();
            rvh.servingTextView.setText(serving);
        } else if (holder instanceof SubRecipeViewHolder) {
            SubRecipeViewHolder rvh = (SubRecipeViewHolder) holder;
            SubRecipe subRecipe = (SubRecipe) getItem(position);
            rvh.subRecipeTextView.setText(subRecipe.getTitle());
        } else if (holder instanceof IngredientViewHolder) {
            IngredientViewHolder rvh = (IngredientViewHolder) holder;
            Ingredient ingredient = (Ingredient) getItem(position);

            if (recipe.isServingsEnable()) {
                // Scales the stored quantity by customServing over the recipe's serving count: 200
                // for 4 servings shown for 6 gives 200 × 6 / 4 = 300. The unit is plural only
                // above 1, and the "#.##" pattern keeps at most two decimals, so one third shows
                // as 0.33.
                float quantityValue = ingredient.getQuantityValue() * ((float) customServing / (float) recipe.getServingsCount());
                String unit;
                if (quantityValue > 1) {
                    unit = ingredient.getUnitPlural();
                } else {
                    unit = ingredient.getUnit();
                }

                String quantity = new DecimalFormat("#.##").format(quantityValue);
                if (unit == null) {
                    rvh.ingredientTextView.setText(context == null ? "" : String.format(context.getString(R.string.ingredient_text), quantity, ingredient.getName()));
                } else {
                    rvh.ingredientTextView.setText(context == null ? "" : String.format(context.getString(R.string.ingredient_text_with_metry), quantity, unit, ingredient.getName()));
                }
            } else {
                // Without scaling the raw quantity string is shown. When that string is empty but
                // a unit exists, the unit takes the quantity's place in the two-part format, and
                // with neither only the name is shown.
                String unit;
                if (ingredient.getQuantityValue() > 1) {
                    unit = ingredient.getUnitPlural();
                } else {
                    unit = ingredient.getUnit();
                }

                if (unit == null) {
                    if (TextUtils.isEmpty(ingredient.getQuantity())) {
                        rvh.ingredientTextView.setText(ingredient.getName());
                    } else {
                        rvh.ingredientTextView.setText(context == null ? "" : String.format(context.getString(R.string.ingredient_text), ingredient.getQuantity(), ingredient.getName()));
                    }
                } else {
                    if (TextUtils.isEmpty(ingredient.getQuantity())) {
                        rvh.ingredientTextView.setText(context == null ? "" : String.format(context.getString(R.string.ingredient_text), unit, ingredient.getName()));
                    } else {
                        rvh.ingredientTextView.setText(context == null ? "" : String.format(context.getString(R.string.ingredient_text_with_metry), ingredient.getQuantity(), unit, ingredient.getName()));
                    }
                }
            }
        } else if (holder instanceof PreparationAnnotationTextViewHolder) {
            PreparationAnnotationTextViewHolder rvh = (PreparationAnnotationTextViewHolder) holder;

            rvh.textAnnotationTextView.setText(recipe.getPrivateComment());
        } else if (holder instanceof PreparationCellViewHolder) {
            PreparationCellViewHolder rvh = (PreparationCellViewHolder) holder;
            // A step's number is its zero-based position plus one, so position 0 shows as step 1.
            // Without steps the placeholder shows the recipe's whole preparation list.
            if (hasPreparationStep) {
                Object object = getItem(position);
                if (object instanceof Step) {
                    Step step = (Step) object;
                    String orderText = context == null ? "" : String.format(context.getString(R.string.step_x), step.getPosition() + 1);
                    rvh.orderPreparationTextView.setText(orderText);
                    rvh.textPreparationTextView.setText(step.getText());
                }
            } else {
                String text = recipe.getPreparationList();
                rvh.textPreparationTextView.setText(text);
            }
        } else if (holder instanceof PhotoViewHolder) {
            PhotoViewHolder rvh = (PhotoViewHolder) holder;
            // Pictures are copied to a list for indexing, and a null collection counts as empty.
            ArrayList<Picture> pictures = recipe.getPictures() == null ? new ArrayList<Picture>() : new ArrayList<Picture>(recipe.getPictures());

            int photoCount = pictures.size();
            String infoText = photoCount == 0 ? (context == null ? "" : context.getString(R.string.no_photo_for_this_recipe)) :
                    context == null ? "" : context.getResources().getQuantityString(R.plurals.x_photos_for_this_recipe, photoCount, photoCount);
            rvh.infoTextView.setText(infoText);
            if (context != null) {
                String photoUrl;
                // These checks are not exclusive: each PhotoN holder extends the one before, so a
                // Photo3 holder passes the first three checks and loads images 1 to 3. The layout
                // was chosen from the picture count, so each index used here exists in the list.
                if (holder instanceof Photo1ViewHolder) {
                    photoUrl = PictureHelper.getPictureUrlForView(pictures.get(0), ((Photo1ViewHolder) rvh).photo1ImageView);
                    Glide.with(context).load(photoUrl).placeholder(placeHolderResId).into(((Photo1ViewHolder) rvh).photo1ImageView);
                }
                if (holder instanceof Photo2ViewHolder) {
                    photoUrl = PictureHelper.getPictureUrlForView(pictures.get(1), ((Photo2ViewHolder) rvh).photo2ImageView);
                    Glide.with(context).load(photoUrl).placeholder(placeHolderResId).into(((Photo2ViewHolder) rvh).photo2ImageView);
                }
                if (holder instanceof Photo3ViewHolder) {
                    photoUrl = PictureHelper.getPictureUrlForView(pictures.get(2), ((Photo3ViewHolder) rvh).photo3ImageView);
                    Glide.with(context).load(photoUrl).placeholder(placeHolderResId).into(((Photo3ViewHolder) rvh).photo3ImageView);
                }
                if (holder instanceof Photo4ViewHolder) {
                    photoUrl = PictureHelper.getPictureUrlForView(pictures.get(3), ((Photo4ViewHolder) rvh).photo4ImageView);
                    Glide.with(context).load(photoUrl).placeholder(placeHolderResId).into(((Photo4ViewHolder) rvh).photo4ImageView);
                }
                if (holder instanceof Photo5ViewHolder) {
                    photoUrl = PictureHelper.getPictureUrlForView(pictures.get(4), ((Photo5ViewHolder) rvh).photo5ImageView);
                    // The fifth slot is blurred with radius 20 and overlaid with the number of
                    // pictures beyond four, taken from the recipe's total count: a total of 9 puts
                    // 5 into the plus format.
                    Glide.with(context).load(photoUrl).placeholder(placeHolderResId).bitmapTransform(new BlurTransformation(context, 20)).into(((Photo5ViewHolder) rvh).photo5ImageView);
                    ((Photo5ViewHolder) rvh).photoCountTextView.setText(context == null ? "" : String.format(context.getString(R.string.plus_x), recipe.getPicturesCount() - 4));

                }
            }
        } else if (holder instanceof ReviewCellViewHolder) {
            ReviewCellViewHolder rvh = (ReviewCellViewHolder) holder;

            Object object = getItem(position);
            if (object instanceof Review) {
                Review review = (Review) object;
                // The last cell, when no trailing cell follows it, swaps its divider for bottom
                // padding.
                if (!hasExtraCell() && position == getItemCount() - 1) {
                    rvh.dividerView.setVisibility(View.GONE);
                    rvh.paddingView.setVisibility(View.VISIBLE);
                } else {
                    rvh.dividerView.setVisibility(View.VISIBLE);
                    rvh.paddingView.setVisibility(View.GONE);
                }
                rvh.ratingTextView.setText(String.valueOf(review.getRating()));
                // The anonymous label replaces a missing author name, and DateUtil formats the
                // publication date.
                String authorName = review.getAuthorName() == null && context != null ? context.getString(R.string.anonymous) : review.getAuthorName();
                rvh.infoTextView.setText(context == null ? "" : String.format(context.getString(R.string.review_info), authorName, DateUtil.formatReviewDate(context, review.getPublished())));
                rvh.reviewTextView.setText(review.getText());

                // Endless loading: binding a review in the last four positions asks for more
                // unless loading has ended or failed. With 20 cells, binding any of positions 16
                // to 19 calls onReachBottom, and each such bind calls it again.
                if (position >= getItemCount() - 4 && listenerDynamic != null && (lastCellState != LoadManager.LOAD_NO_MORE && lastCellState != LoadManager.LOAD_ERROR)) {
                    listenerDynamic.onReachBottom();
                }
            }
        } else if (holder instanceof LoadViewHolder) {
            LoadViewHolder rvh = (LoadViewHolder) holder;
            if (context != null) {
                // Starts the rotation on every bind; without a context no animation runs.
                Animation anim = AnimationUtils.loadAnimation(context, R.anim.anim_rotate);
                rvh.loadingImageView.startAnimation(anim);
            }


        } else if (holder instanceof VideoViewHolder) {
            onBindVideoViewHolder((VideoViewHolder) holder, position);
        } else if (holder instanceof TopAdsViewHolder) {
            // Recipes without a brand move the top placement view into this holder again on each
            // bind, detaching it from wherever it was; branded ones keep the empty container.
            if (recipe.getBrand() == null) {
                LinearLayout layout = ((TopAdsViewHolder) holder).addAppTRVLayout;
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout
                        .LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER;
                final View adView = AATKit.getPlacementView(adController.getTopBannerPlacementId());
                if (adView.getParent() != null) {
                    ((ViewGroup) adView.getParent()).removeView(adView);
                }
                layout.addView(adView, params);
            }
        } else if (holder instanceof CenterAdsViewHolder) {
            LinearLayout layout = ((CenterAdsViewHolder) holder).addAppTRVLayout;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout
                    .LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            // Same move for the center placement view; branded recipes never reach this holder,
            // since they get the Smart banner holder instead.
            if (recipe.getBrand() == null) {
                final View adView = AATKit.getPlacementView(adController.getCenterBannerPlacementId());
                if (adView.getParent() != null) {
                    ((ViewGroup) adView.getParent()).removeView(adView);
                }
                layout.addView(adView, params);
            }

        }
    }

    /**
     * Runs in one of two modes: an associated video, when the recipe has none of its own, shows
     * the random-video titles on a light gray background; otherwise the recipe's own video shows
     * its plain title on white. The background is the recipe's picture blurred with radius 50, or
     * the dish-type default when no URL is found. Player setup, the ad request and the listeners
     * only run on the first bind; later binds only refresh the texts and background.
     */
    public void onBindVideoViewHolder(VideoViewHolder holder, int position) {

        final Video video;
        if (recipe.getVideo() == null && recipe.getAssociatedVideo() != null) {
            holder.titleTextView.setText(R.string.random_top_video);
            holder.titleTextView.setVisibility(View.GONE);
            holder.titleRandomTextView.setVisibility(View.VISIBLE);
            holder.titleRecipeTextView.setVisibility(View.VISIBLE);
            holder.itemView.setBackgroundColor(
                    ContextCompat.getColor(context, R.color.gray_light));
            video = recipe.getAssociatedVideo();
            if (video != null) {
                holder.titleRecipeTextView.setText(video.getTitle());
            }
        } else {
            holder.titleTextView.setVisibility(View.VISIBLE);
            holder.itemView.setBackgroundColor(ContextCompat.getColor(context, android.R.color.white));
            holder.titleRandomTextView.setVisibility(View.GONE);
            holder.titleRecipeTextView.setVisibility(View.GONE);
            video = recipe.getVideo();
        }

        String url = PictureHelper.getPictureUrlForView(recipe.getPictures(), holder
                .backgroundImageView);

        if (holder.backgroundImageView != null) {
            if (url != null) {

                Glide.with(context)
                        .load(url)
                        .bitmapTransform(new BlurTransformation(context, 50))
                        .into(holder.backgroundImageView);
            } else {
                int resource = PictureHelper.getDefaultImageId(recipe.getDishType());
                holder.backgroundImageView.setImageResource(resource);
            }
        }

        // Prefers the HLS stream and falls back to the HD file when the HLS URL is empty. The
        // player is paused before the pre-roll is requested, so the content waits for the ad.
        if (imaVideoPlayer == null) {
            imaVideoPlayer = holder.videoPlayer;

            if (!TextUtils.isEmpty(video.getHlsURL())) {
                holder.videoPlayer.setVideoPath(video.getHlsURL());
            } else {
                holder.videoPlayer.setVideoPath(video.getHdURL());
            }
            holder.videoPlayer.pause();
            requestAds(holder.playButton, holder.videoPlayer, getAdTagUrl());

            holder.videoPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    if (mp != null) {
                        // Mutes playback once the media is prepared.
                        mp.setVolume(0, 0);
                    }
                }
            });
            holder.videoPlayer.addVideoCompletedListener(new MarmitonVideoPlayer.OnVideoCompletedListener() {
                @Override
                public void onVideoCompleted() {
                    // Tells IMA that the content has ended, so it can play any ad scheduled after
                    // it.
                    if (imaAdsLoader != null) {
                        imaAdsLoader.contentComplete();

                    }
                }
            });
            holder.playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Saves the current position before handing over to the listener, so playback
                    // elsewhere can start from it and reattach or restartVideo can seek back.
                    if (imaVideoPlayer != null) {
                        imaVideoPlayerPreviousPosition = imaVideoPlayer.getCurrentPosition();
                        if (listenerRecipe != null) {
                            listenerRecipe.onClickVideo(video, imaVideoPlayerPreviousPosition);
                        }
                    }

                }
            });
        }
    }

    /**
     * Builds the ad targeting string rid=<id>;dt=<dish type label>;brand=<author pseudo>; followed
     * by one titleword= entry for each title word longer than three characters. Id 42, label
     * Dessert, author chef1 and title "Tarte aux pommes" give
     * rid=42;dt=Dessert;brand=chef1;titleword=Tarte;titleword=pommes; and without an author the
     * brand part is empty but its separator stays, giving two semicolons in a row.
     */
    public SmartInfo getSmartInfo() {
        String[] superString = recipe.getTitle().split("\\s+");
        String titleWord = "";
        for (String word : superString) {
            if (word.length() > 3) {
                titleWord += "titleword=" + word + ";";
            }
        }
        return SmartAdServerProvider.getInstance(context).createSmart("322623", "rid="
                + recipe.getRecipeId() + ";dt=" + recipe.getDishType()
                .getLabel() + ";" + (recipe.getAuthor() == null ? "" :
                (recipe.getAuthor().getPseudo() == null ? "" : "brand=" + recipe.getAuthor()
                        .getPseudo())) + ";" + titleWord);
    }

    @Override
    public int getItemCount() {
        // Must agree with getItem: nine fixed cells (info, serving, preparation header,
        // annotation, review header and four banners), one per sub-recipe and ingredient, the
        // steps or one placeholder, the optional comment, photo, associated and video cells, the
        // reviews, and the trailing cell when hasExtraCell holds. One sub-recipe with two
        // ingredients, three steps and two reviews, with no more to load, gives 9 + 3 + 3 + 2 =
        // 17.
        int counter = 1 + 1 + 1 + 1 + 1 + 1 + getSubRecipes().size();
        for (SubRecipe subRecipe : getSubRecipes()) {
            counter += subRecipe.getIngredients().size();
        }
        counter += 1;
        counter = counter + (hasPreparationStep ? getSteps().size() : 1) + 1;
        if (hasAuthorComment) {
            counter += 1;
        }
        if (hasPhotoBlock) {
            counter += 1;
        }
        if (hasAssociatedRecipe) {
            counter += 1;
        }
        if (recipe.getVideo() != null || recipe.getAssociatedVideo() != null) {
            counter += 1;
        }
        counter += 1;
        counter += getReviews().size();
        return hasExtraCell() ? counter + 1 : counter;
    }

    /**
     * Shows the play badge when that associated recipe has its own video and the brand label when
     * it has a brand.
     */
    private void setBrandAndVideoView(Recipe recipe, TextView brandTextView, ImageView videoImageView) {
        if (recipe.getVideo() != null) {
            videoImageView.setVisibility(View.VISIBLE);
        } else {
            videoImageView.setVisibility(View.GONE);
        }
        if (recipe.getBrand() != null) {
            brandTextView.setVisibility(View.VISIBLE);
        } else {
            brandTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Fills one associated-recipe slot: the picture through Glide with the dish-type placeholder,
     * the fav_full icon when the recipe has a category id and the plain fav icon otherwise, then
     * title, review count and micro rating icons.
     */
    private void setAssociatedRecipe(Recipe recipe, ImageView imageView, ImageView favImageView, TextView textView, TextView rateTextView, LinearLayout ratingLayout) {
        int placeHolderId = PictureHelper.getDefaultImageId(recipe.getDishType());
        String pictureUrl = PictureHelper.getPictureUrlForView(recipe.getPictures(), imageView);
        if (context != null) {
            Glide.with(context).load(pictureUrl).placeholder(placeHolderId).into(imageView);
        }
        if (!TextUtils.isEmpty(recipe.getRecipeCategoryId())) {
            favImageView.setImageResource(R.drawable.vd_sel_ic_fav_full_white);
        } else {
            favImageView.setImageResource(R.drawable.vd_sel_ic_fav_white);
        }
        textView.setText(recipe.getTitle());
        rateTextView.setText(context == null ? "" : String.format(Locale.getDefault(), context.getString(R.string.x_advices), recipe.getRatingCount()));
        setRating(ratingLayout, recipe.getRating(), true);
    }

    /**
     * Looks up the info card's views once; onCreateViewHolder fills them.
     */
    public static class InfoViewHolder extends RecyclerView.ViewHolder {

        final TextView difficultyTextView;
        final TextView cookingTextView;
        final TextView bakingTextView;
        final TextView reviewTextView;
        final LinearLayout recipeRatingBar;
        final TextView authorTextView;
        final TextView dishTypeTextView;
        final TextView titleTextView;

        InfoViewHolder(View rootView) {
            super(rootView);
            difficultyTextView = (TextView) rootView.findViewById(R.id.text_difficulty);
            cookingTextView = (TextView) rootView.findViewById(R.id.text_cooking);
            bakingTextView = (TextView) rootView.findViewById(R.id.text_baking);
            reviewTextView = (TextView) rootView.findViewById(R.id.text_review);
            recipeRatingBar = (LinearLayout) rootView.findViewById(R.id.layout_rating);
            authorTextView = (TextView) rootView.findViewById(R.id.text_author);
            dishTypeTextView = (TextView) rootView.findViewById(R.id.text_dishtype);
            titleTextView = (TextView) rootView.findViewById(R.id.text_title);
        }
    }

    /**
     * Base for holders whose layout has a section divider image; onCreateViewHolder sets the
     * drawable for each subclass.
     */
    private static class DividerViewHolder extends RecyclerView.ViewHolder {
        final ImageView dividerImageView;

        DividerViewHolder(View rootView) {
            super(rootView);
            dividerImageView = (ImageView) rootView.findViewById(R.id.image_divider);
        }
    }

    public static class ServingViewHolder extends DividerViewHolder {

        final TextView servingTextView;

        final ImageButton servingMoreButton;

        final ImageButton servingLessButton;

        ServingViewHolder(View rootView) {
            super(rootView);
            servingTextView = (TextView) rootView.findViewById(R.id.text_serving);
            servingMoreButton = (ImageButton) rootView.findViewById(R.id.button_more_serving);
            servingLessButton = (ImageButton) rootView.findViewById(R.id.button_less_serving);
        }
    }

    private static class SubRecipeViewHolder extends RecyclerView.ViewHolder {

        final TextView subRecipeTextView;

        SubRecipeViewHolder(View rootView) {
            super(rootView);
            subRecipeTextView = (TextView) rootView.findViewById(R.id.text_sub_recipe);
        }
    }

    private static class IngredientViewHolder extends RecyclerView.ViewHolder {

        final TextView ingredientTextView;

        IngredientViewHolder(View rootView) {
            super(rootView);
            ingredientTextView = (TextView) rootView.findViewById(R.id.text_ingredient);
        }
    }

    public static class PreparationHeaderViewHolder extends DividerViewHolder {

        final TextView playTextView;


        PreparationHeaderViewHolder(View rootView) {
            super(rootView);
            playTextView = (TextView) rootView.findViewById(R.id.text_play);
        }
    }

    private static class PreparationCellViewHolder extends RecyclerView.ViewHolder {

        final TextView orderPreparationTextView;

        final TextView textPreparationTextView;

        PreparationCellViewHolder(View rootView) {
            super(rootView);
            orderPreparationTextView = (TextView) rootView.findViewById(R.id.text_preparation_order);
            textPreparationTextView = (TextView) rootView.findViewById(R.id.text_preparation_text);
        }
    }

    private static class PreparationAnnotationAddViewHolder extends RecyclerView.ViewHolder {

        final TextView addAnnotationTextView;

        PreparationAnnotationAddViewHolder(View rootView) {
            super(rootView);
            addAnnotationTextView = (TextView) rootView.findViewById(R.id.text_annotation_add);
        }
    }

    private static class PreparationAnnotationTextViewHolder extends RecyclerView.ViewHolder {

        final TextView textAnnotationTextView;

        final ImageView imageAnnotationTextView;

        PreparationAnnotationTextViewHolder(View rootView) {
            super(rootView);
            textAnnotationTextView = (TextView) rootView.findViewById(R.id.text_annotation_text);
            imageAnnotationTextView = (ImageView) rootView.findViewById(R.id.image_annotation);
        }
    }

    private static class PreparationFooterViewHolder extends RecyclerView.ViewHolder {

        final TextView chiefTextView;

        PreparationFooterViewHolder(View rootView) {
            super(rootView);
            chiefTextView = (TextView) rootView.findViewById(R.id.text_chief);
        }
    }


    /**
     * Base of the photo layouts, holding the add-photo link and the count text. Each PhotoN holder
     * extends the previous one and adds its Nth image, which the chained instanceof checks in
     * onBindViewHolder rely on.
     */
    private static class PhotoViewHolder extends DividerViewHolder {

        final TextView addPhotoTextView;
        final TextView infoTextView;

        PhotoViewHolder(View rootView) {
            super(rootView);
            addPhotoTextView = (TextView) rootView.findViewById(R.id.text_photo_add_picture);
            infoTextView = (TextView) rootView.findViewById(R.id.text_photo_info);
        }
    }

    private static class Photo1ViewHolder extends PhotoViewHolder {
        final ImageView photo1ImageView;

        Photo1ViewHolder(View rootView) {
            super(rootView);
            photo1ImageView = (ImageView) rootView.findViewById(R.id.image_photo_1);
        }
    }

    private static class Photo2ViewHolder extends Photo1ViewHolder {
        final ImageView photo2ImageView;

        Photo2ViewHolder(View rootView) {
            super(rootView);
            photo2ImageView = (ImageView) rootView.findViewById(R.id.image_photo_2);
        }
    }

    private static class Photo3ViewHolder extends Photo2ViewHolder {
        final ImageView photo3ImageView;

        Photo3ViewHolder(View rootView) {
            super(rootView);
            photo3ImageView = (ImageView) rootView.findViewById(R.id.image_photo_3);
        }
    }

    private static class Photo4ViewHolder extends Photo3ViewHolder {
        final ImageView photo4ImageView;

        Photo4ViewHolder(View rootView) {
            super(rootView);
            photo4ImageView = (ImageView) rootView.findViewById(R.id.image_photo_4);
        }
    }

    /**
     * The fifth slot is a frame with the image and a count text laid over it; the frame is the
     * click target.
     */
    private static class Photo5ViewHolder extends Photo4ViewHolder {
        final FrameLayout photo5Layout;
        final ImageView photo5ImageView;
        final TextView photoCountTextView;

        Photo5ViewHolder(View rootView) {
            super(rootView);
            photo5Layout = (FrameLayout) rootView.findViewById(R.id.layout_photo_5);
            photo5ImageView = (ImageView) rootView.findViewById(R.id.image_photo_5);
            photoCountTextView = (TextView) rootView.findViewById(R.id.text_photo_count);
        }
    }

    /**
     * The three slots use identical child ids, so each child is looked up inside its own slot
     * layout rather than from the root.
     */
    private static class AssociatedViewHolder extends DividerViewHolder {

        final LinearLayout associated1Layout;
        final LinearLayout associated2Layout;
        final LinearLayout associated3Layout;

        final ImageView associated1ImageView;
        final ImageView associated2ImageView;
        final ImageView associated3ImageView;

        final ImageView associatedFav1ImageView;
        final ImageView associatedFav2ImageView;
        final ImageView associatedFav3ImageView;

        final ImageView associatedPlay1ImageView;
        final ImageView associatedPlay2ImageView;
        final ImageView associatedPlay3ImageView;

        final TextView title1TextView;
        final TextView title2TextView;
        final TextView title3TextView;

        final LinearLayout rate1Layout;
        final LinearLayout rate2Layout;
        final LinearLayout rate3Layout;

        final TextView rate1TextView;
        final TextView rate2TextView;
        final TextView rate3TextView;

        final TextView brand1TextView;
        final TextView brand2TextView;
        final TextView brand3TextView;

        AssociatedViewHolder(View rootView) {
            super(rootView);
            associated1Layout = (LinearLayout) rootView.findViewById(R.id.layout_associated_1);
            associated2Layout = (LinearLayout) rootView.findViewById(R.id.layout_associated_2);
            associated3Layout = (LinearLayout) rootView.findViewById(R.id.layout_associated_3);

            associated1ImageView = (ImageView) associated1Layout.findViewById(R.id.image_associated);
            associated2ImageView = (ImageView) associated2Layout.findViewById(R.id.image_associated);
            associated3ImageView = (ImageView) associated3Layout.findViewById(R.id.image_associated);

            associatedFav1ImageView = (ImageView) associated1Layout.findViewById(R.id.image_fav);
            associatedFav2ImageView = (ImageView) associated2Layout.findViewById(R.id.image_fav);
            associatedFav3ImageView = (ImageView) associated3Layout.findViewById(R.id.image_fav);

            associatedPlay1ImageView = (ImageView) associated1Layout.findViewById(R.id.image_play);
            associatedPlay2ImageView = (ImageView) associated2Layout.findViewById(R.id.image_play);
            associatedPlay3ImageView = (ImageView) associated3Layout.findViewById(R.id.image_play);

            title1TextView = (TextView) associated1Layout.findViewById(R.id.text_title);
            title2TextView = (TextView) associated2Layout.findViewById(R.id.text_title);
            title3TextView = (TextView) associated3Layout.findViewById(R.id.text_title);

            rate1Layout = (LinearLayout) associated1Layout.findViewById(R.id.layout_rating);
            rate2Layout = (LinearLayout) associated2Layout.findViewById(R.id.layout_rating);
            rate3Layout = (LinearLayout) associated3Layout.findViewById(R.id.layout_rating);


            rate1TextView = (TextView) associated1Layout.findViewById(R.id.text_rate);
            rate2TextView = (TextView) associated2Layout.findViewById(R.id.text_rate);
            rate3TextView = (TextView) associated3Layout.findViewById(R.id.text_rate);

            brand1TextView = (TextView) associated1Layout.findViewById(R.id.text_branded);
            brand2TextView = (TextView) associated2Layout.findViewById(R.id.text_branded);
            brand3TextView = (TextView) associated3Layout.findViewById(R.id.text_branded);
        }
    }

    public static class ReviewHeaderViewHolder extends DividerViewHolder {

        final LinearLayout reviewItLayout;
        final RatingBar ratingBar;
        final TextView reviewTextView;
        final TextView noReviewTextView;

        ReviewHeaderViewHolder(View rootView) {
            super(rootView);
            reviewItLayout = (LinearLayout) rootView.findViewById(R.id.layout_review_it);
            ratingBar = (RatingBar) rootView.findViewById(R.id.rating_recipe);
            reviewTextView = (TextView) rootView.findViewById(R.id.text_review);
            noReviewTextView = (TextView) rootView.findViewById(R.id.text_no_review);
        }
    }

    /**
     * dividerView and paddingView are toggled in onBindViewHolder so that only the last review
     * shows padding instead of a divider.
     */
    public static class ReviewCellViewHolder extends RecyclerView.ViewHolder {

        final TextView ratingTextView;
        final TextView infoTextView;
        final TextView reviewTextView;
        final View dividerView;
        final View paddingView;

        ReviewCellViewHolder(View rootView) {
            super(rootView);
            ratingTextView = (TextView) rootView.findViewById(R.id.text_review_rating);
            infoTextView = (TextView) rootView.findViewById(R.id.text_review_info);
            reviewTextView = (TextView) rootView.findViewById(R.id.text_review);
            dividerView = rootView.findViewById(R.id.view_divider);
            paddingView = rootView.findViewById(R.id.view_padding);
        }
    }

    private static class ErrorViewHolder extends RecyclerView.ViewHolder {

        final TextView retryTextView;
        final TextView errorTextView;

        ErrorViewHolder(View rootView) {
            super(rootView);
            retryTextView = (TextView) rootView.findViewById(R.id.text_retry);
            errorTextView = (TextView) rootView.findViewById(R.id.text_error);
        }
    }

    /**
     * Top and center ad holders only expose the container that AATKit placement views are moved
     * into.
     */
    private static class TopAdsViewHolder extends RecyclerView.ViewHolder {
        final LinearLayout addAppTRVLayout;

        TopAdsViewHolder(View rootView) {
            super(rootView);
            addAppTRVLayout = (LinearLayout) rootView.findViewById(R.id.ads_container);
        }
    }

    private static class CenterAdsViewHolder extends RecyclerView.ViewHolder {
        final LinearLayout addAppTRVLayout;

        CenterAdsViewHolder(View rootView) {
            super(rootView);
            addAppTRVLayout = (LinearLayout) rootView.findViewById(R.id.ads_container);
        }
    }

    private static class LoadViewHolder extends RecyclerView.ViewHolder {

        final ImageView loadingImageView;

        LoadViewHolder(View rootView) {
            super(rootView);
            loadingImageView = (ImageView) rootView.findViewById(R.id.image_loading);
        }
    }

    /**
     * Holds the Smart AdServer banner that loadBannerAd fills and onDestroy releases.
     */
    private static class BannerViewHolder extends RecyclerView.ViewHolder {

        final SASBannerView bannerView;

        BannerViewHolder(View rootView) {
            super(rootView);
            bannerView = (SASBannerView) rootView.findViewById(R.id.banner);
        }
    }

    /**
     * Extends SmartViewHolder, and its ids come from this module's R class rather than the base
     * one used by the other holders. videoPlayer is not final because onViewAttachedToWindow swaps
     * in the kept player.
     */
    private static class VideoViewHolder extends SmartRecyclerAdapter.SmartViewHolder {
        public TextView titleTextView;
        public TextView titleRandomTextView;
        public TextView titleRecipeTextView;

        public MarmitonVideoPlayer videoPlayer;
        public FrameLayout playButton;
        public ImageView backgroundImageView;

        public VideoViewHolder(View root) {
            super(root);

            titleTextView = (TextView) root.findViewById(com.calvifen.marmiton.recipe.R.id.title_textview);
            titleRandomTextView = (TextView) root.findViewById(com.calvifen.marmiton.recipe.R.id.title_random_textview);
            titleRecipeTextView = (TextView) root.findViewById(com.calvifen.marmiton.recipe.R.id.title_recipe_textview);

            videoPlayer = (MarmitonVideoPlayer) root.findViewById(com.calvifen.marmiton.recipe.R.id.video_player);
            playButton = (FrameLayout) root.findViewById(com.calvifen.marmiton.recipe.R.id.play_imagebutton);
            backgroundImageView = (ImageView) root.findViewById(com.calvifen.marmiton.recipe.R.id.background_imageview);
        }
    }

    /**
     * Listener for cell interaction
     */
    interface RecipeAdapterListener {
        /**
         * Several click handlers call these methods without a null check, so the owner needs to
         * pass a non-null listener.
         */
        void onClickAddPicture();

        void onClickAddAnnotation();

        void onClickModifyAnnotation();

        void onClickScrollToComment();

        void onClickPicture(int index, View view);

        void onClickAssociatedRecipe(Recipe recipe, int position);

        void onClickFavAssociatedRecipe(ImageView view, Recipe recipe, int position);

        void onClickStartStepByStep();

        void onClickStartTimer();

        void onClickReviewIt(View view, float rating);

        /**
         * Receives seconds: the minutes shown in the info card times 60.
         */
        void onClickRecipeTime(int timeInSeconds);

        /**
         * previousPosition is the player position saved right before the call.
         */
        void onClickVideo(Video video, int previousPosition);
    }

    /**
     * Set the rating bar value according to the mock image
     *
     * @param ratingLinearLayout The vertical linear layout
     * @param rating             The rating, it must be in the [0;5] interval
     * @param micro              True if it is a micro rating layout, false otherwise
     */
    private void setRating(LinearLayout ratingLinearLayout, int rating, boolean micro) {
        // Below 5, star i gets the normal icon only when the rating is at least i, and the fifth
        // star always gets the disabled icon, so a rating of 3 lights stars 1 to 3. A rating of 5
        // or more lights all five, and 0 or less lights none.
        if (rating < 5) {
            int disabled;
            int normal;
            if (micro) {
                normal = R.drawable.vd_dra_ic_rating_micro;
            } else {
                normal = R.drawable.vd_dra_ic_rating_medium;
            }
            if (micro) {
                disabled = R.drawable.vd_dra_ic_rating_micro_disabled;
            } else {
                disabled = R.drawable.vd_dra_ic_rating_medium_disabled;
            }
            ((ImageView) ratingLinearLayout.findViewById(R.id.image_rate_5)).setImageResource(disabled);
            ((ImageView) ratingLinearLayout.findViewById(R.id.image_rate_4)).setImageResource(rating < 4 ? disabled : normal);
            ((ImageView) ratingLinearLayout.findViewById(R.id.image_rate_3)).setImageResource(rating < 3 ? disabled : normal);
            ((ImageView) ratingLinearLayout.findViewById(R.id.image_rate_2)).setImageResource(rating < 2 ? disabled : normal);
            ((ImageView) ratingLinearLayout.findViewById(R.id.image_rate_1)).setImageResource(rating < 1 ? disabled : normal);
        } else {
            int normal;
            if (micro) {
                normal = R.drawable.vd_dra_ic_rating_micro;
            } else {
                normal = R.drawable.vd_dra_ic_rating_medium;
            }
            ((ImageView) ratingLinearLayout.findViewById(R.id.image_rate_1)).setImageResource(normal);
            ((ImageView) ratingLinearLayout.findViewById(R.id.image_rate_2)).setImageResource(normal);
            ((ImageView) ratingLinearLayout.findViewById(R.id.image_rate_3)).setImageResource(normal);
            ((ImageView) ratingLinearLayout.findViewById(R.id.image_rate_4)).setImageResource(normal);
            ((ImageView) ratingLinearLayout.findViewById(R.id.image_rate_5)).setImageResource(normal);
        }
    }

    /**
     * Stores the rating, then reapplies the rating, visibility and listeners to the kept review
     * header. If no header has been created yet, nothing else happens, and a header created
     * later starts from the stored value.
     */
    void notifyItemRatingChanged(float rating, int visibility) {
        this.rating = rating;
        if (reviewHeaderViewHolder != null) {

            final ReviewHeaderViewHolder rvh = reviewHeaderViewHolder;
            rvh.reviewItLayout.setVisibility(visibility);
            rvh.reviewItLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listenerRecipe.onClickReviewIt(view, rvh.ratingBar.getRating());
                    PostReviewFragment.setupRatingTextView(context, rvh.reviewTextView, rvh.ratingBar.getRating());
                }
            });
            // Detaching first keeps setRating from firing the user listener. Unlike the listener
            // set in onCreateViewHolder, the one set here calls onClickReviewIt directly instead
            // of posting it.
            rvh.ratingBar.setOnRatingBarChangeListener(null);
            rvh.ratingBar.setRating(rating);
            if (rating != 0) {
                PostReviewFragment.setupRatingTextView(context, rvh.reviewTextView, rating);
            }
            rvh.ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                    if (v < 1) {
                        ratingBar.setRating(1);
                    } else {
                        PostReviewFragment.setupRatingTextView(context, rvh.reviewTextView, v);
                        listenerRecipe.onClickReviewIt(rvh.reviewItLayout, v);
                    }
                }
            });
        }
    }

    @Override
    public void setLastCellState(int state) {
        // Only stores the state; the trailing cell changes once the adapter is notified.
        lastCellState = state;
    }


    public boolean hasExtraCell() {
        // A trailing cell exists while loading, after a successful load and after an error;
        // LOAD_NO_MORE and any other state remove it.
        return lastCellState == LoadManager.LOAD_ERROR || lastCellState == LoadManager.LOAD_SUCCESS || lastCellState == LoadManager.LOAD_IN_PROGRESS;
    }

    /**
     * runOnUiThread is only used when the stored context is an Activity; since the constructor
     * keeps the application context, the notification otherwise runs on the calling thread. Either
     * way the observer's onChanged fires and reloads the banner of a branded recipe.
     */
    public final void recipeAdapterNotifyDataSetChanged() {
        if (context != null) {
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AATRecipeAdapter.this.notifyDataSetChanged();
                    }
                });
            } else {
                super.notifyDataSetChanged();
            }
        } else {
            super.notifyDataSetChanged();
        }
    }

    public float getRating() {
        return rating;
    }

    /**
     * Only stores the value; an existing header shows it after notifyItemRatingChanged or when a
     * new header is created.
     */
    public void setRating(float rating) {
        this.rating = rating;
    }

    /**
     * Copied once on first use, so later changes to the recipe's sub-recipes are not seen; a null
     * collection becomes an empty list.
     */
    private ArrayList<SubRecipe> getSubRecipes() {
        if (subRecipes == null) {
            Collection<SubRecipe> s = recipe.getSubRecipes();
            if (s == null) {
                subRecipes = new ArrayList<>();
            } else {
                subRecipes = new ArrayList<>(s);
            }

        }
        return subRecipes;
    }

    /**
     * Copied again whenever the recipe's review count differs from the cached copy, so reviews
     * added by paging show up in the next getItem or getItemCount. A replacement of equal size is
     * not picked up, and a null collection keeps any existing copy.
     */
    private ArrayList<Review> getReviews() {
        if (reviews == null || (recipe.getReviews() != null && recipe.getReviews().size() != reviews.size())) {
            Collection<Review> s = recipe.getReviews();
            if (s == null) {
                reviews = new ArrayList<>();
            } else {
                reviews = new ArrayList<>(s);
            }

        }
        return reviews;
    }

    /**
     * Copied once on first use, element by element in the collection's iteration order; the
     * constructor already forces this copy through hasPreparationStep.
     */
    private ArrayList<Step> getSteps() {
        if (steps == null) {
            Collection<Step> s = recipe.getSteps();
            if (s == null) {
                steps = new ArrayList<>();
            } else {
                steps = new ArrayList<>();
                for (Step step: s) {
                    steps.add(step);
                }
            }

        }
        return steps;
    }

    /**
     * A private comment counts only when the recipe also has a category id; if either is empty,
     * the add-annotation cell is shown.
     */
    private boolean hasPrivateComment() {
        //noinspection SimplifiableIfStatement
        if (TextUtils.isEmpty(recipe.getRecipeCategoryId()) || TextUtils.isEmpty(recipe.getPrivateComment())) {
            return false;
        }

        return true;
    }

    @Override
    public void onViewAttachedToWindow(final RecyclerView.ViewHolder holder) {
        // When the video cell comes on screen, the kept player is put back into the holder, sought
        // to the saved position and played, and an analytics event is sent.
        super.onViewAttachedToWindow(holder);

        if (holder instanceof VideoViewHolder) {

            if (imaVideoPlayer != null) {
                imaVideoPlayer.seekTo(imaVideoPlayerPreviousPosition);
                ((VideoViewHolder) holder).videoPlayer = imaVideoPlayer;
            }

            if (((VideoViewHolder) holder).videoPlayer != null) {
                ((VideoViewHolder) holder).videoPlayer.seekTo(imaVideoPlayerPreviousPosition);
                ((VideoViewHolder) holder).videoPlayer.play();
                GAHelper.sendEvent(context,
                        "recipe-sheet",
                        "statistics",
                        "is-playing-autoplay-video",
                        "Attached");
            }

        }
    }

    @Override
    public void onViewDetachedFromWindow(final RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);

        // Saves the position and pauses when the video cell leaves the screen, so the next attach
        // resumes from there.
        if (holder instanceof VideoViewHolder) {
            if (((VideoViewHolder) holder).videoPlayer != null) {
                imaVideoPlayerPreviousPosition = ((VideoViewHolder) holder).videoPlayer.getCurrentPosition();
                ((VideoViewHolder) holder).videoPlayer.pause();
                GAHelper.sendEvent(context,
                        "recipe-sheet",
                        "statistics",
                        "is-playing-autoplay-video",
                        "Detached");
            }

        }

    }

    /**
     * Loads a Smart AdServer banner into the cached holder using the fixed ids and the
     * getSmartInfo target; nothing happens before the holder exists. Layout changes from the
     * callbacks run on the UI thread through executeOnUIThread.
     */
    public void loadBannerAd() {

        if (cachedBannerViewHolder != null && cachedBannerViewHolder.bannerView != null) {
            cachedBannerViewHolder.bannerView.setExpandParentContainer((FrameLayout) cachedBannerViewHolder.itemView);
            cachedBannerViewHolder.bannerView.loadAd(24255,
                    "322623",
                    7747,
                    true,
                    getSmartInfo().getTarget(),
                    new SASAdView.AdResponseHandler() {

                        @Override
                        public void adLoadingCompleted(final SASAdElement responseAd) {
                            if (cachedBannerViewHolder != null && cachedBannerViewHolder.bannerView != null) {
                                cachedBannerViewHolder.bannerView.executeOnUIThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        if (cachedBannerViewHolder != null && cachedBannerViewHolder.bannerView != null) {
                                            // Parallax creatives get no expand container; any
                                            // other creative expands within the holder's frame.
                                            if (responseAd instanceof SASNativeParallaxAdElement) {
                                                cachedBannerViewHolder.bannerView.setExpandParentContainer(null);
                                            } else {
                                                cachedBannerViewHolder.bannerView.setExpandParentContainer((FrameLayout)
                                                        cachedBannerViewHolder.itemView);
                                            }

                                            // set container view height to match the creative height
                                            int optimalHeight = cachedBannerViewHolder.bannerView.getOptimalHeight();
                                            // A non-positive optimal height collapses both the
                                            // holder and the banner to 0.
                                            if (optimalHeight <= 0) {
                                                optimalHeight = 0;
                                            }
                                            cachedBannerViewHolder.itemView.getLayoutParams().height = optimalHeight;
                                            cachedBannerViewHolder.bannerView.getLayoutParams().height = optimalHeight;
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
                                            // A failed load sets the slot's height to zero, so no
                                            // empty banner area stays in the list.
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

    public SASBannerView getCachedBannerView() {
        return cachedBannerViewHolder != null ? cachedBannerViewHolder.bannerView : null;
    }

    public void onDestroy() {
        // Releases the cached Smart banner view, if one exists.
        SASBannerView adView = getCachedBannerView();
        if (adView != null) {
            adView.onDestroy();
        }
    }

    public void restartVideo() {
        if (imaVideoPlayer != null) {
            // Resumes only when a position was saved, so a player whose saved position is 0 is
            // left as it is; this path calls start where the attach path calls play.
            if (imaVideoPlayerPreviousPosition > 0) {
                imaVideoPlayer.seekTo(imaVideoPlayerPreviousPosition);
                imaVideoPlayer.start();
            }
        }
    }

    /**
     * Builds an IMA request for the given tag URL, shows ads inside the play-button frame when it
     * is a ViewGroup, and supplies content progress so IMA can time its ads. The answer comes back
     * through the loaded listener set in the constructor.
     */
    private void requestAds(View playButton, MarmitonVideoPlayer videoPlayer,
                            String adTagXmlUrl) {

        AdDisplayContainer container = imaSdkFactory.createAdDisplayContainer();

        if (playButton instanceof ViewGroup) {
            container.setAdContainer((ViewGroup) playButton);
        }

        AdsRequest request = imaSdkFactory.createAdsRequest();
        request.setAdTagUrl(adTagXmlUrl);
        request.setAdDisplayContainer(container);
        request.setContentProgressProvider(new com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider() {
            @Override
            public VideoProgressUpdate getContentProgress() {
                // Returns VIDEO_TIME_NOT_READY while an ad is showing, before a player exists, or while the
                // duration is still unknown (0 or less). Otherwise it returns the player's current
                // position and duration.
                if (imaIsAdDisplayed || imaVideoPlayer == null
                        || imaVideoPlayer.getDuration() <= 0) {
                    return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
                }
                return new VideoProgressUpdate(imaVideoPlayer.getCurrentPosition(),
                        imaVideoPlayer.getDuration());
            }
        });
        imaAdsLoader.requestAds(request);
    }

    @Override
    public void onAdError(AdErrorEvent adErrorEvent) {
        // On any ad error the content is played instead.
        if (imaVideoPlayer != null) {
            imaVideoPlayer.play();
        }
    }

    @Override
    public void onAdEvent(AdEvent event) {
        Log.i("MARMITON", "Event: " + event.getType());
        // LOADED starts the ad and holds the content. The pause and resume requests set and clear
        // imaIsAdDisplayed, and both leave the content paused. ALL_ADS_COMPLETED destroys the
        // manager, clears the field and plays the content.
        switch (event.getType()) {
            case LOADED:
                imaAdsManager.start();
                if (imaVideoPlayer != null) {
                    imaVideoPlayer.pause();
                }
                break;
            case CONTENT_PAUSE_REQUESTED:
                imaIsAdDisplayed = true;
                if (imaVideoPlayer != null) {

                    imaVideoPlayer.pause();
                }
                break;
            case CONTENT_RESUME_REQUESTED:
                imaIsAdDisplayed = false;
                if (imaVideoPlayer != null) {
                    imaVideoPlayer.pause();

                }
                break;
            case ALL_ADS_COMPLETED:
                if (imaAdsManager != null) {
                    imaAdsManager.destroy();
                    imaAdsManager = null;
                }

                if (imaVideoPlayer != null) {
                    imaVideoPlayer.play();

                }
                break;
            default:
                break;
        }



    }

    /**
     * Builds the video ad tag URL from the fixed ad unit path, the getSmartInfo target wrapped
     * again by createSmart, the recipe page URL and an empty last argument; the result is also
     * stored in adTagUrl.
     */
    public String getAdTagUrl() {
        final SmartInfo smartInfo = SmartAdServerProvider.getInstance(context).createSmart(
                "322623", getSmartInfo().getTarget());
        adTagUrl =  UrlBuilder.getDFPFullUrl(
                context,
                "/229683329/marmiton/video/preroll_MTF_content",
                smartInfo.getTarget(),
                recipe.getPageURL(),
                "");
        return adTagUrl;
    }

}
