/*
 * Feeds a RecyclerView whose position 0 is a header describing the last saved search, and whose
 * other positions show filters, offset by one. Selections are stored in savedSearch's sparse
 * arrays keyed by filter id. Binding makes sure those lists exist and hands them to each filter
 * layout along with a weak reference to this adapter. The add and remove methods edit the same
 * arrays. Fold state survives recycling through foldedFilters, which the visibility listener
 * updates from each layout's tag. restoreLastFilters and resetFilters rewrite savedSearch, then
 * hand a full refresh to ThreadManager.
 */
package com.calvifen.marmiton.base.controller.filters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.calvifen.marmiton.base.R;
import com.calvifen.marmiton.base.model.entity.Filter;
import com.calvifen.marmiton.base.model.entity.FilterValue;
import com.calvifen.marmiton.base.model.entity.FridgeIngredient;
import com.calvifen.marmiton.base.model.entity.SavedSearch;
import com.calvifen.marmiton.base.model.manager.ThreadManager;
import com.calvifen.marmiton.base.view.filters.AbstractFilterLayout;
import com.calvifen.marmiton.base.view.filters.FilterChipsLayout;
import com.calvifen.marmiton.base.view.filters.FilterColorsLayout;
import com.calvifen.marmiton.base.view.filters.FilterMatrixLayout;
import com.calvifen.marmiton.base.view.filters.FilterRatingLayout;
import com.calvifen.marmiton.base.view.filters.FiltersHeaderView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

/**
 * Adapter used to display all the filters in a RecyclerView.
 */
