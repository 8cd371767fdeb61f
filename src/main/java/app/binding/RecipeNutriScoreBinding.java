/*
 * Binds the recipe score panel: an author image, a close icon, eco-score and nutri-score images
 * and an author-score text under a ConstraintLayout root. Either inflate overload builds the tree
 * and passes it to bind. bind resolves all five children in a fixed order and throws a
 * NullPointerException naming the first absent ID. Otherwise it constructs the instance, whose
 * public views stay fixed for its lifetime.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calvifen.marmiton.activities.R;

public final class RecipeNutriScoreBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView authorImage;

  @NonNull
  public final ImageView closeIcon;

  @NonNull
  public final ImageView ecoScoreImage;

  @NonNull
  public final ImageView nutriScoreImage;

  @NonNull
  public final TextView authorScoreText;

  private RecipeNutriScoreBinding(@NonNull ConstraintLayout rootView,
                                  @NonNull ImageView authorImage, @NonNull ImageView closeIcon,
                                  @NonNull ImageView ecoScoreImage, @NonNull ImageView nutriScoreImage,
                                  @NonNull TextView authorScoreText) {
    this.rootView = rootView;
    this.authorImage = authorImage;
    this.closeIcon = closeIcon;
    this.ecoScoreImage = ecoScoreImage;
    this.nutriScoreImage = nutriScoreImage;
    this.authorScoreText = authorScoreText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Uses no parent, so the result is detached and the layout root's layout_ attributes get no
   * parent LayoutParams to apply to.
   */
  @NonNull
  public static RecipeNutriScoreBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecipeNutriScoreBinding inflate(@NonNull LayoutInflater inflater,
                                                @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here and adding the view below lets bind receive the layout's root rather than
    // the parent.
    View root = inflater.inflate(R.layout.recipe_nutri_score, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecipeNutriScoreBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its resource name.
    int id;
    missingId: {
      // The order ivAuthor, ivClose, ivEcoScore, ivNutriScore, tvScoreAuthor decides what is
      // reported. With ivClose and ivNutriScore both absent, the break at ivClose ends the block
      // and the message names only ivClose.
      id = R.id.ivAuthor;
      ImageView authorImage = ViewBindings.findChildViewById(rootView, R.id.ivAuthor);
      if (authorImage == null) {
        break missingId;
      }

      id = R.id.ivClose;
      ImageView closeIcon = ViewBindings.findChildViewById(rootView, R.id.ivClose);
      if (closeIcon == null) {
        break missingId;
      }

      id = R.id.ivEcoScore;
      ImageView ecoScoreImage = ViewBindings.findChildViewById(rootView, R.id.ivEcoScore);
      if (ecoScoreImage == null) {
        break missingId;
      }

      id = R.id.ivNutriScore;
      ImageView nutriScoreImage = ViewBindings.findChildViewById(rootView, R.id.ivNutriScore);
      if (nutriScoreImage == null) {
        break missingId;
      }

      id = R.id.tvScoreAuthor;
      TextView authorScoreText = ViewBindings.findChildViewById(rootView, R.id.tvScoreAuthor);
      if (authorScoreText == null) {
        break missingId;
      }

      return new RecipeNutriScoreBinding((ConstraintLayout) rootView, authorImage, closeIcon,
          ecoScoreImage, nutriScoreImage, authorScoreText);
    }
    // getResourceName gives the full package:type/entry form, so the message ends in id/ followed
    // by the missing view's ID name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
