/*
 * Lays out a recipe's ingredients as one flat RecyclerView list: a serving header at position 0,
 * then each sub recipe as a title row followed by its ingredient rows. No flat list is stored.
 * Instead, getItem maps a position back to an item by walking the sub recipes each time, and
 * getItemViewType, onBindViewHolder and getIndexForItemViewType all go through it, while
 * getItemCount uses the same sums. When servings are enabled, ingredient rows show the quantity
 * scaled by customServing over the recipe's serving count; otherwise they show the raw quantity
 * text.
 */
package com.calvifen.marmiton.recipe.ingredient;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.calvifen.marmiton.base.R;
import com.calvifen.marmiton.base.model.entity.Ingredient;
import com.calvifen.marmiton.base.model.entity.Recipe;
import com.calvifen.marmiton.base.model.entity.SubRecipe;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class IngredientAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * View types. They also serve as the marker getItem returns for the serving position, which is
     * why getItemViewType and getIndexForItemViewType compare Integer items against
     * RECIPE_ADAPTER_TYPE_SERVING.
     */
    static final int RECIPE_ADAPTER_TYPE_SERVING = 1;
    static final int RECIPE_ADAPTER_TYPE_SUB_RECIPE = 2;
    static final int RECIPE_ADAPTER_TYPE_INGREDIENT = 3;

    @Retention(RetentionPolicy.SOURCE)
    @interface IngredientAdapterCell {}

    private final Recipe recipe;
    /**
     * Serving count used to scale ingredient quantities. It starts equal to the recipe's serving
     * count and no code in this class reassigns it, so the ratio in onBindViewHolder is 1 and
     * quantities show unscaled.
     */
    private int customServing;

    /**
     * recipe and its sub-recipe and ingredient collections must be non-null, since
     * getServingsCount, getItem and getItemCount dereference them without checks.
     */
    IngredientAdapter(Recipe recipe)
    {
        this.recipe = recipe;
        this.customServing = recipe.getServingsCount();
    }


    // Position 0 is the serving cell, then each sub recipe followed by its ingredients
    private Object getItem(int position)
    {
        int realIndex = position - 1;
        Object result = null;

        if (position == 0) {
            result = RECIPE_ADAPTER_TYPE_SERVING;
        }
        else {
            // numbers counts the rows after the header (sub-recipe titles plus ingredients), which
            // is getItemCount minus one. Positions outside that range yield null.
            int numbers = recipe.getSubRecipes().size();

            for (SubRecipe subRecipe : recipe.getSubRecipes()) {
                numbers += subRecipe.getIngredients().size();
            }

            if (realIndex < 0 || realIndex >= numbers) {
                return result;
            }

            // current is the row index of the sub recipe being visited. Example with sub recipes A
            // (2 ingredients) and B (3): position 2 gives realIndex 1. At A, current 0 ≠ 1,
            // becomes 1, and 1 lies in [1, 3), so index 0 returns A's first ingredient. Position 4
            // gives realIndex 3. A's range misses, current becomes 3, and at B current equals 3,
            // so B is returned.
            int current = 0;

            for (SubRecipe subRecipe : recipe.getSubRecipes()) {
                result = subRecipe;

                if (current == realIndex) {
                    break;
                }

                current++;
                if (realIndex >= current && realIndex < current + subRecipe.getIngredients().size()) {
                    int index = realIndex - current;
                    // The ingredient collection is copied into a list only to index it, in its
                    // iteration order.
                    result = new ArrayList<>(subRecipe.getIngredients()).get(index);
                    break;
                }

                current += subRecipe.getIngredients().size();
            }
        }

        return result;
    }

    @Override
    public int getItemViewType(int position)
    {
        // A null item, from an out-of-range position, also falls back to the serving type.
        int result = RECIPE_ADAPTER_TYPE_SERVING;
        Object item = getItem(position);

        if (item != null) {
            if (item instanceof Integer) {
                Integer type = (Integer) item;
                if (type.equals(RECIPE_ADAPTER_TYPE_SERVING)) {
                    result = RECIPE_ADAPTER_TYPE_SERVING;
                }
            }
            else if (item instanceof SubRecipe) {
                result = RECIPE_ADAPTER_TYPE_SUB_RECIPE;
            }
            else if (item instanceof Ingredient) {
                result = RECIPE_ADAPTER_TYPE_INGREDIENT;
            }
        }

        return result;
    }

    @Override
    public long getItemId(int position)
    {
        // Ids are just positions, so an item's id changes whenever rows before it change.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // An unknown view type returns null.
        RecyclerView.ViewHolder result = null;
        if (viewType == RECIPE_ADAPTER_TYPE_SUB_RECIPE) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_recipe_sub_recipe, parent, false);
            result = new SubRecipeViewHolder(view);
        }
        else if (viewType == RECIPE_ADAPTER_TYPE_INGREDIENT) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_recipe_ingredient, parent, false);
            result = new IngredientViewHolder(view);
        }
        else if (viewType == RECIPE_ADAPTER_TYPE_SERVING) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_recipe_info_serving, parent, false);
            // The serving header is built with its plus and minus buttons hidden, so the serving
            // count can't be changed from this list.
            result = new ServingViewHolder(view);
            ((ServingViewHolder) result).servingMoreButton.setVisibility(View.GONE);
            ((ServingViewHolder) result).servingLessButton.setVisibility(View.GONE);
        }

        return result;
    }

    /**
     * Collects the positions whose item has the given view type by resolving every position
     * through getItem. With sub recipes A (2) and B (3), INGREDIENT yields 2, 3, 5, 6, 7,
     * SUB_RECIPE yields 1, 4, and SERVING yields 0. An unrecognised type gives an empty list.
     */
    ArrayList<Integer> getIndexForItemViewType(int type)
    {
        ArrayList<Integer> indexes = new ArrayList<>();
        int numbers = getItemCount();

        for (int index = 0; index < numbers; index++) {
            Object item = getItem(index);

            switch (type) {
                case RECIPE_ADAPTER_TYPE_INGREDIENT:
                    if (item instanceof Ingredient) {
                        indexes.add(index);
                    }
                    break;
                case RECIPE_ADAPTER_TYPE_SERVING:
                    if (item instanceof Integer) {
                        Integer type1 = (Integer) item;
                        if (type1.equals(RECIPE_ADAPTER_TYPE_SERVING)) {
                            indexes.add(index);
                        }
                    }
                    break;
                case RECIPE_ADAPTER_TYPE_SUB_RECIPE:
                    if (item instanceof SubRecipe) {
                        indexes.add(index);
                    }
                    break;
            }
        }

        return indexes;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // The holder class, chosen in onCreateViewHolder from the view type, selects the binding,
        // so the getItem casts below match the row at this position.
        if (holder instanceof ServingViewHolder) {
            ServingViewHolder servingViewHolder = (ServingViewHolder) holder;
            if (servingViewHolder.servingTextView != null && servingViewHolder.servingTextView.getContext() != null) {
                // customServing both picks the plural form and fills in the number. The servings
                // type is appended directly after that text.
                String servingText = servingViewHolder.servingTextView.getContext().getResources()
                        .getQuantityString(R.plurals.serving_for_x, customServing, customServing);
                servingText += recipe.getServingsType();
                servingViewHolder.servingTextView.setText(servingText);
            }
        }
        else if (holder instanceof SubRecipeViewHolder) {
            SubRecipeViewHolder subRecipeViewHolder = (SubRecipeViewHolder) holder;
            SubRecipe subRecipe = (SubRecipe) getItem(position);
            subRecipeViewHolder.subRecipeTextView.setText(subRecipe.getTitle());
        }
        else if (holder instanceof IngredientViewHolder) {
            IngredientViewHolder ingredientViewHolder = (IngredientViewHolder) holder;
            Ingredient ingredient = (Ingredient) getItem(position);
            if (recipe.isServingsEnable()) {
                float quantity = ingredient.getQuantityValue();
                // Scales the numeric quantity by customServing / servings count in float; for
                // example, 200 for a 4-serving recipe shown for 6 gives 300. "#.##" keeps at most
                // two decimals and drops trailing zeros, so 300.0 shows as 300 and 0.333 as 0.33.
                float ingredientQuantity = ((float) customServing / recipe.getServingsCount()) * quantity;
                // Quantities above 1 take the plural unit, so exactly 1 and anything below, such
                // as 0.5, use the singular. A null unit selects the format without a unit.
                String ingredientUnit = (ingredientQuantity > 1) ? ingredient.getUnitPlural() : ingredient.getUnit();
                DecimalFormat format = new DecimalFormat("#.##");
                String ingredientValue = format.format(ingredientQuantity);
                if (ingredientViewHolder.ingredientTextView != null && ingredientViewHolder.ingredientTextView.getContext() != null) {
                    if (ingredientUnit == null) {
                        ingredientViewHolder.ingredientTextView.setText(String.format(ingredientViewHolder.ingredientTextView.getContext().getString(R.string.ingredient_text), ingredientValue, ingredient.getName()));
                    }
                    else {
                        ingredientViewHolder.ingredientTextView.setText(String.format(ingredientViewHolder.ingredientTextView.getContext().getString(R.string.ingredient_text_with_metry), ingredientValue, ingredientUnit, ingredient.getName()));
                    }
                }
            }
            else {
                // Without serving scaling, the raw quantity string is shown, while the numeric
                // value still chooses the singular or plural unit.
                String ingredientUnit = (ingredient.getQuantityValue() > 1) ? ingredient.getUnitPlural() : ingredient.getUnit();
                if (ingredientViewHolder.ingredientTextView != null && ingredientViewHolder.ingredientTextView.getContext() != null) {
                    if (ingredientUnit == null) {
                        // With no unit and no quantity, only the name is shown. With a unit but no
                        // quantity, the unit fills the quantity slot of the two-argument format.
                        if (TextUtils.isEmpty(ingredient.getQuantity())) {
                            ingredientViewHolder.ingredientTextView.setText(ingredient.getName());
                        }
                        else {
                            ingredientViewHolder.ingredientTextView.setText(String.format(ingredientViewHolder.ingredientTextView.getContext().getString(R.string.ingredient_text), ingredient.getQuantity(), ingredient.getName()));
                        }
                    }
                    else {
                        if (TextUtils.isEmpty(ingredient.getQuantity())) {
                            ingredientViewHolder.ingredientTextView.setText(String.format(ingredientViewHolder.ingredientTextView.getContext().getString(R.string.ingredient_text), ingredientUnit, ingredient.getName()));
                        }
                        else {
                            ingredientViewHolder.ingredientTextView.setText(String.format(ingredientViewHolder.ingredientTextView.getContext().getString(R.string.ingredient_text_with_metry), ingredient.getQuantity(), ingredientUnit, ingredient.getName()));
                        }
                    }
                }
            }
        }
    }

    @Override
    public int getItemCount()
    {
        // One header row plus a row per sub recipe and per ingredient; with A (2) and B (3), that
        // is 1 + 2 + 5 = 8.
        int numbers = 1;

        numbers += recipe.getSubRecipes().size();
        for (SubRecipe subRecipe : recipe.getSubRecipes()) {
            numbers += subRecipe.getIngredients().size();
        }

        return numbers;
    }

    /**
     * Holders look up their row views once at creation, so binding only sets text.
     */
    private static class ServingViewHolder extends RecyclerView.ViewHolder
    {
        final TextView servingTextView;
        final ImageButton servingMoreButton;
        final ImageButton servingLessButton;

        ServingViewHolder(View itemView)
        {
            super(itemView);
            servingTextView = (TextView) itemView.findViewById(R.id.text_serving);
            servingMoreButton = (ImageButton) itemView.findViewById(R.id.button_more_serving);
            servingLessButton = (ImageButton) itemView.findViewById(R.id.button_less_serving);
        }
    }

    private static class SubRecipeViewHolder extends RecyclerView.ViewHolder
    {
        final TextView subRecipeTextView;

        SubRecipeViewHolder(View itemView)
        {
            super(itemView);
            subRecipeTextView = (TextView) itemView.findViewById(R.id.text_sub_recipe);
        }
    }

    private static class IngredientViewHolder extends RecyclerView.ViewHolder
    {
        final TextView ingredientTextView;

        IngredientViewHolder(View itemView)
        {
            super(itemView);
            ingredientTextView = (TextView) itemView.findViewById(R.id.text_ingredient);
        }
    }
}
