/*
 * Binds a sponsoring item under a ConstraintLayout root: an inner sponsoring container, three
 * images, a review row with rating stars and a reviews count, and author and title text. There is
 * no inflate method, so callers pass an already inflated view to bind. bind resolves the nine
 * children in a fixed order and returns a binding only when all are present; otherwise it throws
 * naming the first absent id.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calvifen.marmiton.activities.R;
import com.calvifen.marmiton.androidApp.component.RatingStarsLayout;

public final class SponsoringItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout root;

  /**
   * Distinct from root: findChildViewById searches the root's children and their descendants,
   * never the root itself, so clSponsoring is a container somewhere below it.
   */
  @NonNull
  public final ConstraintLayout sponsoring;

  @NonNull
  public final ImageView expandedBack;

  @NonNull
  public final ImageView info;

  @NonNull
  public final ImageView sponsoringLogo;

  @NonNull
  public final LinearLayout review;

  /**
   * Typed as RatingStarsLayout; bind's assignment throws ClassCastException if rsRating belongs to
   * a view of another type.
   */
  @NonNull
  public final RatingStarsLayout rating;

  @NonNull
  public final TextView reviewsCount;

  @NonNull
  public final TextView sponsoringAuthor;

  @NonNull
  public final TextView title;

  private SponsoringItemBinding(@NonNull ConstraintLayout root,
      @NonNull ConstraintLayout sponsoring, @NonNull ImageView expandedBack,
      @NonNull ImageView info, @NonNull ImageView sponsoringLogo, @NonNull LinearLayout review,
      @NonNull RatingStarsLayout rating, @NonNull TextView reviewsCount,
      @NonNull TextView sponsoringAuthor, @NonNull TextView title) {
    this.root = root;
    this.sponsoring = sponsoring;
    this.expandedBack = expandedBack;
    this.info = info;
    this.sponsoringLogo = sponsoringLogo;
    this.review = review;
    this.rating = rating;
    this.reviewsCount = reviewsCount;
    this.sponsoringAuthor = sponsoringAuthor;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  /**
   * This is the only way to create the class. The caller supplies and owns the view, and the
   * binding only keeps references to it and its children.
   */
  @NonNull
  public static SponsoringItemBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its resource name.
    int id;
    missingId: {
      id = R.id.clSponsoring;
      ConstraintLayout sponsoring = ViewBindings.findChildViewById(rootView, id);
      if (sponsoring == null) {
        break missingId;
      }

      id = R.id.ivExpandedBack;
      ImageView expandedBack = ViewBindings.findChildViewById(rootView, id);
      if (expandedBack == null) {
        break missingId;
      }

      id = R.id.ivInfo;
      ImageView info = ViewBindings.findChildViewById(rootView, id);
      if (info == null) {
        break missingId;
      }

      id = R.id.ivSponsoringLogo;
      ImageView sponsoringLogo = ViewBindings.findChildViewById(rootView, id);
      if (sponsoringLogo == null) {
        break missingId;
      }

      // The review row, the rating and the count are separate lookups; finding llReview does not
      // skip the checks for rsRating or tvReviewsCount.
      id = R.id.llReview;
      LinearLayout review = ViewBindings.findChildViewById(rootView, id);
      if (review == null) {
        break missingId;
      }

      id = R.id.rsRating;
      RatingStarsLayout rating = ViewBindings.findChildViewById(rootView, id);
      if (rating == null) {
        break missingId;
      }

      id = R.id.tvReviewsCount;
      TextView reviewsCount = ViewBindings.findChildViewById(rootView, id);
      if (reviewsCount == null) {
        break missingId;
      }

      id = R.id.tvSponsoringAuthor;
      TextView sponsoringAuthor = ViewBindings.findChildViewById(rootView, id);
      if (sponsoringAuthor == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Arguments match the constructor's order, and the cast of the root to ConstraintLayout
      // happens only here, after all nine lookups.
      return new SponsoringItemBinding((ConstraintLayout) rootView, sponsoring, expandedBack, info,
          sponsoringLogo, review, rating, reviewsCount, sponsoringAuthor, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
