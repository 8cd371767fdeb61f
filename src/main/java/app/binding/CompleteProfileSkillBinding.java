/*
 * Wraps the skill-picking screen layout and exposes its root, a next button, three picker options
 * and a title as typed fields. The inflate overloads build the view tree and pass it to bind. bind
 * finds every required child by ID and throws a NullPointerException naming the first one it
 * cannot find. Only when all are found does it build an instance through the private constructor,
 * so every instance holds all six views.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calvifen.marmiton.activities.R;
import com.calvifen.marmiton.androidApp.component.OnboardingVerticalPickerOption;

public final class CompleteProfileSkillBinding implements ViewBinding {
  /**
   * Root of the layout; bind casts the given view to ConstraintLayout, so a root of any other type
   * fails there with a ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button nextButton;

  @NonNull
  public final OnboardingVerticalPickerOption beginnerOption;

  @NonNull
  public final OnboardingVerticalPickerOption chefOption;

  @NonNull
  public final OnboardingVerticalPickerOption intermediateOption;

  @NonNull
  public final TextView titleText;

  private CompleteProfileSkillBinding(@NonNull ConstraintLayout rootView,
                                      @NonNull Button nextButton,
                                      @NonNull OnboardingVerticalPickerOption beginnerOption,
                                      @NonNull OnboardingVerticalPickerOption chefOption,
                                      @NonNull OnboardingVerticalPickerOption intermediateOption,
                                      @NonNull TextView titleText) {
    this.rootView = rootView;
    this.nextButton = nextButton;
    this.beginnerOption = beginnerOption;
    this.chefOption = chefOption;
    this.intermediateOption = intermediateOption;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent, so the result stays detached and the layout_ attributes on the layout's
   * root element have no parent LayoutParams to apply to.
   */
  @NonNull
  public static CompleteProfileSkillBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CompleteProfileSkillBinding inflate(@NonNull LayoutInflater inflater,
                                                    @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when attaching, so a parent only supplies LayoutParams
    // here. The addView below does the attaching, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.complete_profile_skill_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CompleteProfileSkillBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its resource name.
    int id;
    missingId: {
      id = R.id.btnNext;
      Button nextButton = ViewBindings.findChildViewById(rootView, R.id.btnNext);
      if (nextButton == null) {
        break missingId;
      }

      id = R.id.opoBeginner;
      OnboardingVerticalPickerOption beginnerOption = ViewBindings.findChildViewById(rootView, R.id.opoBeginner);
      if (beginnerOption == null) {
        break missingId;
      }

      id = R.id.opoChef;
      OnboardingVerticalPickerOption chefOption = ViewBindings.findChildViewById(rootView, R.id.opoChef);
      if (chefOption == null) {
        break missingId;
      }

      id = R.id.opoIntermediate;
      OnboardingVerticalPickerOption intermediateOption = ViewBindings.findChildViewById(rootView, R.id.opoIntermediate);
      if (intermediateOption == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView titleText = ViewBindings.findChildViewById(rootView, R.id.tvTitle);
      if (titleText == null) {
        break missingId;
      }

      return new CompleteProfileSkillBinding((ConstraintLayout) rootView, nextButton, beginnerOption,
          chefOption, intermediateOption, titleText);
    }
    // id still holds the ID of the lookup that failed. If opoChef and tvTitle are both absent, the
    // break at opoChef leaves id there, the message ends in id/opoChef, and tvTitle is never
    // checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
