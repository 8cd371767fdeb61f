/*
 * Binds a list of saved searches to RecyclerView cards that show each search's query and a short
 * summary of its selected filters, and reports a tapped card's position to a
 * RecyclerViewClickListener. The constructor reads two separator strings and a margin from
 * resources once, and onBindViewHolder uses them on every bind, building the summary through
 * getSavedSearchDescription. Each card's position is stored as its item view's tag at bind time.
 * The one click listener shared by all cards reads that tag back to tell the listener which entry
 * was tapped.
 */
package com.calvifen.marmiton.home.search;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvifen.marmiton.base.R;
import com.calvifen.marmiton.base.controller.RecyclerViewClickListener;
import com.calvifen.marmiton.base.helper.analytics.GAHelper;
import com.calvifen.marmiton.base.model.entity.Filter;
import com.calvifen.marmiton.base.model.entity.FilterValue;
import com.calvifen.marmiton.base.model.entity.FridgeIngredient;
import com.calvifen.marmiton.base.model.entity.SavedSearch;

import java.util.ArrayList;

public class LastSearchAdapter extends RecyclerView.Adapter<LastSearchAdapter.ViewHolder> {

    private ArrayList<SavedSearch> lastSearches;
    private RecyclerViewClickListener listener;
    private Context context;

    /**
     * Both separators default to empty strings, so with a null context descriptions are still
     * built, just without separators.
     */
    private String filterDescriptionSeparator = "";
    private String filterDescriptionValueSeparator = "";

    private int defaultCardMarginLeft = 0;

    public LastSearchAdapter(Context context,
                             ArrayList<SavedSearch> lastSearches,
                             RecyclerViewClickListener listener) {
        super();
        this.lastSearches = lastSearches;
        this.listener = listener;
        this.context = context;

        if (this.context != null) {
            filterDescriptionSeparator = this.context.getString(R.string.search_filter_description_separator);
            filterDescriptionValueSeparator = this.context.getString(R.string.search_filter_description_value_separator);
            // Stored negated. onBindViewHolder applies it as the right margin of cards before the
            // last. With a null context it stays 0.
            defaultCardMarginLeft = -this.context.getResources().getDimensionPixelSize(R.dimen.space_8dp);
        }
    }

    @Override
    public int getItemCount() {
        // The list given to the constructor must be non-null, since its size is read with no
        // guard.
        return lastSearches.size();
    }

    @Override
    public LastSearchAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_search_last_search_card, parent, false);

        // One listener instance serves every card and tells them apart only by the position tag
        // set in onBindViewHolder.
        v.setOnClickListener(onClickListener);

        ViewHolder viewHolder = new ViewHolder(v);
        return viewHolder;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it follows the slot in the list rather than a particular
        // saved search.
        return position;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        SavedSearch data = lastSearches.get(position);

        // The params object belongs to the item view and stays with it when the view is recycled,
        // so a margin set here remains on that view.
        RecyclerView.LayoutParams cardViewParam = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();

        // Every card except the last gets the negative right margin; the last card's params are
        // not changed here.
        if (position != getItemCount() - 1) {
            cardViewParam.setMargins(0, 0, defaultCardMarginLeft, 0);
        }

        holder.itemView.setLayoutParams(cardViewParam);

        holder.queryTextView.setText(data.getQuery());
        holder.descriptionTextView.setText(getSavedSearchDescription(data));

        // Set Tag for item
        holder.itemView.setTag(position);

    }

    /**
     *  Loads a string description of a savedSearch
     *
     * @param search            The Search to set's description of
     * @return                  A description of the saved search filters passed as parameter
     */
    private String getSavedSearchDescription(SavedSearch search) {

        // A null search gives an empty string rather than the zero-filter text.
        if (search == null) {
            return "";
        }

        SparseArray<Filter> selectedFilters = search.getSelectedFilters();

        // With no selected filters the result is the x_filter string formatted with 0, or empty
        // when there is no context.
        if (selectedFilters.size() <= 0) {
            return context == null ? "" :
                    context.getString(R.string.x_filter, 0);
        }

        StringBuilder descriptionBuilder = new StringBuilder();
        ArrayList<FilterValue> values;
        int i = 0;
        int valueCount = 0;

        // Walks the selected filters in SparseArray key order and writes at most two of them.
        // valueCount counts only filters actually written, because a filter with a null or empty
        // value list is skipped before the increment.
        for (i = 0; i < selectedFilters.size(); i++) {

            // Type 1 filters take their values from the search's ingredient map under the same
            // key. Every other type reads labels from the filter-values map.
            if (selectedFilters.get(selectedFilters.keyAt(i)).getType() == 1) {

                ArrayList<FridgeIngredient> ingredients = search.getFiltersIngredients().get(selectedFilters.keyAt(i));

                if (ingredients == null) {
                    continue;
                }

                if (ingredients.size() <= 0) {
                    continue;
                }

                // The filter separator goes only between written filters, never before the first.
                if (valueCount > 0) {
                    descriptionBuilder.append(filterDescriptionSeparator);
                }

                // j counts values written so far, so the value separator follows every value but
                // the last. For example, ingredients [tomato, basil] give tomato, separator,
                // basil.
                int j = 0;
                for (FridgeIngredient value : ingredients) {
                    j++;
                    descriptionBuilder.append(value.getName());
                    if (j < ingredients.size()) {
                        descriptionBuilder.append(filterDescriptionValueSeparator);
                    }
                }

            }
            else {

                values = search.getFiltersValues().get(selectedFilters.keyAt(i));

                if (values == null) {
                    continue;
                }

                if (values.size() <= 0) {
                    continue;
                }

                if (valueCount > 0) {
                    descriptionBuilder.append(filterDescriptionSeparator);
                }

                int j = 0;
                for (FilterValue value : values) {
                    j++;
                    descriptionBuilder.append(value.getLabel());
                    if (j < values.size()) {
                        descriptionBuilder.append(filterDescriptionValueSeparator);
                    }
                }

            }

            valueCount++;

            // Stop once two filters have been written.
            if (valueCount >= 2) {
                break;
            }

        }

        // Skipped filters count as remaining too. For example, with 5 selected filters where the
        // first is empty and the next two are written, valueCount is 2, remainingFilters is 3, and
        // the "more" plural is appended for 3.
        int remainingFilters = selectedFilters.size() - valueCount;

        if (remainingFilters > 0) {
            // If every filter was skipped, the text is only the "more" plural, with no leading
            // separator.
            if (valueCount > 0) {
                descriptionBuilder.append(filterDescriptionSeparator);
            }
            // The count both picks the plural form and fills its format argument.
            descriptionBuilder.append(context == null ? "" :
                    context.getResources().getQuantityString(R.plurals.search_filter_description_more,
                            remainingFilters,
                            remainingFilters));
        }

        return descriptionBuilder.toString();
    }

    // OnClickListener
    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // With no listener set, nothing is done, and no analytics event is sent either.
            if (listener != null) {
                if (v.getContext() != null) {
                    GAHelper.sendEvent(v.getContext(), "search", "statistics", "did-click-on", "history");
                }
                // The tag is the Integer position written in onBindViewHolder, so the view must
                // have been bound before it is clicked.
                listener.onItemClick((Integer) v.getTag());
            }
        }
    };

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView queryTextView;
        public TextView descriptionTextView;

        /**
         * Both text views are looked up once per inflated card, so binding does not search the
         * view tree again.
         */
        public ViewHolder(View v) {
            super(v);
            queryTextView = (TextView) v.findViewById(R.id.textview_query);
            descriptionTextView = (TextView) v.findViewById(R.id.textview_description);
        }
    }
}
