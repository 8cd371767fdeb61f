package com.calvifen.marmiton.base.model.WS.response;

import com.calvifen.marmiton.base.model.entity.TrendingSearch;

import java.util.ArrayList;

public class TrendingSearchesResponse extends MarmitonResponse {
    private final int totalItems;
    private final ArrayList<TrendingSearch> trendingSearches;

    /**
     * Stored as given: totalItems is not checked against the list size, and the list is shared
     * with the caller, not copied.
     */
    public TrendingSearchesResponse(int totalItems, ArrayList<TrendingSearch> trendingSearches, int responseOrigin) {
        super();
        this.totalItems = totalItems;
        this.trendingSearches = trendingSearches;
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
     * Returns the value of trendingSearches.
     *
     * @return value of trendingSearches.
     */
    public ArrayList<TrendingSearch> getTrendingSearches() {
        return trendingSearches;
    }
}