public class FiltersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Kept outside the filter types 0 to 6 handled in onCreateViewHolder, so the header never
     * collides with a filter type.
     */
    public static final int HEADER_VIEW_TYPE = -1;
    /** A reference to the {@link SavedSearch} holding the data about the filter values. */
    private final SavedSearch savedSearch;
    /** A reference to the last {@link SavedSearch} used as the default choice. */
    private final SavedSearch lastSavedSearch;

    /** The indexes of the filters whose content is folded. */
    private final HashSet<Integer> foldedFilters = new HashSet<>();
    /** The data displayed in this adapter. */
    private final ArrayList<Filter> filters;
    // Listeners
    /** A listener that will be attached to the filter view to determine when the data layout needs to be hidden. */
    private final AbstractFilterLayout.ContentVisibilityListener contentVisibilityListener = new AbstractFilterLayout.ContentVisibilityListener() {
        @Override
        public void onContentVisibilityChange(AbstractFilterLayout filterLayout, boolean visible) {
            // The tag is the filter index (adapter position minus one) set in onBindViewHolder.
            // Out-of-range tags are ignored; hiding the content records the index as folded and
            // showing it removes the index.
            int filterTag = (Integer)filterLayout.getTag();
            if (filterTag >= 0 && filterTag < filters.size()) {
                if (visible) {
                    foldedFilters.remove(filterTag);
                }
                else {
                    foldedFilters.add(filterTag);
                }
            }
        }
    };
    /**
     * Both separators stay null if the constructor receives no context.
     */
    private String filterDescriptionTitleSeparator;
    private String filterDescriptionValueSeparator;

    public FiltersAdapter(Context context, ArrayList<Filter> filters, SavedSearch savedSearch, SavedSearch lastSavedSearch) {
        this.filters = filters;
        this.savedSearch = savedSearch;
        this.lastSavedSearch = lastSavedSearch;
        if (context != null) {
            filterDescriptionTitleSeparator = context.getString(R.string.filters_filter_description_title_separator);
            filterDescriptionValueSeparator = context.getString(R.string.filters_filter_description_value_separator);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Example: position 3 maps to filters.get(2), and its type selects the layout created
        // below.
        if (position == 0) {
            return HEADER_VIEW_TYPE;
        }
        return filters.get(position -1).getType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        AbstractFilterLayout view;
        // Types 0, 1, 5 and 6 get dedicated layouts wired to the visibility listener. Types 2, 3,
        // 4 and any other value fall through to the else branch below.
        switch (viewType) {
            case HEADER_VIEW_TYPE: {
                FiltersHeaderView filtersHeaderView = new FiltersHeaderView(parent.getContext());
                return new RecyclerView.ViewHolder(filtersHeaderView){};
            }
            case 0: {
                view = new FilterMatrixLayout(parent.getContext());
                break;
            }
            case 1: {
                view = new FilterChipsLayout(parent.getContext());
                break;
            }
            case 2: {
                view = null;
                break;
            }
            case 3: {
                view = null;
                break;
            }
            case 4: {
                view = null;
                break;
            }
            case 5: {
                view = new FilterRatingLayout(parent.getContext());
                break;
            }
            case 6: {
                view = new FilterColorsLayout(parent.getContext());
                break;
            }
            default: {
                view = null;
                break;
            }
        }
        if (view != null) {
            view.setContentVisibilitylistener(contentVisibilityListener);
            return new RecyclerView.ViewHolder(view) {};
        }
        else {
            // This fallback FilterMatrixLayout never receives the visibility listener, so folding
            // it is not recorded in foldedFilters.
            return new RecyclerView.ViewHolder(new FilterMatrixLayout(parent.getContext())) {};
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder.itemView instanceof AbstractFilterLayout) {
            AbstractFilterLayout filterLayout = (AbstractFilterLayout)holder.itemView;

            Filter filter = filters.get(position -1);

            // The tag carries the filter index that the visibility listener reads back.
            filterLayout.setTag(position -1);
            filterLayout.setFilter(filter);
            // Creating the list when it is missing means the layout gets the list stored in
            // savedSearch rather than null.
            if (savedSearch.getFiltersValues().get(filter.getFilterId()) == null) {
                savedSearch.getFiltersValues().put(filter.getFilterId(), new ArrayList<FilterValue>());
            }
            filterLayout.setSelectedFilterValues(savedSearch.getFiltersValues().get(filter.getFilterId()));
            filterLayout.setFiltersAdapter(new WeakReference<>(FiltersAdapter.this));
            // Only type 1 is created as FilterChipsLayout, so the cast holds for it; that layout
            // also needs the ingredient list for its filter.
            if (holder.getItemViewType() == 1) {
                if (savedSearch.getFiltersIngredients().get(filter.getFilterId()) == null) {
                    savedSearch.getFiltersIngredients().put(filter.getFilterId(), new ArrayList<FridgeIngredient>());
                }
                ((FilterChipsLayout)filterLayout).setSavedIngredientValues(savedSearch.getFiltersIngredients().get(filter.getFilterId()));
            }
            filterLayout.notifyDataChanged();
            // With no last search, the header is hidden, so the first filter (position 1) drops
            // its divider; otherwise the divider is left as it is.
            if (lastSavedSearch == null) {
                filterLayout.setDividerVisible(position > 1);
            }

            // foldedFilters is only checked for visible filters, so a folded filter reopens folded
            // after it is scrolled away and back.
            if (filter.isVisible()) {
                filterLayout.show();
                if (foldedFilters.contains(position -1)) {
                    // Keep the content hidden
                    filterLayout.setContentVisibility(false);
                }
                else {
                    // Make the content visible
                    filterLayout.setContentVisibility(true);
                }
            }
            else {
                // Hidden filters have their content reset to visible before the whole layout is
                // hidden.
                filterLayout.setContentVisibility(true);
                filterLayout.hide();
            }
        }
        else if (holder.itemView instanceof FiltersHeaderView) {
            FiltersHeaderView headerView = (FiltersHeaderView)holder.itemView;
            headerView.setFiltersAdapter(new WeakReference<>(this));
            headerView.setLastSavedSearchDescription(getLastSavedSearchDescription());
            // The header is hidden when there is no last search to restore, and its description is
            // then empty.
            if (lastSavedSearch == null) {
                headerView.hide();
            }
            else {
                headerView.show();
            }
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the header at position 0.
        return filters.size() + 1;
    }

    /**
     * Tell the adapter to add the {@link FilterValue} specified in the {@link Filter}'s values.
     * This method will save the value and all the associated data (Filter, etc.).
     * @param filter The filter to which the value must be added.
     * @param filterValue The filter value to be added.
     */
    public void addFilterValue(Filter filter, FilterValue filterValue) {
        // Duplicates are ignored. On a single-selection filter the previous value is cleared
        // first, e.g. choosing B when A is selected leaves [B]. The filter is recorded in
        // selectedFilters when its first value is added. Nothing is refreshed here, so callers
        // redraw themselves.
        ArrayList<FilterValue> filterValues = savedSearch.getFiltersValues().get(filter.getFilterId());
        if (filterValues != null) {
            if (!filterValues.contains(filterValue)) {
                if (!filter.isAllowMultiSelection()) {
                    filterValues.clear();
                }
                filterValues.add(filterValue);
                if (savedSearch.getSelectedFilters().get(filter.getFilterId()) == null) {
                    savedSearch.getSelectedFilters().put(filter.getFilterId(), filter);
                }
            }
        }
        else {
            ArrayList<FilterValue> newSelectedFilterValues = new ArrayList<>();
            newSelectedFilterValues.add(filterValue);
            savedSearch.getFiltersValues().put(filter.getFilterId(), newSelectedFilterValues);
            if (savedSearch.getSelectedFilters().get(filter.getFilterId()) == null) {
                savedSearch.getSelectedFilters().put(filter.getFilterId(), filter);
            }
        }
    }

    /**
     * Tell the adapter to remove the {@link FilterValue} specified in the {@link Filter}'s values.
     * @param filter The filter to which the value must be removed.
     * @param filterValue The filter value to be removed.
     */
    public void removeFilterValue(Filter filter, FilterValue filterValue) {
        // The filter stays in selectedFilters even when its list becomes empty;
        // getLastSavedSearchDescription skips such empty lists.
        Collection<FilterValue> filterValues = savedSearch.getFiltersValues().get(filter.getFilterId());
        if (filterValues != null) {
            filterValues.remove(filterValue);
        }
    }

    // region Manage the Ingredient Values
    /**
     * Tell the adapter to add the {@link FridgeIngredient} specified in the {@link Filter}'s values.
     * This method will save the value and all the associated data (Filter, etc.).
     * @param filter The filter to which the value must be added.
     * @param filterIngredient The ingredient to be added.
     */
    public void addIngredientValue(Filter filter, FridgeIngredient filterIngredient) {
        // Follows the same rules as addFilterValue, but works on the ingredient lists that only
        // type 1 layouts receive.
        ArrayList<FridgeIngredient> filterValues = savedSearch.getFiltersIngredients().get(filter.getFilterId());
        if (filterValues != null) {
            if (!filterValues.contains(filterIngredient)) {
                if (!filter.isAllowMultiSelection()) {
                    filterValues.clear();
                }
                filterValues.add(filterIngredient);
                if (savedSearch.getSelectedFilters().get(filter.getFilterId()) == null) {
                    savedSearch.getSelectedFilters().put(filter.getFilterId(), filter);
                }
            }
        }
        else {
            ArrayList<FridgeIngredient> newSelectedFilterValues = new ArrayList<>();
            newSelectedFilterValues.add(filterIngredient);
            savedSearch.getFiltersIngredients().put(filter.getFilterId(), newSelectedFilterValues);
            if (savedSearch.getSelectedFilters().get(filter.getFilterId()) == null) {
                savedSearch.getSelectedFilters().put(filter.getFilterId(), filter);
            }
        }
    }

    /**
     * Tell the adapter to remove the {@link FridgeIngredient} specified in the {@link Filter}'s values.
     * @param filter The filter to which the value must be removed.
     * @param fridgeIngredient The ingredient to be removed.
     */
    public void removeIngredientValue(Filter filter, FridgeIngredient fridgeIngredient) {
        // As with values, the filter entry is left in selectedFilters when its last ingredient is
        // removed.
        ArrayList<FridgeIngredient> filterValues = savedSearch.getFiltersIngredients().get(filter.getFilterId());
        if (filterValues != null) {
            filterValues.remove(fridgeIngredient);
        }
    }
    // endregion

    /**
     * Replace the current filters with the ones of the last saved search.
     */
    public void restoreLastFilters() {
        // Does nothing without a last search. After savedSearch.clearFilters(), filters are copied
        // by id, and values and ingredients are appended into savedSearch's own lists, created
        // when missing. addAll copies the elements, so later edits leave lastSavedSearch's lists
        // unchanged.
        if (lastSavedSearch != null) {
            savedSearch.clearFilters();
            SparseArray<Filter> savedFilters = savedSearch.getSelectedFilters();
            SparseArray<Filter> lastFilters = lastSavedSearch.getSelectedFilters();
            for (int i = 0; i < lastFilters.size(); ++i) {
                Filter filter = lastFilters.get(lastFilters.keyAt(i));
                savedFilters.put(filter.getFilterId(), filter);
            }

            SparseArray<ArrayList<FilterValue>> newFilterValues = savedSearch.getFiltersValues();
            SparseArray<ArrayList<FilterValue>> currentFilterValues = lastSavedSearch.getFiltersValues();
            for (int i = 0; i < currentFilterValues.size(); ++i) {
                int keyAt = currentFilterValues.keyAt(i);
                ArrayList<FilterValue> filterValues = currentFilterValues.get(keyAt);
                ArrayList<FilterValue> newFilterValuesList = newFilterValues.get(keyAt);
                if (newFilterValuesList == null) {
                    newFilterValuesList = new ArrayList<>();
                    newFilterValues.put(keyAt, newFilterValuesList);
                }
                newFilterValuesList.addAll(filterValues);
            }

            SparseArray<ArrayList<FridgeIngredient>> newFilterIngredients = savedSearch.getFiltersIngredients();
            SparseArray<ArrayList<FridgeIngredient>> currentFilterIngredients = lastSavedSearch.getFiltersIngredients();
            for (int i = 0; i < currentFilterIngredients.size(); ++i) {
                int keyAt = currentFilterIngredients.keyAt(i);
                ArrayList<FridgeIngredient> filterIngredients = currentFilterIngredients.get(keyAt);
                ArrayList<FridgeIngredient> newFilterValuesList = newFilterIngredients.get(keyAt);
                if (newFilterValuesList == null) {
                    newFilterValuesList = new ArrayList<>();
                    newFilterIngredients.put(keyAt, newFilterValuesList);
                }
                newFilterValuesList.addAll(filterIngredients);
            }

            // The refresh is submitted only after all three sparse arrays are updated, so
            // rebinding reads the restored selections.
            ThreadManager.submitOnUIThread(new Runnable() {
                @Override
                public void run() {
                    FiltersAdapter.this.notifyDataSetChanged();
                }
            });

        }
    }

    /**
     * Reset all the filters.
     */
    public void resetFilters() {
        savedSearch.clearFilters();
        // All rows are rebound once the filters are cleared, so every layout picks up the lists
        // left in savedSearch.
        ThreadManager.submitOnUIThread(new Runnable() {
            @Override
            public void run() {
                FiltersAdapter.this.notifyDataSetChanged();
            }
        });
    }

    /**
     * Return a {@link String} description of the last saved search.
     * @return A {@link String} description of the last saved search.
     */
    private String getLastSavedSearchDescription() {
        // Builds one line per selected filter that has values: the title, the title separator,
        // then the values joined by the value separator. Type 1 filters list ingredient names;
        // others list value labels. Example: Price with Cheap and Medium gives "Price", title
        // separator, "Cheap", value separator, "Medium".
        if (lastSavedSearch == null) {
            return "";
        }
        SparseArray<Filter> selectedFilters = lastSavedSearch.getSelectedFilters();
        if (selectedFilters.size() > 0) {
            StringBuilder filterDescription = new StringBuilder();

            for (int i = 0; i < selectedFilters.size(); ++i) {
                Filter filter = selectedFilters.get(selectedFilters.keyAt(i));
                if (filter.getType() == 1) {
                    ArrayList<FridgeIngredient> selectedIngredients = lastSavedSearch.getFiltersIngredients().get(selectedFilters.keyAt(i));
                    if (selectedIngredients == null || selectedIngredients.size() <= 0) {
                        continue;
                    }
                    filterDescription.append(filter.getTitle());
                    filterDescription.append(filterDescriptionTitleSeparator);
                    int count = 0;
                    for (FridgeIngredient ingredient : selectedIngredients) {
                        ++count;
                        filterDescription.append(ingredient.getName());
                        // Comparing the running count to the size puts separators only between
                        // values, e.g. three values get two separators.
                        if (count < selectedIngredients.size()) {
                            filterDescription.append(filterDescriptionValueSeparator);
                        }
                    }
                }
                else {
                    ArrayList<FilterValue> selectedValues = lastSavedSearch.getFiltersValues().get(selectedFilters.keyAt(i));
                    if (selectedValues == null || selectedValues.size() <= 0) {
                        continue;
                    }
                    filterDescription.append(filter.getTitle());
                    filterDescription.append(filterDescriptionTitleSeparator);
                    int count = 0;
                    for (FilterValue value : selectedValues) {
                        ++count;
                        filterDescription.append(value.getLabel());
                        if (count < selectedValues.size()) {
                            filterDescription.append(filterDescriptionValueSeparator);
                        }
                    }
                }
                filterDescription.append("\n");
            }
            // Remove the last line-break
            if (filterDescription.length() > 0) {
                // Filters with empty lists are skipped, so if every one is skipped the builder
                // stays empty and an empty string is returned.
                filterDescription.delete(filterDescription.length() -1, filterDescription.length());
            }
            return filterDescription.toString();
        }
        else {
            return "";
        }
    }
}
