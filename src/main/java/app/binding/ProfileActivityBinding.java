/*
 * Gives typed access to the views of the profile_activity layout so callers never look them up by
 * id themselves. Either inflate overload inflates the layout and hands its root to bind, which is
 * the only code that creates instances. bind searches under the root for each required id in turn,
 * wraps the bottom_alert_bar view in a BottomSheetBinding, and passes everything to the private
 * constructor. The first id that is not found stops the lookup and is reported by resource name,
 * so a binding is either returned with every field set or not returned at all.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calvifen.marmiton.activities.R;
import com.calvifen.marmiton.androidApp.component.MarmitonLoader;
import com.google.android.material.appbar.AppBarLayout;

import de.hdodenhof.circleimageview.CircleImageView;

public final class ProfileActivityBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A nested binding rather than a view; the bottom sheet's contents are reached through it.
   */
  @NonNull
  public final BottomSheetBinding bottomAlertBar;

  /**
   * Typed as CircleImageView, so the view with this id must be of that class or a subclass, or
   * bind fails with ClassCastException.
   */
  @NonNull
  public final CircleImageView civHeaderPicture;

  /**
   * This and the six other ConstraintLayout fields are inner containers found by id, separate from
   * the private root, which is also a ConstraintLayout.
   */
  @NonNull
  public final ConstraintLayout clCook;

  @NonNull
  public final ConstraintLayout clDietPref;

  @NonNull
  public final ConstraintLayout clHeader;

  @NonNull
  public final ConstraintLayout clHome;

  @NonNull
  public final ConstraintLayout clInformations;

  @NonNull
  public final ConstraintLayout clLoader;

  @NonNull
  public final ConstraintLayout clSettings;

  @NonNull
  public final ImageView ivCook;

  @NonNull
  public final ImageView ivDietPref;

  @NonNull
  public final ImageView ivHeader;

  @NonNull
  public final ImageView ivHeaderPictureDefault;

  @NonNull
  public final ImageView ivHome;

  @NonNull
  public final ImageView ivIndicatorCook;

  @NonNull
  public final ImageView ivIndicatorDietPref;

  @NonNull
  public final ImageView ivIndicatorHome;

  @NonNull
  public final ImageView ivInformations;

  @NonNull
  public final ImageView ivSettings;

  /**
   * The view with this id must be a LinearLayout or a subclass for the typed assignment in bind to
   * succeed.
   */
  @NonNull
  public final LinearLayout llListMenu;

  /**
   * Typed as MarmitonLoader, so a view of any other class with this id fails bind's assignment
   * instead of producing the missing-view message.
   */
  @NonNull
  public final MarmitonLoader mlLoader;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final AppBarLayout toolbarLayout;

  @NonNull
  public final TextView tvCook;

  @NonNull
  public final TextView tvDietPref;

  @NonNull
  public final TextView tvDisconnection;

  @NonNull
  public final TextView tvHome;

  @NonNull
  public final TextView tvInformations;

  @NonNull
  public final TextView tvSettings;

  /**
   * Declared as a plain View, so a view of any class with this id satisfies bind.
   */
  @NonNull
  public final View vDividerDisconnection;

  private ProfileActivityBinding(@NonNull ConstraintLayout rootView,
      @NonNull BottomSheetBinding bottomAlertBar, @NonNull CircleImageView civHeaderPicture,
      @NonNull ConstraintLayout clCook, @NonNull ConstraintLayout clDietPref,
      @NonNull ConstraintLayout clHeader, @NonNull ConstraintLayout clHome,
      @NonNull ConstraintLayout clInformations, @NonNull ConstraintLayout clLoader,
      @NonNull ConstraintLayout clSettings, @NonNull ImageView ivCook,
      @NonNull ImageView ivDietPref, @NonNull ImageView ivHeader,
      @NonNull ImageView ivHeaderPictureDefault, @NonNull ImageView ivHome,
      @NonNull ImageView ivIndicatorCook, @NonNull ImageView ivIndicatorDietPref,
      @NonNull ImageView ivIndicatorHome, @NonNull ImageView ivInformations,
      @NonNull ImageView ivSettings, @NonNull LinearLayout llListMenu,
      @NonNull MarmitonLoader mlLoader, @NonNull Toolbar toolbar,
      @NonNull AppBarLayout toolbarLayout, @NonNull TextView tvCook, @NonNull TextView tvDietPref,
      @NonNull TextView tvDisconnection, @NonNull TextView tvHome,
      @NonNull TextView tvInformations, @NonNull TextView tvSettings,
      @NonNull View vDividerDisconnection) {
    this.rootView = rootView;
    this.bottomAlertBar = bottomAlertBar;
    this.civHeaderPicture = civHeaderPicture;
    this.clCook = clCook;
    this.clDietPref = clDietPref;
    this.clHeader = clHeader;
    this.clHome = clHome;
    this.clInformations = clInformations;
    this.clLoader = clLoader;
    this.clSettings = clSettings;
    this.ivCook = ivCook;
    this.ivDietPref = ivDietPref;
    this.ivHeader = ivHeader;
    this.ivHeaderPictureDefault = ivHeaderPictureDefault;
    this.ivHome = ivHome;
    this.ivIndicatorCook = ivIndicatorCook;
    this.ivIndicatorDietPref = ivIndicatorDietPref;
    this.ivIndicatorHome = ivIndicatorHome;
    this.ivInformations = ivInformations;
    this.ivSettings = ivSettings;
    this.llListMenu = llListMenu;
    this.mlLoader = mlLoader;
    this.toolbar = toolbar;
    this.toolbarLayout = toolbarLayout;
    this.tvCook = tvCook;
    this.tvDietPref = tvDietPref;
    this.tvDisconnection = tvDisconnection;
    this.tvHome = tvHome;
    this.tvInformations = tvInformations;
    this.tvSettings = tvSettings;
    this.vDividerDisconnection = vDividerDisconnection;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProfileActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflating with a null parent and no attachment, so the root has no
    // parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProfileActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the call returns the layout's own root, which bind needs, while a
    // non-null parent still supplies layout params. Attaching happens afterwards, and passing
    // attachToParent true with a null parent fails at addView with NullPointerException.
    View root = inflater.inflate(R.layout.profile_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProfileActivityBinding bind(@NonNull View rootView) {
    // Looks up every required child view; the first one missing is reported by its resource name.
    int id;
    missingId: {
      // Lookups run in constructor-argument order. The labeled block lets any failed check jump
      // straight to the error path with id holding the id that failed.
      id = R.id.bottom_alert_bar;
      // Found as a plain View because only the nested binding built from it is kept.
      View bottomAlertBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomAlertBar == null) {
        break missingId;
      }
      // This call runs inside the block but is not one of the null checks, so any exception
      // BottomSheetBinding.bind throws escapes as it is, without the missing-view message.
      BottomSheetBinding bindingBottomAlertBar = BottomSheetBinding.bind(bottomAlertBar);

      id = R.id.civHeaderPicture;
      CircleImageView civHeaderPicture = ViewBindings.findChildViewById(rootView, id);
      if (civHeaderPicture == null) {
        break missingId;
      }

      // Order example: if clCook and clHome were both absent, id is left at clCook when the break
      // fires, so only clCook is named.
      id = R.id.clCook;
      ConstraintLayout clCook = ViewBindings.findChildViewById(rootView, id);
      if (clCook == null) {
        break missingId;
      }

      id = R.id.clDietPref;
      ConstraintLayout clDietPref = ViewBindings.findChildViewById(rootView, id);
      if (clDietPref == null) {
        break missingId;
      }

      id = R.id.clHeader;
      ConstraintLayout clHeader = ViewBindings.findChildViewById(rootView, id);
      if (clHeader == null) {
        break missingId;
      }

      id = R.id.clHome;
      ConstraintLayout clHome = ViewBindings.findChildViewById(rootView, id);
      if (clHome == null) {
        break missingId;
      }

      id = R.id.clInformations;
      ConstraintLayout clInformations = ViewBindings.findChildViewById(rootView, id);
      if (clInformations == null) {
        break missingId;
      }

      id = R.id.clLoader;
      ConstraintLayout clLoader = ViewBindings.findChildViewById(rootView, id);
      if (clLoader == null) {
        break missingId;
      }

      id = R.id.clSettings;
      ConstraintLayout clSettings = ViewBindings.findChildViewById(rootView, id);
      if (clSettings == null) {
        break missingId;
      }

      // The image views are resolved next. A view with one of these ids that is not an ImageView
      // fails the assignment with ClassCastException instead of breaking out.
      id = R.id.ivCook;
      ImageView ivCook = ViewBindings.findChildViewById(rootView, id);
      if (ivCook == null) {
        break missingId;
      }

      id = R.id.ivDietPref;
      ImageView ivDietPref = ViewBindings.findChildViewById(rootView, id);
      if (ivDietPref == null) {
        break missingId;
      }

      id = R.id.ivHeader;
      ImageView ivHeader = ViewBindings.findChildViewById(rootView, id);
      if (ivHeader == null) {
        break missingId;
      }

      id = R.id.ivHeaderPictureDefault;
      ImageView ivHeaderPictureDefault = ViewBindings.findChildViewById(rootView, id);
      if (ivHeaderPictureDefault == null) {
        break missingId;
      }

      id = R.id.ivHome;
      ImageView ivHome = ViewBindings.findChildViewById(rootView, id);
      if (ivHome == null) {
        break missingId;
      }

      id = R.id.ivIndicatorCook;
      ImageView ivIndicatorCook = ViewBindings.findChildViewById(rootView, id);
      if (ivIndicatorCook == null) {
        break missingId;
      }

      id = R.id.ivIndicatorDietPref;
      ImageView ivIndicatorDietPref = ViewBindings.findChildViewById(rootView, id);
      if (ivIndicatorDietPref == null) {
        break missingId;
      }

      id = R.id.ivIndicatorHome;
      ImageView ivIndicatorHome = ViewBindings.findChildViewById(rootView, id);
      if (ivIndicatorHome == null) {
        break missingId;
      }

      id = R.id.ivInformations;
      ImageView ivInformations = ViewBindings.findChildViewById(rootView, id);
      if (ivInformations == null) {
        break missingId;
      }

      id = R.id.ivSettings;
      ImageView ivSettings = ViewBindings.findChildViewById(rootView, id);
      if (ivSettings == null) {
        break missingId;
      }

      id = R.id.llListMenu;
      LinearLayout llListMenu = ViewBindings.findChildViewById(rootView, id);
      if (llListMenu == null) {
        break missingId;
      }

      id = R.id.mlLoader;
      MarmitonLoader mlLoader = ViewBindings.findChildViewById(rootView, id);
      if (mlLoader == null) {
        break missingId;
      }

      // toolbar and toolbarLayout share their ids with the other screen bindings, but the search
      // covers only the views under this rootView, so only this layout's toolbar is found.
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

      id = R.id.tvCook;
      TextView tvCook = ViewBindings.findChildViewById(rootView, id);
      if (tvCook == null) {
        break missingId;
      }

      id = R.id.tvDietPref;
      TextView tvDietPref = ViewBindings.findChildViewById(rootView, id);
      if (tvDietPref == null) {
        break missingId;
      }

      id = R.id.tvDisconnection;
      TextView tvDisconnection = ViewBindings.findChildViewById(rootView, id);
      if (tvDisconnection == null) {
        break missingId;
      }

      id = R.id.tvHome;
      TextView tvHome = ViewBindings.findChildViewById(rootView, id);
      if (tvHome == null) {
        break missingId;
      }

      id = R.id.tvInformations;
      TextView tvInformations = ViewBindings.findChildViewById(rootView, id);
      if (tvInformations == null) {
        break missingId;
      }

      id = R.id.tvSettings;
      TextView tvSettings = ViewBindings.findChildViewById(rootView, id);
      if (tvSettings == null) {
        break missingId;
      }

      // This is the last lookup, so reaching the return below means every check has passed.
      id = R.id.vDividerDisconnection;
      View vDividerDisconnection = ViewBindings.findChildViewById(rootView, id);
      if (vDividerDisconnection == null) {
        break missingId;
      }

      // The cast requires the layout root to be a ConstraintLayout; otherwise ClassCastException
      // is thrown here, after all children have been found.
      return new ProfileActivityBinding((ConstraintLayout) rootView, bindingBottomAlertBar,
          civHeaderPicture, clCook, clDietPref, clHeader, clHome, clInformations, clLoader,
          clSettings, ivCook, ivDietPref, ivHeader, ivHeaderPictureDefault, ivHome, ivIndicatorCook,
          ivIndicatorDietPref, ivIndicatorHome, ivInformations, ivSettings, llListMenu, mlLoader,
          toolbar, toolbarLayout, tvCook, tvDietPref, tvDisconnection, tvHome, tvInformations,
          tvSettings, vDividerDisconnection);
    }
    // getResourceName produces the package:type/entry form, so a missing clCook gives a message
    // ending in id/clCook. It throws Resources.NotFoundException for an id that has no resource.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means callers never receive a partly filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
