/*
 * Binds an ingredient grid cell: a picture card, an image, and ingredient and quantity texts under
 * a ConstraintLayout root. inflate produces the tree detached and attaches it only on request.
 * bind resolves the four children in a fixed order and stops at the first absent one, throwing a
 * NullPointerException with its resource name. Otherwise it builds the instance through the
 * private constructor.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calvifen.marmiton.activities.R;

public final class IngredientGridItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CardView pictureCard;

  @NonNull
  public final ImageView pictureImage;

  @NonNull
  public final TextView ingredientText;

  @NonNull
  public final TextView quantityText;

  private IngredientGridItemBinding(@NonNull ConstraintLayout rootView,
                                    @NonNull CardView pictureCard, @NonNull ImageView pictureImage,
                                    @NonNull TextView ingredientText, @NonNull TextView quantityText) {
    this.rootView = rootView;
    this.pictureCard = pictureCard;
    this.pictureImage = pictureImage;
    this.ingredientText = ingredientText;
    this.quantityText = quantityText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IngredientGridItemBinding inflate(@NonNull LayoutInflater inflater,
                                                  @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false the inflater returns the layout's own root, which is what bind must
    // receive, while a given parent still supplies LayoutParams. attachToParent true with a null
    // parent fails at addView.
    View root = inflater.inflate(R.layout.ingredient_grid_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IngredientGridItemBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its resource name.
    int id;
    missingId: {
      id = R.id.cvPicture;
      CardView pictureCard = ViewBindings.findChildViewById(rootView, R.id.cvPicture);
      if (pictureCard == null) {
        break missingId;
      }

      // The lookup searches all of rootView's descendants, not only its direct children, so the
      // image is found whether or not it sits inside cvPicture.
      id = R.id.ivPicture;
      ImageView pictureImage = ViewBindings.findChildViewById(rootView, R.id.ivPicture);
      if (pictureImage == null) {
        break missingId;
      }

      id = R.id.tvIngredient;
      TextView ingredientText = ViewBindings.findChildViewById(rootView, R.id.tvIngredient);
      if (ingredientText == null) {
        break missingId;
      }

      // Last lookup; reaching this check means the three earlier IDs were found, so a message
      // naming tvQuantity means the other three were present.
      id = R.id.tvQuantity;
      TextView quantityText = ViewBindings.findChildViewById(rootView, R.id.tvQuantity);
      if (quantityText == null) {
        break missingId;
      }

      return new IngredientGridItemBinding((ConstraintLayout) rootView, pictureCard, pictureImage,
          ingredientText, quantityText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
