/*
 * Groups recipes into alphabetical buckets keyed by the first letter of their upper-cased title,
 * and shows them as one flat RecyclerView list in which each letter's separator row is followed by
 * that letter's recipe cards. A trailing loading or error cell is added according to
 * lastCellState. getItem, getItemViewType and getRecipePosition all walk the same sorted buckets
 * with the same position arithmetic, and adatapterSize must stay equal to letters plus recipes for
 * that walk to line up with getItemCount. In edit mode a card click toggles its selection, stored
 * by flat position; otherwise the click is forwarded to the DynamicRecyclerViewListener, which is
 * also asked for more data when binding nears the end.
 */
package com.calvifen.marmiton.home.cookbook;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvifen.marmiton.base.R;
import com.calvifen.marmiton.base.controller.DynamicRecyclerViewListener;
import com.calvifen.marmiton.base.helper.AnimationUtil;
import com.calvifen.marmiton.base.helper.LoadManager;
import com.calvifen.marmiton.base.helper.PictureHelper;
import com.calvifen.marmiton.base.helper.StringHelper;
import com.calvifen.marmiton.base.helper.error.ErrorableAdapter;
import com.calvifen.marmiton.base.model.entity.Recipe;
import com.calvifen.marmiton.base.view.AnimatedStrokeView;
import com.bumptech.glide.Glide;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

public class HomeCookbookAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ErrorableAdapter {

    private static final int COOKBOOK_ADAPTER_TYPE_LETTER_SEPARATOR = 1;
    private static final int COOKBOOK_ADAPTER_TYPE_ERROR = 2;
    private static final int COOKBOOK_ADAPTER_TYPE_LOAD = 3;

    public static final int COOKBOOK_ADAPTER_TYPE_1 = 0;
    private static final int INVALID_RATE = -1;
    /**
     * Maps each first letter to its recipes; setRecipeList rebuilds it with letters in ascending
     * char order, and removeRecipes only deletes entries, so that order holds.
     */
    private final LinkedHashMap<Character, ArrayList<Recipe>> data;
    /**
     * Weak references to every recipe card holder made in onCreateViewHolder, handed out through
     * getWeakHolders; entries are added here and never removed.
     */
    private ArrayList<WeakReference<Cookbook1ViewHolder>> weakHolders;
    private DynamicRecyclerViewListener listener;
    private CookbookAdapterListener cookbookListener;
    /**
     * Caches the default placeholder drawable id per dish type guid, so
     * PictureHelper.getDefaultImageId runs once per dish type until clear().
     */
    private HashMap<String, Integer> options;
    /**
     * Selection keyed by flat adapter position, not by recipe; deselecting stores false rather
     * than removing the key, so readers must check the value.
     */
    private SparseBooleanArray selectedRecipes;
    private boolean editMode;
    private Context context;
    /**
     * Count of separator rows plus recipe rows, without the trailing load/error cell. Example:
     * A:[a1,a2], B:[b1] gives 2 letters + 3 recipes = 5.
     */
    private int adatapterSize = 0;
    /**
     * One of the LoadManager states; LOAD_NO_MORE drops the trailing cell and LOAD_ERROR turns it
     * into the retry cell.
     */
    private int lastCellState;


    /**
     * The collections must be created before setRecipeList, which clears data and resets
     * adatapterSize. A null context leaves the field null, which later skips image loading, the
     * spinner animation and selection toggling, and formats the ratings text from an empty string.
     */
    HomeCookbookAdapter(Context context, ArrayList<Recipe> recipeArrayList, DynamicRecyclerViewListener listener, CookbookAdapterListener cookbookAdapterListener, boolean markedForDeletionMode) {
        this.adatapterSize = 0;
        this.data = new LinkedHashMap<>();
        this.weakHolders = new ArrayList<>();
        this.selectedRecipes = new SparseBooleanArray();
        setRecipeList(recipeArrayList);
        this.listener = listener;
        this.options = new HashMap<>();
        this.editMode = markedForDeletionMode;
        this.cookbookListener = cookbookAdapterListener;
        this.lastCellState = LoadManager.LOAD_IN_PROGRESS;
        if (context != null) {
            // Only the application context is kept; it is used for Glide, string lookup and
            // animation loading.
            this.context = context.getApplicationContext();
        }

    }

