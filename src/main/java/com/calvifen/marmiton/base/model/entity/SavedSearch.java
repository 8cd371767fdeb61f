/*
 * Holds a user's saved search: a query string with a database-generated id, plus three int-keyed
 * in-memory maps of chosen filters, filter values and fridge ingredients. Only savedSearchId and
 * query are ORMLite columns, and only those two cross a Parcel. The maps are not stored by this
 * class; the junction tables SavedSearchFilterValue and SavedSearchFilterIngredient link a saved
 * search to its values and ingredients. Getters never return a null map, and setters ignore null.
 * Equality needs a non-zero id, so a search not yet stored equals only itself.
 */
package com.calvifen.marmiton.base.model.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import com.j256.ormlite.table.DatabaseTable;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Saved search/query infos
 * 
 */
@DatabaseTable
public class SavedSearch implements Parcelable, Serializable {

    private static final long                        serialVersionUID       = 8235770684299184458L;

    public static final String  DATABASE_FIELD_NAME_ID  = "saved_search_id";
    public static final String  QUERY_FIELD_NAME        = "query";

    /**
     * The database assigns this id on insert. Until then it is 0, and equals relies on that.
     */
    @DatabaseField(columnName = DATABASE_FIELD_NAME_ID, canBeNull = false, generatedId = true)
    private int                                      savedSearchId;

    @DatabaseField
    private String                                   query;

    /**
     * Not a column and not parcelled. A search loaded by ORMLite or rebuilt from a Parcel
     * therefore starts with an empty map, since the field initializer runs in every constructor.
     */
    private SparseArray<Filter>                      selectedFilters        = new SparseArray<>();

    private SparseArray<ArrayList<FilterValue>>      filtersValues          = new SparseArray<>();

    private SparseArray<ArrayList<FridgeIngredient>> filtersIngredients     = new SparseArray<>();

    // Parcelable
    private SavedSearch(Parcel source) {
        // Reads the id and then the query, the same order writeToParcel writes them.
        this.savedSearchId = source.readInt();
        this.query = source.readString();
    }

    // Empty constructor for serialization process
    SavedSearch() {

    }

    /**
     * Creates a search that has not been stored yet. Its id stays 0 until the database generates
     * one or setSavedSearchId is called.
     */
    public SavedSearch(String query) {
        this.query = query;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.savedSearchId);
        dest.writeString(this.query);
    }

    @Override
    public String toString() {
        return "SavedSearch{" + "savedSearchId=" + this.savedSearchId + ", query='" + this.query + '\'' + '}';
    }

    /**
     * Example: two new SavedSearch("soup") objects both have id 0 and so are unequal. Both hash to
     * 0, which the equals and hashCode contract allows.
     */
    @Override
    public boolean equals(Object o) {
        // return true if the objects are identical
        // (contain the same memory address)
        if (o == this) { return true; }

        // return false if they are not of the same type
        if (o == null || o instanceof SavedSearch == false) { return false; }

        // now, we know they are of the same type, so we can cast
        SavedSearch other = (SavedSearch) o;

        // then, we test for equality on identical types of relevant fields

        return this.savedSearchId != 0 && this.savedSearchId == other.savedSearchId;
    }

    @Override
    public int hashCode() {
        return this.savedSearchId;
    }

    public int getSavedSearchId() {
        return this.savedSearchId;
    }

    /**
     * Changing the id changes equals and hashCode results. An instance already held in a
     * hash-based set or map would then be looked up under the wrong bucket.
     */
    public void setSavedSearchId(int savedSearchId) {
        this.savedSearchId = savedSearchId;
    }

    public String getQuery() {
        return this.query;
    }

    public static final Creator<SavedSearch> CREATOR = new Creator<SavedSearch>() {
        @Override
        public SavedSearch createFromParcel(Parcel source) {
            return new SavedSearch(source);
        }

        @Override
        public SavedSearch[] newArray(int size) {
            return new SavedSearch[size];
        }
    };

    public SparseArray<Filter> getSelectedFilters() {
        // Hands back the live map, so callers change the search's state by mutating it in place.
        if (this.selectedFilters == null) {
            this.selectedFilters = new SparseArray<>();
        }
        return this.selectedFilters;
    }

    public void setSelectedFilters(SparseArray<Filter> selectedFilters) {
        // A null argument keeps the current map rather than clearing it. Use clearFilters to empty
        // the filters.
        if (selectedFilters != null) {
            this.selectedFilters = selectedFilters;
        }
    }

    public SparseArray<ArrayList<FilterValue>> getFiltersValues() {
        if (this.filtersValues == null) {
            this.filtersValues = new SparseArray<ArrayList<FilterValue>>();
        }
        return this.filtersValues;
    }

    public void setFiltersValues(SparseArray<ArrayList<FilterValue>> filtersValues) {
        if (filtersValues != null) {
            this.filtersValues = filtersValues;
        }
    }

    public SparseArray<ArrayList<FridgeIngredient>> getFiltersIngredients() {
        if (this.filtersIngredients == null) {
            this.filtersIngredients = new SparseArray<>();
        }
        return this.filtersIngredients;
    }

    public void setFiltersIngredients(SparseArray<ArrayList<FridgeIngredient>> filtersIngredients) {
        if (filtersIngredients != null) {
            this.filtersIngredients = filtersIngredients;
        }
    }

    /**
     * Empties the selected filters and every list inside the two other maps, but keeps their keys.
     * Example: values under keys 3 and 7 with two entries each leave keys 3 and 7 mapped to empty
     * lists. The lists are cleared in place, so any other holder of the same list also sees it
     * empty. Each stored list must be non-null here.
     */
    public void clearFilters() {
        this.selectedFilters.clear();

        for (int i = 0; i < filtersValues.size(); i++) {
            final int filtersValueKey = filtersValues.keyAt(i);
            ArrayList<FilterValue> filterValue = this.filtersValues.get(filtersValueKey);
            filterValue.clear();
        }

        for (int i = 0; i < filtersIngredients.size(); i++) {
            final int filterIngredientKey = filtersIngredients.keyAt(i);
            ArrayList<FridgeIngredient> ingredients = this.filtersIngredients.get(filterIngredientKey);
            ingredients.clear();
        }
    }
}
