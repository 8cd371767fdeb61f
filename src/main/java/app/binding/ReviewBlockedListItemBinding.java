/*
 * Binds a list row whose layout needs only an author text view. inflate creates the row for an
 * optional parent, and bind requires that single child, throwing a NullPointerException with its
 * resource name if it is absent.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calvifen.marmiton.activities.R;

public final class ReviewBlockedListItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView tvAuthorReview;

  private ReviewBlockedListItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView tvAuthorReview) {
    this.rootView = rootView;
    this.tvAuthorReview = tvAuthorReview;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReviewBlockedListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent supplies layout parameters without attachment, as list adapters require; pass
    // attachToParent true only with a non-null parent.
    View root = inflater.inflate(R.layout.review_blocked_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReviewBlockedListItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    // With a single lookup, any failure message names tvAuthorReview.
    missingId: {
      id = R.id.tvAuthorReview;
      AppCompatTextView tvAuthorReview = ViewBindings.findChildViewById(rootView, id);
      if (tvAuthorReview == null) {
        break missingId;
      }

      // The root cast runs after the lookup, so a missing child is reported before a wrong root
      // type.
      return new ReviewBlockedListItemBinding((ConstraintLayout) rootView, tvAuthorReview);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
