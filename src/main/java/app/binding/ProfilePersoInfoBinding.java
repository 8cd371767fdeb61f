/*
 * Binds the personal-information profile layout: two gender buttons, email and birthday inputs
 * with their surrounding layouts, a toolbar, two modify texts, a subtitle and a nested
 * bottom-sheet binding. inflate creates the layout and passes the root to bind. bind looks up
 * thirteen required children in a fixed order and throws on the first one that is absent, and the
 * private constructor only stores the results. The bottom sheet is the one child held as another
 * binding object rather than as a view, so its own views are reached through bottomAlertBar.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calvifen.marmiton.activities.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class ProfilePersoInfoBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button menGenderButton;

  @NonNull
  public final Button womenGenderButton;

  /**
   * Holds a binding for a nested part of the layout rather than a view. bind builds it from the
   * bottom_alert_bar child.
   */
  @NonNull
  public final BottomSheetBinding bottomAlertBar;

  @NonNull
  public final TextInputEditText birthdayInput;

  @NonNull
  public final TextInputEditText emailInput;

  @NonNull
  public final LinearLayout genderLayout;

  @NonNull
  public final TextInputLayout birthdayLayout;

  @NonNull
  public final TextInputLayout emailLayout;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final AppBarLayout toolbarLayout;

  @NonNull
  public final TextView modifyEmailText;

  @NonNull
  public final TextView modifyPasswordText;

  @NonNull
  public final TextView subtitleText;

  private ProfilePersoInfoBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button menGenderButton, @NonNull Button womenGenderButton,
      @NonNull BottomSheetBinding bottomAlertBar, @NonNull TextInputEditText birthdayInput,
      @NonNull TextInputEditText emailInput, @NonNull LinearLayout genderLayout,
      @NonNull TextInputLayout birthdayLayout, @NonNull TextInputLayout emailLayout,
      @NonNull Toolbar toolbar, @NonNull AppBarLayout toolbarLayout,
      @NonNull TextView modifyEmailText, @NonNull TextView modifyPasswordText,
      @NonNull TextView subtitleText) {
    this.rootView = rootView;
    this.menGenderButton = menGenderButton;
    this.womenGenderButton = womenGenderButton;
    this.bottomAlertBar = bottomAlertBar;
    this.birthdayInput = birthdayInput;
    this.emailInput = emailInput;
    this.genderLayout = genderLayout;
    this.birthdayLayout = birthdayLayout;
    this.emailLayout = emailLayout;
    this.toolbar = toolbar;
    this.toolbarLayout = toolbarLayout;
    this.modifyEmailText = modifyEmailText;
    this.modifyPasswordText = modifyPasswordText;
    this.subtitleText = subtitleText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProfilePersoInfoBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is left detached and the caller must add getRoot() to a hierarchy
    // itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProfilePersoInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build matching layout params. Attaching
    // happens by hand below, so bind gets the layout root and not the parent.
    View root = inflater.inflate(R.layout.profile_perso_info_activity, parent, false);
    // attachToParent true with a null parent makes addView throw a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProfilePersoInfoBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so a break leaves it naming the first missing view. For
    // example, if bMenGender and bWomenGender resolve but bottom_alert_bar does not, the message
    // names bottom_alert_bar and etBirthday is never searched.
    missingId: {
      id = R.id.bMenGender;
      Button menGenderButton = ViewBindings.findChildViewById(rootView, id);
      if (menGenderButton == null) {
        break missingId;
      }

      id = R.id.bWomenGender;
      Button womenGenderButton = ViewBindings.findChildViewById(rootView, id);
      if (womenGenderButton == null) {
        break missingId;
      }

      id = R.id.bottom_alert_bar;
      // This child is found as a plain View, because here only its presence is checked. Its typed
      // children are resolved by the nested bind on the next line.
      View bottomAlertBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomAlertBar == null) {
        break missingId;
      }
      // This runs before the remaining lookups. An exception thrown by this nested bind leaves
      // this method before etBirthday and the later IDs are checked, and the handler below does
      // not build its message.
      BottomSheetBinding binding_bottomAlertBar = BottomSheetBinding.bind(bottomAlertBar);

      id = R.id.etBirthday;
      TextInputEditText birthdayInput = ViewBindings.findChildViewById(rootView, id);
      if (birthdayInput == null) {
        break missingId;
      }

      id = R.id.etEmail;
      TextInputEditText emailInput = ViewBindings.findChildViewById(rootView, id);
      if (emailInput == null) {
        break missingId;
      }

      id = R.id.llGender;
      LinearLayout genderLayout = ViewBindings.findChildViewById(rootView, id);
      if (genderLayout == null) {
        break missingId;
      }

      id = R.id.tilBirthday;
      TextInputLayout birthdayLayout = ViewBindings.findChildViewById(rootView, id);
      if (birthdayLayout == null) {
        break missingId;
      }

      id = R.id.tilEmail;
      TextInputLayout emailLayout = ViewBindings.findChildViewById(rootView, id);
      if (emailLayout == null) {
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

      id = R.id.tvModifyEmail;
      TextView modifyEmailText = ViewBindings.findChildViewById(rootView, id);
      if (modifyEmailText == null) {
        break missingId;
      }

      id = R.id.tvModifyPassword;
      TextView modifyPasswordText = ViewBindings.findChildViewById(rootView, id);
      if (modifyPasswordText == null) {
        break missingId;
      }

      id = R.id.tvSubtitle;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      // This is reached only when all thirteen children were found. The cast throws
      // ClassCastException if the root is not a ConstraintLayout.
      return new ProfilePersoInfoBinding((ConstraintLayout) rootView, menGenderButton,
          womenGenderButton, binding_bottomAlertBar, birthdayInput, emailInput, genderLayout,
          birthdayLayout, emailLayout, toolbar, toolbarLayout, modifyEmailText,
          modifyPasswordText, subtitleText);
    }
    // getResourceName turns the numeric ID into its full resource name, so the message identifies
    // the view that is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
