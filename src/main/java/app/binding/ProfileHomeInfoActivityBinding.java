/*
 * Binds the home info screen: a nested bottom-sheet binding, a HomeInfoPicker, a toolbar in its
 * app bar, and a subtitle. inflate creates the layout and passes its root to bind, which searches
 * below that root for each id in turn, binding the bottom bar first. If every view is found it
 * returns a binding over them. Otherwise it throws a NullPointerException naming the first id that
 * was absent.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calvifen.marmiton.activities.R;
import com.calvifen.marmiton.androidApp.component.HomeInfoPicker;
import com.google.android.material.appbar.AppBarLayout;

public final class ProfileHomeInfoActivityBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final BottomSheetBinding bottomAlertBar;

  @NonNull
  public final HomeInfoPicker homeInfoPicker;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final AppBarLayout toolbarLayout;

  @NonNull
  public final AppCompatTextView tvSubtitle;

  private ProfileHomeInfoActivityBinding(@NonNull ConstraintLayout rootView,
      @NonNull BottomSheetBinding bottomAlertBar, @NonNull HomeInfoPicker homeInfoPicker,
      @NonNull Toolbar toolbar, @NonNull AppBarLayout toolbarLayout,
      @NonNull AppCompatTextView tvSubtitle) {
    this.rootView = rootView;
    this.bottomAlertBar = bottomAlertBar;
    this.homeInfoPicker = homeInfoPicker;
    this.toolbar = toolbar;
    this.toolbarLayout = toolbarLayout;
    this.tvSubtitle = tvSubtitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProfileHomeInfoActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attaching, so addView is never reached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProfileHomeInfoActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated unattached, so the value passed to bind is its own root.
    // Attaching, when asked, happens by hand and needs parent non-null.
    View root = inflater.inflate(R.layout.profile_home_info_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProfileHomeInfoActivityBinding bind(@NonNull View rootView) {
    // A failed lookup leaves the block with the id of the missing view.
    int id;
    missingId: {
      id = R.id.bottom_alert_bar;
      View bottomAlertBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomAlertBar == null) {
        break missingId;
      }
      // Only reached once the bottom bar view exists; the nested binding is built before
      // homeInfoPicker is searched.
      BottomSheetBinding binding_bottomAlertBar = BottomSheetBinding.bind(bottomAlertBar);

      id = R.id.homeInfoPicker;
      HomeInfoPicker homeInfoPicker = ViewBindings.findChildViewById(rootView, id);
      if (homeInfoPicker == null) {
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

      id = R.id.tvSubtitle;
      AppCompatTextView tvSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSubtitle == null) {
        break missingId;
      }

      // Only a ConstraintLayout root passes this cast; the nested binding, not the raw bottom bar
      // view, is stored.
      return new ProfileHomeInfoActivityBinding((ConstraintLayout) rootView,
          binding_bottomAlertBar, homeInfoPicker, toolbar, toolbarLayout, tvSubtitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Example: with toolbar and tvSubtitle both missing, the search stops at toolbar and only its
    // name appears.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
