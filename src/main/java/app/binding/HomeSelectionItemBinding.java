/*
 * Holds typed references to the ConstraintLayout root and the two children of the
 * home_selection_item layout, resolved by bind after an optional inflate. Only the three-argument
 * inflate exists, so callers must always pass a parent, which may be null, and say whether to
 * attach to it.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calvifen.marmiton.activities.R;
import com.calvifen.marmiton.androidApp.component.RecipeSelectionLandscapeItem;

public final class HomeSelectionItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecipeSelectionLandscapeItem selectionItem;

  @NonNull
  public final TextView tvTitle;

  private HomeSelectionItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecipeSelectionLandscapeItem selectionItem, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.selectionItem = selectionItem;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HomeSelectionItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so that bind receives the layout's own root. When attachToParent
    // is true, the root is added to parent, which must then be non-null.
    View root = inflater.inflate(R.layout.home_selection_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomeSelectionItemBinding bind(@NonNull View rootView) {
    // Looks up every required child view; the first one missing is reported by its resource name.
    int id;
    missingId: {
      id = R.id.selectionItem;
      // If a view with this id has a different class, the typed assignment fails with
      // ClassCastException rather than reaching the missing-view message.
      RecipeSelectionLandscapeItem selectionItem = ViewBindings.findChildViewById(rootView, id);
      if (selectionItem == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // If both children were absent, the message names selectionItem, because it is checked
      // first.
      return new HomeSelectionItemBinding((ConstraintLayout) rootView, selectionItem, tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
