/*
 * Feeds a RecyclerView with fixed-width recipe cards, one per entry of the recipe list given at
 * construction, and reports card taps and favorite-icon taps to a listener. Each card and its
 * favorite icon get one shared click listener when the view is created. onBindViewHolder then
 * stores the adapter position in their view tags, and the listeners read that tag back to find the
 * tapped item. Binding fills the picture, video and brand badges, title, rating count, stars and
 * favorite icon from each Recipe, or blanks them all when the entry is null.
 */
package com.calvifen.marmiton.ui.search;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvifen.marmiton.base.R;
import com.calvifen.marmiton.base.controller.RecyclerViewClickListener;
import com.calvifen.marmiton.base.helper.PictureHelper;
import com.calvifen.marmiton.base.model.entity.Recipe;
import com.bumptech.glide.Glide;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

/**
 * Recipes suggestions adapter.
 */
public class RecipeSuggestionAdapter extends RecyclerView.Adapter<RecipeSuggestionAdapter.ViewHolder> {

    // Private attributes
    private ArrayList<Recipe> recipeSuggestions;
    /**
     * May be null; both click listeners check it first, so taps are then ignored.
     */
    private RecipeSuggestionAdapterListener listener;
    /**
     * Card width in pixels, taken from a dimension resource. It stays 0 when no context is passed,
     * and onCreateViewHolder applies it to every card as is.
     */
    private int cardWidth = 0;

