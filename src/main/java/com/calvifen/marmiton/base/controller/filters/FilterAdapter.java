/*
 * Base list adapter for filter values: it keeps the values sorted by ascending order and holds a
 * list of selected values, and subclasses build each row in getView. The constructor and setItems
 * both sort the array in place, so the caller's array is reordered as well. Neither setter calls
 * notifyDataSetChanged, so the caller must refresh the list after changing items or selection.
 */
package com.calvifen.marmiton.base.controller.filters;

import android.content.Context;
import android.widget.BaseAdapter;

import com.calvifen.marmiton.base.model.entity.FilterValue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public abstract class FilterAdapter extends BaseAdapter {

    /**
     * The android context.
     */
    protected Context context;
    /**
     * List of filter values.
     */
    protected FilterValue[] items;
    /**
     * List of selected filter values.
     */
    protected ArrayList<FilterValue> selectedFilterValues;

    /**
     * Constructor.
     *
     * @param context             Android context
     * @param items               Array of filter values
     * @param selectedFilterValue List of selected filter values
     */
    public FilterAdapter(Context context, FilterValue[] items, ArrayList<FilterValue> selectedFilterValue) {
        this.context = context;

        // A null array becomes an empty one, so getCount returns 0 and getItem returns null
        // instead of failing.
        if (items != null) {
            this.items = items;
        } else {
            this.items = new FilterValue[0];
        }

        Arrays.sort(this.items, new Comparator<FilterValue>() {
            @Override
            public int compare(FilterValue lhs, FilterValue rhs) {
                // Ascending by order: orders 3 and 5 give -1, orders 5 and 3 give 1, and equal
                // orders give 0. A null on either side compares as equal.
                int diff = 0;

                if (lhs != null && rhs != null) {
                    if (lhs.getOrder() < rhs.getOrder()) {
                        diff = -1;
                    } else if (lhs.getOrder() != rhs.getOrder()) {
                        diff = 1;
                    }
                }

                return diff;
            }
        });

        this.selectedFilterValues = selectedFilterValue;
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        // A position past the end yields null instead of throwing.
        return position >= items.length ? null : items[position];
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    /**
     * Set new items.
     *
     * @param items New list of items
     */
    public void setItems(FilterValue[] items) {
        // The array is kept by reference and sorted in place, using the same ordering as the
        // constructor.
        this.items = items;

        Arrays.sort(this.items, new Comparator<FilterValue>() {
            @Override
            public int compare(FilterValue lhs, FilterValue rhs) {
                int diff = 0;

                if (lhs != null && rhs != null) {
                    if (lhs.getOrder() < rhs.getOrder()) {
                        diff = -1;
                    } else if (lhs.getOrder() != rhs.getOrder()) {
                        diff = 1;
                    }
                }

                return diff;
            }
        });
    }

    /**
     * Set selected filter values.
     *
     * @param selectedFilterValues List of selected filter values
     */
    public void setSelectedFilterValues(ArrayList<FilterValue> selectedFilterValues) {
        this.selectedFilterValues = selectedFilterValues;
    }

}
