/*
 * Binds a five-star rating widget plus a rating text, inflated directly into the parent the caller
 * passes. inflate adds the layout's views to that parent and then binds the parent itself, so root
 * is the parent and every lookup searches inside it. bind checks the six ids in order and throws
 * on the first one that is missing.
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

public final class RatingStarsBinding implements ViewBinding {
@NonNull
private final View root;

@NonNull
public final ImageView star1;

@NonNull
public final ImageView star2;

@NonNull
public final ImageView star3;

@NonNull
public final ImageView star4;

@NonNull
public final ImageView star5;

@NonNull
public final TextView ratingText;

private RatingStarsBinding(@NonNull View rootView, @NonNull ImageView star1,
    @NonNull ImageView star2, @NonNull ImageView star3, @NonNull ImageView star4,
    @NonNull ImageView star5, @NonNull TextView ratingText) {
  this.root = rootView;
  this.star1 = star1;
  this.star2 = star2;
  this.star3 = star3;
  this.star4 = star4;
  this.star5 = star5;
  this.ratingText = ratingText;
}

@Override
@NonNull
public View getRoot() {
  return root;
}

@NonNull
public static RatingStarsBinding inflate(@NonNull LayoutInflater inflater,
    @NonNull ViewGroup parent) {
  // A null parent is refused with the message "parent", since the layout must be added to an
  // existing container that then serves as the root.
  if (parent == null) {
    throw new NullPointerException("parent");
  }
  inflater.inflate(R.layout.rating_stars_layout, parent);
  // The parent, not a new child, is bound, so the stars are looked up among all of the parent's
  // descendants.
  return bind(parent);
}

@NonNull
public static RatingStarsBinding bind(@NonNull View rootView) {
  int id;
  missingId: {
    id = R.id.ivStar1;
    ImageView star1 = ViewBindings.findChildViewById(rootView, id);
    if (star1 == null) {
      break missingId;
    }

    id = R.id.ivStar2;
    ImageView star2 = ViewBindings.findChildViewById(rootView, id);
    if (star2 == null) {
      break missingId;
    }

    id = R.id.ivStar3;
    ImageView star3 = ViewBindings.findChildViewById(rootView, id);
    if (star3 == null) {
      break missingId;
    }

    id = R.id.ivStar4;
    ImageView star4 = ViewBindings.findChildViewById(rootView, id);
    if (star4 == null) {
      break missingId;
    }

    id = R.id.ivStar5;
    ImageView star5 = ViewBindings.findChildViewById(rootView, id);
    if (star5 == null) {
      break missingId;
    }

    id = R.id.tvRating;
    TextView ratingText = ViewBindings.findChildViewById(rootView, id);
    if (ratingText == null) {
      break missingId;
    }

    return new RatingStarsBinding(rootView, star1, star2, star3, star4, star5, ratingText);
  }
  // id is the id that just failed, for example ivStar4 when stars 1 to 3 were found, and its
  // resource name goes into the NullPointerException message.
  String missingId = rootView.getResources().getResourceName(id);
  throw new NullPointerException("Missing required view with ID: ".concat(missingId));
}
}
