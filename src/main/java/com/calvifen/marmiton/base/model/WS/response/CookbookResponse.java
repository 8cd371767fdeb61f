package com.calvifen.marmiton.base.model.WS.response;

import com.calvifen.marmiton.base.model.entity.Category;
import com.calvifen.marmiton.base.model.entity.Recipe;

import java.util.ArrayList;

/**
 * Custom response object for cookbook requests
 * and will contain: category objects, category count, recipe objects and the recipe count
 */
public class CookbookResponse extends MarmitonResponse {
    private final int totalCategoryItems;
    private final int totalRecipeItems;
    private final ArrayList<Recipe> recipes;
    private final ArrayList<Category> categories;

    /**
     * Arguments come as recipe count and list first, then category count and list, unlike the
     * field order. Swapping the two counts still compiles because both are int.
     */
    public CookbookResponse(int totalRecipeItems, ArrayList<Recipe> recipes, int totalCategoryItems, ArrayList<Category> categories, int responseOrigin) {
        super();
        this.totalCategoryItems = totalCategoryItems;
        this.totalRecipeItems = totalRecipeItems;
        // Lists are kept by reference, and neither count is checked against its list's size.
        this.recipes = recipes;
        this.categories = categories;
        this.responseOrigin = responseOrigin;
    }

    /**
     * Returns the value of recipes.
     *
     * @return value of recipes.
     */
    public ArrayList<Recipe> getRecipes() {
        return recipes;
    }

    /**
     * Returns the value of totalRecipeItems.
     *
     * @return value of totalRecipeItems.
     */
    public int getTotalRecipeItems() {
        return totalRecipeItems;
    }

    /**
     * Returns the value of totalCategoryItems.
     *
     * @return value of totalCategoryItems.
     */
    public int getTotalCategoryItems() {
        return totalCategoryItems;
    }

    /**
     * Returns the value of categories.
     *
     * @return value of categories.
     */
    public ArrayList<Category> getCategories() {
        return categories;
    }

}
