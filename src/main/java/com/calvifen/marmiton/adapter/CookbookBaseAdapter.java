/*
 * Shows a cookbook list of recipes grouped under letter headers, with per-row indicators for
 * comment, tested state, rating stars and an optional delete button. The constructor and setItems
 * pass the incoming list through addSectionItems, which replaces it with a new list of SectionItem
 * headers and Recipe rows, so positions and getCount include the headers. getView and inflate
 * share the holder field: getView clears it, then fills it from the recycled view's tag or lets
 * inflate create a new one, and binds through it afterwards. setEditState switches the delete
 * icons on or off by rebinding all rows.
 */
package com.calvifen.marmiton.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvifen.marmiton.activities.R;
import com.calvifen.marmiton.enums.CookbookEditEnum;
import com.calvifen.marmiton.fragment.CookbookFragment;
import com.calvifen.marmiton.object.Recipe;
import com.calvifen.marmiton.object.SectionItem;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class CookbookBaseAdapter extends BaseAdapter {

    protected LayoutInflater inflater;
    private Context context;
    /**
     * Holds SectionItem and Recipe objects once addSectionItems has run; the list passed in is
     * replaced, not modified.
     */
    private ArrayList<?> items;
    private CookbookFragment fragment;
    /**
     * Valid only for the row currently being bound; set from a view tag in getView or by inflate.
     */
    private ViewHolder holder;
    /**
     * Starts as NONE; only DELETE makes the delete icon visible.
     */
    private CookbookEditEnum cookbookEditState;
    public CookbookBaseAdapter(Context context, ArrayList<?> items, CookbookFragment fragment) {
        if (context != null) {
            this.inflater = LayoutInflater.from(context);
        }
        this.fragment = fragment;
        this.context = context;
        this.items = items;
        addSectionItems();
        cookbookEditState = CookbookEditEnum.NONE;
    }

    public int getCount() {
        return items != null ? items.size() : 0;
    }

    public Object getItem(final int position) {
        return items != null ? items.get(position) : null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        Object item = getItem(position);
        // Cleared first; it is then taken from the recycled view's tag or set by inflate before
        // any binding.
        holder = null;

        if (item != null) {
            if (convertView == null) {
                convertView = inflate(item, parent);
            } else {
                holder = (ViewHolder) convertView.getTag();
                // A recycled view whose holder type does not match the item kind (a header view
                // offered for a recipe, or the reverse) is discarded and a fresh one inflated.
                if ((item instanceof SectionItem
                        && !(holder instanceof RecipeSectionViewHolder))
                        || (item instanceof Recipe
                        && !(holder instanceof RecipeEntryViewHolder))) {
                    convertView = inflate(item, parent);
                }
            }
            if (item instanceof SectionItem) {
                ((RecipeSectionViewHolder) holder).titleItem.setText(((SectionItem) item).getTitle());
            } else if (item instanceof Recipe) {
                ((RecipeEntryViewHolder) holder).imageCommented.setVisibility(
                        ((Recipe) item).getPrivateComment() != null ? View.VISIBLE : View.INVISIBLE);
                ((RecipeEntryViewHolder) holder).imageTested.setVisibility(
                        ((Recipe) item).isTested() ? View.VISIBLE : View.INVISIBLE);
                ((RecipeEntryViewHolder) holder).imageDeleteRecipe.setVisibility(
                        cookbookEditState == CookbookEditEnum.DELETE ? View.VISIBLE : View.GONE);

                ((RecipeEntryViewHolder) holder).imageDeleteRecipe.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the list at click time with the position captured at bind time, so
                        // if the list is replaced before the click, the index refers to the new
                        // list.
                        fragment.deleteRecipe((Recipe) items.get(position));
                    }
                });
                ((RecipeEntryViewHolder) holder).imageRecipe.setBackgroundResource(R.drawable.img_default);
                // The default drawable stays as the background while the image loader puts the
                // picture, requested with the "80x80" argument, into the same view.
                ImageLoader.getInstance().displayImage(((Recipe) item).getPictureUrl("80x80"), ((RecipeEntryViewHolder) holder).imageRecipe);
                ((RecipeEntryViewHolder) holder).titleRecipe.setText(((Recipe) item).getTitle());
                ((RecipeEntryViewHolder) holder).categoryRecipe.setText(((Recipe) item).getDishType().getLabel());
                int rating = ((Recipe) item).getRating();
                // Star i is shown when i is below the rating: a rating of 3 shows stars 0 to 2 and
                // hides 3 and 4. Values above 5 show all five, and 0 or less show none.
                for (int i = 0; i < 5; i++) {
                    if (i < rating) {
                        ((RecipeEntryViewHolder) holder).rateImageRecipe.get(i).setVisibility(View.VISIBLE);
                    } else {
                        ((RecipeEntryViewHolder) holder).rateImageRecipe.get(i).setVisibility(View.INVISIBLE);
                    }
                }
                int ratingCount = ((Recipe) item).getRatingCount();
                // Without a context the count text is left untouched, so a recycled row keeps its
                // previous text.
                if (context != null) {
                    String rateText;
                    // Zero ratings give an empty label, one uses the singular string, and anything
                    // else uses the plural string; for example, 12 gives "12 " followed by the
                    // plural text.
                    if (ratingCount == 0) {
                        rateText = "";
                    } else if (ratingCount == 1) {
                        rateText = ratingCount + " "
                                + context.getString(R.string.activity_recipes_list_cell_rate);
                    } else {
                        rateText = ratingCount + " "
                                + context.getString(R.string.activity_recipes_list_cell_rates);
                    }
                    ((RecipeEntryViewHolder) holder).rateTextRecipe.setText(rateText);
                }
            }
        }
        return convertView;
    }

    /**
     * Creates the row view for the item kind and stores a matching holder both in the holder field
     * and as the view's tag. Any item that is not a Recipe gets the section header layout.
     */
    private View inflate(Object item, ViewGroup parent) {
        View v;
        if (item instanceof Recipe) {
            holder = new RecipeEntryViewHolder();
            v = inflater.inflate(R.layout.cookbook_item_entry, parent, false);
            if (v != null) {
                ((RecipeEntryViewHolder) holder).imageRecipe = (ImageView) v.findViewById(R.id.recipe_image);
                ((RecipeEntryViewHolder) holder).imageDeleteRecipe = (ImageView) v.findViewById(R.id.recipe_delete_image);
                ((RecipeEntryViewHolder) holder).imageCommented = (ImageView) v.findViewById(R.id.recipe_commented);
                ((RecipeEntryViewHolder) holder).imageTested = (ImageView) v.findViewById(R.id.recipe_tested);
                ((RecipeEntryViewHolder) holder).titleRecipe = (TextView) v.findViewById(R.id.recipe_title);
                ((RecipeEntryViewHolder) holder).categoryRecipe = (TextView) v.findViewById(R.id.recipe_category);
                ((RecipeEntryViewHolder) holder).rateImageRecipe = new ArrayList<>();
                ((RecipeEntryViewHolder) holder).rateImageRecipe.add((ImageView) v.findViewById(R.id.recipe_rate_1));
                ((RecipeEntryViewHolder) holder).rateImageRecipe.add((ImageView) v.findViewById(R.id.recipe_rate_2));
                ((RecipeEntryViewHolder) holder).rateImageRecipe.add((ImageView) v.findViewById(R.id.recipe_rate_3));
                ((RecipeEntryViewHolder) holder).rateImageRecipe.add((ImageView) v.findViewById(R.id.recipe_rate_4));
                ((RecipeEntryViewHolder) holder).rateImageRecipe.add((ImageView) v.findViewById(R.id.recipe_rate_5));
                ((RecipeEntryViewHolder) holder).rateTextRecipe = (TextView) v.findViewById(R.id.recipe_rate_text);
                v.setTag(holder);
            }
        } else {
            holder = new RecipeSectionViewHolder();
            v = inflater.inflate(R.layout.great_classic_item_section, parent, false);
            if (v != null) {
                ((RecipeSectionViewHolder) holder).titleItem = (TextView) v.findViewById(R.id.section_title);
                v.setTag(holder);
            }
        }
        return v;
    }

    /**
     * Replaces the data, regroups it with headers and triggers a full rebind.
     */
    public void setItems(ArrayList<?> items) {
        this.items = items;
        addSectionItems();
        notifyDataSetChanged();
    }

    /**
     * Returns a new list of only the recipes, in display order, with the headers filtered out.
     */
    public ArrayList<Recipe> getItems() {
        ArrayList<Recipe> recipes = new ArrayList<>();
        for (Object object : items) {
            if (object instanceof Recipe) {
                recipes.add((Recipe)object);
            }
        }
        return recipes;
    }
    /**
     * Walks the list in its existing order and inserts a header whenever the upper-cased first
     * letter of a recipe title differs from the previous one; it does not sort. Titles "apple",
     * "Avocado", "bread" give A, apple, Avocado, B, bread, while "Apple", "Bread", "Avocado" give
     * A, Apple, B, Bread, A, Avocado. Objects that are not Recipe, including headers from an
     * earlier pass, are dropped, so running it again does not duplicate headers. Each title needs
     * at least one character for substring to succeed.
     */
    private void addSectionItems() {
        if (items != null) {
            ArrayList<Object> itemsWithSection = new ArrayList<>();
            String previousIndex = null;
            for (Object item : items) {
                if (item instanceof Recipe) {
                    String currentIndex = ((Recipe) item).getTitle().substring(0, 1).toUpperCase();
                    if (previousIndex == null || !previousIndex.equals(currentIndex)) {
                        previousIndex = currentIndex;
                        itemsWithSection.add(new SectionItem(currentIndex));
                    }
                    itemsWithSection.add(item);
                }
            }
            this.items = itemsWithSection;
        }
    }

    /**
     * Stores the new mode and refreshes every row so the delete icons appear or disappear.
     */
    public void setEditState(CookbookEditEnum cookbookEditState) {
        this.cookbookEditState = cookbookEditState;
        notifyDataSetChanged();
    }

    /**
     * Common type for both holders, so a view tag can be checked with instanceof before casting.
     */
    abstract static class ViewHolder {
    }

    static class RecipeEntryViewHolder extends ViewHolder {
        TextView titleRecipe;
        ImageView imageRecipe;
        ImageView imageDeleteRecipe;
        ImageView imageCommented;
        ImageView imageTested;
        TextView categoryRecipe;
        /**
         * Five star images in order, indexed by the rating loop in getView.
         */
        ArrayList<ImageView> rateImageRecipe;
        TextView rateTextRecipe;
    }

    static class RecipeSectionViewHolder extends ViewHolder {
        public TextView titleItem;
    }

}
