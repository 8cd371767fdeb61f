/*
 * Binds the final step-by-step item. It holds a rating row with five star images, a picture card,
 * and texts for a title, sharing and adding a picture. inflate builds the tree without attaching,
 * adds it to a parent only on request, and passes it to bind, which looks up all eleven children
 * in a fixed order. If any one is missing, binding stops and throws with that child's resource
 * name, so a partly bound object is never returned.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calvifen.marmiton.activities.R;

public final class StepByStepItemFinalBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CardView cvStepByStepPicture;

  /**
   * The star images are separate fields numbered 1 through 5 rather than an array, so code that
   * handles them must name each field.
   */
  @NonNull
  public final ImageView ivRatingStar1;

  @NonNull
  public final ImageView ivRatingStar2;

  @NonNull
  public final ImageView ivRatingStar3;

  @NonNull
  public final ImageView ivRatingStar4;

  @NonNull
  public final ImageView ivRatingStar5;

  @NonNull
  public final ImageView ivStepByStepPictureEnd;

  /**
   * The field name keeps the spelling of its layout id, llRattingStepByStep, which bind uses
   * below.
   */
  @NonNull
  public final LinearLayout llRattingStepByStep;

  @NonNull
  public final TextView tvAddPictureRating;

  @NonNull
  public final TextView tvRatingShare;

  @NonNull
  public final TextView tvRatingTitle;

  private StepByStepItemFinalBinding(@NonNull ConstraintLayout rootView,
      @NonNull CardView cvStepByStepPicture, @NonNull ImageView ivRatingStar1,
      @NonNull ImageView ivRatingStar2, @NonNull ImageView ivRatingStar3,
      @NonNull ImageView ivRatingStar4, @NonNull ImageView ivRatingStar5,
      @NonNull ImageView ivStepByStepPictureEnd, @NonNull LinearLayout llRattingStepByStep,
      @NonNull TextView tvAddPictureRating, @NonNull TextView tvRatingShare,
      @NonNull TextView tvRatingTitle) {
    this.rootView = rootView;
    this.cvStepByStepPicture = cvStepByStepPicture;
    this.ivRatingStar1 = ivRatingStar1;
    this.ivRatingStar2 = ivRatingStar2;
    this.ivRatingStar3 = ivRatingStar3;
    this.ivRatingStar4 = ivRatingStar4;
    this.ivRatingStar5 = ivRatingStar5;
    this.ivStepByStepPictureEnd = ivStepByStepPictureEnd;
    this.llRattingStepByStep = llRattingStepByStep;
    this.tvAddPictureRating = tvAddPictureRating;
    this.tvRatingShare = tvRatingShare;
    this.tvRatingTitle = tvRatingTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StepByStepItemFinalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach; a non-null parent still provides layout params for the
    // root.
    View root = inflater.inflate(R.layout.step_by_step_item_final, parent, false);
    if (attachToParent) {
      // attachToParent true requires a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StepByStepItemFinalBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one breaks out with its id.
    int id;
    missingId: {
      // The picture card is checked first, so if every child were absent the message would name
      // this one.
      id = R.id.cvStepByStepPicture;
      CardView cvStepByStepPicture = ViewBindings.findChildViewById(rootView, id);
      if (cvStepByStepPicture == null) {
        break missingId;
      }

      // Stars are looked up in order from 1 to 5. A missing star stops the search before the stars
      // after it.
      id = R.id.ivRatingStar1;
      ImageView ivRatingStar1 = ViewBindings.findChildViewById(rootView, id);
      if (ivRatingStar1 == null) {
        break missingId;
      }

      id = R.id.ivRatingStar2;
      ImageView ivRatingStar2 = ViewBindings.findChildViewById(rootView, id);
      if (ivRatingStar2 == null) {
        break missingId;
      }

      id = R.id.ivRatingStar3;
      ImageView ivRatingStar3 = ViewBindings.findChildViewById(rootView, id);
      if (ivRatingStar3 == null) {
        break missingId;
      }

      id = R.id.ivRatingStar4;
      ImageView ivRatingStar4 = ViewBindings.findChildViewById(rootView, id);
      if (ivRatingStar4 == null) {
        break missingId;
      }

      id = R.id.ivRatingStar5;
      ImageView ivRatingStar5 = ViewBindings.findChildViewById(rootView, id);
      if (ivRatingStar5 == null) {
        break missingId;
      }

      id = R.id.ivStepByStepPictureEnd;
      ImageView ivStepByStepPictureEnd = ViewBindings.findChildViewById(rootView, id);
      if (ivStepByStepPictureEnd == null) {
        break missingId;
      }

      // The field takes the spelling of this id, so renaming the id in the layout means changing
      // this line too.
      id = R.id.llRattingStepByStep;
      LinearLayout llRattingStepByStep = ViewBindings.findChildViewById(rootView, id);
      if (llRattingStepByStep == null) {
        break missingId;
      }

      id = R.id.tvAddPictureRating;
      TextView tvAddPictureRating = ViewBindings.findChildViewById(rootView, id);
      if (tvAddPictureRating == null) {
        break missingId;
      }

      id = R.id.tvRatingShare;
      TextView tvRatingShare = ViewBindings.findChildViewById(rootView, id);
      if (tvRatingShare == null) {
        break missingId;
      }

      id = R.id.tvRatingTitle;
      TextView tvRatingTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvRatingTitle == null) {
        break missingId;
      }

      // Reached only when all eleven lookups succeeded. The cast requires the root to be a
      // ConstraintLayout.
      return new StepByStepItemFinalBinding((ConstraintLayout) rootView, cvStepByStepPicture,
          ivRatingStar1, ivRatingStar2, ivRatingStar3, ivRatingStar4, ivRatingStar5,
          ivStepByStepPictureEnd, llRattingStepByStep, tvAddPictureRating, tvRatingShare,
          tvRatingTitle);
    }
    // id still holds the child that failed, and getResourceName turns it into its full resource
    // name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
