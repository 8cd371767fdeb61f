/*
 * Filter section that lays out the filter's values in a GridView, one cell per value, where a
 * cell's activated state marks it as selected. notifyDataChanged builds the adapter on its first
 * call and refills it on later calls. The filter must be set before then, because it is used there
 * without a check. Tapping a cell toggles it, allowing one choice or many depending on
 * allowMultipleValue, and sends the result to the controller with addFilterValue or
 * removeFilterValue.
 */
package com.calvifen.marmiton.base.view.filters;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.calvifen.marmiton.base.R;
import com.calvifen.marmiton.base.controller.filters.FilterAdapter;
import com.calvifen.marmiton.base.controller.filters.FilterMatrixAdapter;
import com.calvifen.marmiton.base.model.entity.Filter;
import com.calvifen.marmiton.base.model.entity.FilterValue;

import java.util.ArrayList;

/**
 * Matrix layout using gridview with up to three columns
 */
public class FilterMatrixLayout extends AbstractFilterLayout implements AdapterView.OnItemClickListener {

    /**
     * View
     */
    protected GridView gridView;

    @TargetApi(21)
    public FilterMatrixLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public FilterMatrixLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FilterMatrixLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FilterMatrixLayout(Context context) {
        super(context);
    }

    @Override
    protected void setupView(Context context) {
        // Runs its body once: the first call inflates through the parent and finds the grid.
        // gridView has no initializer, so the value set here, during the superclass constructor,
        // is kept.
        if (gridView == null && context != null) {
            super.setupView(context);
            gridView = (GridView) findViewById(R.id.filter_matrix_gridview);
        }
    }

    protected void setupGridView() {
        if (filter.getValues() == null) {
            filter.setValues(new ArrayList<FilterValue>());
        }
        updateColumnToFit();
        gridView.setAdapter(new FilterMatrixAdapter(getContext(), filter.getValues().toArray(new FilterValue[filter.getValues().size()]), selectedFilterValues));
        gridView.setOnItemClickListener(this);
    }


    protected void updateColumnToFit() {
        if (filter.getValues() != null) {
            // Example: two values give two columns; five values give three.
            if (filter.getValues().size() < 3) {
                gridView.setNumColumns(filter.getValues().size());
            } else {
                gridView.setNumColumns(3);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_filter_matrix;
    }

    /**
     * The filters' list leaves the height open, and a GridView given an open height measures one row only: the
     * grid is measured with room for all its rows instead.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is 536,870,911, small enough to fit in the size bits that a
        // MeasureSpec keeps beside its two mode bits.
        super.onMeasure(widthMeasureSpec, MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST) : heightMeasureSpec);
    }

    @Override
    public void setContentVisibility(boolean isVisible) {
        super.setContentVisibility(isVisible);
        if (isVisible) {
            gridView.setVisibility(VISIBLE);
        } else {
            gridView.setVisibility(GONE);
        }
    }

    @Override
    protected boolean hasSelectedValue() {
        return selectedFilterValues != null && !selectedFilterValues.isEmpty();
    }

    @Override
    public void show() {
        super.show();
        gridView.setVisibility(VISIBLE);
    }

    @Override
    public void hide() {
        super.hide();
        gridView.setVisibility(GONE);
    }

    @Override
    public void setFilter(Filter filter) {
        super.setFilter(filter);
        if (filter != null && filterTitle != null) {
            filterTitle.setText(filter.getTitle());
        }
    }

    @Override
    public void notifyDataChanged() {
        super.notifyDataChanged();
        // The header is refreshed first. An existing adapter must be a FilterAdapter; it receives
        // the current values and selection, then redraws.
        if (gridView.getAdapter() == null) {
            setupGridView();
        } else {
            FilterAdapter filtersAdapter = (FilterAdapter) gridView.getAdapter();
            if (filter.getValues() == null) {
                filter.setValues(new ArrayList<FilterValue>());
            }
            updateColumnToFit();
            filtersAdapter.setItems(filter.getValues().toArray(new FilterValue[filter.getValues().size()]));
            filtersAdapter.setSelectedFilterValues(selectedFilterValues);
            filtersAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Single choice: the tapped cell's old state is read before every visible cell is cleared.
        // Tapping the active cell leaves no cell active, and tapping another cell moves the mark
        // to it.
        if (!allowMultipleValue) {
            boolean isSelected = view.isActivated();
            for (int j = 0; j < adapterView.getChildCount(); j++) {
                adapterView.getChildAt(j).setActivated(false);
            }
            if (isSelected) {
                view.setActivated(false);
            } else {
                view.setActivated(true);
            }
        } else {
            view.setActivated(!view.isActivated());
        }

        // The cell's new state decides whether the value is added or removed. If
        // selectedFilterValues is null or there is no controller, nothing is sent, but the header
        // is still refreshed.
        FilterValue value = (FilterValue) gridView.getAdapter().getItem(i);
        if (filtersAdapter != null && filtersAdapter.get() != null && selectedFilterValues != null && filter != null && value != null) {
            if(view.isActivated()) {
                filtersAdapter.get().addFilterValue(filter, value);
            } else {
                filtersAdapter.get().removeFilterValue(filter, value);
            }
        }
        updateHeader();
    }
}
