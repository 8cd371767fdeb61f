/*
 * Binds a recipe summary item made of a selection checkbox, picture, placeholder and video images,
 * rating stars, rating count, tag and title. Unlike the other bindings, inflate adds the layout's
 * children directly into the caller's parent and binds against that parent. The parent itself
 * therefore becomes the binding's root. bind checks the eight children in order and throws on the
 * first one it cannot find.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calvifen.marmiton.activities.R;
import com.calvifen.marmiton.androidApp.component.RatingStarsLayout;

public final class RecipeSummaryItemBinding implements ViewBinding {
  /**
   * The root is typed as a plain View rather than a specific layout class, so no cast is made.
   * When created through inflate, the root is the parent passed in, not a newly inflated view.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final CheckBox selectedCheckBox;

  @NonNull
  public final ImageView noPictureImage;

  @NonNull
  public final ImageView pictureImage;

  @NonNull
  public final ImageView videoImage;

  @NonNull
  public final RatingStarsLayout ratingStars;

  @NonNull
  public final AppCompatTextView ratingCount;

  @NonNull
  public final AppCompatTextView tag;

  @NonNull
  public final AppCompatTextView title;

  private RecipeSummaryItemBinding(@NonNull View rootView, @NonNull CheckBox selectedCheckBox,
      @NonNull ImageView noPictureImage, @NonNull ImageView pictureImage,
      @NonNull ImageView videoImage, @NonNull RatingStarsLayout ratingStars,
      @NonNull AppCompatTextView ratingCount, @NonNull AppCompatTextView tag,
      @NonNull AppCompatTextView title) {
    this.rootView = rootView;
    this.selectedCheckBox = selectedCheckBox;
    this.noPictureImage = noPictureImage;
    this.pictureImage = pictureImage;
    this.videoImage = videoImage;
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
  public static RecipeSummaryItemBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // parent is marked @NonNull but is still checked explicitly. A null parent gives a
    // NullPointerException with the message "parent" before any inflation happens.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate with a non-null root attaches the result to parent. The layout's
    // views therefore end up inside parent, and there is no separate root view to return.
    inflater.inflate(R.layout.recipe_summary_item, parent);
    // Binding runs on parent, so lookups search everything beneath it. If parent already holds
    // other views with the same ids, the lookup may return those instead.
    return bind(parent);
  }

  /**
   * This can be called on any container that already holds the item's views. It never reinflates
   * the layout.
   */
  @NonNull
  public static RecipeSummaryItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.cbSelected;
      CheckBox selectedCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (selectedCheckBox == null) {
        break missingId;
      }

      id = R.id.ivNoPicture;
      ImageView noPictureImage = ViewBindings.findChildViewById(rootView, id);
      if (noPictureImage == null) {
        break missingId;
      }

      id = R.id.ivPicture;
      ImageView pictureImage = ViewBindings.findChildViewById(rootView, id);
      if (pictureImage == null) {
        break missingId;
      }

      id = R.id.ivVideo;
      ImageView videoImage = ViewBindings.findChildViewById(rootView, id);
      if (videoImage == null) {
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

      // All eight views were found, so the binding is built with rootView as given and no cast is
      // applied.
      return new RecipeSummaryItemBinding(rootView, selectedCheckBox, noPictureImage, pictureImage,
          videoImage, ratingStars, ratingCount, tag, title);
    }
    // The message names only the first missing id in lookup order, which starts with cbSelected
    // and ends with tvTitle.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
