/*
 * Binds the onboarding_vertical_picker_option layout, which merges its views into a
 * caller-supplied parent. inflate rejects a null parent, inflates the layout into it, and binds
 * the parent, so the binding's root is the caller's own view. bind then resolves the card view,
 * the icon and the text in that order. If any lookup returns null, bind throws naming that id, so
 * a returned binding holds all three.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calvifen.marmiton.activities.R;
import com.google.android.material.card.MaterialCardView;

public final class OnboardingVerticalPickerOptionBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final MaterialCardView cardView;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView text;

  private OnboardingVerticalPickerOptionBinding(@NonNull View rootView,
      @NonNull MaterialCardView cardView, @NonNull ImageView icon, @NonNull TextView text) {
    this.rootView = rootView;
    this.cardView = cardView;
    this.icon = icon;
    this.text = text;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static OnboardingVerticalPickerOptionBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The explicit null check is needed because @NonNull is only a hint. A null would otherwise
    // reach the inflater.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // With a non-null root, the two-argument inflate adds the views to parent; bind(parent) relies
    // on them being there.
    inflater.inflate(R.layout.onboarding_vertical_picker_option, parent);
    return bind(parent);
  }

  @NonNull
  public static OnboardingVerticalPickerOptionBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    missingId: {
      // If the card view is missing, no further ids are tried and the error names R.id.cardview.
      id = R.id.cardview;
      MaterialCardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.ivIcon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.tvText;
      TextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      // No cast is applied to rootView, so this binding accepts any View as its root.
      return new OnboardingVerticalPickerOptionBinding(rootView, cardView, icon, text);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
