/*
 * Junction row linking one saved search, one fridge ingredient and one filter. Each link is a
 * foreign key that ORMLite refreshes when it loads the row. The primary key is not taken from the
 * stored field: because useGetSet is set, ORMLite reads it through getId. getId builds the key
 * from the ids of whichever links are present, so the same triple always produces the same key.
 */
package com.calvifen.marmiton.base.model.entity;

import android.text.TextUtils;

import com.j256.ormlite.table.DatabaseTable;
import com.j256.ormlite.field.DatabaseField;

import java.util.ArrayList;

/**
 * {@link com.calvifen.marmiton.base.model.entity.SavedSearch} - {@link com.calvifen.marmiton.base.model.entity.FridgeIngredient}
 * - {@link com.calvifen.marmiton.base.model.entity.Filter} junction table
 * 
 */
@DatabaseTable
public class SavedSearchFilterIngredient {

    public static final String             DATABASE_FIELD_NAME_ID        = "id";
    public static final String             SAVED_SEARCH_ID_FIELD_NAME    = "saved_search_id";
    public static final String             FRIDGE_INGREDIENT_ID_FIELD_NAME    = "fridge_ingredient_id";
    public static final String             FILTER_ID_FIELD_NAME          = "filter_id";

    /**
     * With useGetSet, ORMLite reads the key through getId and writes it through setId. The field
     * therefore only receives values coming back from the database.
     */
    @DatabaseField(columnName = DATABASE_FIELD_NAME_ID, id = true, useGetSet = true)
    private String                         id;

    @DatabaseField(columnName = SAVED_SEARCH_ID_FIELD_NAME, foreign = true, foreignAutoRefresh = true)
    private SavedSearch                   savedSearch;

    @DatabaseField(columnName = FRIDGE_INGREDIENT_ID_FIELD_NAME, foreign = true, foreignAutoRefresh = true)
    private FridgeIngredient               fridgeIngredient;

    @DatabaseField(columnName = FILTER_ID_FIELD_NAME, foreign = true, foreignAutoRefresh = true)
    private Filter                         filter;

    // Empty constructor for serialization process
    SavedSearchFilterIngredient() {

    }

    /**
     * The three links decide the row key. A saved search that has not been stored yet contributes
     * 0 to it.
     */
    public SavedSearchFilterIngredient(SavedSearch savedSearch, FridgeIngredient fridgeIngredient,
                                            Filter filter) {
        this.savedSearch = savedSearch;
        this.fridgeIngredient = fridgeIngredient;
        this.filter = filter;
    }

    /**
     * Joins the present ids with hyphens, skipping null links rather than writing "null". Example:
     * search 12, ingredient id "abc" and filter 4 give "12-abc-4". Without the filter this gives
     * "12-abc", and with no links it gives the empty string.
     */
    public String getId() {
        ArrayList<String> ids = new ArrayList<>();
        if (this.savedSearch != null) {
            ids.add(String.valueOf(this.savedSearch.getSavedSearchId()));
        }
        if (this.fridgeIngredient != null){
            ids.add(this.fridgeIngredient.getFridgeIngredientId());
        }
        if (this.filter != null){
            ids.add(String.valueOf(this.filter.getFilterId()));
        }
        return TextUtils.join("-", ids);
    }

    /**
     * Only stores the value; getId never reads it back.
     */
    public void setId(String id) {
        this.id = id;
    }

    public SavedSearch getSavedSearch() {
        return this.savedSearch;
    }

    public FridgeIngredient getFridgeIngredient() {
        return this.fridgeIngredient;
    }

    public Filter getFilter() {
        return this.filter;
    }
}
