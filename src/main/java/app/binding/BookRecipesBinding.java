/*
 * Wraps the recipe-list screen layout: inflate creates the view tree, bind looks up each required
 * child by id and fails on the first one absent, and the constructor only stores the found views
 * in public final fields. Callers reach the toolbar, list, swipe-refresh container, confirmation
 * bar, toast bar and nested alert bar through those fields, and the top view through getRoot. The
 * references are fixed once bind returns.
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
import com.calvifen.marmiton.androidApp.component.BottomConfirmationBar;
import com.calvifen.marmiton.androidApp.component.ToastBarLayout;
import com.google.android.material.appbar.AppBarLayout;

public final class BookRecipesBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Holds a nested binding rather than a raw view, so its own children are reachable as
   * bottomAlertBar.container and bottomAlertBar.tvBottomSheetText.
   */
  @NonNull
  public final BottomSheetBinding bottomAlertBar;

  @NonNull
  public final BottomConfirmationBar bottomConfirmationBar;

  @NonNull
  public final RecyclerView rvRecipes;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  @NonNull
  public final ToastBarLayout toastBarLayout;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final AppBarLayout toolbarLayout;

  private BookRecipesBinding(@NonNull ConstraintLayout rootView,
      @NonNull BottomSheetBinding bottomAlertBar,
      @NonNull BottomConfirmationBar bottomConfirmationBar, @NonNull RecyclerView rvRecipes,
      @NonNull SwipeRefreshLayout swipeRefreshLayout, @NonNull ToastBarLayout toastBarLayout,
      @NonNull Toolbar toolbar, @NonNull AppBarLayout toolbarLayout) {
    this.rootView = rootView;
    this.bottomAlertBar = bottomAlertBar;
    this.bottomConfirmationBar = bottomConfirmationBar;
    this.rvRecipes = rvRecipes;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.toastBarLayout = toastBarLayout;
    this.toolbar = toolbar;
    this.toolbarLayout = toolbarLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BookRecipesBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing no parent means the inflated root gets no layout parameters from a container, which
    // suits a whole-screen content view.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BookRecipesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates detached and adds the view by hand afterwards; with attachToParent true the
    // parent must be non-null or addView fails.
    View root = inflater.inflate(R.layout.book_recipes_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BookRecipesBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    // Ids are checked in a fixed order and id always holds the one being checked, so with both
    // rvRecipes and toolbar absent the error names rvRecipes.
    missingId: {
      id = R.id.bottom_alert_bar;
      View bottomAlertBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomAlertBar == null) {
        break missingId;
      }
      // Binding the nested alert bar here can throw its own missing-view error before the
      // remaining ids are checked, and it needs that child to be a LinearLayout.
      BottomSheetBinding binding_bottomAlertBar = BottomSheetBinding.bind(bottomAlertBar);

      id = R.id.bottomConfirmationBar;
      BottomConfirmationBar bottomConfirmationBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomConfirmationBar == null) {
        break missingId;
      }

      id = R.id.rvRecipes;
      RecyclerView rvRecipes = ViewBindings.findChildViewById(rootView, id);
      if (rvRecipes == null) {
        break missingId;
      }

      id = R.id.swipeRefreshLayout;
      SwipeRefreshLayout swipeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      // The toast bar field is filled from the tblToast id, not from an id matching its field
      // name.
      id = R.id.tblToast;
      ToastBarLayout toastBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (toastBarLayout == null) {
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

      // The root cast runs only after every child is found, so a root that is not a
      // ConstraintLayout fails here with a ClassCastException.
      return new BookRecipesBinding((ConstraintLayout) rootView, binding_bottomAlertBar,
          bottomConfirmationBar, rvRecipes, swipeRefreshLayout, toastBarLayout, toolbar,
          toolbarLayout);
    }
    // Turns the numeric id into its resource name so the message says which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
