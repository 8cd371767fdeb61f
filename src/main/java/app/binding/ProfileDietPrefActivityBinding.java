/*
 * Binds the profile_diet_pref_activity layout and exposes an ingredient text field, three
 * RecyclerViews, several titles, a divider, the toolbar pair and a nested BottomSheetBinding. Both
 * inflate overloads inflate the layout without attaching it, optionally add it to a parent, and
 * then delegate to bind. bind resolves each id under the root in a fixed order and builds the
 * object only when every view is present. A missing id ends the lookup at once and is reported by
 * its resource name.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calvifen.marmiton.activities.R;
import com.google.android.material.appbar.AppBarLayout;

public final class ProfileDietPrefActivityBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Nested binding that wraps the included bottom_alert_bar view; the view itself is not stored.
   */
  @NonNull
  public final BottomSheetBinding bottomAlertBar;

  /**
   * Declared as AppCompatEditText, so the view with this id must be that class or a subclass for
   * bind to succeed.
   */
  @NonNull
  public final AppCompatEditText etIngredient;

  /**
   * These are three separate RecyclerViews, each with its own id, and bind checks them in the
   * order rvDietPref, rvDietPrefSelected, rvFilterIngredient.
   */
  @NonNull
  public final RecyclerView rvDietPref;

  @NonNull
  public final RecyclerView rvDietPrefSelected;

  @NonNull
  public final RecyclerView rvFilterIngredient;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final AppBarLayout toolbarLayout;

  @NonNull
  public final TextView tvDietIngredientTitle;

  @NonNull
  public final TextView tvFilterIngredientTitle;

  @NonNull
  public final TextView tvSubtitle;

  @NonNull
  public final View vDivider;

  /**
   * Private, so an instance exists only after bind has found every view.
   */
  private ProfileDietPrefActivityBinding(@NonNull ConstraintLayout rootView,
      @NonNull BottomSheetBinding bottomAlertBar, @NonNull AppCompatEditText etIngredient,
      @NonNull RecyclerView rvDietPref, @NonNull RecyclerView rvDietPrefSelected,
      @NonNull RecyclerView rvFilterIngredient, @NonNull Toolbar toolbar,
      @NonNull AppBarLayout toolbarLayout, @NonNull TextView tvDietIngredientTitle,
      @NonNull TextView tvFilterIngredientTitle, @NonNull TextView tvSubtitle,
      @NonNull View vDivider) {
    this.rootView = rootView;
    this.bottomAlertBar = bottomAlertBar;
    this.etIngredient = etIngredient;
    this.rvDietPref = rvDietPref;
    this.rvDietPrefSelected = rvDietPrefSelected;
    this.rvFilterIngredient = rvFilterIngredient;
    this.toolbar = toolbar;
    this.toolbarLayout = toolbarLayout;
    this.tvDietIngredientTitle = tvDietIngredientTitle;
    this.tvFilterIngredientTitle = tvFilterIngredientTitle;
    this.tvSubtitle = tvSubtitle;
    this.vDivider = vDivider;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProfileDietPrefActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so no layout params are derived and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProfileDietPrefActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so that the returned view is the layout root rather than parent.
    // If attachToParent is true, parent must be non-null for addView.
    View root = inflater.inflate(R.layout.profile_diet_pref_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProfileDietPrefActivityBinding bind(@NonNull View rootView) {
    // Looks up every required child view; the first one missing is reported by its resource name.
    int id;
    missingId: {
      id = R.id.bottom_alert_bar;
      View bottomAlertBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomAlertBar == null) {
        break missingId;
      }
      // The nested binding is built before the remaining lookups, so if a later id is missing it
      // is discarded when the exception is thrown.
      BottomSheetBinding bindingBottomAlertBar = BottomSheetBinding.bind(bottomAlertBar);

      id = R.id.etIngredient;
      AppCompatEditText etIngredient = ViewBindings.findChildViewById(rootView, id);
      if (etIngredient == null) {
        break missingId;
      }

      // If rvDietPref and rvFilterIngredient were both absent, the error names rvDietPref, because
      // id is left at the first lookup that failed.
      id = R.id.rvDietPref;
      RecyclerView rvDietPref = ViewBindings.findChildViewById(rootView, id);
      if (rvDietPref == null) {
        break missingId;
      }

      id = R.id.rvDietPrefSelected;
      RecyclerView rvDietPrefSelected = ViewBindings.findChildViewById(rootView, id);
      if (rvDietPrefSelected == null) {
        break missingId;
      }

      id = R.id.rvFilterIngredient;
      RecyclerView rvFilterIngredient = ViewBindings.findChildViewById(rootView, id);
      if (rvFilterIngredient == null) {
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

      id = R.id.tvDietIngredientTitle;
      TextView tvDietIngredientTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvDietIngredientTitle == null) {
        break missingId;
      }

      id = R.id.tvFilterIngredientTitle;
      TextView tvFilterIngredientTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvFilterIngredientTitle == null) {
        break missingId;
      }

      id = R.id.tvSubtitle;
      TextView tvSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSubtitle == null) {
        break missingId;
      }

      id = R.id.vDivider;
      // Plain View type, so a view of any class with this id is accepted.
      View vDivider = ViewBindings.findChildViewById(rootView, id);
      if (vDivider == null) {
        break missingId;
      }

      // The ConstraintLayout cast runs only after all lookups pass. A root of another class
      // therefore still fails, but with ClassCastException rather than the missing-view message.
      return new ProfileDietPrefActivityBinding((ConstraintLayout) rootView, bindingBottomAlertBar,
          etIngredient, rvDietPref, rvDietPrefSelected, rvFilterIngredient, toolbar, toolbarLayout,
          tvDietIngredientTitle, tvFilterIngredientTitle, tvSubtitle, vDivider);
    }
    // Turns the numeric id into a package:type/entry name for the message. An id with no resource
    // would make this call throw Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
