/*
 * Binds the chip item layout. inflate builds the view tree without attaching it, adds it to the
 * parent only when asked and passes it to bind. bind resolves the close icon and the text view by
 * ID before constructing the instance, throwing a NullPointerException that names the first ID not
 * found.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calvifen.marmiton.activities.R;

public final class DefaultChipItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView closeIcon;

  @NonNull
  public final TextView textView;

  private DefaultChipItemBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView closeIcon,
                                 @NonNull TextView textView) {
    this.rootView = rootView;
    this.closeIcon = closeIcon;
    this.textView = textView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DefaultChipItemBinding inflate(@NonNull LayoutInflater inflater,
                                               @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so a given parent only provides LayoutParams; attachToParent true
    // with a null parent fails at addView.
    View root = inflater.inflate(R.layout.default_chip_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DefaultChipItemBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its resource name.
    int id;
    // Lookups run ivClose then tvText; if both are absent only ivClose is reported, because the
    // break happens before tvText is tried.
    missingId: {
      id = R.id.ivClose;
      ImageView closeIcon = ViewBindings.findChildViewById(rootView, R.id.ivClose);
      if (closeIcon == null) {
        break missingId;
      }

      id = R.id.tvText;
      TextView textView = ViewBindings.findChildViewById(rootView, R.id.tvText);
      if (textView == null) {
        break missingId;
      }

      // The cast requires the inflated root to be a ConstraintLayout.
      return new DefaultChipItemBinding((ConstraintLayout) rootView, closeIcon, textView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
