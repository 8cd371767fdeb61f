package com.calvifen.marmiton.base.view.fridge;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvifen.marmiton.base.R;

/**
 * A view that represent an ingredient of the fridge by its shelf, its name and its icon.
 */
public class FridgeSearchCellView extends RelativeLayout {

    // -------------------------------------------------------
    // Fields
    // -------------------------------------------------------
    /**
     * The ImageView containing the ingredient icon.
     */
    private ImageView ingredientImageView;

    /**
     * The TextView containing the ingredient name.
     */
    private TextView ingredientNameTextView;

    /**
     * The TextView containing the ingredient shelf name.
     */
    private TextView ingredientShelfTextView;

    // -------------------------------------------------------
    // Initialization
    // -------------------------------------------------------
    public FridgeSearchCellView(Context context) {
        super(context);
        // Every constructor inflates the layout, so the child views exist as soon as construction
        // returns.
        setupView(context);
    }

    public FridgeSearchCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView(context);
    }

    public FridgeSearchCellView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupView(context);
    }

    @TargetApi(21)
    public FridgeSearchCellView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setupView(context);
    }

    /**
     * Setup the needed views in order to display the ingredient.
     */
    private void setupView(Context context) {
        // Setup the view.
        LayoutInflater.from(context).inflate(R.layout.view_fridge_search_cell, this, true);

        // These lookups succeed because the layout was just inflated into this view with
        // attachToRoot set to true.
        this.ingredientImageView = (ImageView) findViewById(R.id.image_ingredient);
        this.ingredientNameTextView = (TextView) findViewById(R.id.textview_ingredient_name);
        this.ingredientShelfTextView = (TextView) findViewById(R.id.textview_ingredient_shelf);
    }

    // -------------------------------------------------------
    // Getters / Setters
    // -------------------------------------------------------
    /**
     * Change the text contained in the TextView ingredientNameTextView.
     *
     * @param name the text displayed in the TextView.
     */
    public void setIngredientName(String name) {
        // This relies on the inflated layout containing textview_ingredient_name.
        this.ingredientNameTextView.setText(name);
    }

    /**
     * Change the text contained in the TextView ingredientShelfTextView.
     *
     * @param name the text displayed in the TextView.
     */
    public void setIngredientShelfName(String name) {
        this.ingredientShelfTextView.setText(name);
    }

    /**
     * Returns the ImageView ingredientImageView.
     *
     * @return the ImageView ingredientImageView.
     */
    public ImageView getIngredientImageView() {
        // The ImageView itself is exposed so the icon can be set from outside this class.
        return ingredientImageView;
    }
}
