/*
 * Wraps one welcome item layout and exposes its title, catch phrase and divider as typed fields.
 * inflate creates the layout and hands the root to bind. bind checks each child and throws if one
 * is absent, so a built binding always holds all three views.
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

public final class HomeWelcomeItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView catchPhraseText;

  @NonNull
  public final View divider;

  @NonNull
  public final TextView titleText;

  /**
   * Arguments come in a different order than the fields are declared, with titleText before
   * divider, so callers must follow the parameter list.
   */
  private HomeWelcomeItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView catchPhraseText, @NonNull TextView titleText, @NonNull View divider) {
    this.rootView = rootView;
    this.catchPhraseText = catchPhraseText;
    this.divider = divider;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * A caller that does not attach passes a null parent with attachToParent false. Passing true
   * with a null parent makes addView throw.
   */
  @NonNull
  public static HomeWelcomeItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.home_welcome_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomeWelcomeItemBinding bind(@NonNull View rootView) {
    int id;
    // id is assigned before each lookup, in the order tvCatchPhrase, tvTitle, vDivider. A break
    // therefore reports the first absent view of that order.
    missingId: {
      id = R.id.tvCatchPhrase;
      TextView catchPhraseText = ViewBindings.findChildViewById(rootView, id);
      if (catchPhraseText == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.vDivider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root given to bind is not a ConstraintLayout.
      return new HomeWelcomeItemBinding((ConstraintLayout) rootView, catchPhraseText, titleText,
          divider);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
