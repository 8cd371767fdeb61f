/*
 * Shows a single-choice filter as a row of stars, one star per filter value, where n stars select
 * the value at index n-1 in the filter's value order. A star change is sent to the filters adapter
 * as an add or remove of a filter value, then the caption and header are refreshed. setupView must
 * run first, because every other method here dereferences the container or the rating bar. The
 * first notifyDataChanged call installs the listener; later calls only resync the star count and
 * rating.
 */
package com.calvifen.marmiton.base.view.filters;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.calvifen.marmiton.base.R;
import com.calvifen.marmiton.base.model.entity.Filter;
import com.calvifen.marmiton.base.model.entity.FilterValue;

import java.util.ArrayList;

/**
 * The {@link AbstractFilterLayout} implementation representing a rating filter.
 */
public class FilterRatingLayout extends AbstractFilterLayout {

    // -------------------------------------------------------
    // Fields
    // -------------------------------------------------------
    /**
     * Representing the layout of this filter.
     */
    protected LinearLayout filterRatingLayout;

    /**
     * Used to choose the value of this filter.
     */
    protected RatingBar ratingBar;

    /**
     * Used to display textual information for this filter.
     */
    protected TextView textView;

    // -------------------------------------------------------
    // Initialization
    // -------------------------------------------------------
    @TargetApi(21)
    public FilterRatingLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public FilterRatingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FilterRatingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FilterRatingLayout(Context context) {
        super(context);
    }

    /**
     * Setup the view.
     *
     * @param context the context to use for initialization.
     */
    @Override
    protected void setupView(Context context) {
        super.setupView(context);
        this.filterRatingLayout = (LinearLayout) findViewById(R.id.filter_rating_layout);
        // Both children are looked up inside the container rather than the whole view.
        this.textView = (TextView) this.filterRatingLayout.findViewById(R.id.filter_rating_textview);
        this.ratingBar = (RatingBar) this.filterRatingLayout.findViewById(R.id.filter_rating_ratingbar);
    }

    // -------------------------------------------------------
    // FilterRatingLayout methods
    // -------------------------------------------------------
    /**
     * Setup ratingBar by adding a listener on it, setup values, displayed value.
     */
    protected void setupRatingBar() {
        // Setup ratingBar
        this.ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                // Converts the star count to a value index, e.g. 3.0 stars gives index 2 and 0
                // stars gives -1; a half value such as 2.5 rounds 1.5 up to index 2.
                int ratingValue = Math.round(v - 1);
                FilterValue nextValue = null;
                // Without a filter, values, adapter or selection list, nothing is sent to the
                // adapter; only the caption and header update.
                if (filter != null && filter.getValues() != null && filtersAdapter != null && filtersAdapter.get() != null && selectedFilterValues != null) {
                    if (ratingValue >= 0 && ratingValue < filter.getValues().size()) {
                        // The values are copied into a list so they can be read by position.
                        nextValue = new ArrayList<FilterValue>(filter.getValues()).get(ratingValue);
                        filtersAdapter.get().addFilterValue(filter, nextValue);
                    } else if (selectedFilterValues.size() > 0) {
                        // Any out-of-range index, including clearing to 0 stars, drops only the
                        // first selected value; the filter is single-choice.
                        filtersAdapter.get().removeFilterValue(filter, selectedFilterValues.get(0));
                    }
                }
                // Update textView
                if (v == 0) {
                    textView.setText("-");
                } else if (nextValue != null && nextValue.getLabel() != null) {
                    textView.setText(nextValue.getLabel());
                } else {
                    textView.setText(String.valueOf(ratingValue + 1));
                }
                // Update external header
                updateHeader();
            }
        });
        // Setup values
        if (this.filter.getValues() == null) {
            this.filter.setValues(new ArrayList<FilterValue>());
        }
        if (this.filter.getValues() != null) {
            ArrayList<FilterValue> values = new ArrayList<FilterValue>(this.filter.getValues());
            this.ratingBar.setNumStars(this.filter.getValues().size());
            if (this.selectedFilterValues != null && this.selectedFilterValues.size() > 0) {
                // indexOf returns -1 for a selection missing from the values, which gives a rating
                // of 0; a selection at index 1 gives 2 stars.
                this.ratingBar.setRating(1 + values.indexOf(this.selectedFilterValues.get(0)));
            }
        }
    }

    // -------------------------------------------------------
    // AbstractFilterLayout methods
    // -------------------------------------------------------
    @Override
    protected int getLayoutId() {
        return R.layout.view_filter_rating;
    }

    @Override
    public void setContentVisibility(boolean visible) {
        super.setContentVisibility(visible);
        if (visible) {
            // The rating container follows the content visibility; GONE also frees its space.
            this.filterRatingLayout.setVisibility(VISIBLE);
        } else {
            this.filterRatingLayout.setVisibility(GONE);
        }
    }

    @Override
    protected boolean hasSelectedValue() {
        return this.selectedFilterValues != null && !this.selectedFilterValues.isEmpty();
    }

    @Override
    public void show() {
        super.show();
        this.filterRatingLayout.setVisibility(VISIBLE);
    }

    @Override
    public void hide() {
        super.hide();
        this.filterRatingLayout.setVisibility(GONE);
    }

    @Override
    public void setFilter(Filter filter) {
        super.setFilter(filter);
        if (filter != null && this.filterTitle != null) {
            this.filterTitle.setText(filter.getTitle());
        }
        if (filter != null) {
            // Forces single selection every time a non-null filter is set.
            this.allowMultipleValue = false;
        }
    }

    @Override
    public void setSelectedFilterValues(ArrayList<FilterValue> selectedFilterValues) {
        super.setSelectedFilterValues(selectedFilterValues);
        if (this.textView != null && filter != null && filter.getValues() != null) {
            FilterValue value = null;
            // With no selection list, index starts at the value count so the caption falls through
            // to "-".
            int index = selectedFilterValues != null ? 0 : filter.getValues().size();
            if (selectedFilterValues != null) {
                // Counts positions until the first value present in the selection; e.g. values [A,
                // B, C] with B selected stops at index 1.
                for (FilterValue aValue : this.filter.getValues()) {
                    if (selectedFilterValues.contains(aValue)) {
                        value = aValue;
                        break;
                    }
                    index++;
                }
            }
            if (value != null && value.getLabel() != null) {
                this.textView.setText(value.getLabel());
            } else if (index >= filter.getValues().size()) {
                this.textView.setText("-");
            } else {
                // A matched value without a label shows its 1-based position, e.g. index 1 shows
                // "2".
                this.textView.setText(String.valueOf(index + 1));
            }
        }
    }

    @Override
    public void notifyDataChanged() {
        super.notifyDataChanged();
        // A missing listener marks the first call, which runs the full setup; later calls skip
        // re-adding the listener.
        if (this.ratingBar.getOnRatingBarChangeListener() == null) {
            setupRatingBar();
        } else {
            if (this.filter.getValues() == null) {
                this.filter.setValues(new ArrayList<FilterValue>());
            }
            ArrayList<FilterValue> values = new ArrayList<FilterValue>(this.filter.getValues());
            this.ratingBar.setNumStars(this.filter.getValues().size());
            if (this.selectedFilterValues != null && this.selectedFilterValues.size() > 0) {
                this.ratingBar.setRating(1 + values.indexOf(this.selectedFilterValues.get(0)));
            }
        }
    }
}
