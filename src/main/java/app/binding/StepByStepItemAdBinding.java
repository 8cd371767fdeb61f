/*
 * Binds the step-by-step ad item, a ConstraintLayout root holding one FrameLayout for a banner.
 * inflate builds the tree without attaching, attaches it on request and calls bind. bind finds the
 * container by ID and throws a NullPointerException with its resource name when it is absent.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calvifen.marmiton.activities.R;

public final class StepByStepItemAdBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout bannerAdContainer;

  private StepByStepItemAdBinding(@NonNull ConstraintLayout rootView,
                                  @NonNull FrameLayout bannerAdContainer) {
    this.rootView = rootView;
    this.bannerAdContainer = bannerAdContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StepByStepItemAdBinding inflate(@NonNull LayoutInflater inflater,
                                                @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach so that it returns the item's own root; attachToParent
    // true needs a non-null parent for the addView call.
    View root = inflater.inflate(R.layout.step_by_step_item_ad, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StepByStepItemAdBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its resource name.
    int id;
    missingId: {
      id = R.id.bannerAdContainer;
      FrameLayout bannerAdContainer = ViewBindings.findChildViewById(rootView, R.id.bannerAdContainer);
      if (bannerAdContainer == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout or this cast throws ClassCastException, even though
      // the container was found.
      return new StepByStepItemAdBinding((ConstraintLayout) rootView, bannerAdContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
