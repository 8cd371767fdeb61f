/*
 * Filter section that shows chosen fridge ingredients as removable chips in a FlowLayout, below a
 * read-only search field. Tapping the field opens FilterChipsSearchFragment with the current list.
 * An ingredient picked there comes back through onIngredientValueSelected, is sent to the
 * controller with addIngredientValue, and gets its own chip. Tapping a chip's icon calls
 * removeIngredientValue and removes that chip. The ingredient list comes in through
 * setSavedIngredientValues, drives hasSelectedValue, and is redrawn in full by notifyDataChanged.
 */
package com.calvifen.marmiton.base.view.filters;

import android.annotation.TargetApi;
import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvifen.marmiton.base.R;
import com.calvifen.marmiton.base.controller.AbstractActivity;
import com.calvifen.marmiton.base.controller.filters.FilterChipsSearchFragment;
import com.calvifen.marmiton.base.helper.TypeFaceHelper;
import com.calvifen.marmiton.base.model.entity.Filter;
import com.calvifen.marmiton.base.model.entity.FridgeIngredient;
import com.wefika.flowlayout.FlowLayout;

import java.util.ArrayList;

public class FilterChipsLayout extends AbstractFilterLayout implements View.OnClickListener, FilterChipsSearchFragment.OnIngredientValueSelectedListener {

    /**
     * Model
     */
    protected ArrayList<FridgeIngredient> savedIngredientValues;

    /**
     * View
     */
    protected FlowLayout flowLayout;
    /**
     * These view fields are set in setupView, which runs from the superclass constructor before
     * this class's field initializers. They must keep having no initializer, or those assignments
     * would be reset to null.
     */
    protected LinearLayout searchViewLayout;
    protected AutoCompleteTextView searchTextView;


    @TargetApi(21)
    public FilterChipsLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public FilterChipsLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FilterChipsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FilterChipsLayout(Context context) {
        super(context);
    }


    @Override
    protected void setupView(Context context) {
        // The parent inflates view_filter_chips first, so the lookups below find the chip and
        // search views.
        super.setupView(context);
        searchTextView = (AutoCompleteTextView) findViewById(R.id.textview_search_view);
        flowLayout = (FlowLayout) findViewById(R.id.filter_chips_layout);
        searchViewLayout = (LinearLayout) findViewById(R.id.layout_search_view);
        setupSearchView();

    }

    public void setupSearchView() {
        if (getContext() != null) {
            TypeFaceHelper.setCustomFont(getContext(), searchTextView, 3);

            // With no input type and no focus, a tap raises no keyboard and goes to onClick, which
            // opens the search dialog.
            searchTextView.setInputType(InputType.TYPE_NULL);
            searchTextView.setFocusable(false);
            searchTextView.setHint(getContext().getString(R.string.filters_search));
            searchTextView.setOnClickListener(this);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_filter_chips;
    }

    @Override
    public void setContentVisibility(boolean isVisible) {
        super.setContentVisibility(isVisible);
        if (isVisible) {
            flowLayout.setVisibility(VISIBLE);
            searchViewLayout.setVisibility(VISIBLE);
        } else {
            flowLayout.setVisibility(GONE);
            searchViewLayout.setVisibility(GONE);
        }
    }

    @Override
    protected boolean hasSelectedValue() {
        // Counts the saved ingredients, not selectedFilterValues, so the header icon follows the
        // chips.
        return savedIngredientValues != null && !savedIngredientValues.isEmpty();
    }

    @Override
    public void show() {
        super.show();
        flowLayout.setVisibility(VISIBLE);
        searchViewLayout.setVisibility(VISIBLE);
    }

    @Override
    public void hide() {
        super.hide();
        flowLayout.setVisibility(GONE);
        searchViewLayout.setVisibility(GONE);
    }

    /**
     * Rebuilds every chip from savedIngredientValues, so repeated calls create no duplicates. A
     * null list leaves the chip area empty.
     */
    public  void refreshChipsDisplay(){
        if(flowLayout != null) {
            flowLayout.removeAllViews();
            if (savedIngredientValues != null) {
                for (final FridgeIngredient ingredient : savedIngredientValues) {
                    addChipsFromIngredientValue(ingredient);
                }
            }
            updateHeader();

        }
    }

    private void addChipsFromIngredientValue(final FridgeIngredient ingredient) {
        // Inflated against the FlowLayout without attaching, so the cell gets FlowLayout layout
        // params; it is added once it is filled in.
        LinearLayout cell = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.view_filter_chips_cell, flowLayout, false);
        if (cell != null){
            TextView textview  = (TextView) cell.findViewById(R.id.filter_chips_cell_title);
            if(textview != null){
                textview.setText(ingredient.getName());
            }
            ImageView imageview = (ImageView) cell.findViewById(R.id.filter_chips_cell_icon);
            if(imageview != null){
                imageview.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The icon's parent is the chip cell, so the whole cell is removed.
                        // Without a live controller and a filter, the tap does nothing.
                        if (filtersAdapter != null && filtersAdapter.get() != null && filter != null && ingredient != null) {
                            filtersAdapter.get().removeIngredientValue(filter, ingredient);
                            flowLayout.removeView((View) v.getParent());
                            updateHeader();
                        }
                    }
                });
            }
            flowLayout.addView(cell);
        }
    }

    @Override
    public void setFilter(Filter filter) {
        super.setFilter(filter);
        if (filter != null && filterTitle != null) {
            filterTitle.setText(filter.getTitle());
        }
        // Always allows several values, overwriting the flag that super.setFilter copied from the
        // filter.
        allowMultipleValue = true;
    }

    /**
     * Only stores the list; call notifyDataChanged to redraw the chips.
     */
    public void setSavedIngredientValues(ArrayList<FridgeIngredient> savedIngredientValues) {
        this.savedIngredientValues = savedIngredientValues;
    }

    @Override
    public void notifyDataChanged() {
        super.notifyDataChanged();
        refreshChipsDisplay();
    }

    @Override
    public void onClick(View v) {
        // The context must be an AbstractActivity, because its support fragment manager shows the
        // dialog.
        FilterChipsSearchFragment fragment = FilterChipsSearchFragment.newInstance();
        fragment.setOnIngredientValueSelectedListener(this);
        fragment.setSelectedIngredientValues(savedIngredientValues);
        fragment.show(((AbstractActivity) getContext()).getSupportFragmentManager(), fragment.getTag());
    }

    @Override
    public void onIngredientValueSelected(FilterChipsSearchFragment dialog, FridgeIngredient value) {
         if (filtersAdapter != null && filtersAdapter.get() != null && filter != null && value != null) {
           // Skips an ingredient already in the saved list (compared by equals), so picking it
           // twice adds no second chip. Only the new chip is added; the other chips are not
           // redrawn.
           if(savedIngredientValues == null || !savedIngredientValues.contains(value)){
                filtersAdapter.get().addIngredientValue(filter, value);
                addChipsFromIngredientValue(value);
                updateHeader();
            }
        }
    }

}
