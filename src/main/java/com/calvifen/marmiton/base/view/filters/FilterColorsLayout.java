/*
 * Matrix filter section that shows its values through FilterColorsAdapter. It keeps the column
 * count set in view_filter_colors instead of sizing columns to the number of values. Selection and
 * refresh are inherited from FilterMatrixLayout.
 */
package com.calvifen.marmiton.base.view.filters;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;

import com.calvifen.marmiton.base.R;
import com.calvifen.marmiton.base.controller.filters.FilterColorsAdapter;
import com.calvifen.marmiton.base.model.entity.Filter;
import com.calvifen.marmiton.base.model.entity.FilterValue;

import java.util.ArrayList;

public class FilterColorsLayout extends FilterMatrixLayout {

    @TargetApi(21)
    public FilterColorsLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public FilterColorsLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FilterColorsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FilterColorsLayout(Context context) {
        super(context);
    }

    @Override
    protected void setupGridView() {
        // Requires the filter to be set. A filter with no values gets an empty list so the array
        // conversion works.
        if (filter.getValues() == null) {
            filter.setValues(new ArrayList<FilterValue>());
        }
        gridView.setAdapter(new FilterColorsAdapter(getContext(), filter.getValues().toArray(new FilterValue[filter.getValues().size()]), selectedFilterValues));
        gridView.setOnItemClickListener(this);
    }

    /**
     * Left empty, so notifyDataChanged keeps the columns that the layout defines.
     */
    @Override
    protected void updateColumnToFit(){

    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_filter_colors;
    }

    @Override
    public void setFilter(Filter filter) {
        super.setFilter(filter);
        // Sets the title again after the superclass did; this line requires a non-null filter.
        if(filterTitle != null) {
            filterTitle.setText(filter.getTitle());
        }
    }
}
