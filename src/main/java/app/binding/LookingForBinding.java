/*
 * Holds typed references to a screen with a title, a subtitle, a linear layout, four picker
 * options and a next button, all under a ConstraintLayout root. Both inflate overloads inflate the
 * layout, attach it only when asked, and pass the new view to bind. bind looks up every child by
 * id in a fixed order and builds the binding only when all eight are found. The binding keeps no
 * state beyond these final references.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calvifen.marmiton.activities.R;
import com.calvifen.marmiton.androidApp.component.OnboardingHorizontalPickerOption;

public final class LookingForBinding implements ViewBinding {
@NonNull
private final ConstraintLayout root;

@NonNull
public final Button nextButton;

@NonNull
public final LinearLayout lookingForLayout;

@NonNull
public final OnboardingHorizontalPickerOption becomingChefOption;

@NonNull
public final OnboardingHorizontalPickerOption eatHealthierOption;

@NonNull
public final OnboardingHorizontalPickerOption inspirationOption;

@NonNull
public final OnboardingHorizontalPickerOption organizationOption;

@NonNull
public final TextView subtitle;

@NonNull
public final TextView title;

private LookingForBinding(@NonNull ConstraintLayout rootView, @NonNull Button nextButton,
    @NonNull LinearLayout lookingForLayout,
    @NonNull OnboardingHorizontalPickerOption becomingChefOption,
    @NonNull OnboardingHorizontalPickerOption eatHealthierOption,
    @NonNull OnboardingHorizontalPickerOption inspirationOption,
    @NonNull OnboardingHorizontalPickerOption organizationOption, @NonNull TextView subtitle,
    @NonNull TextView title) {
  this.root = rootView;
  this.nextButton = nextButton;
  this.lookingForLayout = lookingForLayout;
  this.becomingChefOption = becomingChefOption;
  this.eatHealthierOption = eatHealthierOption;
  this.inspirationOption = inspirationOption;
  this.organizationOption = organizationOption;
  this.subtitle = subtitle;
  this.title = title;
}

@Override
@NonNull
public ConstraintLayout getRoot() {
  return root;
}

@NonNull
public static LookingForBinding inflate(@NonNull LayoutInflater inflater) {
  // With no parent, the root gets no layout params from a container and stays detached.
  return inflate(inflater, null, false);
}

@NonNull
public static LookingForBinding inflate(@NonNull LayoutInflater inflater,
    @Nullable ViewGroup parent, boolean attachToParent) {
  // parent is passed so the inflater can supply layout params, but attach is false so the returned
  // view is the new root and not the parent; attaching is done by hand below.
  View root = inflater.inflate(R.layout.complete_profile_looking_for_fragment, parent, false);
  // When attachToParent is true, parent must be non-null, otherwise addView throws
  // NullPointerException.
  if (attachToParent) {
    parent.addView(root);
  }
  return bind(root);
}

@NonNull
public static LookingForBinding bind(@NonNull View rootView) {
  int id;
  // The labeled block gives every lookup a single failure exit: any null result breaks out to the
  // shared error path below instead of repeating it.
  missingId: {
    id = R.id.btnNext;
    Button nextButton = ViewBindings.findChildViewById(rootView, id);
    if (nextButton == null) {
      break missingId;
    }

    id = R.id.llLookingFor;
    LinearLayout lookingForLayout = ViewBindings.findChildViewById(rootView, id);
    if (lookingForLayout == null) {
      break missingId;
    }

    id = R.id.opoBecomingChef;
    OnboardingHorizontalPickerOption becomingChefOption = ViewBindings.findChildViewById(rootView, id);
    if (becomingChefOption == null) {
      break missingId;
    }

    id = R.id.opoEatHealthier;
    OnboardingHorizontalPickerOption eatHealthierOption = ViewBindings.findChildViewById(rootView, id);
    if (eatHealthierOption == null) {
      break missingId;
    }

    id = R.id.opoInspiration;
    OnboardingHorizontalPickerOption inspirationOption = ViewBindings.findChildViewById(rootView, id);
    if (inspirationOption == null) {
      break missingId;
    }

    id = R.id.opoOrganization;
    OnboardingHorizontalPickerOption organizationOption = ViewBindings.findChildViewById(rootView, id);
    if (organizationOption == null) {
      break missingId;
    }

    id = R.id.tvSubtitle;
    TextView subtitle = ViewBindings.findChildViewById(rootView, id);
    if (subtitle == null) {
      break missingId;
    }

    id = R.id.tvTitle;
    TextView title = ViewBindings.findChildViewById(rootView, id);
    if (title == null) {
      break missingId;
    }

    // The cast throws ClassCastException if rootView is not a ConstraintLayout, even when all
    // eight children were found.
    return new LookingForBinding((ConstraintLayout) rootView, nextButton, lookingForLayout,
        becomingChefOption, eatHealthierOption, inspirationOption, organizationOption, subtitle,
        title);
  }
  // id is reassigned before each lookup, so it names the one that failed: if btnNext is found but
  // llLookingFor is not, the message reports the resource name of llLookingFor.
  String missingId = rootView.getResources().getResourceName(id);
  throw new NullPointerException("Missing required view with ID: ".concat(missingId));
}
}
