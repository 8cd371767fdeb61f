/*
 * Junction row linking a saved search to one filter value, with both foreign objects refreshed by
 * ORMLite on load. The primary key is read through getId because of useGetSet. It is derived from
 * the saved search id and the filter value's distant id, not from the stored field.
 */
package com.calvifen.marmiton.base.model.entity;

import com.j256.ormlite.table.DatabaseTable;
import com.j256.ormlite.field.DatabaseField;

/**
 * {@link com.calvifen.marmiton.base.model.entity.FilterValue} - {@link com.calvifen.marmiton.base.model.entity.SavedSearch}
 * junction table
 * 
 */
@DatabaseTable
public class SavedSearchFilterValue {

    public static final String             SAVED_SEARCH_ID_FIELD_NAME    = "saved_search_id";
    public static final String             FILTER_VALUE_ID_FIELD_NAME          = "filter_value_id";

    /**
     * Since no columnName is given, ORMLite names the column after the field.
     */
    @DatabaseField(id = true, useGetSet = true)
    private String                         id;

    @DatabaseField(columnName = SAVED_SEARCH_ID_FIELD_NAME, foreign = true, foreignAutoRefresh = true)
    private SavedSearch                   savedSearch;

    @DatabaseField(columnName = FILTER_VALUE_ID_FIELD_NAME, foreign = true, foreignAutoRefresh = true)
    private FilterValue                   filterValue;

    // Empty constructor for serialization process
    SavedSearchFilterValue() {

    }

    public SavedSearchFilterValue(SavedSearch savedSearch, FilterValue filterValue) {
        this.savedSearch = savedSearch;
        this.filterValue = filterValue;
    }

    /**
     * Example: search 5 with a value whose distant id is 42 gives "5-42". A search alone gives
     * "5", a value alone gives "42", and neither gives "".
     */
    public String getId() {
        if (this.savedSearch != null &&  this.filterValue != null){
            return this.savedSearch.getSavedSearchId() + "-" + this.filterValue.getFilterValueDistantId();
        } else if (this.savedSearch != null){
            return this.savedSearch.getSavedSearchId() +"";
        } else if (this.filterValue != null){
            return this.filterValue.getFilterValueDistantId() +"";
        }

        return "";
    }

    /**
     * Stores only what ORMLite passes in; getId ignores this field.
     */
    public void setId(String id) {
        this.id = id;
    }

}
