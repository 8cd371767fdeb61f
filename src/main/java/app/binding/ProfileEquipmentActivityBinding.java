/*
 * Binds the profile equipment screen. inflate builds the layout, and bind resolves a toolbar and
 * its app bar layout, three sections that each have a title, a subtitle and a RecyclerView, and an
 * included bottom sheet wrapped in its own BottomSheetBinding. The included part is stored as that
 * nested binding rather than as a raw view, so callers reach it through bottomAlertBar. Every
 * field is filled by bind, or the call fails and names the first missing ID.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calvifen.marmiton.activities.R;
import com.google.android.material.appbar.AppBarLayout;

public final class ProfileEquipmentActivityBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final BottomSheetBinding bottomAlertBar;

  @NonNull
  public final RecyclerView equipmentList;

  @NonNull
  public final TextView equipmentSubtitle;

  @NonNull
  public final TextView equipmentTitle;

  @NonNull
  public final RecyclerView lookingForList;

  @NonNull
  public final TextView lookingForSubtitle;

  @NonNull
  public final TextView lookingForTitle;

  @NonNull
  public final RecyclerView skillsList;

  @NonNull
  public final TextView skillsSubtitle;

  @NonNull
  public final TextView skillsTitle;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final AppBarLayout toolbarLayout;

  /**
   * Private, and reached only from bind after all twelve views have been checked non-null.
   */
  private ProfileEquipmentActivityBinding(@NonNull ConstraintLayout rootView,
      @NonNull BottomSheetBinding bottomAlertBar, @NonNull RecyclerView equipmentList,
      @NonNull TextView equipmentSubtitle, @NonNull TextView equipmentTitle,
      @NonNull RecyclerView lookingForList, @NonNull TextView lookingForSubtitle,
      @NonNull TextView lookingForTitle, @NonNull RecyclerView skillsList,
      @NonNull TextView skillsSubtitle, @NonNull TextView skillsTitle, @NonNull Toolbar toolbar,
      @NonNull AppBarLayout toolbarLayout) {
    this.rootView = rootView;
    this.bottomAlertBar = bottomAlertBar;
    this.equipmentList = equipmentList;
    this.equipmentSubtitle = equipmentSubtitle;
    this.equipmentTitle = equipmentTitle;
    this.lookingForList = lookingForList;
    this.lookingForSubtitle = lookingForSubtitle;
    this.lookingForTitle = lookingForTitle;
    this.skillsList = skillsList;
    this.skillsSubtitle = skillsSubtitle;
    this.skillsTitle = skillsTitle;
    this.toolbar = toolbar;
    this.toolbarLayout = toolbarLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProfileEquipmentActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Parentless overload, so the root is inflated detached and takes no layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProfileEquipmentActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach; addView below attaches when asked, so attachToParent
    // true with a null parent fails there.
    View root = inflater.inflate(R.layout.profile_equipment_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProfileEquipmentActivityBinding bind(@NonNull View rootView) {
    // Reports the first required child view that is missing.
    int id;
    missingId: {
      id = R.id.bottom_alert_bar;
      // Looked up as a plain View because it is the root of an included layout; that layout's own
      // views are bound through BottomSheetBinding on the next step.
      View bottomAlertBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomAlertBar == null) {
        break missingId;
      }
      // Wrapping happens as soon as the view is found, before the remaining IDs in this layout are
      // checked.
      BottomSheetBinding binding_bottomAlertBar = BottomSheetBinding.bind(bottomAlertBar);

      // From here each lookup follows ID-name order (rv, then toolbar, then tv), which differs
      // from the constructor's parameter order.
      id = R.id.rvEquipment;
      RecyclerView equipmentList = ViewBindings.findChildViewById(rootView, id);
      if (equipmentList == null) {
        break missingId;
      }

      id = R.id.rvLookingFor;
      RecyclerView lookingForList = ViewBindings.findChildViewById(rootView, id);
      if (lookingForList == null) {
        break missingId;
      }

      id = R.id.rvSkills;
      RecyclerView skillsList = ViewBindings.findChildViewById(rootView, id);
      if (skillsList == null) {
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

      id = R.id.tvEquipmentSubtitle;
      TextView equipmentSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (equipmentSubtitle == null) {
        break missingId;
      }

      id = R.id.tvEquipmentTitle;
      TextView equipmentTitle = ViewBindings.findChildViewById(rootView, id);
      if (equipmentTitle == null) {
        break missingId;
      }

      id = R.id.tvLookingForSubtitle;
      TextView lookingForSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (lookingForSubtitle == null) {
        break missingId;
      }

      id = R.id.tvLookingForTitle;
      TextView lookingForTitle = ViewBindings.findChildViewById(rootView, id);
      if (lookingForTitle == null) {
        break missingId;
      }

      id = R.id.tvSkillsSubtitle;
      TextView skillsSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (skillsSubtitle == null) {
        break missingId;
      }

      id = R.id.tvSkillsTitle;
      TextView skillsTitle = ViewBindings.findChildViewById(rootView, id);
      if (skillsTitle == null) {
        break missingId;
      }

      // Arguments are reordered into constructor order, and the cast requires a ConstraintLayout
      // root, throwing ClassCastException otherwise.
      return new ProfileEquipmentActivityBinding((ConstraintLayout) rootView, binding_bottomAlertBar,
          equipmentList, equipmentSubtitle, equipmentTitle, lookingForList, lookingForSubtitle,
          lookingForTitle, skillsList, skillsSubtitle, skillsTitle, toolbar, toolbarLayout);
    }
    // For example, if both tvSkillsSubtitle and tvSkillsTitle are missing, the break happens at
    // the subtitle, so only that resource name is reported.
    String missingId = rootView.getResources().getResourceName(id);
    // The message is the fixed prefix joined to the full resource name, such as
    // package:id/rvSkills.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
