/*
 * Base class for a collapsible filter section. It is a vertical LinearLayout that inflates the
 * subclass's content layout during construction. It then wires a clickable header whose icon has
 * two states: selected means the content is expanded, and activated means a value is chosen.
 * Subclasses supply the layout and the selection test, and extend setupView, setContentVisibility,
 * show and hide for their own views. The filter, its selected values and a weak reference to the
 * controller arrive through setters after construction, and notifyDataChanged refreshes the header
 * from them.
 */
package com.calvifen.marmiton.base.view.filters;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calvifen.marmiton.base.R;
import com.calvifen.marmiton.base.controller.filters.FiltersAdapter;
import com.calvifen.marmiton.base.model.entity.Filter;
import com.calvifen.marmiton.base.model.entity.FilterValue;
import com.calvifen.marmiton.base.view.widget.RegularTextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Entry point of all filters layouts with their common functionality
 */
public abstract class AbstractFilterLayout extends LinearLayout {

    /**
     * Model
     */
    protected Filter filter;
    protected ArrayList<FilterValue> selectedFilterValues;

    /**
     * Controller
     */
    protected WeakReference<FiltersAdapter> filtersAdapter;
    /**
     * Copied from the filter in setFilter; a subclass may overwrite it afterwards.
     */
    protected boolean allowMultipleValue = false;

    /**
     * Starts true to match setupHeader marking the icon selected. toggleContentVisibility flips
     * this value.
     */
    protected boolean isContentVisible = true;

    /**
     * View
     */
    protected ImageView filterHeaderDivider;
    protected LinearLayout filterHead;
    protected RegularTextView filterTitle;
    protected ImageView filterIcon;
    protected ContentVisibilityListener contentVisibilitylistener = null;


    @TargetApi(21)
    public AbstractFilterLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setupView(context);
    }

    public AbstractFilterLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupView(context);
    }

    public AbstractFilterLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView(context);
    }

    public AbstractFilterLayout(Context context) {
        super(context);
        setupView(context);
    }

    /**
     * Runs from every constructor. The filterHead check skips inflating twice once the header
     * exists. A getLayoutId of 0 or less skips inflation and leaves all header views null.
     */
    protected void setupView(Context context) {
        if (filterHead == null && context != null) {
            setOrientation(VERTICAL);
            int paddingLeft = context.getResources().getDimensionPixelSize(R.dimen.space_16dp);
            setPadding(paddingLeft, 0, paddingLeft, 0);
            if (getLayoutId() > 0) {
                LayoutInflater inflater = LayoutInflater.from(context);
                inflater.inflate(getLayoutId(), this, true);
                setupHeader();
            }
        }
    }

    /**
     * Header views are looked up inside the inflated layout. The icon must exist whenever the head
     * does, because it is used without a check. The icon starts as selected (expanded) and not
     * activated (nothing chosen).
     */
    protected void setupHeader() {
        filterHeaderDivider = (ImageView) findViewById(R.id.filter_header_divider);
        filterHead = (LinearLayout) findViewById(R.id.filter_header_head);
        if (filterHead != null) {
            filterTitle = (RegularTextView) filterHead.findViewById(R.id.filter_header_title);
            filterIcon = (ImageView) filterHead.findViewById(R.id.filter_header_icon);
            filterIcon.setSelected(true);
            filterIcon.setActivated(false);
            filterHead.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleContentVisibility();
                }
            });
        }
    }

    protected abstract int getLayoutId();

    /**
     * Needs the header icon. The icon's activated state reflects hasSelectedValue at the moment of
     * the call.
     */
    protected void updateHeader() {
        boolean isActivated = hasSelectedValue();
        filterIcon.setActivated(isActivated);
    }

    protected abstract boolean hasSelectedValue();
    /**
     * Notify data changed
     */
    public void notifyDataChanged(){
        updateHeader();
    }

    public void toggleContentVisibility() {
        setContentVisibility(!isContentVisible);
    }

    /**
     * The flag and the icon are updated before the listener is told, so the listener sees the new
     * state. Subclasses show or hide their own content after calling this.
     */
    public void setContentVisibility(boolean isVisible) {
        this.isContentVisible = isVisible;
        filterIcon.setSelected(isVisible);
        boolean hasSelectedValue = hasSelectedValue();
        filterIcon.setActivated(hasSelectedValue);
        if(contentVisibilitylistener!= null){

            contentVisibilitylistener.onContentVisibilityChange(this, isVisible);
        }
    }

    /**
     * Sets both the section and its head, so the header must have been inflated.
     */
    public void show(){
        this.setVisibility(VISIBLE);
        filterHead.setVisibility(VISIBLE);
    }

    public void hide(){
        this.setVisibility(GONE);
        filterHead.setVisibility(GONE);
    }

    public void setDividerVisible(boolean isVisible){
        if(isVisible){
            filterHeaderDivider.setVisibility(VISIBLE);
        }else{
            filterHeaderDivider.setVisibility(GONE);
        }
    }

    /**
     * A null filter is stored, but allowMultipleValue keeps its previous value.
     */
    public void setFilter(Filter filter) {
        this.filter = filter;
        if (filter != null) {
            this.allowMultipleValue = filter.isAllowMultiSelection();
        }
    }

    public void setSelectedFilterValues(ArrayList<FilterValue> selectedFilterValues) {
        this.selectedFilterValues = selectedFilterValues;
    }

    public void setFiltersAdapter(WeakReference<FiltersAdapter> filtersAdapter) {
        this.filtersAdapter = filtersAdapter;
    }

    public void setContentVisibilitylistener(ContentVisibilityListener listener){
        this.contentVisibilitylistener = listener;
    }

    public  interface  ContentVisibilityListener{
        public abstract void onContentVisibilityChange(AbstractFilterLayout layout, boolean isVisible);
    }

}
