/*
 * Wraps a list header layout made of a lone TextView root. inflate creates it and adds it to the
 * parent only when attachToParent is true; bind returns it cast, without any child lookup.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.calvifen.marmiton.activities.R;

public final class IngredientListHeaderItemBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  private IngredientListHeaderItemBinding(@NonNull TextView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static IngredientListHeaderItemBinding inflate(@NonNull LayoutInflater inflater,
                                                        @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false here; a true attachToParent needs a non-null parent for the addView
    // call.
    View root = inflater.inflate(R.layout.ingredient_list_header_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IngredientListHeaderItemBinding bind(@NonNull View rootView) {
    // Null throws a NullPointerException with the message "rootView"; any other view type fails at
    // the TextView cast with a ClassCastException.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new IngredientListHeaderItemBinding((TextView) rootView);
  }
}
