package com.calvifen.marmiton.base.model.WS.response;

import com.calvifen.marmiton.base.model.entity.SavedSearch;

import java.util.ArrayList;

public class SavedSearchResponse extends MarmitonResponse {
    private final int totalItems;
    private final ArrayList<SavedSearch> savedSearches;

    /**
     * Stored as given: the count is not checked against the list size, and the list is shared with
     * the caller, not copied.
     */
    public SavedSearchResponse(int totalItems, ArrayList<SavedSearch> savedSearches, int responseOrigin) {
        super();
        this.totalItems = totalItems;
        this.savedSearches = savedSearches;
        this.responseOrigin = responseOrigin;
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
     * Returns the value of savedSearches.
     *
     * @return value of savedSearches.
     */
    public ArrayList<SavedSearch> getSavedSearches() {
        return savedSearches;
    }
}
