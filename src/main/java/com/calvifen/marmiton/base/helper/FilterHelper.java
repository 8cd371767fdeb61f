/*
 * Builds one comma-separated description of a saved search. The filter value labels come first and
 * the fridge ingredient names after them, each group in the key order of its SparseArray. When
 * neither group holds an entry, the result is null rather than an empty string.
 */
package com.calvifen.marmiton.base.helper;

import android.text.TextUtils;
import android.util.SparseArray;

import com.calvifen.marmiton.base.model.entity.FilterValue;
import com.calvifen.marmiton.base.model.entity.FridgeIngredient;
import com.calvifen.marmiton.base.model.entity.SavedSearch;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper with some filter common methods.
 */
public class FilterHelper {

    /**
     * Null lists and empty lists are skipped. Example: a value labelled "Vegan" and an ingredient
     * named "Tomate" give "Vegan,Tomate", with no space after the comma.
     */
    public static String getFilterDescriptionList(SavedSearch savedSearch) {
        List<String> listFilters = new ArrayList<>();
        SparseArray<ArrayList<FilterValue>> filtersValues = savedSearch.getFiltersValues();
        if (filtersValues.size() > 0) {
            for (int i = 0; i < filtersValues.size(); i++) {
                ArrayList<FilterValue> filterValues = filtersValues.get(filtersValues.keyAt(i));
                if (filterValues != null) {
                    if (filterValues.size() > 0) {
                        for (FilterValue filterValue : filterValues) {
                            listFilters.add(filterValue.getLabel());
                        }
                    }
                }
            }
        }
        SparseArray<ArrayList<FridgeIngredient>> filtersIngredients = savedSearch.getFiltersIngredients();
        if (filtersIngredients.size() > 0) {
            for (int i = 0; i < filtersIngredients.size(); i++) {
                ArrayList<FridgeIngredient> filterIngredients = filtersIngredients.get(filtersIngredients.keyAt(i));
                if (filterIngredients != null) {
                    if (filterIngredients.size() > 0) {
                        for (FridgeIngredient ingredient : filterIngredients) {
                            listFilters.add(ingredient.getName());
                        }
                    }
                }
            }
        }
        // Returns null when nothing was collected, so callers must handle null instead of "".
        return listFilters.isEmpty() ? null : TextUtils.join(",", listFilters);
    }
}
