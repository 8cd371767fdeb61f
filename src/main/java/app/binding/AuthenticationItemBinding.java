/*
 * Wraps the authentication item layout so callers reach its button, header image and two text
 * views through typed fields instead of repeated id lookups. inflate builds the view tree and
 * hands it to bind. bind resolves every child once and either returns a binding holding them all
 * or throws before any binding exists. Each instance only stores the references it was given and
 * keeps no other state.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calvifen.marmiton.activities.R;

public final class AuthenticationItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final Button connectionButton;

  @NonNull
  public final ImageView headerAuthenticate;

  @NonNull
  public final TextView authenticate;

  @NonNull
  public final TextView registration;

  private AuthenticationItemBinding(@NonNull LinearLayout root,
      @NonNull Button connectionButton, @NonNull ImageView headerAuthenticate,
      @NonNull TextView authenticate, @NonNull TextView registration) {
    this.root = root;
    this.connectionButton = connectionButton;
    this.headerAuthenticate = headerAuthenticate;
    this.authenticate = authenticate;
    this.registration = registration;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static AuthenticationItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false still lets the inflater use parent to build the root's
    // layout params, while adding to the parent is left to the check below; when attachToParent is
    // true, parent must be non-null for that addView call.
    View root = inflater.inflate(R.layout.home_authentication_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AuthenticationItemBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its resource name.
    int id;
    missingId: {
      id = R.id.btnConnection;
      Button connectionButton = ViewBindings.findChildViewById(rootView, id);
      if (connectionButton == null) {
        break missingId;
      }

      id = R.id.ivHeaderAuthenticate;
      ImageView headerAuthenticate = ViewBindings.findChildViewById(rootView, id);
      if (headerAuthenticate == null) {
        break missingId;
      }

      id = R.id.tvAuthenticate;
      TextView authenticate = ViewBindings.findChildViewById(rootView, id);
      if (authenticate == null) {
        break missingId;
      }

      id = R.id.tvRegistration;
      TextView registration = ViewBindings.findChildViewById(rootView, id);
      if (registration == null) {
        break missingId;
      }

      // Reached only when all four lookups succeeded; the root is cast to LinearLayout here, so a
      // root of another type fails with ClassCastException.
      return new AuthenticationItemBinding((LinearLayout) rootView, connectionButton,
          headerAuthenticate, authenticate, registration);
    }
    // id still holds the last id tried; for example, if btnConnection is found but
    // ivHeaderAuthenticate is not, the message carries the full resource name of
    // ivHeaderAuthenticate.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
