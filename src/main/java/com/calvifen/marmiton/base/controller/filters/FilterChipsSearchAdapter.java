/*
 * RecyclerView adapter that lists ingredients whose names start with the typed text and leaves out
 * those already saved. The full list is fixed when the filter is first created, while
 * filteredIngredientValues holds the rows on screen. The nested ValuesFilter computes matches in
 * performFiltering, and publishResults replaces the shown rows and redraws. Each row stores its
 * position as a tag, and one shared click listener turns a tap into a call to the selection
 * listener with the matching ingredient.
 */
package com.calvifen.marmiton.base.controller.filters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvifen.marmiton.base.R;
import com.calvifen.marmiton.base.helper.PictureHelper;
import com.calvifen.marmiton.base.model.entity.FridgeIngredient;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class FilterChipsSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    /**
     * Source list, read only when getFilter builds the filter, which copies it.
     */
    private final ArrayList<FridgeIngredient> ingredientValues;
    /**
     * Rows currently displayed. It starts empty, so nothing shows until a filter run publishes
     * results.
     */
    private ArrayList<FridgeIngredient> filteredIngredientValues;
    /**
     * Ingredients to hide from results. The filter holds this list by reference, so additions to
     * the same list take effect on the next filter run.
     */
    private ArrayList<FridgeIngredient> savedIngredientValues;
    private ValuesFilter valuesFilter;

    private OnSearchIngredientValueSelectedListener onIngredientValueSelectedListener;

    public FilterChipsSearchAdapter(ArrayList<FridgeIngredient> ingredientValues, ArrayList<FridgeIngredient> savedIngredientValues,
                                    OnSearchIngredientValueSelectedListener onIngredientValueSelectedListener) {
        this.ingredientValues = ingredientValues;
        this.filteredIngredientValues = new ArrayList<>();
        this.savedIngredientValues = savedIngredientValues;
        this.onIngredientValueSelectedListener = onIngredientValueSelectedListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.view_filter_chips_search_cell, parent, false);
        return new FilterChipsSearchAdapter.FilterChipsSearchViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FilterChipsSearchAdapter.FilterChipsSearchViewHolder) {
            FilterChipsSearchViewHolder viewHolder = (FilterChipsSearchViewHolder) holder;

            // The position indexes the filtered list, not the full one.
            FridgeIngredient ingredient = filteredIngredientValues.get(position);
            viewHolder.textView.setText(ingredient.getName());

            // Clears the picture left by a recycled row so it does not show while Glide loads the
            // new one.
            viewHolder.imageView.setImageDrawable(null);

            String pictureUrl = PictureHelper.getPictureUrlForView(ingredient.getPictures(), viewHolder.imageView);

            if (viewHolder.imageView.getContext() != null) {
                Glide.with(viewHolder.imageView.getContext())
                        .load(pictureUrl)
                        .into(viewHolder.imageView);
            }

            // The click listener reads this tag to find the ingredient, because one listener
            // instance serves every row.
            viewHolder.itemView.setTag(position);
            viewHolder.itemView.setOnClickListener(filterChipsSearchOnClickListener);
        }
    }

    @Override
    public int getItemCount() {
        return filteredIngredientValues.size();
    }

    public void setSavedIngredientValues(ArrayList<FridgeIngredient> savedIngredientValues) {
        this.savedIngredientValues = savedIngredientValues;
        // Before getFilter has been called there is no filter yet, and it picks up the saved list
        // when it is created.
        if (valuesFilter != null) {
            valuesFilter.setExcludedList(this.savedIngredientValues);
        }
    }

    @Override
    public Filter getFilter() {
        // Created lazily and then reused, so the snapshot of the original list and the current
        // exclusions persist across calls.
        if (valuesFilter == null) {
            valuesFilter = new ValuesFilter(this, ingredientValues, savedIngredientValues);
        }
        return valuesFilter;
    }

    private static class FilterChipsSearchViewHolder extends RecyclerView.ViewHolder {

        final TextView textView;
        final ImageView imageView;

        FilterChipsSearchViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.filter_chips_search_cell_textview);
            imageView = (ImageView) itemView.findViewById(R.id.filter_chips_search_cell_imageview);
        }
    }

    private static class ValuesFilter extends Filter {

        private final FilterChipsSearchAdapter adapter;
        private ArrayList<FridgeIngredient> excludedList;

        private final List<FridgeIngredient> originalList;
        private final ArrayList<FridgeIngredient> filteredList;

        private ValuesFilter(FilterChipsSearchAdapter adapter, ArrayList<FridgeIngredient> originalList, ArrayList<FridgeIngredient> excludedList) {
            this.adapter = adapter;
            // The copy is taken now, so later changes to the adapter's source list are not seen by
            // the filter.
            this.originalList = new LinkedList<>(originalList);
            this.filteredList = new ArrayList<>();

            // A null exclusion list is replaced by an empty one, so contains can be called without
            // a null check.
            if (excludedList == null) {
                this.excludedList = new ArrayList<>();
            } else {
                this.excludedList = excludedList;
            }
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Each run fills a new list. publishResults copies its contents rather than
            // keeping the reference.
            final ArrayList<FridgeIngredient> filteredList = new ArrayList<>();
            final FilterResults results = new FilterResults();

            // An empty constraint publishes an empty list, so clearing the search clears the rows.
            // The length check runs before trimming, so a single space passes it and then trims
            // away, and every non-excluded ingredient matches.
            if (constraint.length() > 0) {
                // The input is lowercased and trimmed, then matched as a prefix of the lowercased
                // name. For example, " Tom" becomes "tom", which matches "tomate" and "Tomate".
                final String filterPattern = constraint.toString().toLowerCase().trim();

                for (FridgeIngredient ingredient : originalList) {
                    // Exclusion relies on contains, so it depends on how FridgeIngredient defines
                    // equality.
                    if (ingredient.getName().toLowerCase().startsWith(filterPattern) && !excludedList.contains(ingredient)) {
                        filteredList.add(ingredient);
                    }
                }
            }
            results.values = filteredList;
            results.count = filteredList.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Copies instead of aliasing the list built by performFiltering.
            adapter.filteredIngredientValues.clear();
            adapter.filteredIngredientValues.addAll((ArrayList<FridgeIngredient>) results.values);
            // Redraws everything, because the new result can differ from the previous one at any
            // position.
            adapter.notifyDataSetChanged();
        }

        public void setExcludedList(ArrayList<FridgeIngredient> excludedList) {
            // Applies from the next filtering run. Rows already shown are not filtered again.
            this.excludedList = excludedList;
        }
    }

    /**
     * Event listener for search ingredient selection change.
     */
    public interface OnSearchIngredientValueSelectedListener {

        void onSearchIngredientValueSelected(View view, FridgeIngredient ingredientValue);
    }

    private final View.OnClickListener filterChipsSearchOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
            // The bounds check covers a tag from an earlier bind after the filtered list has
            // shrunk.
            if (position >= 0 && position < filteredIngredientValues.size()) {
                FridgeIngredient ingredient = filteredIngredientValues.get(position);
                if (onIngredientValueSelectedListener != null) {
                    onIngredientValueSelectedListener.onSearchIngredientValueSelected(v, ingredient);
                }
            }
        }
    };

}
