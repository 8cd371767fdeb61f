/*
 * Binds the onboarding step that offers login, registration and skipping: two material buttons in
 * a flexbox container plus skip, text and title labels. inflate produces the tree, and bind
 * collects the six required children in a fixed order. It fails on the first absent one, with its
 * resource name in the message.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calvifen.marmiton.activities.R;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.button.MaterialButton;

public final class OnboardingDispatchFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton btnLogin;

  @NonNull
  public final MaterialButton btnRegister;

  @NonNull
  public final FlexboxLayout flButtons;

  @NonNull
  public final TextView tvSkip;

  @NonNull
  public final TextView tvText;

  @NonNull
  public final TextView tvTitle;

  private OnboardingDispatchFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton btnLogin, @NonNull MaterialButton btnRegister,
      @NonNull FlexboxLayout flButtons, @NonNull TextView tvSkip, @NonNull TextView tvText,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnLogin = btnLogin;
    this.btnRegister = btnRegister;
    this.flButtons = flButtons;
    this.tvSkip = tvSkip;
    this.tvText = tvText;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OnboardingDispatchFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so root layout parameters come from defaults rather than a
    // container; use the three-argument form when a parent exists.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OnboardingDispatchFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here; attaching happens only via addView below, which needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.onboarding_dispatch_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OnboardingDispatchFragmentBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    // Order is btnLogin, btnRegister, flButtons, tvSkip, tvText, tvTitle, so a layout lacking both
    // btnRegister and tvTitle reports btnRegister.
    missingId: {
      id = R.id.btnLogin;
      MaterialButton btnLogin = ViewBindings.findChildViewById(rootView, id);
      if (btnLogin == null) {
        break missingId;
      }

      id = R.id.btnRegister;
      MaterialButton btnRegister = ViewBindings.findChildViewById(rootView, id);
      if (btnRegister == null) {
        break missingId;
      }

      id = R.id.flButtons;
      FlexboxLayout flButtons = ViewBindings.findChildViewById(rootView, id);
      if (flButtons == null) {
        break missingId;
      }

      id = R.id.tvSkip;
      TextView tvSkip = ViewBindings.findChildViewById(rootView, id);
      if (tvSkip == null) {
        break missingId;
      }

      id = R.id.tvText;
      TextView tvText = ViewBindings.findChildViewById(rootView, id);
      if (tvText == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Every found child is passed in; the root cast fails with a ClassCastException if the root
      // is not a ConstraintLayout.
      return new OnboardingDispatchFragmentBinding((ConstraintLayout) rootView, btnLogin,
          btnRegister, flButtons, tvSkip, tvText, tvTitle);
    }
    // getResourceName yields the package-qualified name of the id, so the message identifies the
    // exact layout entry rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
