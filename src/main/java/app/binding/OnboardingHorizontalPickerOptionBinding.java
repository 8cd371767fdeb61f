/*
 * Binds the onboarding_horizontal_picker_option layout, whose views are merged into a given parent
 * instead of being inflated under a root of their own. inflate requires a non-null parent, adds
 * the layout's views to it, and binds that parent, so getRoot returns a view the caller already
 * owns. bind then finds the card view, the icon and the text in that order, and throws at the
 * first one missing.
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

public final class OnboardingHorizontalPickerOptionBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final MaterialCardView cardView;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView text;

  private OnboardingHorizontalPickerOptionBinding(@NonNull View rootView,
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
  public static OnboardingHorizontalPickerOptionBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Annotations do not block a null at runtime, so this throws a NullPointerException labelled
    // "parent" before inflation starts.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // Inflating into a non-null root attaches the new views to parent, so the return value is not
    // needed for binding.
    inflater.inflate(R.layout.onboarding_horizontal_picker_option, parent);
    return bind(parent);
  }

  @NonNull
  public static OnboardingHorizontalPickerOptionBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    missingId: {
      // The lookup searches beneath rootView, so these views must sit inside parent; the inflate
      // above places them there.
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

      // The root here is kept as a plain View with no cast, so any container type can serve as
      // rootView.
      return new OnboardingHorizontalPickerOptionBinding(rootView, cardView, icon, text);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
