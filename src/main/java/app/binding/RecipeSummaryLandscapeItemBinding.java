/*
 * Binds the landscape recipe summary item, which has a picture, rating stars, rating count, tag
 * and title but no checkbox, placeholder or video image. As with the portrait item, inflate places
 * the layout's children into the caller's parent and binds on that parent. bind resolves the five
 * children in order and throws if one is missing.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calvifen.marmiton.activities.R;
import com.calvifen.marmiton.androidApp.component.RatingStarsLayout;

public final class RecipeSummaryLandscapeItemBinding implements ViewBinding {
  /**
   * Typed as View because the root is whatever container was passed in or bound. No
   * ConstraintLayout cast is involved.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView pictureImage;

  @NonNull
  public final RatingStarsLayout ratingStars;

  @NonNull
  public final AppCompatTextView ratingCount;

  @NonNull
  public final AppCompatTextView tag;

  @NonNull
  public final AppCompatTextView title;

  private RecipeSummaryLandscapeItemBinding(@NonNull View rootView,
      @NonNull ImageView pictureImage, @NonNull RatingStarsLayout ratingStars,
      @NonNull AppCompatTextView ratingCount, @NonNull AppCompatTextView tag,
      @NonNull AppCompatTextView title) {
    this.rootView = rootView;
    this.pictureImage = pictureImage;
    this.ratingStars = ratingStars;
    this.ratingCount = ratingCount;
    this.tag = tag;
    this.title = title;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static RecipeSummaryLandscapeItemBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // An explicit null check on parent happens before inflation, so a null parent fails here with
    // the message "parent" instead of failing inside the inflater.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // Inflating with parent as root adds the layout's views directly to parent. bind is then given
    // parent rather than a new child view.
    inflater.inflate(R.layout.recipe_summary_landscape_item, parent);
    return bind(parent);
  }

  @NonNull
  public static RecipeSummaryLandscapeItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookups search beneath rootView. Because bind is called on the caller's parent, any other
      // descendant with one of these ids can be found first.
      id = R.id.ivPicture;
      ImageView pictureImage = ViewBindings.findChildViewById(rootView, id);
      if (pictureImage == null) {
        break missingId;
      }

      id = R.id.rsRating;
      RatingStarsLayout ratingStars = ViewBindings.findChildViewById(rootView, id);
      if (ratingStars == null) {
        break missingId;
      }

      id = R.id.tvRatingCount;
      AppCompatTextView ratingCount = ViewBindings.findChildViewById(rootView, id);
      if (ratingCount == null) {
        break missingId;
      }

      id = R.id.tvTag;
      AppCompatTextView tag = ViewBindings.findChildViewById(rootView, id);
      if (tag == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      AppCompatTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The lookups succeeded in order: picture, rating stars, rating count, tag, title. The
      // constructor receives them in that same order.
      return new RecipeSummaryLandscapeItemBinding(rootView, pictureImage, ratingStars, ratingCount,
          tag, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
