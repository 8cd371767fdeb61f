/*
 * Shows one shelf's ingredients as a grid and records the user's pending fridge changes in two
 * lists, one of ingredients to add and one to remove. A cell is drawn as selected when its
 * ingredient is in the fridge and not marked for removal, or when it is marked for adding. A click
 * moves the ingredient into or out of the matching list and flips the cell's selected state. The
 * pending lists survive setIngredients, so changes made on one shelf are kept when another shelf
 * is shown. The owning fragment reads them through the two getters.
 */
package com.calvifen.marmiton.home.fridge;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvifen.marmiton.base.R;
import com.calvifen.marmiton.base.helper.PictureHelper;
import com.calvifen.marmiton.base.model.entity.FridgeIngredient;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

class FridgeShelfAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  // Data
  private ArrayList<FridgeIngredient> ingredients = new ArrayList<>();
  /**
   * Holds ingredients not yet in the fridge that the user has tapped on. Membership tests and
   * removals go through equals.
   */
  private ArrayList<FridgeIngredient> addedIngredients = new ArrayList<>();
  /**
   * Holds ingredients already in the fridge that the user has tapped off.
   */
  private ArrayList<FridgeIngredient> removedIngredients = new ArrayList<>();

  /**
   * Fridge adapter builder.
   *
   * @param ingredients Shelf ingredients.
   */
  FridgeShelfAdapter(ArrayList<FridgeIngredient> ingredients) {
    this.ingredients = ingredients;
  }

  @Override
  // Adapter implementation
  public int getItemViewType(int position) {
    return 0;
  }

  @Override
  // Adapter implementation
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_fridge_shelf_cell, parent, false);
    return new FridgeShelfViewHolder(itemView);
  }

  @Override
  // Adapter implementation
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    FridgeShelfViewHolder viewHolder = (FridgeShelfViewHolder) holder;
    // There is no bounds check here because positions come from getItemCount, which is the size of
    // the current list.
    FridgeIngredient ingredient = ingredients.get(position);

    // Picture
    String pictureUrl = PictureHelper.getPictureUrlForView(ingredient.getPictures(), viewHolder.ingredientImageView);
    if (viewHolder.ingredientImageView != null && viewHolder.ingredientImageView.getContext() != null) {
      Glide.with(viewHolder.ingredientImageView.getContext()).load(pictureUrl).into(viewHolder.ingredientImageView);
    }

    // Ingredient name
    viewHolder.ingredientNameTextView.setText(ingredient.getName());

    // Selected
    viewHolder.cellLayout.setSelected(
            (ingredient.isInFridge() && !removedIngredients.contains(ingredient))
                    || addedIngredients.contains(ingredient));

    // Clickable space
    viewHolder.cellLayout.setTag(position);
    // The position is stored as the tag so the shared listener can look up the ingredient. It is
    // rewritten on every bind because cells are recycled.
    viewHolder.cellLayout.setOnClickListener(cellOnClickListener);
  }

  @Override
  // Adapter implementation
  public int getItemCount() {
    return ingredients != null ? ingredients.size() : 0;
  }

  /**
   * Set the new ingredients to show on the list.
   *
   * @param ingredients List of ingredient of the shelf.
   */
  public void setIngredients(ArrayList<FridgeIngredient> ingredients) {
    // A null list is ignored and the previous ingredients stay shown.
    if (ingredients != null) {
      this.ingredients = ingredients;
      notifyDataSetChanged();
    }
  }

  ArrayList<FridgeIngredient> getAddedIngredients() {
    // Returns the adapter's live list rather than a copy, so later clicks change what the caller
    // holds.
    return addedIngredients;
  }

  ArrayList<FridgeIngredient> getRemovedIngredients() {
    return removedIngredients;
  }

  /**
   * View Holder for the cell on the shelf.
   */
  private static class FridgeShelfViewHolder extends RecyclerView.ViewHolder {
    // Ingredient
    final ImageView ingredientImageView;
    final TextView ingredientNameTextView;
    final FrameLayout cellLayout;
    final ImageView addIngredientIconImageView;
    final View ingredientView;

    FridgeShelfViewHolder(View itemView) {
      super(itemView);
      ingredientView = itemView;

      // Layout
      cellLayout = (FrameLayout) itemView.findViewById(R.id.layout_fridge_cell);
      addIngredientIconImageView = (ImageView) itemView.findViewById(R.id.icon_add_ingredient);

      // Ingredient
      ingredientImageView = (ImageView) itemView.findViewById(R.id.image_ingredient);
      ingredientNameTextView = (TextView) itemView.findViewById(R.id.textview_ingredient_name);
    }
  }

  /**
   * Listener when clicking on a filled cell with an ingredient.
   */
  private final View.OnClickListener cellOnClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      int position = (int) v.getTag();
      if (position > -1 && position < ingredients.size()) {
        FridgeIngredient ingredient = ingredients.get(position);

        // The cell's current selected state decides the list update before the state is flipped
        // below. An ingredient in the fridge whose cell is selected goes into the removal list,
        // and a second click takes it back out. An ingredient not in the fridge goes into the add
        // list on the first click and out on the next.
        if (ingredient.isInFridge()) {
          if (v.isSelected()) {
            // Selected -> Must be removed from fridge
            removedIngredients.add(ingredient);
          } else {
            // !Selected -> Must remain in the fridge
            removedIngredients.remove(ingredient);
          }
        } else {
          if (v.isSelected()) {
            addedIngredients.remove(ingredient);
          } else {
            addedIngredients.add(ingredient);
          }
        }
      }

      // Invert the selected state
      v.setSelected(!v.isSelected());
    }
  };
}
