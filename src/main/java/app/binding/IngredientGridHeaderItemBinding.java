/*
 * Wraps a layout whose root is itself a single TextView, so there are no children to look up.
 * inflate creates that view and attaches it when asked; bind only checks for null and casts.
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

public final class IngredientGridHeaderItemBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  private IngredientGridHeaderItemBinding(@NonNull TextView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static IngredientGridHeaderItemBinding inflate(@NonNull LayoutInflater inflater,
                                                        @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.ingredient_grid_header_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IngredientGridHeaderItemBinding bind(@NonNull View rootView) {
    // A null root is rejected with a NullPointerException whose message is just "rootView"; a
    // non-null root that is not a TextView fails at the cast below with a ClassCastException.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new IngredientGridHeaderItemBinding((TextView) rootView);
  }
}
