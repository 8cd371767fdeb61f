package com.calvifen.marmiton.base.model.WS.response;

import com.calvifen.marmiton.base.model.entity.Recipe;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Custom response object for search lists [by criteria] requests
 * and will contain recipe objects, the recipe count and ad information
 */
public class RecipeSearchResponse extends MarmitonResponse {
    private final int totalItems;
    private final ArrayList<Recipe> recipes;
    private final JSONObject adInfo;

    /**
     * Same data as MarmitonResponse2<Recipe>, but this type extends MarmitonResponse. adInfo is
     * stored as passed and may be null. totalItems is not checked against recipes.size().
     */
    public RecipeSearchResponse(int totalItems, ArrayList<Recipe> recipes, int responseOrigin, JSONObject adInfo) {
        super();
        this.totalItems = totalItems;
        this.recipes = recipes;
        this.responseOrigin = responseOrigin;
        this.adInfo = adInfo;
    }

    /**
     * Returns the value of totalItems.
     *
     * @return value of totalItems.
     */
    public int getTotalItems() {
        return totalItems;
    }

    /**
     * Returns the value of recipes.
     *
     * @return value of recipes.
     */
    public ArrayList<Recipe> getRecipes() {
        return recipes;
    }


    public JSONObject getAdInfo() {
        return adInfo;
    }

}
