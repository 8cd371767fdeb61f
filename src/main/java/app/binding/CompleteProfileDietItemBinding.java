/*
 * Holds typed references to the four views of the diet item layout: a check box, a card, an image
 * and a title. inflate builds the layout and hands its root to bind. bind looks up each child by
 * id in a fixed order and either returns a binding over all four or throws, naming the first id it
 * could not find. The fields are set once in the constructor and never reassigned.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calvifen.marmiton.activities.R;
import com.google.android.material.card.MaterialCardView;

public final class CompleteProfileDietItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CheckBox cbPicturesFood;

  @NonNull
  public final MaterialCardView cvPictureFood;

  @NonNull
  public final ImageView ivDietPicture;

  @NonNull
  public final TextView tvDietTitle;

  private CompleteProfileDietItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull CheckBox cbPicturesFood, @NonNull MaterialCardView cvPictureFood,
      @NonNull ImageView ivDietPicture, @NonNull TextView tvDietTitle) {
    this.rootView = rootView;
    this.cbPicturesFood = cbPicturesFood;
    this.cvPictureFood = cvPictureFood;
    this.ivDietPicture = ivDietPicture;
    this.tvDietTitle = tvDietTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CompleteProfileDietItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while not attaching lets the inflater give the root layout params from
    // parent. Attaching is then done by hand below, so attachToParent true needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.complete_profile_diet_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CompleteProfileDietItemBinding bind(@NonNull View rootView) {
    // A failed lookup leaves the block with the id of the missing view.
    int id;
    missingId: {
      id = R.id.cbPicturesFood;
      CheckBox cbPicturesFood = ViewBindings.findChildViewById(rootView, id);
      if (cbPicturesFood == null) {
        break missingId;
      }

      id = R.id.cvPictureFood;
      MaterialCardView cvPictureFood = ViewBindings.findChildViewById(rootView, id);
      if (cvPictureFood == null) {
        break missingId;
      }

      id = R.id.ivDietPicture;
      ImageView ivDietPicture = ViewBindings.findChildViewById(rootView, id);
      if (ivDietPicture == null) {
        break missingId;
      }

      id = R.id.tvDietTitle;
      TextView tvDietTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvDietTitle == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a ConstraintLayout; any other root type fails
      // here with a ClassCastException rather than the missing-view error.
      return new CompleteProfileDietItemBinding((ConstraintLayout) rootView, cbPicturesFood,
          cvPictureFood, ivDietPicture, tvDietTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Example: if the check box is found but no view has R.id.cvPictureFood, id still holds that
    // id, and the message ends with its full resource name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
