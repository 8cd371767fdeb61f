/*
 * Gives typed access to the recipes list screen: a toolbar and app bar layout, a recycler view, a
 * swipe refresh layout, a toast bar, and an included bottom alert bar wrapped in a
 * BottomSheetBinding. inflate, with or without a parent, inflates the layout and delegates to
 * bind. bind checks the alert bar first and binds its contents straight away, then looks up the
 * remaining five views in order. It returns a complete binding or throws, naming the first id that
 * was not found.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calvifen.marmiton.activities.R;
import com.calvifen.marmiton.androidApp.component.ToastBarLayout;
import com.google.android.material.appbar.AppBarLayout;

public final class RecipesListActivityBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout root;

  /**
   * Nested binding for the included alert bar; that bar's children are reached through this
   * object, not through fields of this class.
   */
  @NonNull
  public final BottomSheetBinding bottomAlertBar;

  @NonNull
  public final RecyclerView recipesList;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final ToastBarLayout toastBar;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final AppBarLayout toolbarLayout;

  private RecipesListActivityBinding(@NonNull ConstraintLayout root,
      @NonNull BottomSheetBinding bottomAlertBar, @NonNull RecyclerView recipesList,
      @NonNull SwipeRefreshLayout swipeRefresh, @NonNull ToastBarLayout toastBar,
      @NonNull Toolbar toolbar, @NonNull AppBarLayout toolbarLayout) {
    this.root = root;
    this.bottomAlertBar = bottomAlertBar;
    this.recipesList = recipesList;
    this.swipeRefresh = swipeRefresh;
    this.toastBar = toastBar;
    this.toolbar = toolbar;
    this.toolbarLayout = toolbarLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static RecipesListActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecipesListActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached and adds the root to parent only when asked; attachToParent true
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.recipes_list_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecipesListActivityBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its resource name.
    int id;
    missingId: {
      id = R.id.bottom_alert_bar;
      View bottomAlertBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomAlertBar == null) {
        break missingId;
      }
      // The nested bind runs in the middle of the outer walk; an exception thrown inside it
      // propagates straight out of this method instead of going through the missingId label.
      BottomSheetBinding binding_bottomAlertBar = BottomSheetBinding.bind(bottomAlertBar);

      id = R.id.rvRecipes;
      RecyclerView recipesList = ViewBindings.findChildViewById(rootView, id);
      if (recipesList == null) {
        break missingId;
      }

      // Both the list and the swipe refresh layout are found by searching the root's subtree, so
      // their nesting does not change which one is reported first.
      id = R.id.swipeRefreshLayout;
      SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefresh == null) {
        break missingId;
      }

      id = R.id.tblToast;
      ToastBarLayout toastBar = ViewBindings.findChildViewById(rootView, id);
      if (toastBar == null) {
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

      // Built only after all six views resolve, and it is handed the nested binding rather than
      // the raw included view.
      return new RecipesListActivityBinding((ConstraintLayout) rootView, binding_bottomAlertBar,
          recipesList, swipeRefresh, toastBar, toolbar, toolbarLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
