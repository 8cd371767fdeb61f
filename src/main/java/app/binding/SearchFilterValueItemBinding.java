/*
 * Binds a filter value item made of a card and its text. inflate creates the layout and always
 * passes its root to bind. bind finds the card and then the text by id, and throws naming the
 * first one that is missing.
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
import com.google.android.material.card.MaterialCardView;

public final class SearchFilterValueItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialCardView cvCard;

  @NonNull
  public final TextView tvText;

  private SearchFilterValueItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialCardView cvCard, @NonNull TextView tvText) {
    this.rootView = rootView;
    this.cvCard = cvCard;
    this.tvText = tvText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchFilterValueItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so bind gets the item root itself; attaching is optional and needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.search_filter_value_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchFilterValueItemBinding bind(@NonNull View rootView) {
    // A failed lookup leaves the block with the id of the missing view.
    int id;
    missingId: {
      id = R.id.cvCard;
      MaterialCardView cvCard = ViewBindings.findChildViewById(rootView, id);
      if (cvCard == null) {
        break missingId;
      }

      id = R.id.tvText;
      TextView tvText = ViewBindings.findChildViewById(rootView, id);
      if (tvText == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout for this cast; both children were found by this point.
      return new SearchFilterValueItemBinding((ConstraintLayout) rootView, cvCard, tvText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // With cvCard absent, tvText is not searched and the message carries cvCard's resource name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
