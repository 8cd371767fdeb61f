package com.calvifen.marmiton.base.view.filters;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvifen.marmiton.base.R;
import com.calvifen.marmiton.base.controller.filters.FiltersAdapter;
import com.calvifen.marmiton.base.helper.tooltip.Tooltip;
import com.calvifen.marmiton.base.helper.tooltip.TooltipFactory;

import java.lang.ref.WeakReference;

/**
 * The view used to manage the header of the filters view.
 */
public class FiltersHeaderView extends RelativeLayout {

    // -------------------------------------------------------
    // Fields
    // -------------------------------------------------------
    /**
     * The adapter used by this header view.
     */
    protected WeakReference<FiltersAdapter> filtersAdapter;

    /**
     * Reference to the "Restore" button.
     */
    protected TextView restoreButton;

    /**
     * Allows the user to see information about the filters.
     */
    protected ImageView infoImageView;

    /**
     * Tooltip linked to the button "info".
     */
    protected Tooltip.Builder infoTooltip;

    // -------------------------------------------------------
    // Initialization
    // -------------------------------------------------------
    @TargetApi(21)
    public FiltersHeaderView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setupView(context);
    }

    public FiltersHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupView(context);
    }

    public FiltersHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView(context);
    }

    public FiltersHeaderView(Context context) {
        super(context);
        setupView(context);
    }

    /**
     * Setup views and listeners.
     *
     * @param context the context to use for initialization.
     */
    protected void setupView(Context context) {

        // restoreButton stays null until inflation, so repeated calls inflate once. With a null
        // context nothing is inflated and every field stays null.
        if (this.restoreButton == null && context != null) {

            // Setup the main view.
            int padding = context.getResources().getDimensionPixelSize(R.dimen.space_16dp);
            setPadding(padding, padding, padding, padding);
            // attachToRoot is true, so the layout's views become direct children and findViewById
            // below finds them.
            LayoutInflater.from(context).inflate(R.layout.view_filters_header, this, true);

            // Setup fields.
            this.restoreButton = (TextView) findViewById(R.id.filters_header_restore_button);
            this.infoImageView = (ImageView) findViewById(R.id.filters_header_imageview);
            this.infoTooltip = TooltipFactory.createTooltipFor(getContext(), TooltipFactory.TooltipType.TOOLTIP_FILTER_INFO,
                    this.infoImageView);

            // Listeners.
            this.restoreButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The adapter is held weakly and may already be collected. The click then does
                    // nothing.
                    if (filtersAdapter != null && filtersAdapter.get() != null) {
                        filtersAdapter.get().restoreLastFilters();
                    }
                }
            });
            this.infoImageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // infoTooltip is created in the same setup block as this listener, so it
                    // exists whenever the listener does.
                    infoTooltip.show();
                }
            });
        }
    }

    // -------------------------------------------------------
    // Methods
    // -------------------------------------------------------
    /**
     * Show the current view.
     */
    public void show() {
        setVisibility(VISIBLE);
        // The children are set as well as the root, so show undoes any earlier hide of each
        // button.
        this.restoreButton.setVisibility(VISIBLE);
        this.infoImageView.setVisibility(VISIBLE);
    }

    /**
     * Hide the current view.
     */
    public void hide() {
        setVisibility(GONE);
        this.restoreButton.setVisibility(GONE);
        this.infoImageView.setVisibility(GONE);
    }

    /**
     * Set the filters adapter for the current view.
     *
     * @param filtersAdapter the new filters adapter.
     */
    public void setFiltersAdapter(WeakReference<FiltersAdapter> filtersAdapter) {
        // A weak reference keeps this header from holding the adapter alive.
        this.filtersAdapter = filtersAdapter;
    }

    /**
     * Setup description for the last saved search.
     *
     * @param description the description of the last saved search.
     */
    public void setLastSavedSearchDescription(String description) {
        // This needs setupView to have run with a context, or infoTooltip is still null.
        this.infoTooltip.setText(description);
    }
}
