/*
 * Filter adapter whose cells show one colour swatch per filter value, taken from the value's
 * label, and mark selected values through the view's activated state.
 */
package com.calvifen.marmiton.base.controller.filters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calvifen.marmiton.base.R;
import com.calvifen.marmiton.base.model.entity.FilterValue;
import com.calvifen.marmiton.base.view.FilterColorsCellView;

import java.util.ArrayList;

public class FilterColorsAdapter extends FilterAdapter {

    /**
     * Constructor.
     * @param context Android context
     * @param items Array of filter value
     * @param selectedFilterValue List of filter value selected
     */
    public FilterColorsAdapter(Context context, FilterValue[] items, ArrayList<FilterValue> selectedFilterValue) {
        super(context, items, selectedFilterValue);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        // Reuses the recycled view when there is one and inflates a new cell only otherwise.
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(R.layout.view_filter_color_cell, parent, false);
        } else {
            view = convertView;
        }

        // Opaque black is the colour used when the label is null or the position is past the end.
        int color = 0xFF000000;
        if (position < items.length) {
            FilterValue filterValue = items[position];
            if (filterValue.getLabel() != null) {
                // The label is parsed as a colour string such as "#FF0000". Color.parseColor
                // throws IllegalArgumentException on text it cannot parse.
                color = Color.parseColor(filterValue.getLabel());
            }

            // Both branches are needed because a recycled view may still be activated from its
            // previous position.
            if (selectedFilterValues != null && selectedFilterValues.contains(filterValue)) {
                view.setActivated(true);
            } else {
                view.setActivated(false);
            }
        }

        // Views of any other type get no colour.
        if (view instanceof FilterColorsCellView) {
            ((FilterColorsCellView) view).setColor(color);
        }

        return view;
    }
}
