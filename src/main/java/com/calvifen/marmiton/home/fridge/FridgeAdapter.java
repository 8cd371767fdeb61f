package com.calvifen.marmiton.home.fridge;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvifen.marmiton.base.R;
import com.calvifen.marmiton.base.helper.PictureHelper;
import com.calvifen.marmiton.base.model.entity.FridgeIngredient;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of fridge cells where position 0, and every position past the list, is an empty "add" cell.
 * The ingredient at position p is list index p - 1.
 */
public class FridgeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  /**
   * Payload passed to notifyItemChanged so that only the checkbox is rebound, without reloading
   * the picture.
   */
  private final static String UPDATE_SELECTED_STATE = "updateSelectedState";

  public interface OnFridgeItemSelectedListener {
    /**
     * Called when an ingredient in the fridge checkbox has been selected.
     *
     * @param view                  The view.
     * @param fridgeIngredient      The selected ingredient.
     * @param itemSelectedForRecipe The item selected.
     */
    void onClickIngredientCell(View view, FridgeIngredient fridgeIngredient, boolean itemSelectedForRecipe);

    /**
     * Called when an empty cell in the fridge has been selected.
     *
     * @param view The view.
     */
    void onClickEmptyCell(View view);
  }

  // Data
  private ArrayList<FridgeIngredient> ingredientsInFridge = new ArrayList<>();

  // Cache
  private OnFridgeItemSelectedListener onFridgeItemSelectedListener;

  public FridgeAdapter(ArrayList<FridgeIngredient> ingredients, OnFridgeItemSelectedListener onFridgeItemSelectedListener) {
    // The caller's list is kept by reference and not copied, so the caller's later changes show up
    // after a notify.
    ingredientsInFridge = ingredients;
    this.onFridgeItemSelectedListener = onFridgeItemSelectedListener;
  }

  @Override
  // Adapter implementation
  public int getItemViewType(int position) {
    return 0;
  }

  @Override
  // Adapter implementation
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_fridge_cell, parent, false);
    return new FridgeViewHolder(itemView);
  }

  @Override
  // Adapter implementation
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    FridgeViewHolder viewHolder = (FridgeViewHolder) holder;

    // Only positions 1..size hold ingredients. For example, with 3 ingredients, positions 1-3 are
    // filled and 0 and 4-8 are empty, for a count of 9.
    if (position > 0 && position < ingredientsInFridge.size() + 1) {
      FridgeIngredient ingredient = ingredientsInFridge.get(position - 1);

      // Picture
      String pictureUrl = PictureHelper.getPictureUrlForView(ingredient.getPictures(), viewHolder.ingredientImageView);
      if (pictureUrl != null
              && viewHolder.cellLayout != null
              && viewHolder.ingredientImageView.getContext() != null) {
        Glide.with(viewHolder.ingredientImageView.getContext()).load(pictureUrl).into(viewHolder.ingredientImageView);
      } else {
        viewHolder.ingredientImageView.setImageBitmap(null);
      }

      // Ingredient name
      viewHolder.ingredientNameTextView.setText(ingredient.getName());

      // Checkbox
      viewHolder.ingredientCheckBox.setChecked(ingredient.isSelectedInFridge());

      // Set ingredients background + "+" layout
      viewHolder.ingredientBackgroundFilledImageView.setVisibility(View.VISIBLE);
      viewHolder.addIngredientIconImageView.setVisibility(View.INVISIBLE);
      viewHolder.ingredientCheckBox.setVisibility(View.VISIBLE);
      viewHolder.ingredientNameTextView.setVisibility(View.VISIBLE);

      // Listener on each cell
      viewHolder.cellLayout.setTag(position);
      viewHolder.cellLayout.setOnClickListener(filledCellOnClickListener);
    } else {
      // A recycled holder may still show an earlier ingredient's picture, so it is cleared here.
      viewHolder.ingredientImageView.setImageBitmap(null);
      viewHolder.ingredientBackgroundFilledImageView.setVisibility(View.INVISIBLE);
      viewHolder.addIngredientIconImageView.setVisibility(View.VISIBLE);
      viewHolder.ingredientCheckBox.setVisibility(View.INVISIBLE);
      viewHolder.ingredientNameTextView.setVisibility(View.INVISIBLE);

      // Empty cells carry no tag because their listener never reads it.
      viewHolder.cellLayout.setTag(null);
      viewHolder.cellLayout.setOnClickListener(emptyCellOnClickListener);
    }
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
    // Only the first payload is checked. Any other payload falls back to a full bind through
    // super.
    if (payloads != null
            && payloads.size() > 0
            && payloads.get(0).equals(UPDATE_SELECTED_STATE)) {
      // Update check box
      if (position > 0 && position < ingredientsInFridge.size() + 1) {
        // Positions outside 1..size are ignored here because empty cells have no checkbox to
        // update.
        FridgeViewHolder viewHolder = (FridgeViewHolder) holder;
        FridgeIngredient ingredient = ingredientsInFridge.get(position - 1);

        // Checkbox
        viewHolder.ingredientCheckBox.setChecked(ingredient.isSelectedInFridge());
      }
    } else {
      super.onBindViewHolder(holder, position, payloads);
    }
  }

  @Override
  // Adapter implementation
  public int getItemCount() {
    // The minimum of items must be 9 (by design)
    // Or it can be more if user has more than 9 ingredients in their fridge
    // By adding 1 more we create an empty cell

    return Math.max(9, ingredientsInFridge != null ? ingredientsInFridge.size() + 1 : 0);
  }

  /**
   * View Holder for the cell on the shelf.
   */
  private static class FridgeViewHolder extends RecyclerView.ViewHolder {
    //Layout
    final FrameLayout cellLayout;
    final ImageView ingredientBackgroundFilledImageView;
    final ImageView addIngredientIconImageView;

    // Ingredient
    final ImageView ingredientImageView;
    final CheckBox ingredientCheckBox;
    final TextView ingredientNameTextView;

    FridgeViewHolder(View itemView) {
      super(itemView);

      // Layout
      cellLayout = (FrameLayout) itemView.findViewById(R.id.layout_fridge_cell);
      ingredientBackgroundFilledImageView = (ImageView) itemView.findViewById(R.id.image_background_filled_ingredient);
      addIngredientIconImageView = (ImageView) itemView.findViewById(R.id.icon_add_ingredient);

      // Ingredient
      ingredientImageView = (ImageView) itemView.findViewById(R.id.image_ingredient);
      ingredientCheckBox = (CheckBox) itemView.findViewById(R.id.checkbox_ingredient);
      ingredientNameTextView = (TextView) itemView.findViewById(R.id.textview_ingredient_name);
    }
  }

  /**
   * Listener when clicking on a filled cell with an ingredient.
   */
  private final View.OnClickListener filledCellOnClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // Unboxes the Integer set in onBindViewHolder. Only filled cells use this listener, so the
      // tag is never null here.
      int position = (int) v.getTag();
      if (position > 0 && position < ingredientsInFridge.size() + 1) {
        FridgeIngredient ingredient = ingredientsInFridge.get(position - 1);

        // Test to know what we have to store for this ingredient.
        // Selected -> MUST BE USED [state == true]
        // Not selected -> MUST NOT BE USED [state == false]

        // For this reason, state value is inverted. If the state is true, it must be set to false.
        boolean state = !ingredient.isSelectedInFridge();

        // Notify listener
        if (onFridgeItemSelectedListener != null) {
          // The listener runs before the refresh below, so the redrawn checkbox reads
          // isSelectedInFridge after the listener has had a chance to change it.
          onFridgeItemSelectedListener.onClickIngredientCell(v, ingredient, state);
        }

        // Update View
        notifyItemChanged(position, UPDATE_SELECTED_STATE);
      }
    }
  };

  /**
   * Listener when clicking on a empty cell.
   */
  private final View.OnClickListener emptyCellOnClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // Notify listener
      if (onFridgeItemSelectedListener != null) {
        onFridgeItemSelectedListener.onClickEmptyCell(v);
      }
    }
  };
}
