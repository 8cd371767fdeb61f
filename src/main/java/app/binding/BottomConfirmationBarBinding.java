/*
 * Binds the confirmation bar's progress indicator and its cancel and confirm labels. Its layout is
 * inflated straight into a caller-supplied parent, which then serves as the binding's root. bind
 * therefore searches that parent for the three ids and throws on the first one missing.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calvifen.marmiton.activities.R;

public final class BottomConfirmationBarBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ProgressBar pbBottomConfirmationBar;

  @NonNull
  public final TextView tvCancel;

  @NonNull
  public final TextView tvConfirm;

  private BottomConfirmationBarBinding(@NonNull View rootView,
      @NonNull ProgressBar pbBottomConfirmationBar, @NonNull TextView tvCancel,
      @NonNull TextView tvConfirm) {
    this.rootView = rootView;
    this.pbBottomConfirmationBar = pbBottomConfirmationBar;
    this.tvCancel = tvCancel;
    this.tvConfirm = tvConfirm;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomConfirmationBarBinding inflateInto(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Checked explicitly because this path has no detached fallback: the inflated views need a
    // container to join.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate with a non-null parent attaches the inflated views to it, which is
    // why bind receives parent rather than the result of inflate.
    inflater.inflate(R.layout.bottom_confirmation_bar, parent);
    return bind(parent);
  }

  @NonNull
  public static BottomConfirmationBarBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    // Checks run progress bar, then cancel, then confirm; the first absent one is the one
    // reported.
    missingId: {
      id = R.id.pbBottomConfirmationBar;
      ProgressBar pbBottomConfirmationBar = ViewBindings.findChildViewById(rootView, id);
      if (pbBottomConfirmationBar == null) {
        break missingId;
      }

      id = R.id.tvCancel;
      TextView tvCancel = ViewBindings.findChildViewById(rootView, id);
      if (tvCancel == null) {
        break missingId;
      }

      id = R.id.tvConfirm;
      TextView tvConfirm = ViewBindings.findChildViewById(rootView, id);
      if (tvConfirm == null) {
        break missingId;
      }

      return new BottomConfirmationBarBinding(rootView, pbBottomConfirmationBar, tvCancel,
          tvConfirm);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
