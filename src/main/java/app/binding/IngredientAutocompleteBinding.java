/*
 * Wraps a layout whose views are inflated straight into a parent supplied by the caller, and
 * exposes the ingredient text field and its clear icon as typed fields. inflate adds the layout to
 * that parent and passes the same parent to bind, so the parent becomes the root rather than a
 * freshly inflated view. bind looks up each child by id and stops at the first one that is absent.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calvifen.marmiton.activities.R;

public final class IngredientAutocompleteBinding implements ViewBinding {
@NonNull
private final View root;

@NonNull
public final AppCompatEditText ingredientEditText;

@NonNull
public final ImageView clearIcon;

private IngredientAutocompleteBinding(@NonNull View rootView,
    @NonNull AppCompatEditText ingredientEditText, @NonNull ImageView clearIcon) {
  this.root = rootView;
  this.ingredientEditText = ingredientEditText;
  this.clearIcon = clearIcon;
}

@Override
@NonNull
public View getRoot() {
  return root;
}

@NonNull
public static IngredientAutocompleteBinding inflate(@NonNull LayoutInflater inflater,
    @NonNull ViewGroup parent) {
  // A null parent is rejected at once with the message "parent", because the layout needs an
  // existing container and that container also serves as the root.
  if (parent == null) {
    throw new NullPointerException("parent");
  }
  inflater.inflate(R.layout.ingredient_autocomplete_edittext, parent);
  return bind(parent);
}

@NonNull
public static IngredientAutocompleteBinding bind(@NonNull View rootView) {
  int id;
  missingId: {
    id = R.id.etIngredient;
    AppCompatEditText ingredientEditText = ViewBindings.findChildViewById(rootView, id);
    if (ingredientEditText == null) {
      break missingId;
    }

    id = R.id.ivClear;
    ImageView clearIcon = ViewBindings.findChildViewById(rootView, id);
    if (clearIcon == null) {
      break missingId;
    }

    return new IngredientAutocompleteBinding(rootView, ingredientEditText, clearIcon);
  }
  // id still holds the id whose lookup just failed, so the message names the first missing view in
  // lookup order.
  String missingId = rootView.getResources().getResourceName(id);
  throw new NullPointerException("Missing required view with ID: ".concat(missingId));
}
}
