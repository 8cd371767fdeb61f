package com.calvifen.marmiton.recipe;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.IntDef;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvifen.common.smart.activities.SmartActivityBase;
import com.calvifen.common.smart.adapter.SmartRecyclerAdapter;
import com.calvifen.common.smart.object.SmartAdViewReference;
import com.calvifen.common.smart.object.SmartInfo;
import com.calvifen.marmiton.R;
import com.calvifen.marmiton.base.controller.DynamicRecyclerViewListener;
import com.calvifen.marmiton.base.helper.DateUtil;
import com.calvifen.marmiton.base.helper.LoadManager;
import com.calvifen.marmiton.base.helper.PictureHelper;
import com.calvifen.marmiton.base.helper.analytics.GAHelper;
import com.calvifen.marmiton.base.helper.analytics.SmartAdServerProvider;
import com.calvifen.marmiton.base.helper.error.ErrorableAdapter;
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
import com.smartadserver.android.library.SASBannerView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;

import jp.wasabeef.glide.transformations.BlurTransformation;

/**
 * Adapter for the recipe RecyclerView.
 */
public class RecipeAdapter extends SmartRecyclerAdapter<SmartRecyclerAdapter.SmartViewHolder> implements
        ErrorableAdapter {

    // region For ViewHolder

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
     * ERROR and LOAD are never returned by getItem as a model; getSmartItemViewType picks one of
     * them for the trailing cell from lastCellState, ERROR when the state is
     * LoadManager.LOAD_ERROR and LOAD otherwise.
     */
    static final int RECIPE_ADAPTER_TYPE_ERROR = 13;
    static final int RECIPE_ADAPTER_TYPE_LOAD = 14;
    /**
     * The PHOTO_EMPTY to PHOTO_5 types never come out of getItem; getSmartItemViewType derives
     * them from the single PHOTO marker by counting recipe pictures, so each picture count gets
     * its own layout with a matching number of image slots.
     */
    static final int RECIPE_ADAPTER_TYPE_PHOTO_EMPTY = 15;
    static final int RECIPE_ADAPTER_TYPE_PHOTO_1 = 16;
    static final int RECIPE_ADAPTER_TYPE_PHOTO_2 = 17;
    static final int RECIPE_ADAPTER_TYPE_PHOTO_3 = 18;
    static final int RECIPE_ADAPTER_TYPE_PHOTO_4 = 19;
    static final int RECIPE_ADAPTER_TYPE_PHOTO_5 = 20;
    /**
     * Chosen for the row whose getItem result is a Video object, which is the row right after the
     * preparation header when the recipe has a video.
     */
    static final int RECIPE_ADAPTER_TYPE_VIDEO = 21;

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({RECIPE_ADAPTER_TYPE_INFO,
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
    RECIPE_ADAPTER_TYPE_VIDEO})
    @interface RecipeAdapterCell {
    }

    // End Region

    // Region For SAS
    private final HashMap<Integer, SmartAdViewReference> adsReferences;
    private int indexCenterBanner;
    private int indexBottomBanner;
    private SASBannerView centerSmart;
    private SASBannerView bottomSmart;
    private SmartAdViewReference referenceBottom;
    private SmartAdViewReference referenceCenter;
    // End Region

    private final Recipe recipe;
    /**
     * Filled on first use by getSubRecipes from recipe.getSubRecipes() and then kept, so
     * sub-recipes or ingredients added to the recipe later are not seen by the row layout.
     */
    private ArrayList<SubRecipe> subRecipes;
    /**
     * Based on  {@link Step}.
     */
    private ArrayList<Step> steps;
    /**
     * Copy of recipe.getReviews(), rebuilt by getReviews whenever the recipe holds a different
     * number of reviews, which is how newly loaded review pages become new rows.
     */
    private ArrayList<Review> reviews;
    private String videoPictureUrl;

    /**
     * Servings count used to scale ingredient quantities and shown in the serving row; it starts
     * at recipe.getServingsCount(), so the scaling factor starts at 1.
     */
    private int customServing;

    /**
     * Decided once in the constructor from whether the recipe has a video; when true, a photo row
     * is added after the annotation and footer rows, and placeHolderResId is set for it.
     */
    private final boolean hasPhotoBlock;
    /**
     * Decided once from the cached step list; when false, the preparation section shows a single
     * cell holding recipe.getPreparationList() instead of one cell per step.
     */
    private final boolean hasPreparationStep;
    /**
     * True when the author comment is non-empty; adds the footer row that renders that comment as
     * HTML.
     */
    private final boolean hasAuthorComment;
    /**
     * True when the associated recipe collection is non-null and non-empty; adds the single
     * associated row, which shows up to three of them.
     */
    private final boolean hasAssociatedRecipe;
    /**
     * Set only when hasPhotoBlock is true, which is also the only case in which photo rows exist,
     * so photo binding always sees an assigned placeholder.
     */
    private int placeHolderResId;

    /**
     * Context.
     */
    private Context context;

    /**
     * Listener to the dynamics items of RecyclerView.
     */
    private DynamicRecyclerViewListener listenerDynamic;

    /**
     * Listener to the items of RecyclerView.
     */
    private RecipeAdapterListener listenerRecipe;

    /**
     * State of last cell.
     */
    private int lastCellState;
    /**
     * RecyclerView.
     */
    private RecyclerView recyclerView;

    /**
     * Last rating handed in through notifyItemRatingChanged or setRating; a review header created
     * later starts its RatingBar at this value.
     */
    private float rating;
    /**
     * Most recently created review header holder, kept so notifyItemRatingChanged can update it
     * without a rebind; it stays null until the header row has been created.
     */
    private ReviewHeaderViewHolder reviewHeaderViewHolder;

    /**
     * Listener to click on a photo.
     */
    private View.OnClickListener onClickPicture = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag is the picture index 0 to 4 set on each image slot when the photo holder is
            // created, and it becomes the index passed to onClickPicture.
            Object tag = view.getTag();
            // Views without an Integer tag are ignored, as are clicks made when no listener was
            // supplied.
            if (listenerRecipe != null && tag != null && tag instanceof Integer) {
                listenerRecipe.onClickPicture((Integer) tag, view);
            }
        }
    };

    /**
     * Listeners to add a picture
     */
    private View.OnClickListener onClickAddPictureListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (listenerRecipe != null) {
                listenerRecipe.onClickAddPicture();
            }
        }
    };

    /**
     * Interface to manage the click on the RecyclerView entries.
     */
    interface RecipeAdapterListener {

        /**
         * Manage the click on a photo.
         *
         * @param index Position of the photo.
         * @param view  Current {@link View}.
         */
        void onClickPicture(int index, View view);

        /**
         * Manage the click on add picture.
         */
        void onClickAddPicture();

        /**
         * Start the step-by-step.
         */
        void onClickStartStepByStep();

        /**
         * Start the timer.
         */
        void onClickStartTimer();

        /**
         * Open the user review fragment.
         *
         * @param view   Current {@link View}.
         * @param rating The rating clicked by the user.
         */
        void onClickReviewIt(View view, float rating);

        /**
         * Manage the click on an associated recipe.
         *
         * @param recipe Selected {@link Recipe}.
         * @param index  Position of the selected recipe.
         */
        void onClickAssociatedRecipe(Recipe recipe, int index);

        /**
         * Manage the favorite action.
         *
         * @param view   Current {@link View}.
         * @param recipe Selected {@link Recipe}.
         * @param index  Position of the selected recipe.
         */
        void onClickFavAssociatedRecipe(ImageView view, Recipe recipe, int index);

        /**
         * Scroll to comment.
         */
        void onClickScrollToComment();

        /**
         * Modify the annotation.
         */
        void onClickModifyAnnotation();

        /**
         * Show timer.
         *
         * @param timerSeconds Time in seconds.
         */
        void onClickRecipeTime(int timerSeconds);

        /**
         * Add the annotation.
         */
        void onClickAddAnnotation();

        /**
         * Manage the click on video.
         *
         * @param video Selected {@link Video}.
         */
        void onClickVideo(Video video);
    }

    // endregion

    // region ViewHolder

    private static class DividerViewHolder extends SmartViewHolder {
        /**
         * Subclasses share this divider image; each creation branch in smartOnCreateViewHolder
         * sets the drawable for its section, such as the rolling pin for servings or the spoon for
         * preparation.
         */
        final ImageView dividerImageView;

        DividerViewHolder(View itemView) {
            super(itemView);
            dividerImageView = (ImageView) itemView.findViewById(R.id.image_divider);
        }
    }

    /**
     * Filled entirely in smartOnCreateViewHolder and never in smartOnBindViewHolder, because
     * everything it shows comes from the recipe itself and there is only one info row.
     */
    public static class InfoViewHolder extends SmartViewHolder {
        final TextView difficultyTextView;
        final TextView cookingTextView;
        final TextView bakingTextView;
        final TextView reviewTextView;
        final LinearLayout recipeRatingBar;
        final TextView authorTextView;
        final TextView dishTypeTextView;
        final TextView titleTextView;

        InfoViewHolder(View itemView) {
            super(itemView);
            difficultyTextView = (TextView) itemView.findViewById(R.id.text_difficulty);
            cookingTextView = (TextView) itemView.findViewById(R.id.text_cooking);
            bakingTextView = (TextView) itemView.findViewById(R.id.text_baking);
            reviewTextView = (TextView) itemView.findViewById(R.id.text_review);
            recipeRatingBar = (LinearLayout) itemView.findViewById(R.id.layout_rating);
            authorTextView = (TextView) itemView.findViewById(R.id.text_author);
            dishTypeTextView = (TextView) itemView.findViewById(R.id.text_dishtype);
            titleTextView = (TextView) itemView.findViewById(R.id.text_title);
        }
    }

    /**
     * The plus and minus buttons are hidden when the holder is created, so customServing cannot
     * change through this row; only the text is refreshed on bind.
     */
    public static class ServingViewHolder extends DividerViewHolder {
        final TextView servingTextView;
        final ImageButton servingMoreButton;
        final ImageButton servingLessButton;

        ServingViewHolder(View itemView) {
            super(itemView);
            servingTextView = (TextView) itemView.findViewById(R.id.text_serving);
            servingMoreButton = (ImageButton) itemView.findViewById(R.id.button_more_serving);
            servingLessButton = (ImageButton) itemView.findViewById(R.id.button_less_serving);
        }
    }

    private static class SubRecipeViewHolder extends SmartViewHolder {
        final TextView subRecipeTextView;

        SubRecipeViewHolder(View itemView) {
            super(itemView);
            subRecipeTextView = (TextView) itemView.findViewById(R.id.text_sub_recipe);
        }
    }

    private static class IngredientViewHolder extends SmartViewHolder {
        final TextView ingredientTextView;

        IngredientViewHolder(View itemView) {
            super(itemView);
            ingredientTextView = (TextView) itemView.findViewById(R.id.text_ingredient);
        }
    }

    public static class PreparationHeaderViewHolder extends DividerViewHolder {
        final TextView playTextView;

        PreparationHeaderViewHolder(View itemView) {
            super(itemView);
            playTextView = (TextView) itemView.findViewById(R.id.text_play);
        }
    }

    private static class PreparationCellViewHolder extends SmartViewHolder {

        final TextView orderPreparationTextView;
        final TextView textPreparationTextView;

        PreparationCellViewHolder(View itemView) {
            super(itemView);
            orderPreparationTextView = (TextView) itemView.findViewById(R.id.text_preparation_order);
            textPreparationTextView = (TextView) itemView.findViewById(R.id.text_preparation_text);
        }
    }

    private static class PreparationAnnotationAddViewHolder extends SmartViewHolder {

        final TextView addAnnotationTextView;

        PreparationAnnotationAddViewHolder(View itemView) {
            super(itemView);
            addAnnotationTextView = (TextView) itemView.findViewById(R.id.text_annotation_add);
        }
    }

    private static class PreparationAnnotationTextViewHolder extends SmartViewHolder {
        final TextView textAnnotationTextView;
        final ImageView imageAnnotationTextView;

        PreparationAnnotationTextViewHolder(View itemView) {
            super(itemView);
            textAnnotationTextView = (TextView) itemView.findViewById(R.id.text_annotation_text);
            imageAnnotationTextView = (ImageView) itemView.findViewById(R.id.image_annotation);
        }
    }

    private static class PreparationFooterViewHolder extends SmartViewHolder {
        final TextView chiefTextView;

        PreparationFooterViewHolder(View itemView) {
            super(itemView);
            chiefTextView = (TextView) itemView.findViewById(R.id.text_chief);
        }
    }

    /**
     * Used as is for the empty photo layout; each numbered subclass adds one more image, so
     * binding can check instanceof from Photo1 up to Photo5 and load one picture per level.
     */
    private static class PhotoViewHolder extends DividerViewHolder {
        final TextView addPhotoTextView;
        final TextView infoTextView;

        PhotoViewHolder(View itemView) {
            super(itemView);
            addPhotoTextView = (TextView) itemView.findViewById(R.id.text_photo_add_picture);
            infoTextView = (TextView) itemView.findViewById(R.id.text_photo_info);
        }
    }

    /**
     * A Photo3ViewHolder also passes the Photo1 and Photo2 checks in smartOnBindViewHolder, so it
     * loads pictures 0, 1 and 2.
     */
    private static class Photo1ViewHolder extends PhotoViewHolder {
        final ImageView photo1ImageView;

        Photo1ViewHolder(View itemView) {
            super(itemView);
            photo1ImageView = (ImageView) itemView.findViewById(R.id.image_photo_1);
        }
    }

    private static class Photo2ViewHolder extends Photo1ViewHolder {
        final ImageView photo2ImageView;

        Photo2ViewHolder(View itemView) {
            super(itemView);
            photo2ImageView = (ImageView) itemView.findViewById(R.id.image_photo_2);
        }
    }

    private static class Photo3ViewHolder extends Photo2ViewHolder {

        final ImageView photo3ImageView;

        Photo3ViewHolder(View itemView) {
            super(itemView);
            photo3ImageView = (ImageView) itemView.findViewById(R.id.image_photo_3);
        }
    }

    private static class Photo4ViewHolder extends Photo3ViewHolder {

        final ImageView photo4ImageView;

        Photo4ViewHolder(View itemView) {
            super(itemView);
            photo4ImageView = (ImageView) itemView.findViewById(R.id.image_photo_4);
        }
    }

    /**
     * The fifth slot is a layout that also carries a count of the remaining pictures; the tag and
     * click listener for index 4 sit on the layout, not on the image.
     */
    private static class Photo5ViewHolder extends Photo4ViewHolder {

        final RelativeLayout photo5Layout;
        final ImageView photo5ImageView;
        final TextView photoCountTextView;

        Photo5ViewHolder(View itemView) {
            super(itemView);
            photo5Layout = (RelativeLayout) itemView.findViewById(R.id.layout_photo_5);
            photo5ImageView = (ImageView) itemView.findViewById(R.id.image_photo_5);
            photoCountTextView = (TextView) itemView.findViewById(R.id.text_photo_count);
        }
    }

    /**
     * Holds three identical recipe cards; each card's children share ids, so they are looked up
     * inside the card's own layout rather than from itemView.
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

        AssociatedViewHolder(View itemView) {
            super(itemView);
            associated1Layout = (LinearLayout) itemView.findViewById(R.id.layout_associated_1);
            associated2Layout = (LinearLayout) itemView.findViewById(R.id.layout_associated_2);
            associated3Layout = (LinearLayout) itemView.findViewById(R.id.layout_associated_3);

            // Searching inside associated1Layout, not itemView, is what keeps the first card's
            // image_associated apart from the same id in the other two cards.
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

    /**
     * Carries the RatingBar whose value is either given by notifyItemRatingChanged or picked by
     * the user; picking a value of 1 or more opens the review screen through the listener.
     */
    public static class ReviewHeaderViewHolder extends DividerViewHolder {
        final LinearLayout reviewItLayout;
        final RatingBar ratingBar;
        final TextView reviewTextView;
        final TextView noReviewTextView;

        ReviewHeaderViewHolder(View itemView) {
            super(itemView);
            reviewItLayout = (LinearLayout) itemView.findViewById(R.id.layout_review_it);
            ratingBar = (RatingBar) itemView.findViewById(R.id.rating_recipe);
            reviewTextView = (TextView) itemView.findViewById(R.id.text_review);
            noReviewTextView = (TextView) itemView.findViewById(R.id.text_no_review);
        }
    }

    /**
     * dividerView and paddingView are toggled on bind so that only the very last row of the list
     * gets bottom padding instead of a divider.
     */
    public static class ReviewCellViewHolder extends SmartViewHolder {
        final TextView ratingTextView;
        final TextView infoTextView;
        final TextView reviewTextView;
        final View dividerView;
        final View paddingView;

        ReviewCellViewHolder(View itemView) {
            super(itemView);
            ratingTextView = (TextView) itemView.findViewById(R.id.text_review_rating);
            infoTextView = (TextView) itemView.findViewById(R.id.text_review_info);
            reviewTextView = (TextView) itemView.findViewById(R.id.text_review);
            dividerView = itemView.findViewById(R.id.view_divider);
            paddingView = itemView.findViewById(R.id.view_padding);
        }
    }

    private static class LoadViewHolder extends SmartViewHolder {
        final ImageView loadingImageView;

        LoadViewHolder(View itemView) {
            super(itemView);
            loadingImageView = (ImageView) itemView.findViewById(R.id.image_loading);
        }
    }

    private static class ErrorViewHolder extends SmartViewHolder {
        final TextView retryTextView;
        final TextView errorTextView;

        ErrorViewHolder(View itemView) {
            super(itemView);
            retryTextView = (TextView) itemView.findViewById(R.id.text_retry);
            errorTextView = (TextView) itemView.findViewById(R.id.text_error);
        }
    }

    // End Region

    private static class VideoViewHolder extends SmartViewHolder {

        /**
         * The fields are filled in the constructor and set up on bind by onBindVideoViewHolder,
         * which picks the stream URL and wires the play button.
         */
        public TextView titleTextView;
        public MarmitonVideoPlayer videoPlayer;
        public ImageButton playButton;

        public VideoViewHolder(View itemView) {
            super(itemView);

            titleTextView = (TextView) itemView.findViewById(R.id.title_textview);
            videoPlayer = (MarmitonVideoPlayer) itemView.findViewById(R.id.video_player);
            playButton = (ImageButton) itemView.findViewById(R.id.play_imagebutton);
        }
    }

    /**
     * The recipe is used right away, so it must be non-null; context may be null, in which case
     * text built from resources shows as empty strings and image loads are skipped.
     */
    RecipeAdapter(Recipe recipe, RecipeAdapterListener listenerRecipe, DynamicRecyclerViewListener listenerDynamic, Context context,
                  SmartActivityBase smartActivity, RecyclerView recyclerView) {
        super(context, smartActivity);
        if (context != null) {
            // Only the application context is kept, so the adapter holds no reference to the
            // calling Activity; that context is also what recipeAdapterNotifyDataSetChanged checks
            // with instanceof.
            this.context = context.getApplicationContext();
        }
        this.recipe = recipe;
        this.customServing = recipe.getServingsCount();
        // Evaluated once, so a video set on the recipe later does not add a photo row, even though
        // getSmartItemCount and getItem check recipe.getVideo() on every call to decide the video
        // row.
        this.hasPhotoBlock = recipe.getVideo() != null;
        // Calling getSteps here fills the steps cache, so the step list is fixed from construction
        // on.
        this.hasPreparationStep = !getSteps().isEmpty();
        this.hasAuthorComment = !TextUtils.isEmpty(recipe.getAuthorComment());
        this.hasAssociatedRecipe = !(recipe.getAssociatedRecipes() == null || recipe.getAssociatedRecipes().isEmpty());
        // The placeholder depends on the dish type and is only needed by photo rows, which exist
        // only when hasPhotoBlock is true.
        if (hasPhotoBlock) {
            this.placeHolderResId = PictureHelper.getDefaultImageId(recipe.getDishType());
        }
        this.listenerRecipe = listenerRecipe;
        this.listenerDynamic = listenerDynamic;
        // Starting in the in-progress state makes hasExtraCell true, so the list ends with a
        // loading cell until setLastCellState reports another state.
        this.lastCellState = LoadManager.LOAD_IN_PROGRESS;
        this.recyclerView = recyclerView;

        // Created empty here and returned as is by getAdsReferences, so the ad-handling base class
        // reads and writes this one map.
        adsReferences = new HashMap<>();
    }

    @Override
    public long getSmartItemId(int position) {
        // Ids are plain positions, so a row's id changes whenever rows before it are added or
        // removed, for example when a review page arrives.
        return position;
    }

    /**
     * Based on {@link #getItemCount()}.
     */
    private Object getItem(int position) {
        // Walks the sections in display order, subtracting each section's size from position until
        // it lands in one. Example with one sub-recipe of three ingredients, a video, five steps,
        // no footer, the photo block, no associated recipes and two reviews: 0 info, 1 serving, 2
        // sub-recipe, 3 to 5 ingredients, 6 header, 7 video, 8 to 12 steps, 13 annotation, 14
        // photo, 15 review header, 16 and 17 reviews, 18 trailing cell.
        Object o = null;

        if (position == 0) {
            // Info
            o = RECIPE_ADAPTER_TYPE_INFO;
        } else {
            // After this step, position counts from the serving row, so 0 now means serving.
            position--;

            if (position == 0) {
                // Serving
                o = RECIPE_ADAPTER_TYPE_SERVING;

            } else {
                // Now position 0 is the first sub-recipe title; in the example, absolute position
                // 4 becomes 2.
                position--;

                // Size of the whole ingredient section, one title row per sub-recipe plus its
                // ingredients; in the example 1 + 3 = 4.
                int subRecipeCount = getSubRecipes().size();
                for (SubRecipe subRecipe : getSubRecipes()) {
                    subRecipeCount += subRecipe.getIngredients().size();
                }

                // Inside the section, each sub-recipe takes its title row at incrementer and then
                // its ingredients. Example: position 2 does not match the title at 0, incrementer
                // becomes 1, and 2 falls in the range from 1 to 3, so the ingredient at index 2 -
                // 1 = 1 is returned.
                if (position >= 0 && position < subRecipeCount) {
                    int incrementer = 0;
                    for (SubRecipe subRecipe : getSubRecipes()) {
                        if (incrementer == position) {
                            // Already found
                            return subRecipe;
                        }
                        incrementer++;
                        // Ingredients are read by index from a fresh ArrayList copy, since the
                        // sub-recipe exposes them as a collection and the index within it comes
                        // from position minus incrementer.
                        if (position >= incrementer && position < (incrementer + subRecipe.getIngredients().size())) {
                            // Already found
                            return new ArrayList<>(subRecipe.getIngredients()).get(position - incrementer);
                        }
                        // Skips past this sub-recipe's ingredients so the next title lands at the
                        // next incrementer value.
                        incrementer += subRecipe.getIngredients().size();
                    }
                }
                // Only reached when position was beyond the ingredient section; position 0 is then
                // the preparation header.
                position -= subRecipeCount;

                if (position == 0) {
                    o = RECIPE_ADAPTER_TYPE_PREPARATION_HEADER;

                } else {
                    position--;

                    // The video row is only present when the recipe currently has a video, and it
                    // sits between the header and the steps, matching the +1 in getSmartItemCount
                    // and getIndexForItemViewTypeForBottom.
                    if (recipe.getVideo() != null) {

                        if (position == 0) {
                            return recipe.getVideo();
                        }
                        position--;
                    }

                    // Without steps the section still takes one row, the plain preparation cell,
                    // so the layout keeps the same shape whether or not steps exist.
                    int preparationCount = hasPreparationStep ? getSteps().size() : 1;
                    if (position >= 0 && position < preparationCount) {

                        // Steps are indexed from a copy of the cached list; in the example,
                        // absolute position 8 gives step index 0.
                        o = hasPreparationStep ? new ArrayList<>(getSteps()).get(position) : RECIPE_ADAPTER_TYPE_PREPARATION_CELL;

                    } else {
                        position -= preparationCount;

                        // There is exactly one annotation row; which type it gets depends on
                        // hasPrivateComment, so the text type needs both a category id and a
                        // non-empty private comment.
                        if (position == 0) {
                            // Annotation, as text or as add button
                            o = hasPrivateComment() ? RECIPE_ADAPTER_TYPE_PREPARATION_ANNOTATION_TEXT : RECIPE_ADAPTER_TYPE_PREPARATION_ANNOTATION_ADD;

                        } else {
                            position--;

                            // The footer, photo and associated rows are each optional and each
                            // consumes one position only when present, in this fixed order,
                            // matching the conditions in getSmartItemCount.
                            if (hasAuthorComment) {
                                if (position == 0) {
                                    return RECIPE_ADAPTER_TYPE_PREPARATION_FOOTER;
                                }
                                position--;
                            }

                            if (hasPhotoBlock) {
                                if (position == 0) {
                                    return RECIPE_ADAPTER_TYPE_PHOTO;
                                }
                                position--;
                            }

                            if (hasAssociatedRecipe) {
                                if (position == 0) {
                                    return RECIPE_ADAPTER_TYPE_ASSOCIATED;
                                }
                                position--;
                            }

                            // The review header is always present, even with no reviews, and in
                            // that case it shows its no-review text.
                            if (position == 0) {

                                o = RECIPE_ADAPTER_TYPE_REVIEW_HEADER;

                            } else {
                                position--;

                                // Positions past the reviews return the lastCellState Integer,
                                // which getSmartItemViewType resolves to the load or error cell;
                                // getSmartItemCount adds that row only when hasExtraCell is true.
                                if (position < getReviews().size()) {
                                    o = getReviews().get(position);
                                } else {
                                    // The error or load
                                    o = lastCellState;
                                }
                            }
                        }
                    }
                }
            }
        }

        return o;
    }

    int getIndexForItemViewTypeForCenter() {
        // Counts the rows before the preparation header, which is therefore the header's position.
        // Example: one sub-recipe with three ingredients gives 2 + 1 + 3 = 6.
        int indexForUpdate = 0;

        //Info + Serving
        indexForUpdate += 2;

        for (SubRecipe subRecipe : getSubRecipes()) {
            // +1 for the recipe
            indexForUpdate++;

            for (Ingredient ingredient : subRecipe.getIngredients()) {

                // +1 for the ingredient
                indexForUpdate++;
            }
        }

        return indexForUpdate;
    }

    /**
     * Continues past the preparation section: the header, the video row if any, the steps or one
     * plain cell, the annotation, and the author footer if any. For the example above with a
     * video, five steps and no footer this gives 6 + 1 + 1 + 5 + 1 = 14.
     */
    int getIndexForItemViewTypeForBottom() {

        // Repeats the counting of getIndexForItemViewTypeForCenter and then goes on past the
        // preparation section, so the result is the position of the first row after it (the photo,
        // associated or review header row).
        int indexForUpdate = 0;

        //Info + Serving
        indexForUpdate += 2;

        for (SubRecipe subRecipe : getSubRecipes()) {
            //+ 1 for Subrecipe title
            indexForUpdate++;

            for (Ingredient ingredient : subRecipe.getIngredients()) {
                indexForUpdate++;
            }
        }

        //Preparation Header
        indexForUpdate++;

        // The video row is counted here because getItem places it inside the preparation section,
        // between the header and the steps.
        if (recipe.getVideo() != null) {
            indexForUpdate += 1;
        }

        //Preparation Text
        indexForUpdate += hasPreparationStep ? getSteps().size() : 1;

        //Annotation
        indexForUpdate++;

        //Preparation Footer
        if (hasAuthorComment) {
            indexForUpdate++;
        }

        return indexForUpdate;
    }

    ArrayList<Integer> getIndexForItemViewType(@RecipeAdapterCell int viewType) {
        // Scans every position up to getItemCount() and calls getItem for each, so its cost grows
        // with the whole list. The ERROR, LOAD, PHOTO_EMPTY and PHOTO_1 to PHOTO_5 types have no
        // case below, so asking for them yields an empty list.
        ArrayList<Integer> indices = new ArrayList<>();
        for (int position = 0; position < getItemCount(); position++) {
            Object o = getItem(position);
            switch (viewType) {
                case RECIPE_ADAPTER_TYPE_INFO:
                    if (o instanceof Integer && o.equals(RECIPE_ADAPTER_TYPE_INFO))
                        indices.add(position);
                    break;
                case RECIPE_ADAPTER_TYPE_SERVING:
                    if (o instanceof Integer && o.equals(RECIPE_ADAPTER_TYPE_SERVING))
                        indices.add(position);
                    break;
                case RECIPE_ADAPTER_TYPE_SUB_RECIPE:
                    if (o instanceof SubRecipe)
                        indices.add(position);
                    break;
                case RECIPE_ADAPTER_TYPE_INGREDIENT:
                    if (o instanceof Ingredient)
                        indices.add(position);
                    break;
                case RECIPE_ADAPTER_TYPE_PREPARATION_HEADER:
                    if (o instanceof Integer && o.equals(RECIPE_ADAPTER_TYPE_PREPARATION_HEADER))
                        indices.add(position);
                    break;
                case RECIPE_ADAPTER_TYPE_PREPARATION_CELL:
                    // A preparation cell is either the Integer marker, when there are no steps, or
                    // a Step object, so both forms are collected.
                    if (o instanceof Integer && o.equals(RECIPE_ADAPTER_TYPE_PREPARATION_CELL))
                        indices.add(position);
                    else if (o instanceof Step)
                        indices.add(position);
                    break;
                case RECIPE_ADAPTER_TYPE_PREPARATION_ANNOTATION_ADD:
                    if (o instanceof Integer && o.equals(RECIPE_ADAPTER_TYPE_PREPARATION_ANNOTATION_ADD))
                        indices.add(position);
                    break;
                case RECIPE_ADAPTER_TYPE_PREPARATION_ANNOTATION_TEXT:
                    if (o instanceof Integer && o.equals(RECIPE_ADAPTER_TYPE_PREPARATION_ANNOTATION_TEXT))
                        indices.add(position);
                    break;
                case RECIPE_ADAPTER_TYPE_PREPARATION_FOOTER:
                    if (o instanceof Integer && o.equals(RECIPE_ADAPTER_TYPE_PREPARATION_FOOTER))
                        indices.add(position);
                    break;
                case RECIPE_ADAPTER_TYPE_PHOTO:
                    if (o instanceof Integer && o.equals(RECIPE_ADAPTER_TYPE_PHOTO))
                        indices.add(position);
                    break;
                case RECIPE_ADAPTER_TYPE_ASSOCIATED:
                    if (o instanceof Integer && o.equals(RECIPE_ADAPTER_TYPE_ASSOCIATED))
                        indices.add(position);
                    break;
                case RECIPE_ADAPTER_TYPE_REVIEW_HEADER:
                    if (o instanceof Integer && o.equals(RECIPE_ADAPTER_TYPE_REVIEW_HEADER))
                        indices.add(position);
                    break;
                case RECIPE_ADAPTER_TYPE_REVIEW_CELL:
                    if (o instanceof Review)
                        indices.add(position);
                    break;
                // Matches the Video object itself, since getItem returns recipe.getVideo() for
                // that row and not an Integer marker.
                case RECIPE_ADAPTER_TYPE_VIDEO:
                    if (o instanceof Video)
                        indices.add(position);
                    break;
            }
        }
        return indices;
    }

    @Override
    public
    @RecipeAdapterCell
    int getSmartItemViewType(int position) {

        // 64 is the error state of the last cell
        @RecipeAdapterCell
        int viewType = lastCellState == LoadManager.LOAD_ERROR ? RECIPE_ADAPTER_TYPE_ERROR : RECIPE_ADAPTER_TYPE_LOAD;

        // An Integer marker maps to the type of the same value, except PHOTO, which is split by
        // picture count; an Integer that matches no branch keeps the load or error default set
        // above.
        Object o = getItem(position);
        // Boxed equals against int constants works through autoboxing: RECIPE_ADAPTER_TYPE_INFO
        // becomes Integer 0, which equals an Integer marker holding 0.
        if (o instanceof Integer) {
            if (o.equals(RECIPE_ADAPTER_TYPE_INFO)) {
                viewType = RECIPE_ADAPTER_TYPE_INFO;

            } else if (o.equals(RECIPE_ADAPTER_TYPE_SERVING)) {
                viewType = RECIPE_ADAPTER_TYPE_SERVING;

            } else if (o.equals(RECIPE_ADAPTER_TYPE_PREPARATION_HEADER)) {
                viewType = RECIPE_ADAPTER_TYPE_PREPARATION_HEADER;

            } else if (o.equals(RECIPE_ADAPTER_TYPE_PREPARATION_CELL)) {
                viewType = RECIPE_ADAPTER_TYPE_PREPARATION_CELL;

            } else if (o.equals(RECIPE_ADAPTER_TYPE_PREPARATION_ANNOTATION_ADD)) {
                viewType = RECIPE_ADAPTER_TYPE_PREPARATION_ANNOTATION_ADD;

            } else if (o.equals(RECIPE_ADAPTER_TYPE_PREPARATION_ANNOTATION_TEXT)) {
                viewType = RECIPE_ADAPTER_TYPE_PREPARATION_ANNOTATION_TEXT;

            } else if (o.equals(RECIPE_ADAPTER_TYPE_PREPARATION_FOOTER)) {
                viewType = RECIPE_ADAPTER_TYPE_PREPARATION_FOOTER;

            } else if (o.equals(RECIPE_ADAPTER_TYPE_PHOTO)) {
                // The layout follows the picture count: 0 or null gives the empty layout, 1 to 4
                // give the layout of that size, and any count of 5 or more, for example 7, gives
                // PHOTO_5.
                if (recipe.getPictures() == null || recipe.getPictures().size() == 0) {
                    viewType = RECIPE_ADAPTER_TYPE_PHOTO_EMPTY;
                } else {
                    switch (recipe.getPictures().size()) {
                        case 1:
                            viewType = RECIPE_ADAPTER_TYPE_PHOTO_1;
                            break;
                        case 2:
                            viewType = RECIPE_ADAPTER_TYPE_PHOTO_2;
                            break;
                        case 3:
                            viewType = RECIPE_ADAPTER_TYPE_PHOTO_3;
                            break;
                        case 4:
                            viewType = RECIPE_ADAPTER_TYPE_PHOTO_4;
                            break;
                        default:
                            viewType = RECIPE_ADAPTER_TYPE_PHOTO_5;
                    }
                }
            } else if (o.equals(RECIPE_ADAPTER_TYPE_ASSOCIATED)) {
                viewType = RECIPE_ADAPTER_TYPE_ASSOCIATED;

            } else if (o.equals(RECIPE_ADAPTER_TYPE_REVIEW_HEADER)) {
                viewType = RECIPE_ADAPTER_TYPE_REVIEW_HEADER;
            }

        } else if (o instanceof SubRecipe) {
            viewType = RECIPE_ADAPTER_TYPE_SUB_RECIPE;

        } else if (o instanceof Ingredient) {
            viewType = RECIPE_ADAPTER_TYPE_INGREDIENT;

        } else if (o instanceof Step) {
            viewType = RECIPE_ADAPTER_TYPE_PREPARATION_CELL;

        } else if (o instanceof Review) {
            viewType = RECIPE_ADAPTER_TYPE_REVIEW_CELL;

        } else if (o instanceof Video) {
            viewType = RECIPE_ADAPTER_TYPE_VIDEO;

        } else {
            // Reached for null or any other object type, which gives the same load or error choice
            // as the default above.
            viewType = lastCellState == LoadManager.LOAD_ERROR ? RECIPE_ADAPTER_TYPE_ERROR : RECIPE_ADAPTER_TYPE_LOAD;
        }

        return viewType;
    }

    @Override
    public SmartViewHolder smartOnCreateViewHolder(ViewGroup parent, int viewType) {

        // Each branch builds the holder for one view type; rows with a single instance, such as
        // info, footer and associated, are filled here and not on bind.
        SmartViewHolder viewHolder = null;

        if (viewType == RECIPE_ADAPTER_TYPE_INFO) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_recipe_info, parent, false);
            InfoViewHolder infoViewHolder = new InfoViewHolder(view);
            // Title and dish type are set once at creation; the dish type is dereferenced, so the
            // recipe must have one.
            infoViewHolder.titleTextView.setText(recipe.getTitle());
            infoViewHolder.dishTypeTextView.setText(recipe.getDishType().getLabel());
            // Author
            String authorOrSponso;
            // A brand takes priority over the author: a branded recipe shows sponso_by with the
            // brand name, otherwise made_by with the author's pseudo, or the anonymous string when
            // there is no author.
            if (context != null && recipe.getBrand() != null) {
                authorOrSponso = String.format(context.getString(R.string.sponso_by), recipe.getBrand().getName());
            } else {
                String pseudo = recipe.getAuthor() == null && context != null ?
                        context.getString(R.string.anonymous) : recipe.getAuthor().getPseudo();

                authorOrSponso = context == null ? "" : String.format(context.getString(R.string.made_by), pseudo);
            }
            infoViewHolder.authorTextView.setText(authorOrSponso);
            // Baking time
            String baking = context == null ? "" : String.format(context.getString(R.string.x_min), recipe.getCookingTime());
            // bakingTextView shows getCookingTime and cookingTextView below shows
            // getPreparationTime; both values are formatted with the x_min string.
            infoViewHolder.bakingTextView.setText(baking);
            infoViewHolder.bakingTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The time is a string of minutes, so "15" becomes 15 * 60 = 900 seconds
                        // for the timer; a missing or non-numeric value throws
                        // NumberFormatException and only logs.
                        int time = Integer.parseInt(recipe.getCookingTime());
                        listenerRecipe.onClickRecipeTime(time * 60);
                    } catch (NumberFormatException nfe) {
                        Log.e("MARMITON", "getCooking time is not set");
                    }
                }
            });
            // Cooking time
            String cooking = context == null ? "" : String.format(context.getString(R.string.x_min), recipe.getPreparationTime());
            infoViewHolder.cookingTextView.setText(cooking);
            infoViewHolder.cookingTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        int time = Integer.parseInt(recipe.getPreparationTime());
                        listenerRecipe.onClickRecipeTime(time * 60);
                    } catch (NumberFormatException nfe) {
                        Log.e("MARMITON", "Preparation time is not set");
                    }
                }
            });
            // Difficulty
            if (context != null) {
                String[] difficultyStringArray = context.getResources().getStringArray(R.array.recipe_difficulty);
                // Difficulty is 1-based: difficulty 3 reads index 2 of recipe_difficulty, so
                // values must lie between 1 and the array length.
                infoViewHolder.difficultyTextView.setText(difficultyStringArray[recipe.getDifficulty() - 1]);
            }
            // Rating
            setRating(infoViewHolder.recipeRatingBar, recipe.getRating(), false);
            // Number of review
            String review = context == null ? "" : context.getResources().getQuantityString(R.plurals.review_count, recipe.getRatingCount(), recipe.getRatingCount());
            infoViewHolder.reviewTextView.setText(review);
            infoViewHolder.reviewTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listenerRecipe != null) {
                        listenerRecipe.onClickScrollToComment();
                    }
                }
            });

            viewHolder = infoViewHolder;

        } else if (viewType == RECIPE_ADAPTER_TYPE_SERVING) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_recipe_serving, parent, false);
            ServingViewHolder servingViewHolder = new ServingViewHolder(view);
            // Both serving buttons are hidden at creation and never shown again in this adapter,
            // so the serving text on bind always uses the customServing set in the constructor.
            servingViewHolder.dividerImageView.setImageResource(R.drawable.vd_dra_ic_divider_rollingpin);
            servingViewHolder.servingMoreButton.setVisibility(View.GONE);
            servingViewHolder.servingLessButton.setVisibility(View.GONE);
            viewHolder = servingViewHolder;

        } else if (viewType == RECIPE_ADAPTER_TYPE_SUB_RECIPE) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_recipe_sub_recipe, parent, false);
            SubRecipeViewHolder subRecipeViewHolder = new SubRecipeViewHolder(view);
            viewHolder = subRecipeViewHolder;

        } else if (viewType == RECIPE_ADAPTER_TYPE_INGREDIENT) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_recipe_ingredient, parent, false);
            IngredientViewHolder ingredientViewHolder = new IngredientViewHolder(view);
            viewHolder = ingredientViewHolder;

        } else if (viewType == RECIPE_ADAPTER_TYPE_PREPARATION_HEADER) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_recipe_preparation_header, parent, false);
            PreparationHeaderViewHolder headerViewHolder = new PreparationHeaderViewHolder(view);
            headerViewHolder.dividerImageView.setImageResource(R.drawable.vd_dra_ic_divider_spoon);
            // The step-by-step entry is offered only when steps exist; clicking it sends a
            // statistics event when the view has a context and then starts step-by-step through
            // the listener.
            if (!getSteps().isEmpty()) {
                headerViewHolder.playTextView.setVisibility(View.VISIBLE);
                headerViewHolder.playTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Context context = v.getContext();
                        if (context != null) {
                            GAHelper.sendEvent(v.getContext(), "recipe-sheet", "statistics", "did-click-step-by-step", "from-sheet");
                        }
                        listenerRecipe.onClickStartStepByStep();
                    }
                });
            } else {
                headerViewHolder.playTextView.setVisibility(View.GONE);
            }

            viewHolder = headerViewHolder;

        } else if (viewType == RECIPE_ADAPTER_TYPE_PREPARATION_CELL) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_recipe_preparation_cell, parent, false);
            PreparationCellViewHolder preparationCellViewHolder = new PreparationCellViewHolder(view);
            // With no steps, the single plain cell holds the full preparation text and has no step
            // number to show.
            if (!hasPreparationStep) {
                preparationCellViewHolder.orderPreparationTextView.setVisibility(View.GONE);
            }
            viewHolder = preparationCellViewHolder;

        } else if (viewType == RECIPE_ADAPTER_TYPE_PREPARATION_ANNOTATION_ADD) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_recipe_preparation_annotation_add, parent, false);
            PreparationAnnotationAddViewHolder preparationAnnotationAddViewHolder = new PreparationAnnotationAddViewHolder(view);
            preparationAnnotationAddViewHolder.addAnnotationTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listenerRecipe.onClickAddAnnotation();
                }
            });
            viewHolder = preparationAnnotationAddViewHolder;

        } else if (viewType == RECIPE_ADAPTER_TYPE_PREPARATION_ANNOTATION_TEXT) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_recipe_preparation_annotation_text, parent, false);
            PreparationAnnotationTextViewHolder preparationAnnotationTextViewHolder = new PreparationAnnotationTextViewHolder(view);
            preparationAnnotationTextViewHolder.imageAnnotationTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listenerRecipe != null) {
                        listenerRecipe.onClickModifyAnnotation();
                    }
                }
            });
            viewHolder = preparationAnnotationTextViewHolder;

        } else if (viewType == RECIPE_ADAPTER_TYPE_PREPARATION_FOOTER) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_recipe_preparation_footer, parent, false);
            PreparationFooterViewHolder preparationFooterViewHolder = new PreparationFooterViewHolder(view);
            // The author comment is parsed as HTML, with the flagged overload on API 24 and later
            // and the older one before, and LinkMovementMethod makes its links tappable.
            Spanned chiefText = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(recipe.getAuthorComment(), Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(recipe.getAuthorComment());
            preparationFooterViewHolder.chiefTextView.setText(chiefText);
            preparationFooterViewHolder.chiefTextView.setMovementMethod(LinkMovementMethod.getInstance());
            viewHolder = preparationFooterViewHolder;

        } else if (viewType == RECIPE_ADAPTER_TYPE_PHOTO_EMPTY) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_recipe_photo_empty, parent, false);
            PhotoViewHolder photoViewHolder = new PhotoViewHolder(view);
            photoViewHolder.dividerImageView.setImageResource(R.drawable.vd_dra_ic_divider_dish);
            photoViewHolder.addPhotoTextView.setOnClickListener(onClickAddPictureListener);
            viewHolder = photoViewHolder;

        } else if (viewType == RECIPE_ADAPTER_TYPE_PHOTO_1) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_recipe_photo_1, parent, false);
            Photo1ViewHolder photo1ViewHolder = new Photo1ViewHolder(view);
            photo1ViewHolder.dividerImageView.setImageResource(R.drawable.vd_dra_ic_divider_dish);
            photo1ViewHolder.addPhotoTextView.setOnClickListener(onClickAddPictureListener);
            // Tags give the zero-based picture index that onClickPicture reads back, so the slot
            // order here must match the picture order used on bind.
            photo1ViewHolder.photo1ImageView.setTag(0);
            photo1ViewHolder.photo1ImageView.setOnClickListener(onClickPicture);
            viewHolder = photo1ViewHolder;

        } else if (viewType == RECIPE_ADAPTER_TYPE_PHOTO_2) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_recipe_photo_2, parent, false);
            Photo2ViewHolder photo2ViewHolder = new Photo2ViewHolder(view);
            photo2ViewHolder.dividerImageView.setImageResource(R.drawable.vd_dra_ic_divider_dish);
            photo2ViewHolder.addPhotoTextView.setOnClickListener(onClickAddPictureListener);
            photo2ViewHolder.photo1ImageView.setTag(0);
            photo2ViewHolder.photo2ImageView.setTag(1);
            photo2ViewHolder.photo1ImageView.setOnClickListener(onClickPicture);
            photo2ViewHolder.photo2ImageView.setOnClickListener(onClickPicture);
            viewHolder = photo2ViewHolder;

        } else if (viewType == RECIPE_ADAPTER_TYPE_PHOTO_3) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_recipe_photo_3, parent, false);
            Photo3ViewHolder photo3ViewHolder = new Photo3ViewHolder(view);
            photo3ViewHolder.dividerImageView.setImageResource(R.drawable.vd_dra_ic_divider_dish);
            photo3ViewHolder.addPhotoTextView.setOnClickListener(onClickAddPictureListener);
            photo3ViewHolder.photo1ImageView.setTag(0);
            photo3ViewHolder.photo2ImageView.setTag(1);
            photo3ViewHolder.photo3ImageView.setTag(2);
            photo3ViewHolder.photo1ImageView.setOnClickListener(onClickPicture);
            photo3ViewHolder.photo2ImageView.setOnClickListener(onClickPicture);
            photo3ViewHolder.photo3ImageView.setOnClickListener(onClickPicture);
            viewHolder = photo3ViewHolder;

        } else if (viewType == RECIPE_ADAPTER_TYPE_PHOTO_4) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_recipe_photo_4, parent, false);
            Photo4ViewHolder photo4ViewHolder = new Photo4ViewHolder(view);
            photo4ViewHolder.dividerImageView.setImageResource(R.drawable.vd_dra_ic_divider_dish);
            photo4ViewHolder.addPhotoTextView.setOnClickListener(onClickAddPictureListener);
            photo4ViewHolder.photo1ImageView.setTag(0);
            photo4ViewHolder.photo2ImageView.setTag(1);
            photo4ViewHolder.photo3ImageView.setTag(2);
            photo4ViewHolder.photo4ImageView.setTag(3);
            photo4ViewHolder.photo1ImageView.setOnClickListener(onClickPicture);
            photo4ViewHolder.photo2ImageView.setOnClickListener(onClickPicture);
            photo4ViewHolder.photo3ImageView.setOnClickListener(onClickPicture);
            photo4ViewHolder.photo4ImageView.setOnClickListener(onClickPicture);
            viewHolder = photo4ViewHolder;

        } else if (viewType == RECIPE_ADAPTER_TYPE_PHOTO_5) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_recipe_photo_5, parent, false);
            Photo5ViewHolder photo5ViewHolder = new Photo5ViewHolder(view);
            photo5ViewHolder.dividerImageView.setImageResource(R.drawable.vd_dra_ic_divider_dish);
            photo5ViewHolder.addPhotoTextView.setOnClickListener(onClickAddPictureListener);
            photo5ViewHolder.photo1ImageView.setTag(0);
            photo5ViewHolder.photo2ImageView.setTag(1);
            photo5ViewHolder.photo3ImageView.setTag(2);
            photo5ViewHolder.photo4ImageView.setTag(3);
            // On the five-picture layout the fifth tap target is the whole layout, image and count
            // overlay together, tagged with index 4.
            photo5ViewHolder.photo5Layout.setTag(4);
            photo5ViewHolder.photo1ImageView.setOnClickListener(onClickPicture);
            photo5ViewHolder.photo2ImageView.setOnClickListener(onClickPicture);
            photo5ViewHolder.photo3ImageView.setOnClickListener(onClickPicture);
            photo5ViewHolder.photo4ImageView.setOnClickListener(onClickPicture);
            photo5ViewHolder.photo5Layout.setOnClickListener(onClickPicture);
            viewHolder = photo5ViewHolder;

        } else if (viewType == RECIPE_ADAPTER_TYPE_ASSOCIATED) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_recipe_associated, parent, false);
            AssociatedViewHolder associatedViewHolder = new AssociatedViewHolder(view);
            associatedViewHolder.dividerImageView.setImageResource(R.drawable.vd_dra_ic_divider_dish);

            // Shows at most three associated recipes; any beyond the third are ignored, and a card
            // without a recipe is hidden.
            if (recipe.getAssociatedRecipes() != null && !recipe.getAssociatedRecipes().isEmpty()) {
                ArrayList<Recipe> associated = new ArrayList<>(recipe.getAssociatedRecipes());
                if (associated.size() > 0) {

                    final Recipe associatedRecipe = associated.get(0);

                    associatedViewHolder.associated1Layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listenerRecipe != null) {
                                // Clicks read the associated list from the recipe again at click
                                // time instead of using the recipe captured when the holder was
                                // built, so they pass whatever is at that index then.
                                ArrayList<Recipe> associated = new ArrayList<>(recipe.getAssociatedRecipes());
                                listenerRecipe.onClickAssociatedRecipe(associated.get(0), 0);
                            }
                        }
                    });

                    associatedViewHolder.associatedFav1ImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listenerRecipe != null) {
                                ArrayList<Recipe> associated = new ArrayList<>(recipe.getAssociatedRecipes());
                                listenerRecipe.onClickFavAssociatedRecipe((ImageView) v, associated.get(0), 0);
                            }
                        }
                    });

                    setAssociatedRecipe(associatedRecipe, associatedViewHolder.associated1ImageView, associatedViewHolder.associatedFav1ImageView, associatedViewHolder.title1TextView,
                            associatedViewHolder.rate1TextView, associatedViewHolder.rate1Layout);
                    associatedViewHolder.associated1Layout.setVisibility(View.VISIBLE);
                    setBrandAndVideoView(associatedRecipe, associatedViewHolder.brand1TextView, associatedViewHolder.associatedPlay1ImageView);

                } else {
                    associatedViewHolder.associated1Layout.setVisibility(View.GONE);
                }

                if (associated.size() > 1) {
                    final Recipe associatedRecipe = associated.get(1);
                    associatedViewHolder.associated2Layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listenerRecipe != null) {
                                ArrayList<Recipe> associated = new ArrayList<>(recipe.getAssociatedRecipes());
                                listenerRecipe.onClickAssociatedRecipe(associated.get(1), 1);
                            }
                        }
                    });

                    associatedViewHolder.associatedFav2ImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listenerRecipe != null) {
                                ArrayList<Recipe> associated = new ArrayList<>(recipe.getAssociatedRecipes());
                                listenerRecipe.onClickFavAssociatedRecipe((ImageView) v, associated.get(1), 1);
                            }
                        }
                    });
                    setAssociatedRecipe(associatedRecipe, associatedViewHolder.associated2ImageView, associatedViewHolder.associatedFav2ImageView, associatedViewHolder.title2TextView,
                            associatedViewHolder.rate2TextView, associatedViewHolder.rate2Layout);
                    associatedViewHolder.associated2Layout.setVisibility(View.VISIBLE);
                    setBrandAndVideoView(associatedRecipe, associatedViewHolder.brand2TextView, associatedViewHolder.associatedPlay2ImageView);
                } else {
                    associatedViewHolder.associated2Layout.setVisibility(View.GONE);
                }

                if (associated.size() > 2) {
                    final Recipe associatedRecipe = associated.get(2);
                    associatedViewHolder.associated3Layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listenerRecipe != null) {
                                ArrayList<Recipe> associated = new ArrayList<>(recipe.getAssociatedRecipes());
                                listenerRecipe.onClickAssociatedRecipe(associated.get(2), 2);
                            }
                        }
                    });

                    associatedViewHolder.associatedFav3ImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (listenerRecipe != null) {
                                ArrayList<Recipe> associated = new ArrayList<>(recipe.getAssociatedRecipes());
                                listenerRecipe.onClickFavAssociatedRecipe((ImageView) v, associated.get(2), 2);
                            }
                        }
                    });
                    setAssociatedRecipe(associatedRecipe, associatedViewHolder.associated3ImageView, associatedViewHolder.associatedFav3ImageView, associatedViewHolder.title3TextView,
                            associatedViewHolder.rate3TextView, associatedViewHolder.rate3Layout);
                    associatedViewHolder.associated3Layout.setVisibility(View.VISIBLE);
                    setBrandAndVideoView(associatedRecipe, associatedViewHolder.brand3TextView, associatedViewHolder.associatedPlay3ImageView);
                } else {
                    associatedViewHolder.associated3Layout.setVisibility(View.GONE);
                }
            }
            viewHolder = associatedViewHolder;

        } else if (viewType == RECIPE_ADAPTER_TYPE_REVIEW_HEADER) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_recipe_review_header, parent, false);
            // Kept final so the listeners below can reach its RatingBar and text; it is also
            // stored in the field for notifyItemRatingChanged.
            final ReviewHeaderViewHolder reviewHeaderViewHolder = new ReviewHeaderViewHolder(view);
            reviewHeaderViewHolder.dividerImageView.setImageResource(R.drawable.vd_dra_ic_divider_dish);

            reviewHeaderViewHolder.reviewItLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The text is refreshed with the current bar value before the review screen is
                    // opened with that same value.
                    PostReviewFragment.setupRatingTextView(context, reviewHeaderViewHolder.reviewTextView, reviewHeaderViewHolder.ratingBar.getRating());
                    listenerRecipe.onClickReviewIt(v, reviewHeaderViewHolder.ratingBar.getRating());
                }
            });

            // First we have to remove the listener
            reviewHeaderViewHolder.ratingBar.setOnRatingBarChangeListener(null);
            // With the listener detached, this programmatic setRating does not run
            // onRatingChanged, so restoring the stored rating does not open the review screen.
            reviewHeaderViewHolder.ratingBar.setRating(rating);

            if (rating != 0) {
                PostReviewFragment.setupRatingTextView(context, reviewHeaderViewHolder.reviewTextView, rating);
            }

            reviewHeaderViewHolder.ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, final float rating, boolean fromUser) {

                    // Values under one star are pushed back to 1; only a value of 1 or more
                    // updates the text and opens the review screen.
                    if (rating < 1.0f) {
                        ratingBar.setRating(1.0f);
                    } else {
                        PostReviewFragment.setupRatingTextView(context, reviewHeaderViewHolder.reviewTextView, rating);

                        // The listener call is posted through a new Handler on the current
                        // thread's Looper, so it runs after this callback returns and not inside
                        // the RatingBar's own change dispatch.
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                listenerRecipe.onClickReviewIt(reviewHeaderViewHolder.reviewItLayout, rating);
                            }
                        });
                    }
                }
            });

            // The no-review text depends on recipe.getRatingCount(), not on the reviews loaded so
            // far.
            reviewHeaderViewHolder.noReviewTextView.setVisibility(recipe.getRatingCount() == 0 ? View.VISIBLE : View.GONE);
            // Every new header replaces the stored one, so notifyItemRatingChanged always acts on
            // the last header created.
            this.reviewHeaderViewHolder = reviewHeaderViewHolder;

            viewHolder = reviewHeaderViewHolder;

        } else if (viewType == RECIPE_ADAPTER_TYPE_REVIEW_CELL) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_recipe_review_cell, parent, false);
            ReviewCellViewHolder reviewCellViewHolder = new ReviewCellViewHolder(view);
            viewHolder = reviewCellViewHolder;

        } else if (viewType == RECIPE_ADAPTER_TYPE_ERROR) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_error, parent, false);
            ErrorViewHolder errorViewHolder = new ErrorViewHolder(view);
            // Retry goes to the dynamic listener, which is expected to reload and then update
            // lastCellState.
            errorViewHolder.retryTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listenerDynamic != null) {
                        listenerDynamic.onRetryClick();
                    }
                }
            });
            errorViewHolder.errorTextView.setText(R.string.error_loading_recipes);
            viewHolder = errorViewHolder;

        } else if (viewType == RECIPE_ADAPTER_TYPE_LOAD) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_load, parent, false);
            LoadViewHolder loadViewHolder = new LoadViewHolder(view);
            viewHolder = loadViewHolder;

        } else if (viewType == RECIPE_ADAPTER_TYPE_VIDEO) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_recipe_video_item, parent, false);
            viewHolder = new VideoViewHolder(view);

        } else {

            // Fallback for any view type not handled above, so an unexpected type still gets a
            // valid holder.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_load, parent, false);
            LoadViewHolder loadViewHolder = new LoadViewHolder(view);
            viewHolder = loadViewHolder;
        }

        return viewHolder;
    }

    @Override
    public void smartOnBindViewHolder(SmartViewHolder holder, int position) {

        if (holder instanceof ServingViewHolder) {
            ServingViewHolder servingViewHolder = (ServingViewHolder) holder;
            // The plural is chosen by customServing, and the servings type string is appended
            // right after it with no separator.
            String serving = (context == null ? "" : context.getResources().getQuantityString(R.plurals.serving_for_x, customServing, customServing)) + recipe.getServingsType();
            servingViewHolder.servingTextView.setText(serving);

        } else if (holder instanceof SubRecipeViewHolder) {
            SubRecipeViewHolder subRecipeViewHolder = (SubRecipeViewHolder) holder;
            SubRecipe subRecipe = (SubRecipe) getItem(position);
            subRecipeViewHolder.subRecipeTextView.setText(subRecipe.getTitle());

        } else if (holder instanceof IngredientViewHolder) {
            IngredientViewHolder ingredientViewHolder = (IngredientViewHolder) holder;
            Ingredient ingredient = (Ingredient) getItem(position);

            if (recipe.isServingsEnable()) {
                float quantity = ingredient.getQuantityValue();
                // Scales by customServing over the recipe's base servings. Example: 250 with
                // customServing 6 and servingsCount 4 gives 250 * 6 / 4 = 375.
                quantity *= (((float) customServing) / ((float) recipe.getServingsCount()));

                String unit;

                // The plural unit is used only above 1, so a scaled quantity of exactly 1 keeps
                // the singular unit.
                if (quantity > 1) {
                    unit = ingredient.getUnitPlural();
                } else {
                    unit = ingredient.getUnit();
                }

                // Keeps at most two decimals and drops trailing zeros, so 1.333 shows as "1.33"
                // and 2.0 as "2".
                String formattedQuantity = new DecimalFormat("#.##").format(quantity);

                // Without a unit, the two-argument ingredient_text string is used; with one,
                // ingredient_text_with_metry takes quantity, unit and name.
                if (unit == null) {
                    ingredientViewHolder.ingredientTextView.setText(context == null ? "" : String.format(context.getString(R.string.ingredient_text),
                            formattedQuantity,
                            ingredient.getName()));
                } else {
                    ingredientViewHolder.ingredientTextView.setText(context == null ? "" : String.format(context.getString(R.string.ingredient_text_with_metry),
                            formattedQuantity,
                            unit,
                            ingredient.getName()));
                }
            } else {
                // When servings scaling is off, the quantity is shown as its original string and
                // the numeric value only chooses between singular and plural unit.
                String unit;
                if (ingredient.getQuantityValue() > 1) {
                    unit = ingredient.getUnitPlural();
                } else {
                    unit = ingredient.getUnit();
                }
                if (unit == null) {
                    if (TextUtils.isEmpty(ingredient.getQuantity())) {
                        ingredientViewHolder.ingredientTextView.setText(ingredient.getName());
                    } else {
                        ingredientViewHolder.ingredientTextView.setText(context == null ? "" : String.format(context.getString(R.string.ingredient_text),
                                ingredient.getQuantity(),
                                ingredient.getName()));
                    }
                } else {
                    // With a unit but no quantity string, the unit takes the quantity's place in
                    // ingredient_text, so the name follows the unit alone.
                    if (TextUtils.isEmpty(ingredient.getQuantity())) {
                        ingredientViewHolder.ingredientTextView.setText(context == null ? "" : String.format(context.getString(R.string.ingredient_text),
                                unit,
                                ingredient.getName()));
                    } else {
                        ingredientViewHolder.ingredientTextView.setText(context == null ? "" : String.format(context.getString(R.string.ingredient_text_with_metry),
                                ingredient.getQuantity(),
                                unit,
                                ingredient.getName()));
                    }
                }
            }

        } else if (holder instanceof PreparationAnnotationTextViewHolder) {
            PreparationAnnotationTextViewHolder preparationAnnotationTextViewHolder = (PreparationAnnotationTextViewHolder) holder;
            String privateComment = recipe.getPrivateComment();
            preparationAnnotationTextViewHolder.textAnnotationTextView.setText(privateComment);

        } else if (holder instanceof PreparationCellViewHolder) {
            PreparationCellViewHolder preparationCellViewHolder = (PreparationCellViewHolder) holder;

            // In the plain-cell case the position is not needed, since the single cell always
            // shows the whole preparation list.
            if (hasPreparationStep) {
                Object o = getItem(position);

                if (o instanceof Step) {
                    Step step = (Step) o;
                    // Step positions are zero-based, so position 0 is shown as step 1 through the
                    // step_x string.
                    preparationCellViewHolder.orderPreparationTextView.setText(context == null ? "" : String.format(context.getString(R.string.step_x), step.getPosition() + 1));
                    preparationCellViewHolder.textPreparationTextView.setText(step.getText());
                }
            } else {
                String preparationList = recipe.getPreparationList();
                preparationCellViewHolder.textPreparationTextView.setText(preparationList);
            }

        } else if (holder instanceof PhotoViewHolder) {

            PhotoViewHolder photoViewHolder = (PhotoViewHolder) holder;

            // A null picture collection is treated as empty, which gives the no-photo text.
            ArrayList<Picture> pictures = recipe.getPictures() == null ? new ArrayList<Picture>()
                    : new ArrayList<Picture>(recipe.getPictures());
            int pictureCount = pictures.size();

            // Zero pictures use the no_photo_for_this_recipe string; otherwise the plural
            // x_photos_for_this_recipe string is filled with the count.
            String photoCount = pictureCount == 0 ? context == null ? "" : context.getString(R.string.no_photo_for_this_recipe)
                    : context == null ? "" : context.getResources().getQuantityString(R.plurals.x_photos_for_this_recipe, pictureCount, pictureCount);

            photoViewHolder.infoTextView.setText(photoCount);

            // update the UI
            if (context != null) {

                // These checks are not exclusive: a Photo4ViewHolder passes the first four, so
                // pictures 0 to 3 are loaded, one per slot.
                if (holder instanceof Photo1ViewHolder) {

                    Photo1ViewHolder photo1ViewHolder = (Photo1ViewHolder) photoViewHolder;

                    Glide.with(context)
                            .load(PictureHelper.getPictureUrlForView(pictures.get(0), photo1ViewHolder.photo1ImageView)).placeholder(placeHolderResId)
                            .into(photo1ViewHolder.photo1ImageView);
                }
                if (holder instanceof Photo2ViewHolder) {

                    Photo2ViewHolder photo2ViewHolder = (Photo2ViewHolder) photoViewHolder;

                    Glide.with(context).load(PictureHelper.getPictureUrlForView(pictures.get(1), photo2ViewHolder.photo2ImageView))
                            .placeholder(placeHolderResId)
                            .into(photo2ViewHolder.photo2ImageView);
                }
                if (holder instanceof Photo3ViewHolder) {

                    Photo3ViewHolder photo3ViewHolder = (Photo3ViewHolder) photoViewHolder;

                    Glide.with(context).load(PictureHelper.getPictureUrlForView(pictures.get(2), photo3ViewHolder.photo3ImageView))
                            .placeholder(placeHolderResId)
                            .into(photo3ViewHolder.photo3ImageView);
                }
                if (holder instanceof Photo4ViewHolder) {

                    Photo4ViewHolder photo4ViewHolder = (Photo4ViewHolder) photoViewHolder;

                    Glide.with(context).load(PictureHelper.getPictureUrlForView(pictures.get(3), photo4ViewHolder.photo4ImageView))
                            .placeholder(placeHolderResId)
                            .into(photo4ViewHolder.photo4ImageView);
                }
                if (holder instanceof Photo5ViewHolder) {

                    Photo5ViewHolder photo5ViewHolder = (Photo5ViewHolder) photoViewHolder;

                    // The fifth picture is blurred with radius 20 so the count overlay over it
                    // stays readable.
                    Glide.with(context).load(PictureHelper.getPictureUrlForView(pictures.get(4), photo5ViewHolder.photo5ImageView))
                            .placeholder(placeHolderResId)
                            .bitmapTransform(new BlurTransformation(context, 20))
                            .into(photo5ViewHolder.photo5ImageView);
                    // The overlay shows how many pictures there are beyond the four plain slots,
                    // using getPicturesCount rather than the list size: 9 total gives plus_x
                    // filled with 5.
                    photo5ViewHolder.photoCountTextView.setText(context == null ? "" : String.format(context.getString(R.string.plus_x), recipe.getPicturesCount() - 4));
                }
            }

        } else if (holder instanceof ReviewCellViewHolder) {
            ReviewCellViewHolder reviewCellViewHolder = (ReviewCellViewHolder) holder;
            Object o = getItem(position);

            if (o instanceof Review) {
                Review review = (Review) o;
                // Every review gets a divider unless it is the very last row; with no trailing
                // cell, for example 18 rows, the review at position 17 gets padding instead.
                if (hasExtraCell() || position != (getSmartItemCount() - 1)) {
                    reviewCellViewHolder.dividerView.setVisibility(View.VISIBLE);
                    reviewCellViewHolder.paddingView.setVisibility(View.GONE);
                } else {
                    reviewCellViewHolder.dividerView.setVisibility(View.GONE);
                    reviewCellViewHolder.paddingView.setVisibility(View.VISIBLE);
                }
                reviewCellViewHolder.ratingTextView.setText(String.valueOf(review.getRating()));
                String reviewer = review.getAuthorName() == null && context != null ? context.getString(R.string.anonymous) : review.getAuthorName();
                reviewCellViewHolder.infoTextView.setText(context == null ? "" : String.format(context.getString(R.string.review_info), reviewer,
                        DateUtil.formatReviewDate(context, review.getPublished())));
                reviewCellViewHolder.reviewTextView.setText(review.getText());
                // Try to load next page
                if (position >= (getSmartItemCount() - 4) && listenerDynamic != null) {
                    // Paging is requested when binding any of the last four rows, for example
                    // position 15 or later out of 19, unless nothing more exists or the last load
                    // failed; it fires again on each such bind, including while a load is in
                    // progress.
                    if (lastCellState != LoadManager.LOAD_NO_MORE
                            && lastCellState != LoadManager.LOAD_ERROR) {
                        listenerDynamic.onReachBottom();
                    }
                }
            }

        } else if (holder instanceof LoadViewHolder) {
            LoadViewHolder loadViewHolder = (LoadViewHolder) holder;

            // Animation for wheel
            if (context != null) {
                // The rotate animation is restarted on every bind so a reused loading cell keeps
                // spinning.
                Animation rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_rotate);
                loadViewHolder.loadingImageView.startAnimation(rotateAnimation);
            }

        } else if (holder instanceof VideoViewHolder) {
            onBindVideoViewHolder((VideoViewHolder) holder, position);
        }
    }

    public void onBindVideoViewHolder(VideoViewHolder holder, int position) {

        final Video video = recipe.getVideo();
        // The HLS URL is preferred; the HD URL is used only when the HLS one is empty or null.
        if (!TextUtils.isEmpty(video.getHlsURL())) {
            holder.videoPlayer.setVideoPath(video.getHlsURL());
        } else {
            holder.videoPlayer.setVideoPath(video.getHdURL());
        }
        holder.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listenerRecipe != null) {
                    listenerRecipe.onClickVideo(video);
                }
            }
        });
    }

    @Override
    public HashMap<Integer, SmartAdViewReference> getAdsReferences() {
        // Returns the same map created in the constructor, not a copy, so changes made through it
        // are seen by the adapter.
        return adsReferences;
    }

    @Override
    public boolean enableAutoResizeAd() {
        // Returning true lets the ad base class resize banners automatically.
        return true;
    }

    @Override
    public SmartInfo getSmartInfo() {

        // Get targeting information
        final int recipeId = recipe.getRecipeId();
        final String dishType = recipe.getDishType().getLabel();

        // Targeting string built from the recipe id and dish type label; for recipe 123 with label
        // L it reads "isoffice;rid=123;dt=L;".
        String sasTarget = "isoffice" + ";" +
                "rid=" + recipeId + ";" +
                "dt=" + dishType + ";";

        // The provider is created from the application context kept by the adapter, with the
        // literal page id key shown.
        return SmartAdServerProvider.getInstance(context).createSmart("SMART_PAGE_ID", sasTarget);
    }

    @Override
    public int getSmartItemCount() {
        // Must stay in step with getItem: each section counted here is a row that getItem can
        // return, in the same order.
        int itemCount = 0;

        //Info + Serving
        itemCount += 2;

        // One title row per sub-recipe, added before the ingredient rows counted below.
        itemCount += getSubRecipes().size();

        for (SubRecipe subRecipe : getSubRecipes()) {
            itemCount += subRecipe.getIngredients().size();
        }

        //Preparation Header
        itemCount++;

        //Preparation Text
        itemCount += hasPreparationStep ? getSteps().size() : 1;

        //Annotation
        itemCount++;

        //Preparation Footer
        if (hasAuthorComment) {
            itemCount++;
        }

        if (hasPhotoBlock) {
            itemCount++;
        }

        if (hasAssociatedRecipe) {
            itemCount++;
        }

        // The video row is counted each time from the recipe, while the photo row uses the flag
        // fixed in the constructor.
        if (recipe.getVideo() != null) {
            itemCount++;
        }

        //Review header
        itemCount++;

        // getReviews may rebuild its copy here when the recipe's review count has changed, so new
        // reviews are counted on the next call.
        itemCount += getReviews().size();

        //Error or Load
        if (hasExtraCell()) {
            // The trailing load or error row exists only for the states listed in hasExtraCell;
            // with any other state, such as no more reviews, the list ends at the last review.
            itemCount++;
        }

        return itemCount;
    }

    // region Other private method

    public void onDestroy() {
    }

    /**
     * Shows the play badge when the associated recipe has a video and the brand label when it has
     * a brand; each is hidden otherwise, which also resets reused views.
     */
    private void setBrandAndVideoView(Recipe recipe, TextView brand, ImageView video) {

        if (recipe.getVideo() != null) {
            video.setVisibility(View.VISIBLE);
        } else {
            video.setVisibility(View.GONE);
        }
        if (recipe.getBrand() != null) {
            brand.setVisibility(View.VISIBLE);
        } else {
            brand.setVisibility(View.GONE);
        }
    }

    private void setAssociatedRecipe(Recipe recipe, ImageView image, ImageView imageFav, TextView title, TextView rate, LinearLayout rating) {

        // A local placeholder based on the associated recipe's own dish type, which shadows the
        // field used for the main recipe's photos.
        int placeHolderResId = PictureHelper.getDefaultImageId(recipe.getDishType());
        // The picture URL is chosen from the recipe's pictures for the size of the target image
        // view, then loaded with Glide only when a context exists.
        String pictureUrl = PictureHelper.getPictureUrlForView(recipe.getPictures(), image);
        if (context != null) {
            Glide.with(context)
                    .load(pictureUrl).placeholder(placeHolderResId).into(image);
        }
        // A non-empty category id is the sign the recipe is saved, so the filled heart is shown;
        // otherwise the outline heart.
        if (!TextUtils.isEmpty(recipe.getRecipeCategoryId())) {
            imageFav.setImageResource(R.drawable.vd_sel_ic_fav_full_white);
        } else {
            imageFav.setImageResource(R.drawable.vd_sel_ic_fav_white);
        }

        title.setText(recipe.getTitle());
        // The rating count is formatted with the default locale into the x_advices string.
        String rateCount = context == null ? "" : String.format(Locale.getDefault(), context.getString(R.string.x_advices), recipe.getRatingCount());
        rate.setText(rateCount);

        setRating(rating, recipe.getRating(), true);
    }

    private void setRating(LinearLayout linearLayout, int rate, boolean small) {

        // Fills the five star images in the given layout; 5 or more lights all of them, using the
        // micro or medium drawable depending on small.
        if (rate >= 5) {
            int drawableResIdGreen = small ? R.drawable.vd_dra_ic_rating_micro : R.drawable.vd_dra_ic_rating_medium;
            // First
            ((ImageView) linearLayout.findViewById(R.id.image_rate_1)).setImageResource(drawableResIdGreen);
            // Second
            ((ImageView) linearLayout.findViewById(R.id.image_rate_2)).setImageResource(drawableResIdGreen);
            // Third
            ((ImageView) linearLayout.findViewById(R.id.image_rate_3)).setImageResource(drawableResIdGreen);
            // Fourth
            ((ImageView) linearLayout.findViewById(R.id.image_rate_4)).setImageResource(drawableResIdGreen);
            // Fifth
            ((ImageView) linearLayout.findViewById(R.id.image_rate_5)).setImageResource(drawableResIdGreen);
        } else {

            // Below 5, star n is green only when rate is at least n: rate 3 lights stars 1 to 3
            // and greys 4 and 5, while 0 or less greys all five.
            int drawableResIdGreen = small ? R.drawable.vd_dra_ic_rating_micro : R.drawable.vd_dra_ic_rating_medium;
            int drawableResIdGrey = small ? R.drawable.vd_dra_ic_rating_micro_disabled : R.drawable.vd_dra_ic_rating_medium_disabled;

            // Fifth
            ((ImageView) linearLayout.findViewById(R.id.image_rate_5)).setImageResource(drawableResIdGrey);
            // Fourth
            ((ImageView) linearLayout.findViewById(R.id.image_rate_4)).setImageResource(rate < 4 ? drawableResIdGrey : drawableResIdGreen);
            // Third
            ((ImageView) linearLayout.findViewById(R.id.image_rate_3)).setImageResource(rate < 3 ? drawableResIdGrey : drawableResIdGreen);
            // Second
            ((ImageView) linearLayout.findViewById(R.id.image_rate_2)).setImageResource(rate < 2 ? drawableResIdGrey : drawableResIdGreen);
            // First
            ((ImageView) linearLayout.findViewById(R.id.image_rate_1)).setImageResource(rate < 1 ? drawableResIdGrey : drawableResIdGreen);
        }
    }

    /**
     * Decides whether the annotation row shows the saved comment or the add button; it needs both
     * a category id and a non-empty private comment.
     */
    private boolean hasPrivateComment() {
        // If categories are empty, the comment is never display
        return !TextUtils.isEmpty(recipe.getRecipeCategoryId()) && !TextUtils.isEmpty(recipe.getPrivateComment());
    }

    /**
     * getSmartItemCount and the review divider logic use this to know whether a load or error row
     * follows the last review.
     */
    public boolean hasExtraCell() {
        // Last cell states that keep a trailing error or load cell
        return lastCellState == LoadManager.LOAD_ERROR || lastCellState == LoadManager.LOAD_SUCCESS || lastCellState == LoadManager.LOAD_IN_PROGRESS;

    }

    /**
     * Posts the refresh onto the UI thread when the stored context is an Activity; otherwise it
     * calls notifyDataSetChanged directly on the calling thread.
     */
    public final void recipeAdapterNotifyDataSetChanged() {
        if (context != null) {
            if (context instanceof Activity) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();
                    }
                });
            } else {
                super.notifyDataSetChanged();
            }
        } else {
            super.notifyDataSetChanged();
        }
    }

    /**
     * Always stores the rating, so a header created later starts from it; if a header already
     * exists it is updated in place, with no rebind.
     */
    void notifyItemRatingChanged(float rating, int itemVisibility) {
        // Stores the rating; the rest waits until a review header has been created.
        this.rating = rating;
        if (reviewHeaderViewHolder != null) {
            final ReviewHeaderViewHolder reviewHeaderViewHolder = this.reviewHeaderViewHolder;
            // itemVisibility is applied directly to the review-it layout, so callers pass a View
            // visibility constant such as View.GONE.
            reviewHeaderViewHolder.reviewItLayout.setVisibility(itemVisibility);
            reviewHeaderViewHolder.reviewItLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listenerRecipe.onClickReviewIt(v, reviewHeaderViewHolder.ratingBar.getRating());
                    PostReviewFragment.setupRatingTextView(context, reviewHeaderViewHolder.reviewTextView, reviewHeaderViewHolder.ratingBar.getRating());
                }
            });
            // First we have to remove the listener
            reviewHeaderViewHolder.ratingBar.setOnRatingBarChangeListener(null);
            // As in the creation branch, the change listener is detached before this programmatic
            // setRating, so the new value does not trigger a review.
            reviewHeaderViewHolder.ratingBar.setRating(rating);
            if (rating != 0) {
                PostReviewFragment.setupRatingTextView(context, reviewHeaderViewHolder.reviewTextView, rating);
            }
            reviewHeaderViewHolder.ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {

                    if (rating < 1.0f) {
                        ratingBar.setRating(1.0f);
                    } else {
                        PostReviewFragment.setupRatingTextView(context, reviewHeaderViewHolder.reviewTextView, rating);
                        // Here the listener is called directly inside onRatingChanged, while the
                        // creation branch posts the same call through a Handler.
                        listenerRecipe.onClickReviewIt(reviewHeaderViewHolder.reviewItLayout, rating);
                    }
                }
            });
        }
    }

    @Override
    public void setLastCellState(int lastCellState) {
        // Only stores the state; the count and view types read it on their next call, so the list
        // changes only after a notify call such as recipeAdapterNotifyDataSetChanged.
        this.lastCellState = lastCellState;
    }

    // endregion

    // region Getter & Setter

    /**
     * Initialize subRecipes based on {@link #recipe}.
     */
    private ArrayList<SubRecipe> getSubRecipes() {
        // Copied once from the recipe; a null collection becomes an empty list, so callers can
        // iterate without null checks.
        if (subRecipes == null) {
            Collection<SubRecipe> subRecipes = recipe.getSubRecipes();

            if (subRecipes == null) {
                this.subRecipes = new ArrayList<>();
            } else {
                this.subRecipes = new ArrayList<>(subRecipes);
            }
        }

        return subRecipes;
    }

    /**
     * Initialize reviews based on {@link #recipe}.
     */
    private ArrayList<Review> getReviews() {
        // Built from the recipe and cached, and built again when the recipe holds another number
        // of reviews. A null collection becomes an empty list.
        if (reviews == null || (recipe.getReviews() != null && recipe.getReviews().size() != reviews.size())) {
            // The local variable shadows the field; the field is assigned through this.reviews.
            Collection<Review> reviews = recipe.getReviews();

            if (reviews == null) {
                this.reviews = new ArrayList<>();
            } else {
                this.reviews = new ArrayList<>(reviews);
            }
        }

        return reviews;
    }

    /**
     * Initialize steps based on {@link #recipe}.
     */
    private ArrayList<Step> getSteps() {
        // Built once, on first call from the constructor, by copying the recipe's steps in
        // iteration order; a null collection gives an empty list, which makes hasPreparationStep
        // false.
        if (steps == null) {
            Collection<Step> steps = recipe.getSteps();

            if (steps == null) {
                this.steps = new ArrayList<>();
            } else {
                this.steps = new ArrayList<>();
                for (Step step : steps) {
                    this.steps.add(step);
                }
            }
        }

        return steps;
    }

    /**
     * Returns the value last stored by setRating or notifyItemRatingChanged, not what the user may
     * since have picked on the RatingBar.
     */
    public float getRating() {
        return rating;
    }

    /**
     * Only stores the value; unlike notifyItemRatingChanged, it does not touch an existing review
     * header, so the new rating shows only when a header is created next.
     */
    public void setRating(float rating) {
        this.rating = rating;
    }

    // endregion
}