    // Listeners
    private final View.OnClickListener onItemClickListener = new View.OnClickListener() {
        // The tag is the position set in onBindViewHolder, unboxed from Integer. Both bind
        // branches set it, so every bound card has one.
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClick((int) v.getTag());
            }
        }
    };

    private final View.OnClickListener onFavoriteClickListener = new View.OnClickListener() {
        // Unlike item clicks, the position is checked against the list first. A tag of -1 or a
        // stale index after the list shrank is dropped: with 4 recipes, a tag of 4 fails and
        // nothing is reported.
        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
            if (listener != null && recipeSuggestions != null
                    && position >= 0 && position < recipeSuggestions.size()) {
                listener.onItemRecipeFavoriteClick(position, recipeSuggestions.get(position), (ImageView) v);
            }
        }
    };

    //------------------------------------------------------------
    //region Life Cycle
    //------------------------------------------------------------

    /**
     * Recipes suggestions adapter.
     *
     * @param context           Activity context.
     * @param suggestions       Recipes results.
     * @param adapterActionable Listener.
     */
    public RecipeSuggestionAdapter(Context context, ArrayList<Recipe> suggestions, RecipeSuggestionAdapterListener adapterActionable) {
        this.recipeSuggestions = suggestions;
        this.listener = adapterActionable;

        // Stable ids are declared, and getItemId below returns the position itself as the id.
        setHasStableIds(true);

        if (context != null) {
            cardWidth = context.getResources().getDimensionPixelSize(R.dimen.search_recipe_suggestion_card_width);
        }
    }

    //endregion

    //------------------------------------------------------------
    //region Overridden
    //------------------------------------------------------------

    @Override
    public int getItemCount() {
        // A null list passed to the constructor throws here.
        return recipeSuggestions.size();
    }

    @Override
    public int getItemViewType(int position) {
        // we have only one cell type
        return SuggestionAdapterCell.SUGGESTION_ADAPTER_TYPE_CONTENT;
    }

    /**
     * The id is the index, so position 3 has id 3 whatever recipe sits there.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Only the content type is built, and any other viewType yields null. Inflating against the
     * parent without attaching gives the view parent layout params, and their width is then
     * replaced by cardWidth. Listeners are set once here and find their item through tags at click
     * time, so rebinding needs no new listeners.
     */
    @Override
    public RecipeSuggestionAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder = null;
        if (viewType == SuggestionAdapterCell.SUGGESTION_ADAPTER_TYPE_CONTENT) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_recipe_light_card, parent, false);
            ViewGroup.LayoutParams params = v.getLayoutParams();
            params.width = cardWidth;
            v.setLayoutParams(params);
            v.setOnClickListener(onItemClickListener);
            holder = new ViewHolder(v);
            holder.favoriteImageView.setOnClickListener(onFavoriteClickListener);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // load item
        final Recipe suggestion = recipeSuggestions.get(position);
        // A null recipe is bound as an empty card, so a recycled view drops its previous content
        // and tags.
        if (suggestion != null) {
            // PictureHelper picks the URL from the recipe pictures for this image view, and Glide
            // shows the default placeholder while it loads.
            String url = PictureHelper.getPictureUrlForView(suggestion.getPictures(), holder.recipeImageView);
            if (holder.recipeImageView.getContext() != null) {
                Glide.with(holder.recipeImageView.getContext())
                        .load(url)
                        .placeholder(PictureHelper.getDefaultImageId(null)) // default place holder
                        .into(holder.recipeImageView);
            }
            // INVISIBLE rather than GONE keeps the badge's space whether or not the recipe has a
            // video.
            if (suggestion.getVideo() == null) {
                holder.videoImageView.setVisibility(View.INVISIBLE);
            } else {
                holder.videoImageView.setVisibility(View.VISIBLE);
            }
            if (suggestion.getBrand() == null) {
                holder.brandedTextView.setVisibility(View.INVISIBLE);
            } else {
                holder.brandedTextView.setVisibility(View.VISIBLE);
            }
            holder.titleTextView.setText(suggestion.getTitle());
            // The rating count goes into the x_advices format string. Without a context the text
            // is left empty.
            holder.ratingTextView.setText(holder.ratingTextView.getContext() == null ? "" : holder.ratingTextView.getContext().getString(R.string.x_advices, suggestion.getRatingCount()));
            setRating(holder, suggestion.getRating());
            setFavoriteImage(suggestion, holder.favoriteImageView);
            // Views are recycled, so tags must be reset on every bind. Otherwise a click would
            // report the position of the item the view showed before.
            holder.itemView.setTag(position);
            holder.favoriteImageView.setTag(position);
        } else {
            if (holder.recipeImageView.getContext() != null) {
                Glide.with(holder.recipeImageView.getContext())
                        .load((String) null)
                        .placeholder(PictureHelper.getDefaultImageId(null)) // default place holder
                        .into(holder.recipeImageView);
            }
            holder.videoImageView.setVisibility(View.INVISIBLE);
            holder.brandedTextView.setVisibility(View.INVISIBLE);
            holder.titleTextView.setText("");
            holder.ratingTextView.setText("");
            // A rate of 0 deactivates all five stars.
            setRating(holder, 0);
            // The outline icon, the same one shown for a recipe with no category id.
            holder.favoriteImageView.setImageResource(R.drawable.vd_sel_ic_fav_white);
            holder.itemView.setTag(position);
            // -1 fails the range check in onFavoriteClickListener, so no null recipe is passed on.
            holder.favoriteImageView.setTag(-1);
        }
    }

    //endregion

    //------------------------------------------------------------
    //region Members
    //------------------------------------------------------------

    // Helpers
    private void setRating(ViewHolder holder, int rate) {
        // Stars whose index is below rate are activated. Rate 3 lights indexes 0 to 2 and clears 3
        // and 4; a rate of 0 or less lights none, and 5 or more lights all. Star views not found
        // are skipped.
        for (int index = 0; index < holder.ratingViews.length; index++) {
            if (holder.ratingViews[index] != null) {
                holder.ratingViews[index].setActivated((index < rate));
            }
        }
    }

    private void setFavoriteImage(Recipe recipe, ImageView favoriteImageView) {
        // A non-empty category id selects the filled icon. A null or empty id selects the outline
        // one.
        if (!TextUtils.isEmpty(recipe.getRecipeCategoryId())) {
            favoriteImageView.setImageResource(R.drawable.vd_sel_ic_fav_full_white);
        } else {
            favoriteImageView.setImageResource(R.drawable.vd_sel_ic_fav_white);
        }
    }

    //endregion

    //------------------------------------------------------------
    //region View Holder
    //------------------------------------------------------------

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView recipeImageView;
        public ImageView favoriteImageView;
        public ImageView videoImageView;
        public TextView brandedTextView;
        public TextView titleTextView;
        public TextView ratingTextView;

        /**
         * Ordered from first to fifth star; setRating depends on this index order.
         */
        public ImageView[] ratingViews;

        public ViewHolder(View v) {
            super(v);
            recipeImageView = (ImageView) v.findViewById(R.id.image_recipe);
            favoriteImageView = (ImageView) v.findViewById(R.id.image_favorite);
            videoImageView = (ImageView) v.findViewById(R.id.image_video);
            brandedTextView = (TextView) v.findViewById(R.id.textview_branded);
            titleTextView = (TextView) v.findViewById(R.id.text_title);
            ratingTextView = (TextView) v.findViewById(R.id.text_rate);
            ratingViews = new ImageView[]{
                    (ImageView) v.findViewById(R.id.image_rate_1),
                    (ImageView) v.findViewById(R.id.image_rate_2),
                    (ImageView) v.findViewById(R.id.image_rate_3),
                    (ImageView) v.findViewById(R.id.image_rate_4),
                    (ImageView) v.findViewById(R.id.image_rate_5)
            };
        }
    }

    //endregion

    @Retention(RetentionPolicy.SOURCE)
    @interface SuggestionAdapterCell {
        /**
         * Suggestion cell types.
         */
        int SUGGESTION_ADAPTER_TYPE_CONTENT = 0;
    }

    /**
     * Adds a favorite-tap callback to the item click inherited from RecyclerViewClickListener. It
     * receives the position, the recipe at that position, and the tapped icon view itself.
     */
    interface RecipeSuggestionAdapterListener extends RecyclerViewClickListener {
        void onItemRecipeFavoriteClick(int position, Recipe item, ImageView favoriteImageView);
    }
}