    /**
     * Rebuilds buckets and adatapterSize from scratch. Recipes that are null or have a null or
     * empty title are dropped and not counted.
     */
    public void setRecipeList(List<Recipe> list) {
        LinkedHashMap<Character, ArrayList<Recipe>> alphabeticalRecipes = new LinkedHashMap<>();
        adatapterSize = 0;
        for (Recipe recipe : list) {
            if (recipe == null || recipe.getTitle() == null || recipe.getTitle().isEmpty()) {
                continue;
            }
            // Upper-casing first means titles differing only in case fall into the same bucket.
            char titleFirstLetter = StringHelper.getTitleFirstLetter(recipe.getTitle().toUpperCase());
            if (!alphabeticalRecipes.containsKey(titleFirstLetter)) {
                ArrayList<Recipe> recipes = new ArrayList<>();
                alphabeticalRecipes.put(titleFirstLetter, recipes);
                // A new letter adds one row for its separator, before the recipe's own row is
                // counted below.
                adatapterSize++;
            }
            ArrayList<Recipe> recipesBucket = alphabeticalRecipes.get(titleFirstLetter);
            recipesBucket.add(recipe);
            adatapterSize++;
        }
        data.clear();
        ArrayList<Character> letterList = new ArrayList<>(alphabeticalRecipes.keySet());
        // Letters are sorted by char value, so the separator rows appear in that order whatever
        // order the input list had.
        Collections.sort(letterList);

        for (char letter : letterList) {
            data.put(letter, alphabeticalRecipes.get(letter));
        }
    }

    public boolean removeRecipe(Recipe recipe) {
        ArrayList<Recipe> recipeList = new ArrayList<>(1);
        recipeList.add(recipe);
        return removeRecipes(recipeList);
    }

    /**
     * Returns true if at least one recipe was found and removed. Each recipe is located through
     * its title's first letter and removed by equals; if its bucket becomes empty the letter is
     * dropped too, taking two rows off adatapterSize in total.
     */
    public boolean removeRecipes(List<Recipe> recipeToDeleteList) {
        boolean removeSucceeded = false;
        for (Recipe recipeToDelete : recipeToDeleteList) {
            char titleFirstLetter = StringHelper.getTitleFirstLetter(recipeToDelete.getTitle().toUpperCase());
            ArrayList<Recipe> currentRecipesInBucket = data.get(titleFirstLetter);
            if (currentRecipesInBucket != null && currentRecipesInBucket.remove(recipeToDelete)) {
                removeSucceeded = true;
                adatapterSize--;
                if (currentRecipesInBucket.isEmpty()) {
                    data.remove(titleFirstLetter);
                    adatapterSize--;
                }
            }
        }

        return removeSucceeded;
    }

    public void clearSelection() {
        selectedRecipes.clear();
    }

    /**
     * Resets to an empty list in the in-progress state, so getItemCount becomes 1 and that single
     * row is the loading cell. editMode is also switched off.
     */
    public void clear() {
        selectedRecipes.clear();
        lastCellState = LoadManager.LOAD_IN_PROGRESS;
        this.editMode = false;
        this.data.clear();
        this.adatapterSize = 0;
        this.options.clear();
    }

    @Override
    public long getItemId(int position) {
        // The id is just the current position, so it changes whenever rows shift.
        return position;
    }

    /**
     * Returns the Character for a separator row, the Recipe for a card row, or null for the
     * trailing cell. Each bucket spans size + 1 positions. Example with A:[a1,a2], B:[b1] and
     * position 4: 4 > 2 so 4 - 3 = 1; in B, 1 is not > 1, so it returns b1 at index 0.
     */
    public Object getItem(int position) {

        if (data != null) {
            for (Character key : data.keySet()) {
                ArrayList<Recipe> recipeArrayList = data.get(key);
                if (position > recipeArrayList.size()) {
                    position -= recipeArrayList.size() + 1;
                } else {
                    // Within a bucket, 0 is the separator and 1..size map to list indexes
                    // 0..size-1.
                    return position <= 0 ? key : recipeArrayList.get(position - 1);
                }
            }
        }
        return null;
    }

    @Override
    public int getItemCount() {

        // One extra row for the loading or error cell unless the state says there is nothing more
        // to load.
        return lastCellState != LoadManager.LOAD_NO_MORE ? adatapterSize + 1 : adatapterSize;

    }

