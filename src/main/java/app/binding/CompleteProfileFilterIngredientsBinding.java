/*
 * Binds the views of the ingredient-filter profile layout to typed final fields, so callers reach
 * them without repeated lookups. A caller either uses inflate, which creates the layout and passes
 * its root to bind, or calls bind directly on a root it already has. bind resolves every required
 * child before the private constructor stores them, so a built binding never holds a null view.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calvifen.marmiton.activities.R;
import com.calvifen.marmiton.androidApp.component.IngredientAutocompleteEditText;

public final class CompleteProfileFilterIngredientsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ProgressBar autocompleteProgressBar;

  @NonNull
  public final RecyclerView autocompleteList;

  @NonNull
  public final RecyclerView filterIngredientList;

  @NonNull
  public final Button nextButton;

  @NonNull
  public final IngredientAutocompleteEditText ingredientSearchInput;

  @NonNull
  public final AppCompatTextView subtitleText;

  private CompleteProfileFilterIngredientsBinding(@NonNull ConstraintLayout rootView,
      @NonNull ProgressBar autocompleteProgressBar, @NonNull RecyclerView autocompleteList,
      @NonNull RecyclerView filterIngredientList, @NonNull Button nextButton,
      @NonNull IngredientAutocompleteEditText ingredientSearchInput,
      @NonNull AppCompatTextView subtitleText) {
    this.rootView = rootView;
    this.autocompleteProgressBar = autocompleteProgressBar;
    this.autocompleteList = autocompleteList;
    this.filterIngredientList = filterIngredientList;
    this.nextButton = nextButton;
    this.ingredientSearchInput = ingredientSearchInput;
    this.subtitleText = subtitleText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CompleteProfileFilterIngredientsBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is left detached and the caller must add getRoot() to a hierarchy
    // itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CompleteProfileFilterIngredientsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params that suit it. Attaching is
    // done by hand below, so bind always receives the layout's own root rather than the parent.
    View root = inflater.inflate(R.layout.complete_profile_filter_ingredients_fragment, parent, false);
    // When attachToParent is true the parent must be non-null, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CompleteProfileFilterIngredientsBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so a break leaves it naming the first view not found and skips
    // the later lookups. For example, if btnNext resolves but iaetSearch does not, control jumps
    // below with id equal to R.id.iaetSearch.
    missingId: {
      id = R.id.btnNext;
      Button nextButton = ViewBindings.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }

      id = R.id.iaetSearch;
      IngredientAutocompleteEditText ingredientSearchInput = ViewBindings.findChildViewById(rootView, id);
      if (ingredientSearchInput == null) {
        break missingId;
      }

      id = R.id.pbAutocomplete;
      ProgressBar autocompleteProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (autocompleteProgressBar == null) {
        break missingId;
      }

      id = R.id.rvAutocomplete;
      RecyclerView autocompleteList = ViewBindings.findChildViewById(rootView, id);
      if (autocompleteList == null) {
        break missingId;
      }

      id = R.id.rvFilterIngredient;
      RecyclerView filterIngredientList = ViewBindings.findChildViewById(rootView, id);
      if (filterIngredientList == null) {
        break missingId;
      }

      id = R.id.tvSubtitle;
      AppCompatTextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      // This is reached only when all six lookups succeed. The cast throws ClassCastException if
      // the root is not a ConstraintLayout.
      return new CompleteProfileFilterIngredientsBinding((ConstraintLayout) rootView,
          autocompleteProgressBar, autocompleteList, filterIngredientList, nextButton,
          ingredientSearchInput, subtitleText);
    }
    // getResourceName turns the numeric ID into its full resource name, so the message says which
    // view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
