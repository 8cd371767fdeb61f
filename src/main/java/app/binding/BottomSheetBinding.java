/*
 * Binds the alert sheet layout, whose root is a LinearLayout holding one required text view; the
 * recipe-list binding reuses it for its nested alert bar.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calvifen.marmiton.activities.R;

public final class BottomSheetBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout container;

  @NonNull
  public final TextView tvBottomSheetText;

  private BottomSheetBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout container,
      @NonNull TextView tvBottomSheetText) {
    this.rootView = rootView;
    this.container = container;
    this.tvBottomSheetText = tvBottomSheetText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomSheetBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      // The root itself is exposed as container, so container and getRoot() return the same
      // object; a root of another type throws ClassCastException here.
      LinearLayout container = (LinearLayout) rootView;

      // The only child looked up, so when anything is missing the error names this id.
      id = R.id.tvBottomSheet_text;
      TextView tvBottomSheetText = ViewBindings.findChildViewById(rootView, id);
      if (tvBottomSheetText == null) {
        break missingId;
      }

      return new BottomSheetBinding((LinearLayout) rootView, container, tvBottomSheetText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