    /**
     * Uses the same bucket walk as getItem, so the separator/card decision matches the object that
     * getItem returns for the position.
     */
    @Override
    public int getItemViewType(int position) {
        if (data != null) {
            for (Character key : data.keySet()) {
                ArrayList<Recipe> recipeArrayList = data.get(key);
                if (position > recipeArrayList.size()) {
                    position -= recipeArrayList.size() + 1;
                } else {
                    return position == 0 ? COOKBOOK_ADAPTER_TYPE_LETTER_SEPARATOR : COOKBOOK_ADAPTER_TYPE_1;
                }
            }
        }
        // Positions past all buckets can only be the trailing cell; it shows retry in the error
        // state and the spinner in any other state.
        return lastCellState == LoadManager.LOAD_ERROR ? COOKBOOK_ADAPTER_TYPE_ERROR : COOKBOOK_ADAPTER_TYPE_LOAD;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        View v;
        if (viewType == COOKBOOK_ADAPTER_TYPE_1) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            v = inflater.inflate(R.layout.fragment_cookbook_cell_1, parent, false);
            Cookbook1ViewHolder cookbook1ViewHolder = new Cookbook1ViewHolder(v);
            viewHolder = cookbook1ViewHolder;
            weakHolders.add(new WeakReference<>(cookbook1ViewHolder));
            // The cached rating starts at -1, so the first bind redraws the stars for any recipe
            // whose rating is not -1.
            cookbook1ViewHolder.rate1 = INVALID_RATE;

        } else if (viewType == COOKBOOK_ADAPTER_TYPE_LETTER_SEPARATOR) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            v = inflater.inflate(R.layout.adapter_cookbook_separator_letter, parent, false);
            viewHolder = new CookbookLetterSeparatorViewHolder(v);

        } else if (viewType == COOKBOOK_ADAPTER_TYPE_ERROR) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            v = inflater.inflate(R.layout.fragment_error, parent, false);
            ErrorViewHolder errorViewHolder = new ErrorViewHolder(v);
            viewHolder = errorViewHolder;
            // Retry only forwards to the listener; the adapter's own state is left for the caller
            // to change through setLastCellState.
            errorViewHolder.retryTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onRetryClick();
                    }
                }
            });
            errorViewHolder.errorTextView.setText(R.string.error_loading_recipes);
        } else if (viewType == COOKBOOK_ADAPTER_TYPE_LOAD) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            v = inflater.inflate(R.layout.fragment_load, parent, false);
            LoadViewHolder loadViewHolder = new LoadViewHolder(v);
            viewHolder = loadViewHolder;
            loadViewHolder.loadingTextView.setText(R.string.loading_recipes);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder cookbookCellHolder, final int position) {
        // Captured once so the whole bind uses one edit mode value.
        boolean editMode = this.editMode;
        final Object recipeAsObject = getItem(position);
        final int displayOnEditMode = editMode ? View.VISIBLE : View.INVISIBLE;

        if (cookbookCellHolder instanceof Cookbook1ViewHolder && recipeAsObject instanceof Recipe) {
            Cookbook1ViewHolder cookbook1ViewHolder = (Cookbook1ViewHolder) cookbookCellHolder;
            Recipe recipe = (Recipe) recipeAsObject;

            // The resource string is a format pattern that receives the rating count; with no
            // context the pattern is empty and the text becomes empty.
            cookbook1ViewHolder.rate1TextView.setText(String.format(Locale.getDefault(), context == null ? "" : context.getString(R.string.x_advices), recipe.getRatingCount()));

            int currentRate = recipe.getRating();
            // Star images are set again only when the rating differs from the one this recycled
            // holder last drew.
            if (cookbook1ViewHolder.rate1 != recipe.getRating()) {
                cookbook1ViewHolder.rate1 = currentRate;
                setRating(cookbook1ViewHolder, recipe.getRating(), true);
            }

            int defaultPictureId;
            // Recipes without a dish type ask PictureHelper for its null default and skip the
            // cache, because the cache key is the dish type guid.
            if (recipe.getDishType() == null) {
                defaultPictureId = PictureHelper.getDefaultImageId(null);
            } else if (!options.containsKey(recipe.getDishType().getGuid())) {
                defaultPictureId = PictureHelper.getDefaultImageId(recipe.getDishType());
                options.put(recipe.getDishType().getGuid(), defaultPictureId);
            } else {
                defaultPictureId = options.get(recipe.getDishType().getGuid());
            }

            // Clears the previous recipe's picture from the recycled holder before the new load;
            // without a context nothing is loaded and the view stays empty.
            cookbook1ViewHolder.recipe1ImageView.setImageDrawable(null);
            String urlImage = PictureHelper.getPictureUrlForView(recipe.getPictures(), cookbook1ViewHolder.recipe1ImageView);
            if (context != null) {
                Glide.with(context).load(urlImage).placeholder(defaultPictureId).into(cookbook1ViewHolder.recipe1ImageView);
            }


            cookbook1ViewHolder.title1TextView.setText(recipe.getTitle());

            // The bind-time position is stored in the tag; RecipeOnClickListener reports it as the
            // clicked item outside edit mode.
            cookbook1ViewHolder.recipe1Layout.setTag(position);

            // Selection is looked up by position, so a row showing a different recipe at a
            // previously selected position also appears selected.
            boolean selected = selectedRecipes.get(position, false);
            cookbook1ViewHolder.stroke1View.setFill(selected);
            cookbook1ViewHolder.tick1ImageView.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
            // Stroke and shade are INVISIBLE rather than GONE outside edit mode, so the card keeps
            // the same layout in both modes.
            cookbook1ViewHolder.stroke1View.setVisibility(displayOnEditMode);
            cookbook1ViewHolder.shade1View.setVisibility(displayOnEditMode);

            setBrandAndVideoView(recipe, cookbook1ViewHolder.brand1TextView, cookbook1ViewHolder.play1ImageView);

            // Configuring the view
            final View.OnClickListener recipeOnClickListener = new RecipeOnClickListener(recipe);
            cookbook1ViewHolder.recipe1Layout.setOnClickListener(recipeOnClickListener);
        } else if (cookbookCellHolder instanceof CookbookLetterSeparatorViewHolder) {
            CookbookLetterSeparatorViewHolder letterSeperatorViewHolder = (CookbookLetterSeparatorViewHolder) cookbookCellHolder;
            char letter = (Character) recipeAsObject;
            // Formats the Character separator key as a one-letter upper-case string.
            letterSeperatorViewHolder.speratorTitleTextView.setText(String.format("%s", letter).toUpperCase());
        }

        if (cookbookCellHolder instanceof LoadViewHolder) {
            if (context != null) {
                LoadViewHolder loadViewHolder = (LoadViewHolder) cookbookCellHolder;
                // The rotate animation is loaded and started again each time the loading cell is
                // bound.
                Animation rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_rotate);
                loadViewHolder.loadingImageView.startAnimation(rotateAnimation);
            }
        }
        // Asks for more data when one of the last four rows is bound, unless loading is finished
        // or has failed. Example: with getItemCount() = 20, binding positions 16 to 19 triggers
        // onReachBottom.
        if (position >= getItemCount() - 4 && listener != null && lastCellState != LoadManager.LOAD_NO_MORE && lastCellState != LoadManager.LOAD_ERROR) {
            listener.onReachBottom();
        }
    }

    /**
     * Star n is filled when rating >= n; a rating of 3 fills stars 1 to 3 and leaves 4 and 5
     * unfilled. With showRating false the images are left unchanged.
     */
    private void setRating(Cookbook1ViewHolder cookbook1ViewHolder, int rating, boolean showRating) {
        int filledDrawable = R.drawable.vd_dra_ic_rating_micro;
        int unfilledDrawable = R.drawable.vd_dra_ic_rating_micro_disabled;
        if (showRating) {
            cookbook1ViewHolder.rate15ImageView.setImageResource(rating < 5 ? unfilledDrawable : filledDrawable);
            cookbook1ViewHolder.rate14ImageView.setImageResource(rating < 4 ? unfilledDrawable : filledDrawable);
            cookbook1ViewHolder.rate13ImageView.setImageResource(rating < 3 ? unfilledDrawable : filledDrawable);
            cookbook1ViewHolder.rate12ImageView.setImageResource(rating < 2 ? unfilledDrawable : filledDrawable);
            cookbook1ViewHolder.rate11ImageView.setImageResource(rating < 1 ? unfilledDrawable : filledDrawable);
        }
    }

    /**
     * Computes the flat position of a recipe with the same layout as getItem: each non-matching
     * bucket adds size + 1, the matching bucket adds 1 for its separator and then 1 per recipe
     * before the match. Example: A:[a1,a2], B:[b1] gives b1 = 3 + 1 = 4. Returns -1 when no recipe
     * is equal.
     */
    private int getRecipePosition(Recipe recipe) {
        int index = 0;
        if (data != null) {
            for (char recipeFirst : data.keySet()) {
                ArrayList<Recipe> recipeArrayList = data.get(recipeFirst);
                if (recipeFirst != StringHelper.getTitleFirstLetter(recipe.getTitle().toUpperCase())) {
                    index += recipeArrayList.size() + 1;
                } else {
                    index++;
                    for (Recipe r : recipeArrayList) {
                        if (!r.equals(recipe)) {
                            index++;
                        } else {
                            return index;
                        }
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Returns null outside edit mode; otherwise the recipe ids at the positions marked true.
     * Positions that now hold a separator or nothing are skipped.
     */
    ArrayList<Integer> getRecipeSelected() {
        ArrayList<Integer> recipesSelectedId = null;
        if (editMode) {
            recipesSelectedId = new ArrayList<>();
            for (int i = 0; i < selectedRecipes.size(); i++) {
                int key = selectedRecipes.keyAt(i);
                Boolean selected = selectedRecipes.get(key);
                Object o = getItem(key);
                if (selected && o instanceof Recipe) {
                    recipesSelectedId.add(((Recipe) o).getRecipeId());
                }
            }
        }
        return recipesSelectedId;
    }

    /**
     * Same walk as getRecipeSelected but collects the Recipe objects; returns null outside edit
     * mode.
     */
    ArrayList<Recipe> getSelectedRecipes() {
        if (!editMode) {
            return null;
        }

        ArrayList<Recipe> selectedRecipeList = new ArrayList<>();
        for (int i = 0; i < selectedRecipes.size(); i++) {
            int key = selectedRecipes.keyAt(i);
            boolean selected = selectedRecipes.get(key);
            Object o = getItem(key);
            if (selected && o instanceof Recipe) {
                selectedRecipeList.add((Recipe) o);
            }
        }

        return selectedRecipeList;
    }

    /**
     * Only the selection is cleared; editMode keeps its value.
     */
    public void clearEditMode() {
        this.selectedRecipes.clear();
    }

    /**
     * Video and brand indicators are removed from layout with GONE when the recipe has no video or
     * no brand.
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

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean markForDeletionMode) {
        this.editMode = markForDeletionMode;
    }

    public boolean hasExtraCell() {
        // Returns true only for the error, success and in-progress states.
        return lastCellState == LoadManager.LOAD_ERROR || lastCellState == LoadManager.LOAD_SUCCESS || lastCellState == LoadManager.LOAD_IN_PROGRESS;
    }

    @Override
    public void setLastCellState(int currentCellState) {
        this.lastCellState = currentCellState;
    }

    public ArrayList<WeakReference<Cookbook1ViewHolder>> getWeakHolders() {
        return weakHolders;
    }

    interface CookbookAdapterListener {
        /**
         * Receives the number of positions marked selected after each toggle in edit mode.
         */
        void updateEditModeSelectCount(int recipeSelectedCount);
    }

    private static class ErrorViewHolder extends RecyclerView.ViewHolder {
        final TextView retryTextView;
        final TextView errorTextView;

        ErrorViewHolder(View v) {
            super(v);
            retryTextView = (TextView) v.findViewById(R.id.text_retry);
            errorTextView = (TextView) v.findViewById(R.id.text_error);
        }
    }

    private static class LoadViewHolder extends RecyclerView.ViewHolder {
        final TextView loadingTextView;
        final ImageView loadingImageView;

        LoadViewHolder(View v) {
            super(v);
            loadingImageView = (ImageView) v.findViewById(R.id.image_loading);
            loadingTextView = (TextView) v.findViewById(R.id.text_load);
        }
    }

    public static class CookbookLetterSeparatorViewHolder extends RecyclerView.ViewHolder {
        public TextView speratorTitleTextView;

        public CookbookLetterSeparatorViewHolder(View itemView) {
            super(itemView);
            speratorTitleTextView = (TextView) itemView.findViewById(R.id.letter_textview);
        }
    }

    /**
     * Recipe card holder; all child views are looked up inside the card layout, and the five star
     * images inside its rating row.
     */
    public static class Cookbook1ViewHolder extends RecyclerView.ViewHolder {
        final LinearLayout recipe1Layout;
        final ImageView recipe1ImageView;
        final TextView title1TextView;
        final LinearLayout recipe1RatingBar;
        final TextView rate1TextView;
        final ImageView play1ImageView;
        final TextView brand1TextView;
        final AnimatedStrokeView stroke1View;
        final View shade1View;
        final ImageView tick1ImageView;
        final ImageView rate11ImageView, rate12ImageView, rate13ImageView, rate14ImageView, rate15ImageView;
        /**
         * Rating last drawn into the star images, compared on each bind to skip redundant star
         * updates.
         */
        int rate1;

        Cookbook1ViewHolder(View v) {
            super(v);
            recipe1Layout = (LinearLayout) v.findViewById(R.id.layout_card_1);
            this.recipe1ImageView = (ImageView) recipe1Layout.findViewById(R.id.image_recipe);
            this.title1TextView = (TextView) recipe1Layout.findViewById(R.id.text_title);
            this.recipe1RatingBar = (LinearLayout) recipe1Layout.findViewById(R.id.layout_rating);
            this.rate1TextView = (TextView) recipe1Layout.findViewById(R.id.text_rate);
            this.play1ImageView = (ImageView) recipe1Layout.findViewById(R.id.image_play);
            this.brand1TextView = (TextView) recipe1Layout.findViewById(R.id.text_branded);
            this.stroke1View = (AnimatedStrokeView) recipe1Layout.findViewById(R.id.image_recipe_select);
            this.shade1View = recipe1Layout.findViewById(R.id.image_recipe_shade);
            this.tick1ImageView = (ImageView) recipe1Layout.findViewById(R.id.image_tick);
            this.rate11ImageView = (ImageView) recipe1RatingBar.findViewById(R.id.image_rate_1);
            this.rate12ImageView = (ImageView) recipe1RatingBar.findViewById(R.id.image_rate_2);
            this.rate13ImageView = (ImageView) recipe1RatingBar.findViewById(R.id.image_rate_3);
            this.rate14ImageView = (ImageView) recipe1RatingBar.findViewById(R.id.image_rate_4);
            this.rate15ImageView = (ImageView) recipe1RatingBar.findViewById(R.id.image_rate_5);
        }
    }

    /**
     * Holds the bound recipe and finds its position again at click time with getRecipePosition, so
     * selection uses where the recipe sits now rather than where it was bound.
     */
    private class RecipeOnClickListener implements View.OnClickListener {
        Recipe recipe;

        public RecipeOnClickListener(Recipe recipe) {
            this.recipe = recipe;
        }

        @Override
        public void onClick(View v) {
            int position = getRecipePosition(recipe);
            // Selection toggling needs a context to load the animations; without one, even in edit
            // mode, the click is treated as a normal item click.
            if (context != null && editMode) {
                boolean recipeSelected = selectedRecipes.get(position, false);

                if (recipeSelected) {
                    Animation animationScaleOut = AnimationUtils.loadAnimation(context, R.anim.anim_scale_out);
                    // Fill-after keeps the scaled-out frame until the end listener hides the tick.
                    animationScaleOut.setFillEnabled(true);
                    animationScaleOut.setFillAfter(true);
                    animationScaleOut.setAnimationListener(new AnimationUtil.AnimationListener() {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            v.findViewById(R.id.image_tick).setVisibility(View.INVISIBLE);
                        }
                    });

                    v.findViewById(R.id.image_tick).startAnimation(animationScaleOut);
                    ((AnimatedStrokeView) v.findViewById(R.id.image_recipe_select)).startRippleInAnimation(null);
                } else {
                    Animation animationScaleIn = AnimationUtils.loadAnimation(context, R.anim.anim_scale_in);
                    animationScaleIn.setFillEnabled(true);
                    animationScaleIn.setFillAfter(true);
                    animationScaleIn.setAnimationListener(new AnimationUtil.AnimationListener() {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            ((ImageView) v.findViewById(R.id.image_tick)).setImageResource(R.drawable.vd_dra_ic_tick_orange);
                            v.findViewById(R.id.image_tick).setVisibility(View.VISIBLE);
                        }
                    });
                    v.findViewById(R.id.image_tick).startAnimation(animationScaleIn);
                    ((AnimatedStrokeView) v.findViewById(R.id.image_recipe_select)).startRippleOutAnimation(null);
                }

                // Stores the opposite of the old state; a deselected position keeps a false entry.
                selectedRecipes.put(position, !recipeSelected);

                // False entries remain in the array, so the count checks each value instead of
                // using size().
                int selectedCount = 0;
                for (int i = 0; i < selectedRecipes.size(); i++) {
                    int key = selectedRecipes.keyAt(i);
                    if (selectedRecipes.get(key)) {
                        selectedCount++;
                    }
                }
                cookbookListener.updateEditModeSelectCount(selectedCount);

            } else {
                if (listener != null) {
                    // Reports the position stored in the tag at bind time.
                    listener.onItemClick((Integer) v.getTag());
                }
            }
        }
    }

}
