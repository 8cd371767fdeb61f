/*
 * Wraps the loading placeholder row, a layout with no child views the code needs, so bind only
 * checks and casts the root.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.calvifen.marmiton.activities.R;

public final class HomeLoaderItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  private HomeLoaderItemBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HomeLoaderItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.home_loader_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomeLoaderItemBinding bind(@NonNull View rootView) {
    // With no child lookups, this explicit check is the sole guard against a null root, which is
    // reported as "rootView".
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a ConstraintLayout fails here with a ClassCastException.
    return new HomeLoaderItemBinding((ConstraintLayout) rootView);
  }
}
