/*
 * Binds the home tabs row layout, whose only required child is a TabsComponent. Only the
 * three-argument inflate exists, so callers always supply the parent and the attach flag.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calvifen.marmiton.activities.R;
import com.calvifen.marmiton.androidApp.component.TabsComponent;

public final class HomeTabsItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TabsComponent tabs;

  private HomeTabsItemBinding(@NonNull ConstraintLayout rootView, @NonNull TabsComponent tabs) {
    this.rootView = rootView;
    this.tabs = tabs;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HomeTabsItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent lets the inflater build layout params from it while still leaving the
    // view detached; addView below attaches it only when asked.
    View root = inflater.inflate(R.layout.home_tabs_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomeTabsItemBinding bind(@NonNull View rootView) {
    // Reports the first required child view that is missing.
    int id;
    missingId: {
      id = R.id.tabs;
      TabsComponent tabs = ViewBindings.findChildViewById(rootView, id);
      if (tabs == null) {
        break missingId;
      }

      // With a single lookup, the only failure reported below is a missing tabs view, and a root
      // that is not a ConstraintLayout fails at this cast instead.
      return new HomeTabsItemBinding((ConstraintLayout) rootView, tabs);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
