/*
 * Gives typed access to the main navigation screen: a toolbar with its app bar layout, logo and
 * title, a frame container, a bottom navigation view, a confirmation bar, and an included bottom
 * alert bar wrapped in its own BottomSheetBinding. The one-argument inflate forwards with no
 * parent, and both inflate paths end in bind. bind resolves the children in order and returns a
 * binding only when every one is present. The nested binding for the alert bar is built during
 * that walk, so the outer binding holds it ready for use.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calvifen.marmiton.activities.R;
import com.calvifen.marmiton.androidApp.component.BottomConfirmationBar;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomnavigation.BottomNavigationView;

public final class NavigationActivityBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout root;

  /**
   * Holds a binding rather than a view, so the alert bar's own children are reached through that
   * nested object.
   */
  @NonNull
  public final BottomSheetBinding bottomAlertBar;

  @NonNull
  public final BottomConfirmationBar bottomConfirmationBar;

  @NonNull
  public final BottomNavigationView bottomNavigation;

  @NonNull
  public final FrameLayout container;

  @NonNull
  public final ImageView toolbarLogo;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final AppBarLayout toolbarLayout;

  @NonNull
  public final TextView toolbarTitle;

  private NavigationActivityBinding(@NonNull ConstraintLayout root,
      @NonNull BottomSheetBinding bottomAlertBar,
      @NonNull BottomConfirmationBar bottomConfirmationBar,
      @NonNull BottomNavigationView bottomNavigation, @NonNull FrameLayout container,
      @NonNull ImageView toolbarLogo, @NonNull Toolbar toolbar,
      @NonNull AppBarLayout toolbarLayout, @NonNull TextView toolbarTitle) {
    this.root = root;
    this.bottomAlertBar = bottomAlertBar;
    this.bottomConfirmationBar = bottomConfirmationBar;
    this.bottomNavigation = bottomNavigation;
    this.container = container;
    this.toolbarLogo = toolbarLogo;
    this.toolbar = toolbar;
    this.toolbarLayout = toolbarLayout;
    this.toolbarTitle = toolbarTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  /**
   * Passes a null parent with attachToParent false, so the root gets no layout params from a
   * container and is not added anywhere.
   */
  @NonNull
  public static NavigationActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NavigationActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is honoured by the addView below rather than by the inflater; when it is
    // true, parent must not be null.
    View root = inflater.inflate(R.layout.navigation_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NavigationActivityBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its resource name.
    int id;
    missingId: {
      id = R.id.bottom_alert_bar;
      // The include is found as a plain View and passed to BottomSheetBinding.bind before the
      // next lookup runs. Any failure inside the include therefore surfaces ahead of a missing id
      // further down.
      View bottomAlertBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomAlertBar == null) {
        break missingId;
      }
      BottomSheetBinding binding_bottomAlertBar = BottomSheetBinding.bind(bottomAlertBar);

      id = R.id.bottomConfirmationBar;
      BottomConfirmationBar bottomConfirmationBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomConfirmationBar == null) {
        break missingId;
      }

      id = R.id.bottomNavigation;
      BottomNavigationView bottomNavigation = ViewBindings.findChildViewById(rootView, id);
      if (bottomNavigation == null) {
        break missingId;
      }

      // This id is taken from a library's R class instead of the app's R, so the container is
      // matched by that library-defined id.
      id = com.batch.android.R.id.container;
      FrameLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.ivToolbarLogo;
      ImageView toolbarLogo = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLogo == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Example: if toolbarLayout is absent, bind stops here with id set to toolbarLayout, and
      // tvToolbarTitle is never looked up.
      id = R.id.toolbarLayout;
      AppBarLayout toolbarLayout = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLayout == null) {
        break missingId;
      }

      id = R.id.tvToolbarTitle;
      TextView toolbarTitle = ViewBindings.findChildViewById(rootView, id);
      if (toolbarTitle == null) {
        break missingId;
      }

      // Reached only after all eight lookups and the nested bind have succeeded; the cast to
      // ConstraintLayout throws ClassCastException for a root of any other type.
      return new NavigationActivityBinding((ConstraintLayout) rootView, binding_bottomAlertBar,
          bottomConfirmationBar, bottomNavigation, container, toolbarLogo, toolbar, toolbarLayout,
          toolbarTitle);
    }
    // getResourceName turns the numeric id into its package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
