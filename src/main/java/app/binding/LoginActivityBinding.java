/*
 * Binds the login screen layout, covering its toolbar, email and password fields with their
 * wrapping layouts, the login button, a progress bar and several text views. inflate builds the
 * layout and hands the root to bind. bind resolves sixteen children one after another, and the
 * constructor stores them in the same order in public final fields. A binding object exists only
 * when every child was found, so callers can use any field without null checks. Adding or removing
 * a view in the layout means changing the field list, the constructor and bind together.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calvifen.marmiton.activities.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class LoginActivityBinding implements ViewBinding {
  /**
   * The root is held privately and exposed through getRoot. An activity would typically pass that
   * root to setContentView.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton loginButton;

  @NonNull
  public final TextInputEditText emailInput;

  @NonNull
  public final TextInputEditText passwordInput;

  @NonNull
  public final ImageView toolbarLogo;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextInputLayout emailLayout;

  @NonNull
  public final TextInputLayout passwordLayout;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final AppBarLayout toolbarLayout;

  @NonNull
  public final TextView emailHeader;

  @NonNull
  public final TextView forgotPasswordText;

  @NonNull
  public final TextView noAccountText;

  @NonNull
  public final TextView noAccountHint;

  @NonNull
  public final TextView passwordHeader;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView title;

  /**
   * Parameter order must match the argument order of the call in bind. The arguments are
   * positional, and several share a type, so swapping two TextViews would still compile and bind
   * the wrong views.
   */
  private LoginActivityBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton loginButton, @NonNull TextInputEditText emailInput,
      @NonNull TextInputEditText passwordInput, @NonNull ImageView toolbarLogo,
      @NonNull ProgressBar progressBar, @NonNull TextInputLayout emailLayout,
      @NonNull TextInputLayout passwordLayout, @NonNull Toolbar toolbar,
      @NonNull AppBarLayout toolbarLayout, @NonNull TextView emailHeader,
      @NonNull TextView forgotPasswordText, @NonNull TextView noAccountText,
      @NonNull TextView noAccountHint, @NonNull TextView passwordHeader,
      @NonNull TextView subtitle, @NonNull TextView title) {
    this.rootView = rootView;
    this.loginButton = loginButton;
    this.emailInput = emailInput;
    this.passwordInput = passwordInput;
    this.toolbarLogo = toolbarLogo;
    this.progressBar = progressBar;
    this.emailLayout = emailLayout;
    this.passwordLayout = passwordLayout;
    this.toolbar = toolbar;
    this.toolbarLayout = toolbarLayout;
    this.emailHeader = emailHeader;
    this.forgotPasswordText = forgotPasswordText;
    this.noAccountText = noAccountText;
    this.noAccountHint = noAccountHint;
    this.passwordHeader = passwordHeader;
    this.subtitle = subtitle;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LoginActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // This form inflates with no parent and no attachment, which suits an activity that sets the
    // returned root as its content.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoginActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false, then calling addView only when asked, gives one path for
    // both attached and unattached use. A null parent with attachToParent true throws at addView.
    View root = inflater.inflate(R.layout.login_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoginActivityBinding bind(@NonNull View rootView) {
    // id always holds the id of the lookup in progress. A break therefore leaves it pointing at
    // the view that failed, and that view is reported by name.
    int id;
    missingId: {
      id = R.id.btnLogin;
      MaterialButton loginButton = ViewBindings.findChildViewById(rootView, id);
      if (loginButton == null) {
        break missingId;
      }

      id = R.id.etEmail;
      TextInputEditText emailInput = ViewBindings.findChildViewById(rootView, id);
      if (emailInput == null) {
        break missingId;
      }

      id = R.id.etPassword;
      TextInputEditText passwordInput = ViewBindings.findChildViewById(rootView, id);
      if (passwordInput == null) {
        break missingId;
      }

      id = R.id.ivToolbarLogo;
      ImageView toolbarLogo = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLogo == null) {
        break missingId;
      }

      // The progress bar is a required child like the others. A layout variant without pbLogin
      // makes bind throw rather than leave this field null.
      id = R.id.pbLogin;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.tilEmail;
      TextInputLayout emailLayout = ViewBindings.findChildViewById(rootView, id);
      if (emailLayout == null) {
        break missingId;
      }

      id = R.id.tilPassword;
      TextInputLayout passwordLayout = ViewBindings.findChildViewById(rootView, id);
      if (passwordLayout == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The toolbar and its surrounding app bar are looked up separately by their own ids, so both
      // must be present beneath the root.
      id = R.id.toolbarLayout;
      AppBarLayout toolbarLayout = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLayout == null) {
        break missingId;
      }

      id = R.id.tvEmailHeader;
      TextView emailHeader = ViewBindings.findChildViewById(rootView, id);
      if (emailHeader == null) {
        break missingId;
      }

      id = R.id.tvForgotPassword;
      TextView forgotPasswordText = ViewBindings.findChildViewById(rootView, id);
      if (forgotPasswordText == null) {
        break missingId;
      }

      id = R.id.tvNoAccount;
      TextView noAccountText = ViewBindings.findChildViewById(rootView, id);
      if (noAccountText == null) {
        break missingId;
      }

      id = R.id.tvNoAccountHint;
      TextView noAccountHint = ViewBindings.findChildViewById(rootView, id);
      if (noAccountHint == null) {
        break missingId;
      }

      id = R.id.tvPasswordHeader;
      TextView passwordHeader = ViewBindings.findChildViewById(rootView, id);
      if (passwordHeader == null) {
        break missingId;
      }

      id = R.id.tvSubtitle;
      TextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      // tvTitle is the last check. If every earlier lookup succeeds and this one fails, the
      // exception names tvTitle.
      id = R.id.tvTitle;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Reaching this point means all sixteen lookups returned non-null views. The root is cast to
      // ConstraintLayout, and the cast throws if the root is any other type.
      return new LoginActivityBinding((ConstraintLayout) rootView, loginButton, emailInput,
          passwordInput, toolbarLogo, progressBar, emailLayout, passwordLayout, toolbar,
          toolbarLayout, emailHeader, forgotPasswordText, noAccountText, noAccountHint,
          passwordHeader, subtitle, title);
    }
    // The failure path is shared by all sixteen checks. Only the first missing id is reported,
    // even if several views are missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
