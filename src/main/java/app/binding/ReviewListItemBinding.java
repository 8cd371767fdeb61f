/*
 * Binds one review row: a report menu icon, a like button with its progress indicator, a star
 * rating, and author, picto, date, like-count and review labels. inflate builds the row for an
 * optional parent. bind resolves nine required children in a fixed order, stopping at the first
 * absent one with a NullPointerException naming it. The constructor only stores the found views,
 * so each public field is non-null and fixed for the binding's life.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calvifen.marmiton.activities.R;
import com.calvifen.marmiton.androidApp.component.RatingStarsLayout;

public final class ReviewListItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as an AppCompatImageView, so code that treats it as a Button will not compile.
   */
  @NonNull
  public final AppCompatImageView btnMenuReport;

  /**
   * The like button and pbLikeReview are separate views; the binding sets neither one's
   * visibility, so any switching between them is left to callers.
   */
  @NonNull
  public final ImageButton ibLikeReview;

  @NonNull
  public final ProgressBar pbLikeReview;

  /**
   * A custom layout from the app's component package; bind only checks that it exists under
   * rsRating.
   */
  @NonNull
  public final RatingStarsLayout rsRating;

  @NonNull
  public final AppCompatTextView tvAuthorReview;

  @NonNull
  public final AppCompatTextView tvDateReview;

  @NonNull
  public final AppCompatTextView tvNumberLike;

  @NonNull
  public final AppCompatTextView tvPictoAuthor;

  @NonNull
  public final AppCompatTextView tvReview;

  private ReviewListItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView btnMenuReport, @NonNull ImageButton ibLikeReview,
      @NonNull ProgressBar pbLikeReview, @NonNull RatingStarsLayout rsRating,
      @NonNull AppCompatTextView tvAuthorReview, @NonNull AppCompatTextView tvDateReview,
      @NonNull AppCompatTextView tvNumberLike, @NonNull AppCompatTextView tvPictoAuthor,
      @NonNull AppCompatTextView tvReview) {
    this.rootView = rootView;
    this.btnMenuReport = btnMenuReport;
    this.ibLikeReview = ibLikeReview;
    this.pbLikeReview = pbLikeReview;
    this.rsRating = rsRating;
    this.tvAuthorReview = tvAuthorReview;
    this.tvDateReview = tvDateReview;
    this.tvNumberLike = tvNumberLike;
    this.tvPictoAuthor = tvPictoAuthor;
    this.tvReview = tvReview;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReviewListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached, with parent used for layout parameters; attachToParent true adds it via
    // addView and needs a non-null parent.
    View root = inflater.inflate(R.layout.review_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReviewListItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    // Lookups run btnMenuReport, ibLikeReview, pbLikeReview, rsRating, then the five text views,
    // so a row missing both pbLikeReview and tvReview reports pbLikeReview.
    missingId: {
      id = R.id.btnMenuReport;
      AppCompatImageView btnMenuReport = ViewBindings.findChildViewById(rootView, id);
      if (btnMenuReport == null) {
        break missingId;
      }

      id = R.id.ibLikeReview;
      ImageButton ibLikeReview = ViewBindings.findChildViewById(rootView, id);
      if (ibLikeReview == null) {
        break missingId;
      }

      id = R.id.pbLikeReview;
      ProgressBar pbLikeReview = ViewBindings.findChildViewById(rootView, id);
      if (pbLikeReview == null) {
        break missingId;
      }

      id = R.id.rsRating;
      RatingStarsLayout rsRating = ViewBindings.findChildViewById(rootView, id);
      if (rsRating == null) {
        break missingId;
      }

      id = R.id.tvAuthorReview;
      AppCompatTextView tvAuthorReview = ViewBindings.findChildViewById(rootView, id);
      if (tvAuthorReview == null) {
        break missingId;
      }

      id = R.id.tvDateReview;
      AppCompatTextView tvDateReview = ViewBindings.findChildViewById(rootView, id);
      if (tvDateReview == null) {
        break missingId;
      }

      id = R.id.tvNumberLike;
      AppCompatTextView tvNumberLike = ViewBindings.findChildViewById(rootView, id);
      if (tvNumberLike == null) {
        break missingId;
      }

      id = R.id.tvPictoAuthor;
      AppCompatTextView tvPictoAuthor = ViewBindings.findChildViewById(rootView, id);
      if (tvPictoAuthor == null) {
        break missingId;
      }

      id = R.id.tvReview;
      AppCompatTextView tvReview = ViewBindings.findChildViewById(rootView, id);
      if (tvReview == null) {
        break missingId;
      }

      // The ConstraintLayout cast comes after all nine lookups, so a wrong root type only shows
      // once every child was found.
      return new ReviewListItemBinding((ConstraintLayout) rootView, btnMenuReport, ibLikeReview,
          pbLikeReview, rsRating, tvAuthorReview, tvDateReview, tvNumberLike, tvPictoAuthor,
          tvReview);
    }
    // Converts the id to its resource name so the failure names the view rather than a bare
    // integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
