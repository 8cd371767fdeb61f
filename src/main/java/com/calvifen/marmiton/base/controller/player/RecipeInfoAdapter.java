/*
 * Turns one recipe into a flat list of rows: position 0 is the serving header, then each
 * sub-recipe's title row followed by its ingredient rows, in list order. getItemCount and getItem
 * walk the same sub-recipe list, so the row count and the position-to-item mapping agree.
 * getItemViewType asks getItem for each position to pick a row type, onCreateViewHolder inflates
 * the matching layout and holder, and onBindViewHolder fetches the item again to fill it. The
 * recipe is fixed at construction, so new data needs a new adapter.
 */
package com.calvifen.marmiton.base.controller.player;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvifen.marmiton.base.R;
import com.calvifen.marmiton.base.model.entity.Ingredient;
import com.calvifen.marmiton.base.model.entity.Recipe;
import com.calvifen.marmiton.base.model.entity.SubRecipe;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

class RecipeInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Source-only annotation grouping the row types; each value maps to one holder class in
     * onCreateViewHolder.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface RecipeInfoAdapterCell {
        int RECIPE_ADAPTER_TYPE_SERVING = 1;
        int RECIPE_ADAPTER_TYPE_SUB_RECIPE = 2;
        int RECIPE_ADAPTER_TYPE_INGREDIENT = 3;
    }

    private final Recipe recipe;

    RecipeInfoAdapter(Recipe recipe) {
        this.recipe = recipe;
    }

    /**
     * Any row after 0 that is not a SubRecipe is treated as an ingredient.
     */
    @RecipeInfoAdapterCell
    @Override
    public int getItemViewType(int position) {
        if(position == 0) {
            // First cell is the serving cell
            return RecipeInfoAdapterCell.RECIPE_ADAPTER_TYPE_SERVING;
        }
        else {
            Object object = getItem(position);
            if(object instanceof SubRecipe) {
                return RecipeInfoAdapterCell.RECIPE_ADAPTER_TYPE_SUB_RECIPE;
            }
            else {
                return RecipeInfoAdapterCell.RECIPE_ADAPTER_TYPE_INGREDIENT;
            }
        }
    }

    @Override
    public long getItemId(int position) {
        // A row's id is its position.
        return position;
    }

    @Override
    public int getItemCount() {
        // One header plus one row per sub-recipe plus one per ingredient: sub-recipes with 2 and 3
        // ingredients give 1 + 2 + 5 = 8 rows.
        int count = 1; // For the serving cell
        count = count + recipe.getSubRecipes().size();
        for (SubRecipe subRecipe : recipe.getSubRecipes()) {
            count = count + subRecipe.getIngredients().size();
        }
        return count;
    }

    /**
     * Returns the recipe for position 0, and otherwise the SubRecipe or Ingredient at that row.
     */
    private Object getItem(int position) {
        if(position == 0) {
            return recipe;
        }

        // Skip the serving cell
        int itemPosition = position - 1;

        // size counts every row after the header, so it equals getItemCount() minus one.
        int currentPosition = 0;
        int size = recipe.getSubRecipes().size();
        for (SubRecipe subRecipe : recipe.getSubRecipes()) {
            size = size + subRecipe.getIngredients().size();
        }

        if(itemPosition >= 0 && itemPosition < size) {
            // Each sub-recipe takes one slot and its ingredients the next slots. With A having 2
            // ingredients and B 3, position 5 gives itemPosition 4: A's title is slot 0, its
            // ingredients 1 to 2, B's title 3, and B's ingredients start at 4, so index 0 gives
            // B's first ingredient.
            for (SubRecipe subRecipe : recipe.getSubRecipes()) {
                if(currentPosition == itemPosition) {
                    return subRecipe;
                }

                currentPosition ++;
                if(itemPosition >= currentPosition && itemPosition < currentPosition + subRecipe.getIngredients().size()) {
                    // The ingredients are copied into a list so they can be read by index.
                    return new ArrayList<>(subRecipe.getIngredients()).get(itemPosition - currentPosition);
                }
                else {
                    currentPosition = currentPosition + subRecipe.getIngredients().size();
                }
            }
        }

        return itemPosition - size;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder result = null;

        if(viewType == RecipeInfoAdapterCell.RECIPE_ADAPTER_TYPE_SERVING) {
            View servingView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_recipe_info_serving, parent, false);
            result = new ServingViewHolder(servingView);
        }
        else if(viewType == RecipeInfoAdapterCell.RECIPE_ADAPTER_TYPE_SUB_RECIPE) {
            View subRecipeView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_recipe_sub_recipe, parent, false);
            result = new SubRecipeViewHolder(subRecipeView);
        }
        else if (viewType == RecipeInfoAdapterCell.RECIPE_ADAPTER_TYPE_INGREDIENT) {
            View ingredientView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_recipe_ingredient, parent, false);
            result = new IngredientViewHolder(ingredientView);
        }
        return result;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if(viewHolder instanceof ServingViewHolder) {
            ServingViewHolder servingViewHolder = (ServingViewHolder) viewHolder;

            // The plural form is chosen by the serving count, and the servings type is appended
            // right after it with no separator added here.
            int serving = recipe.getServingsCount();
            String servingText = "";
            if(servingViewHolder.servingTextView.getContext() != null) {
                servingText = servingViewHolder.servingTextView.getContext().getResources().getQuantityString(R.plurals.serving_for_x, serving, serving);
            }

            servingText = servingText + recipe.getServingsType();
            servingViewHolder.servingTextView.setText(servingText);
        }
        else if(viewHolder instanceof SubRecipeViewHolder) {
            SubRecipeViewHolder subRecipeViewHolder = (SubRecipeViewHolder) viewHolder;
            SubRecipe subRecipe = (SubRecipe) getItem(position);
            subRecipeViewHolder.subRecipeTextView.setText(subRecipe.getTitle());
        }
        else if(viewHolder instanceof IngredientViewHolder) {
            IngredientViewHolder subRecipeViewHolder = (IngredientViewHolder) viewHolder;
            Ingredient ingredient = (Ingredient) getItem(position);

            String unit;
            // The plural unit is used only for quantities above 1, so 1 or 0.5 takes the singular
            // unit.
            if(ingredient.getQuantityValue() > 1) {
                unit = ingredient.getUnitPlural();
            }
            else {
                unit = ingredient.getUnit();
            }


            // With no unit, the shorter pattern takes only the quantity and the name.
            if(unit == null) {
                String text = "";
                if(subRecipeViewHolder.ingredientTextView.getContext() != null) {
                    text = subRecipeViewHolder.ingredientTextView.getContext().getString(R.string.ingredient_text);
                }
                subRecipeViewHolder.ingredientTextView.setText(String.format(text,
                        ingredient.getQuantity(),
                        ingredient.getName()));
            }
            else {
                String text = "";
                if(subRecipeViewHolder.ingredientTextView.getContext() != null) {
                    text = subRecipeViewHolder.ingredientTextView.getContext().getString(R.string.ingredient_text_with_metry);
                }
                subRecipeViewHolder.ingredientTextView.setText(String.format(text,
                        ingredient.getQuantity(),
                        unit,
                        ingredient.getName()));
            }
        }
    }


    /**
     * Header row for the serving count; the more and less buttons in its layout are hidden, so the
     * count here is display only.
     */
    private static class ServingViewHolder extends RecyclerView.ViewHolder {
        final TextView servingTextView;

        ServingViewHolder(View itemView) {
            super(itemView);
            servingTextView = (TextView) itemView.findViewById(R.id.text_serving);
            itemView.findViewById(R.id.button_more_serving).setVisibility(View.GONE);
            itemView.findViewById(R.id.button_less_serving).setVisibility(View.GONE);
        }
    }

    private static class SubRecipeViewHolder extends RecyclerView.ViewHolder {
        final TextView subRecipeTextView;

        SubRecipeViewHolder(View itemView) {
            super(itemView);
            subRecipeTextView = (TextView) itemView.findViewById(R.id.text_sub_recipe);
        }
    }

    private static class IngredientViewHolder extends RecyclerView.ViewHolder {
        final TextView ingredientTextView;

        IngredientViewHolder(View itemView) {
            super(itemView);
            ingredientTextView = (TextView) itemView.findViewById(R.id.text_ingredient);
        }
    }
}
