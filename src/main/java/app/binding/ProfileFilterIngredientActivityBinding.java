/*
 * Binds the ingredient filter screen: a nested bottom-sheet binding, an autocomplete search field
 * with its progress bar and result list, and a toolbar inside an app bar. inflate builds the
 * layout and hands its root to bind, which finds each view by id in a fixed order. It wraps the
 * bottom bar in its own binding before going on. All six lookups must succeed for a binding to be
 * returned; the first failure throws with that view's resource name.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calvifen.marmiton.activities.R;
import com.calvifen.marmiton.androidApp.component.IngredientAutocompleteEditText;
import com.google.android.material.appbar.AppBarLayout;

public final class ProfileFilterIngredientActivityBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Exposed as a binding rather than a view, built from the view found under
   * R.id.bottom_alert_bar.
   */
  @NonNull
  public final BottomSheetBinding bottomAlertBar;

  @NonNull
  public final IngredientAutocompleteEditText iaetSearch;

  @NonNull
  public final ProgressBar pbAutocomplete;

  @NonNull
  public final RecyclerView rvAutocomplete;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final AppBarLayout toolbarLayout;

  private ProfileFilterIngredientActivityBinding(@NonNull ConstraintLayout rootView,
      @NonNull BottomSheetBinding bottomAlertBar,
      @NonNull IngredientAutocompleteEditText iaetSearch, @NonNull ProgressBar pbAutocomplete,
      @NonNull RecyclerView rvAutocomplete, @NonNull Toolbar toolbar,
      @NonNull AppBarLayout toolbarLayout) {
    this.rootView = rootView;
    this.bottomAlertBar = bottomAlertBar;
    this.iaetSearch = iaetSearch;
    this.pbAutocomplete = pbAutocomplete;
    this.rvAutocomplete = rvAutocomplete;
    this.toolbar = toolbar;
    this.toolbarLayout = toolbarLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProfileFilterIngredientActivityBinding inflate(
      @NonNull LayoutInflater inflater) {
    // No parent and no attaching: the returned root stands alone until a caller places it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProfileFilterIngredientActivityBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching gives the root layout params from parent. The
    // addView below then requires parent to be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.profile_filter_ingredient_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProfileFilterIngredientActivityBinding bind(@NonNull View rootView) {
    // A failed lookup leaves the block with the id of the missing view.
    int id;
    missingId: {
      id = R.id.bottom_alert_bar;
      // Looked up as plain View because only its presence is checked here; the typed handling is
      // left to BottomSheetBinding.bind.
      View bottomAlertBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomAlertBar == null) {
        break missingId;
      }
      // Runs before the remaining lookups, so any exception from the nested bind surfaces before a
      // later missing id could be reported.
      BottomSheetBinding binding_bottomAlertBar = BottomSheetBinding.bind(bottomAlertBar);

      id = R.id.iaetSearch;
      IngredientAutocompleteEditText iaetSearch = ViewBindings.findChildViewById(rootView, id);
      if (iaetSearch == null) {
        break missingId;
      }

      id = R.id.pbAutocomplete;
      ProgressBar pbAutocomplete = ViewBindings.findChildViewById(rootView, id);
      if (pbAutocomplete == null) {
        break missingId;
      }

      id = R.id.rvAutocomplete;
      RecyclerView rvAutocomplete = ViewBindings.findChildViewById(rootView, id);
      if (rvAutocomplete == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toolbarLayout;
      AppBarLayout toolbarLayout = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLayout == null) {
        break missingId;
      }

      // The cast needs a ConstraintLayout root; the nested binding, not the raw bottom bar view,
      // is what gets stored.
      return new ProfileFilterIngredientActivityBinding((ConstraintLayout) rootView,
          binding_bottomAlertBar, iaetSearch, pbAutocomplete, rvAutocomplete, toolbar,
          toolbarLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Example: if iaetSearch is missing, id holds R.id.iaetSearch and the message gives its
    // resource name, even though the bottom bar was already bound.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
