package com.calvifen.marmiton.base.model.WS.response;

import com.calvifen.marmiton.base.model.entity.Category;

import java.util.ArrayList;

/**
 * Custom response object for categories requests
 * and will contain category objects and their respective total items count
 */
public class CategoryResponse extends MarmitonResponse {
    private final int totalCategoryItems;
    private final ArrayList<Category> categories;

    /**
     * Both values are stored as passed. totalCategoryItems is not checked against
     * categories.size(), and the list is kept by reference, not copied.
     */
    public CategoryResponse(int totalCategoryItems, ArrayList<Category> categories, int responseOrigin) {
        super();
        this.totalCategoryItems = totalCategoryItems;
        this.categories = categories;
        // Set directly because MarmitonResponse has no constructor that takes it.
        this.responseOrigin = responseOrigin;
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
