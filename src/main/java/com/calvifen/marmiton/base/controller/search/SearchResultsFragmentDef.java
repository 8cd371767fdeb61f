/*
 * Defines the two lint-checked search type ints, 0 and 1; ActivityStarter writes the chosen one
 * into the search results bundle.
 */
package com.calvifen.marmiton.base.controller.search;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class SearchResultsFragmentDef {
    @IntDef({SearchType.SEARCH_TYPE_FULL, SearchType.SEARCH_TYPE_INGREDIENTS})
    @Retention(RetentionPolicy.SOURCE)
    public @interface SearchType {
        int SEARCH_TYPE_FULL = 0;
        int SEARCH_TYPE_INGREDIENTS = 1;
    }
}
