/*
 * Binds a list of recipes to fixed-width light recipe cards in a RecyclerView, with edge margins
 * on the first and last card. Each card shows the picture, title, rating stars and count, plus
 * video, brand and favorite markers. The position is stored as a tag on the card and on its
 * favorite icon, and two shared click listeners read that tag to report item and favorite clicks
 * to the LastRecipeAdapterListener; item clicks also send an analytics event.
 */
package com.calvifen.marmiton.home.search;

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
import com.calvifen.marmiton.base.helper.analytics.GAHelper;
import com.calvifen.marmiton.base.model.entity.Recipe;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class  LastRecipeAdapter extends RecyclerView.Adapter<LastRecipeAdapter.ViewHolder> {

    /**
     * Kept by reference and read on every count, bind and click; it must not be null when the
     * RecyclerView asks for the count.
     */
    private ArrayList<Recipe> lastRecipes;
    private LastRecipeAdapterListener listener;
    /**
     * Pixel sizes read once from resources. They stay 0 when no context is given, which leaves
     * cards at width 0 and without margins.
     */
    private int cardWidth = 0;
    private int firstCardMarginLeft = 0;
    private int lastCardMarginRight = 0;
    private int defaultCardMarginLeft = 0;

    public LastRecipeAdapter(Context context, ArrayList<Recipe> lastRecipes,
                             LastRecipeAdapterListener listener) {
        this.lastRecipes = lastRecipes;
        this.listener = listener;
        if (context != null) {
            cardWidth = context.getResources().getDimensionPixelSize(R.dimen.search_last_recipe_card_width);
            firstCardMarginLeft = context.getResources().getDimensionPixelSize(R.dimen.space_8dp);
            lastCardMarginRight = context.getResources().getDimensionPixelSize(R.dimen.space_8dp);
            defaultCardMarginLeft = context.getResources().getDimensionPixelSize(R.dimen.space_8dp);
        }
    }

    @Override
    public int getItemCount() {
        return lastRecipes.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.view_recipe_light_card, parent, false);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = cardWidth;
        view.setLayoutParams(layoutParams);
        // One listener instance serves all cards and tells them apart by the position tag set in
        // onBindViewHolder.
        view.setOnClickListener(onItemClickListener);
        ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.favoriteImageView.setOnClickListener(onFavoriteClickListener);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Recipe recipe = lastRecipes.get(position);

        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
        // With 3 cards, card 0 gets only the first-card left margin, card 1 the default left
        // margin, and card 2 the default left margin plus the last-card right margin. A single
        // card takes the first branch and gets no right margin.
        if (position == 0) {
            layoutParams.setMargins(firstCardMarginLeft, 0, 0, 0);
        } else if (position == getItemCount() - 1){
            layoutParams.setMargins(defaultCardMarginLeft, 0, lastCardMarginRight, 0);
        } else {
            layoutParams.setMargins(defaultCardMarginLeft, 0, 0, 0);
        }
        // Margins are reset on every bind because recycled views keep the margins of their
        // previous position.
        holder.itemView.setLayoutParams(layoutParams);

        String imageUrl = PictureHelper.getPictureUrlForView(recipe.getPictures(), holder.recipeImageView);
        if (holder.recipeImageView != null && holder.recipeImageView.getContext() != null) {
            Glide.with(holder.recipeImageView.getContext()).load(imageUrl).placeholder(PictureHelper.getDefaultImageId(null)).into(holder.recipeImageView);
        }

        // Visibility is set both ways so that a recycled card does not keep the marker of its
        // previous recipe; INVISIBLE keeps the layout space.
        if (recipe.getVideo() == null) holder.videoImageView.setVisibility(View.INVISIBLE);
        else holder.videoImageView.setVisibility(View.VISIBLE);

        if (recipe.getBrand() == null) holder.brandedTextView.setVisibility(View.INVISIBLE);
        else holder.brandedTextView.setVisibility(View.VISIBLE);

        holder.titleTextView.setText(recipe.getTitle());

        if (holder.ratingTextView != null && holder.ratingTextView.getContext() != null) {
            holder.ratingTextView.setText(holder.ratingTextView.getContext().getString(R.string.x_advices, recipe.getRatingCount()));
        }

        setRating(holder, recipe.getRating());

        setFavoriteImage(recipe, holder.favoriteImageView);

        // Tags are refreshed on every bind so that clicks on a recycled card report its current
        // position.
        holder.itemView.setTag(position);
        holder.favoriteImageView.setTag(position);
    }

    /**
     * Activates star i when i is below the rating: rating 3 lights stars 0 to 2 and leaves 3 and 4
     * off, 5 or more lights all of them and 0 or less lights none. Star views that are missing are
     * skipped.
     */
    private void setRating(ViewHolder viewHolder, int rating) {
        for(int i=0; i < viewHolder.ratingViews.length; i++) {
            if(viewHolder.ratingViews[i] != null) {
                viewHolder.ratingViews[i].setActivated(i < rating);
            }
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView recipeImageView;
        public ImageView favoriteImageView;
        public ImageView videoImageView;
        public TextView brandedTextView;
        public TextView titleTextView;
        public ImageView[] ratingViews;
        public TextView ratingTextView;

        public ViewHolder(View itemView) {
            super(itemView);
            recipeImageView = (ImageView) itemView.findViewById(R.id.image_recipe);
            favoriteImageView = (ImageView) itemView.findViewById(R.id.image_favorite);
            videoImageView = (ImageView) itemView.findViewById(R.id.image_video);
            brandedTextView = (TextView) itemView.findViewById(R.id.textview_branded);
            titleTextView = (TextView) itemView.findViewById(R.id.text_title);
            ratingTextView = (TextView) itemView.findViewById(R.id.text_rate);
            // Exactly five star slots; any id missing from the layout leaves a null slot, which
            // setRating skips.
            ratingViews = new ImageView[5];
            ratingViews[0] = (ImageView) itemView.findViewById(R.id.image_rate_1);
            ratingViews[1] = (ImageView) itemView.findViewById(R.id.image_rate_2);
            ratingViews[2] = (ImageView) itemView.findViewById(R.id.image_rate_3);
            ratingViews[3] = (ImageView) itemView.findViewById(R.id.image_rate_4);
            ratingViews[4] = (ImageView) itemView.findViewById(R.id.image_rate_5);
        }
    }

    private void setFavoriteImage(Recipe recipe, ImageView favoriteImageView) {
        // A recipe counts as a favorite when its recipe category id is non-empty, and that picks
        // the full or the outline icon.
        boolean isRecipeFavorite = !TextUtils.isEmpty(recipe.getRecipeCategoryId());
        if (isRecipeFavorite) {
            favoriteImageView.setImageResource(R.drawable.vd_sel_ic_fav_full_white);
        } else {
            favoriteImageView.setImageResource(R.drawable.vd_sel_ic_fav_white);
        }
    }

    private final View.OnClickListener onFavoriteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int position = (Integer) view.getTag();
            // The tag is checked against the current list size, so a position outside the list
            // does nothing. The clicked icon is passed along with the recipe.
            if (listener != null && lastRecipes != null && position >= 0 && position < lastRecipes.size()) {
                listener.onItemRecipeFavoriteClick(position, lastRecipes.get(position), (ImageView) view);
            }
        }
    };

    private final View.OnClickListener onItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(view.getContext() != null) {
                // The analytics event is sent before the listener call, and it is sent even when
                // no listener is set.
                GAHelper.sendEvent(view.getContext(), "search", "statistics", "did-click-on", "last_recipes");
            }
            if(listener != null) {
                listener.onItemClick((int) view.getTag());

            }
        }
    };

    interface LastRecipeAdapterListener extends RecyclerViewClickListener {
        void onItemRecipeFavoriteClick(int position, Recipe recipe, ImageView favoriteImageView);
    }
}
