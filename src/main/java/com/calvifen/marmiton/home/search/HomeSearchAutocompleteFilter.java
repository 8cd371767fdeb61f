/*
 * Runs an autocomplete search over fridge ingredients and recipes for the typed text and hands
 * both result lists to a listener. As an Android Filter, performFiltering runs on a worker thread
 * and packs the query and the two lists into one map under fixed keys. publishResults then runs on
 * the UI thread, unpacks that map and calls onFilterComplete once.
 */
package com.calvifen.marmiton.home.search;

import android.content.Context;
import android.widget.Filter;

import com.calvifen.marmiton.base.model.entity.FridgeIngredient;
import com.calvifen.marmiton.base.model.entity.Recipe;
import com.calvifen.marmiton.base.model.manager.FridgeIngredientManager;
import com.calvifen.marmiton.base.model.manager.RecipeManager;

import java.util.HashMap;
import java.util.List;

@SuppressWarnings("unchecked")
public class HomeSearchAutocompleteFilter extends Filter {

    private Context context;

    /**
     * These keys link performFiltering to publishResults. If a key changes on only one side,
     * publishResults falls back to an empty query or a null list.
     */
    private static final String QUERY_RESULT_KEY = "query";
    private static final String INGREDIENT_RESULT_KEY = "ingredients";
    private static final String RECIPE_RESULT_KEY = "recipe";

    private HomeSearchAutocompleteFilterListener homeSearchAutocompleteFilterListener;

    public HomeSearchAutocompleteFilter(Context context, HomeSearchAutocompleteFilterListener homeSearchAutocompleteFilterListener) {
        this.homeSearchAutocompleteFilterListener = homeSearchAutocompleteFilterListener;
        this.context = context;
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        List<FridgeIngredient> ingredientList = FridgeIngredientManager.getIngredientListFiltered(context, constraint.toString());
        List<Recipe> recipeList = RecipeManager.getRecipeListFiltered(context, constraint.toString());

        HashMap<String, Object> resultMap = new HashMap<>();
        resultMap.put(QUERY_RESULT_KEY, constraint.toString());
        resultMap.put(INGREDIENT_RESULT_KEY, ingredientList);
        resultMap.put(RECIPE_RESULT_KEY, recipeList);

        FilterResults filterResults = new FilterResults();
        filterResults.values = resultMap;
        // count is the number of map entries, always 3 here, not the number of matches.
        filterResults.count = resultMap.size();

        return filterResults;
    }

    @Override
    protected void publishResults(CharSequence query, FilterResults filterResults) {
        // With no listener, or values that are not the map built above, the results are dropped
        // without any callback.
        if(homeSearchAutocompleteFilterListener == null || filterResults.values == null || !(filterResults.values instanceof HashMap)) {
            return;
        }
        HashMap<String, Object> resultMap = (HashMap<String, Object>)filterResults.values;
        // The query text comes from the map, i.e. the text that was actually filtered, rather than
        // from the query argument.
        String queryText = resultMap.containsKey(QUERY_RESULT_KEY) ? (String)resultMap.get(QUERY_RESULT_KEY) : "";
        List<FridgeIngredient> ingredientList = resultMap.containsKey(INGREDIENT_RESULT_KEY) ? (List<FridgeIngredient>) resultMap.get(INGREDIENT_RESULT_KEY) : null;
        List<Recipe> recipeList = resultMap.containsKey(RECIPE_RESULT_KEY) ? (List<Recipe>) resultMap.get(RECIPE_RESULT_KEY) : null;
        homeSearchAutocompleteFilterListener.onFilterComplete(queryText, ingredientList, recipeList);
    }

    public interface HomeSearchAutocompleteFilterListener {
        void onFilterComplete(String query, List<FridgeIngredient> ingredientList, List<Recipe> recipeList);
    }
}
