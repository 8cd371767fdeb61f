package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calvifen.marmiton.activities.R;

/**
 * Typed references to the views of activity_registration, the account creation form.
 */
public final class ActivityRegistrationBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextInputLayout emailLayout;

  @NonNull
  public final TextInputEditText emailEdit;

  @NonNull
  public final TextInputLayout usernameLayout;

  @NonNull
  public final TextInputEditText usernameEdit;

  @NonNull
  public final ProgressBar usernameProgress;

  @NonNull
  public final TextView suggestionButton;

  @NonNull
  public final TextInputLayout passwordLayout;

  @NonNull
  public final TextInputEditText passwordEdit;

  @NonNull
  public final TextInputLayout birthDateLayout;

  @NonNull
  public final TextInputEditText birthDateEdit;

  @NonNull
  public final RadioGroup genderGroup;

  @NonNull
  public final RadioButton maleRadio;

  @NonNull
  public final RadioButton femaleRadio;

  @NonNull
  public final CheckBox termsCheckbox;

  @NonNull
  public final TextView termsLink;

  @NonNull
  public final TextView privacyLink;

  @NonNull
  public final CheckBox newsletterCheckbox;

  @NonNull
  public final CheckBox partnersCheckbox;

  @NonNull
  public final ImageView conditionsInfo;

  @NonNull
  public final TextView rgpdText;

  @NonNull
  public final MaterialButton submitButton;

  @NonNull
  public final ProgressBar submitProgress;

  private ActivityRegistrationBinding(@NonNull ScrollView rootView, @NonNull Toolbar toolbar, @NonNull TextInputLayout emailLayout, @NonNull TextInputEditText emailEdit, @NonNull TextInputLayout usernameLayout, @NonNull TextInputEditText usernameEdit, @NonNull ProgressBar usernameProgress, @NonNull TextView suggestionButton, @NonNull TextInputLayout passwordLayout, @NonNull TextInputEditText passwordEdit, @NonNull TextInputLayout birthDateLayout, @NonNull TextInputEditText birthDateEdit, @NonNull RadioGroup genderGroup, @NonNull RadioButton maleRadio, @NonNull RadioButton femaleRadio, @NonNull CheckBox termsCheckbox, @NonNull TextView termsLink, @NonNull TextView privacyLink, @NonNull CheckBox newsletterCheckbox, @NonNull CheckBox partnersCheckbox, @NonNull ImageView conditionsInfo, @NonNull TextView rgpdText, @NonNull MaterialButton submitButton, @NonNull ProgressBar submitProgress) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.emailLayout = emailLayout;
    this.emailEdit = emailEdit;
    this.usernameLayout = usernameLayout;
    this.usernameEdit = usernameEdit;
    this.usernameProgress = usernameProgress;
    this.suggestionButton = suggestionButton;
    this.passwordLayout = passwordLayout;
    this.passwordEdit = passwordEdit;
    this.birthDateLayout = birthDateLayout;
    this.birthDateEdit = birthDateEdit;
    this.genderGroup = genderGroup;
    this.maleRadio = maleRadio;
    this.femaleRadio = femaleRadio;
    this.termsCheckbox = termsCheckbox;
    this.termsLink = termsLink;
    this.privacyLink = privacyLink;
    this.newsletterCheckbox = newsletterCheckbox;
    this.partnersCheckbox = partnersCheckbox;
    this.conditionsInfo = conditionsInfo;
    this.rgpdText = rgpdText;
    this.submitButton = submitButton;
    this.submitProgress = submitProgress;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRegistrationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRegistrationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_registration, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRegistrationBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      id = R.id.emailLayout;
      TextInputLayout emailLayout = ViewBindings.findChildViewById(rootView, id);
      if (emailLayout == null) {
        break missingId;
      }
      id = R.id.emailEdit;
      TextInputEditText emailEdit = ViewBindings.findChildViewById(rootView, id);
      if (emailEdit == null) {
        break missingId;
      }
      id = R.id.usernameLayout;
      TextInputLayout usernameLayout = ViewBindings.findChildViewById(rootView, id);
      if (usernameLayout == null) {
        break missingId;
      }
      id = R.id.usernameEdit;
      TextInputEditText usernameEdit = ViewBindings.findChildViewById(rootView, id);
      if (usernameEdit == null) {
        break missingId;
      }
      id = R.id.usernameProgress;
      ProgressBar usernameProgress = ViewBindings.findChildViewById(rootView, id);
      if (usernameProgress == null) {
        break missingId;
      }
      id = R.id.suggestionButton;
      TextView suggestionButton = ViewBindings.findChildViewById(rootView, id);
      if (suggestionButton == null) {
        break missingId;
      }
      id = R.id.passwordLayout;
      TextInputLayout passwordLayout = ViewBindings.findChildViewById(rootView, id);
      if (passwordLayout == null) {
        break missingId;
      }
      id = R.id.passwordEdit;
      TextInputEditText passwordEdit = ViewBindings.findChildViewById(rootView, id);
      if (passwordEdit == null) {
        break missingId;
      }
      id = R.id.birthDateLayout;
      TextInputLayout birthDateLayout = ViewBindings.findChildViewById(rootView, id);
      if (birthDateLayout == null) {
        break missingId;
      }
      id = R.id.birthDateEdit;
      TextInputEditText birthDateEdit = ViewBindings.findChildViewById(rootView, id);
      if (birthDateEdit == null) {
        break missingId;
      }
      id = R.id.genderGroup;
      RadioGroup genderGroup = ViewBindings.findChildViewById(rootView, id);
      if (genderGroup == null) {
        break missingId;
      }
      id = R.id.maleRadio;
      RadioButton maleRadio = ViewBindings.findChildViewById(rootView, id);
      if (maleRadio == null) {
        break missingId;
      }
      id = R.id.femaleRadio;
      RadioButton femaleRadio = ViewBindings.findChildViewById(rootView, id);
      if (femaleRadio == null) {
        break missingId;
      }
      id = R.id.termsCheckbox;
      CheckBox termsCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (termsCheckbox == null) {
        break missingId;
      }
      id = R.id.termsLink;
      TextView termsLink = ViewBindings.findChildViewById(rootView, id);
      if (termsLink == null) {
        break missingId;
      }
      id = R.id.privacyLink;
      TextView privacyLink = ViewBindings.findChildViewById(rootView, id);
      if (privacyLink == null) {
        break missingId;
      }
      id = R.id.newsletterCheckbox;
      CheckBox newsletterCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (newsletterCheckbox == null) {
        break missingId;
      }
      id = R.id.partnersCheckbox;
      CheckBox partnersCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (partnersCheckbox == null) {
        break missingId;
      }
      id = R.id.conditionsInfo;
      ImageView conditionsInfo = ViewBindings.findChildViewById(rootView, id);
      if (conditionsInfo == null) {
        break missingId;
      }
      id = R.id.rgpdText;
      TextView rgpdText = ViewBindings.findChildViewById(rootView, id);
      if (rgpdText == null) {
        break missingId;
      }
      id = R.id.submitButton;
      MaterialButton submitButton = ViewBindings.findChildViewById(rootView, id);
      if (submitButton == null) {
        break missingId;
      }
      id = R.id.submitProgress;
      ProgressBar submitProgress = ViewBindings.findChildViewById(rootView, id);
      if (submitProgress == null) {
        break missingId;
      }
      return new ActivityRegistrationBinding((ScrollView) rootView, toolbar, emailLayout, emailEdit, usernameLayout, usernameEdit, usernameProgress, suggestionButton, passwordLayout, passwordEdit, birthDateLayout, birthDateEdit, genderGroup, maleRadio, femaleRadio, termsCheckbox, termsLink, privacyLink, newsletterCheckbox, partnersCheckbox, conditionsInfo, rgpdText, submitButton, submitProgress);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
