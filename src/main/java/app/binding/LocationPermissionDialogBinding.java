/*
 * Binds the location permission dialog and exposes its continue button, header image and text. The
 * one-argument inflate builds the layout without a parent, and the three-argument form can attach
 * it to a container. Both forms end in bind, which checks the button, the image and the text in
 * that order before building the binding.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calvifen.marmiton.activities.R;

public final class LocationPermissionDialogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button continueButton;

  @NonNull
  public final ImageView headerImage;

  @NonNull
  public final TextView text;

  private LocationPermissionDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button continueButton, @NonNull ImageView headerImage, @NonNull TextView text) {
    this.rootView = rootView;
    this.continueButton = continueButton;
    this.headerImage = headerImage;
    this.text = text;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LocationPermissionDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // This is shorthand for inflating with no parent and no attachment. The caller is responsible
    // for placing the returned root, for example as dialog content.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LocationPermissionDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.location_permission_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LocationPermissionDialogBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The lookups run in a fixed order, and the first missing view ends the search. If both the
      // button and the header are absent, only btnContinue is reported.
      id = R.id.btnContinue;
      Button continueButton = ViewBindings.findChildViewById(rootView, id);
      if (continueButton == null) {
        break missingId;
      }

      id = R.id.ivHeader;
      ImageView headerImage = ViewBindings.findChildViewById(rootView, id);
      if (headerImage == null) {
        break missingId;
      }

      id = R.id.tvText;
      TextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, because the cast is unchecked and any other view type
      // throws ClassCastException.
      return new LocationPermissionDialogBinding((ConstraintLayout) rootView, continueButton,
          headerImage, text);
    }
    // getResourceName converts the numeric id into its package, type and entry name. The message
    // names the layout entry rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
