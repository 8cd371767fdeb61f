/*
 * Serves a searchable list of fridge ingredients to an AdapterView. The full list is kept as
 * given, but only a filtered list is shown. IngredientsFilter replaces the contents of
 * filteredIngredients and then tells the adapter to redraw. getCount, getItem and getView all read
 * that filtered list, so the adapter reports zero items until a filter has published once.
 */
package com.calvifen.marmiton.home.fridge;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import com.calvifen.marmiton.base.helper.PictureHelper;
import com.calvifen.marmiton.base.model.entity.FridgeIngredient;
import com.calvifen.marmiton.base.view.fridge.FridgeSearchCellView;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class FridgeSearchAdapter extends ArrayAdapter<FridgeIngredient> {

  // Data
  private final ArrayList<FridgeIngredient> ingredients;
  /**
   * Starts empty, so nothing is listed before the first filter run. publishResults clears and
   * refills this same list object rather than replacing it.
   */
  private ArrayList<FridgeIngredient> filteredIngredients = new ArrayList<>();

  public FridgeSearchAdapter(Context context, ArrayList<FridgeIngredient> ingredients) {
    // The full list goes to ArrayAdapter, but getCount and getItem are overridden to read the
    // filtered list. Resource id 0 is never inflated because getView builds its own cells.
    super(context, 0, ingredients);
    this.ingredients = ingredients;
  }

  @Override
  public int getCount() {
    return filteredIngredients.size();
  }

  @Override
  public FridgeIngredient getItem(int position) {
    // An out-of-range position gives null instead of throwing, for example position 3 on a
    // filtered list of 3 items.
    return (position >= 0 && position < filteredIngredients.size())
            ? filteredIngredients.get(position)
            : null;
  }

  @Override
  public Filter getFilter() {
    // A new filter is built on each call, always over the full list, so an earlier search never
    // narrows a later one.
    return new IngredientsFilter(this, ingredients);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View cellView = convertView;

    // Check that the view is already built
    if (cellView == null) {
      // If it's the first time, use the cell builder
      cellView = new FridgeSearchCellView(getContext());
    }

    if (cellView instanceof FridgeSearchCellView) {
      // Get entity at {position} position
      FridgeIngredient ingredient = filteredIngredients.get(position);

      // Fill in the view cell with entity
      FridgeSearchCellView ingredientCellView = (FridgeSearchCellView) cellView;

      // Name
      ingredientCellView.setIngredientName(ingredient.getName());

      // Shelf
      if (ingredient.getShelf() != null) {
        ingredientCellView.setIngredientShelfName(ingredient.getShelf().getName());
      } else {
        // The empty name keeps a recycled cell from still showing the shelf of the ingredient it
        // held before.
        ingredientCellView.setIngredientShelfName("");
      }

      // Picture
      String pictureUrl = PictureHelper.getPictureUrlForView(ingredient.getPictures(), ingredientCellView.getIngredientImageView());
      if (cellView.getContext() != null) {
        Glide.with(cellView.getContext()).load(pictureUrl).into(ingredientCellView.getIngredientImageView());
      }
    }

    // Build view
    return cellView;
  }

  private class IngredientsFilter extends Filter {
    FridgeSearchAdapter adapter;
    ArrayList<FridgeIngredient> originalList;
    ArrayList<FridgeIngredient> filteredList;

    public IngredientsFilter(FridgeSearchAdapter adapter, ArrayList<FridgeIngredient> originalList) {
      this.adapter = adapter;
      this.originalList = originalList;
      this.filteredList = new ArrayList<>();
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
      // A new list is built on every run. publishResults copies its items, so the adapter's
      // list never aliases it.
      filteredList = new ArrayList<>();
      final FilterResults results = new FilterResults();

      if (constraint == null || constraint.length() == 0) {
        filteredList.addAll(originalList);
      } else {
        // The query is lower-cased and trimmed, and each name gets the same treatment, so matching
        // is a case-insensitive prefix test: "  Tom" becomes "tom", which keeps "Tomate" but not
        // "Cherry tomato".
        final String filterPattern = constraint.toString().toLowerCase().trim();

        for (final FridgeIngredient entity : originalList) {
          if (entity.getName().toLowerCase().trim().startsWith(filterPattern)) {
            filteredList.add(entity);
          }
        }
      }
      results.values = filteredList;
      results.count = filteredList.size();
      return results;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
      adapter.filteredIngredients.clear();
      adapter.filteredIngredients.addAll((List<FridgeIngredient>) results.values);
      adapter.notifyDataSetChanged();
    }
  }
}
