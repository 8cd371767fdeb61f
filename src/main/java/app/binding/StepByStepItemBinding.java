/*
 * Binds a step-by-step item whose root is a NestedScrollView. It holds a picture card and image, a
 * step text, a divider, a no-ingredient text, five LinearLayouts, four ingredient images and four
 * ingredient texts. inflate creates the tree detached, attaches it on request and passes it to
 * bind. bind resolves all eighteen children in one fixed order, throws a NullPointerException
 * naming the first absent ID, and otherwise builds the instance through the private constructor.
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
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calvifen.marmiton.activities.R;

public final class StepByStepItemBinding implements ViewBinding {
  /**
   * Root view; bind casts the given view to NestedScrollView, so this item must keep that root
   * type.
   */
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final CardView pictureCard;

  /**
   * The four ingredientImage fields are bound to ivStepByStepIngredient1 through 4, with matching
   * numbers.
   */
  @NonNull
  public final ImageView ingredientImage1;

  @NonNull
  public final ImageView ingredientImage2;

  @NonNull
  public final ImageView ingredientImage3;

  @NonNull
  public final ImageView ingredientImage4;

  @NonNull
  public final ImageView pictureImage;

  /**
   * The numbering here is shifted from the IDs. ingredientLayout1 holds the unnumbered
   * llStepByStepIngredient, and ingredientLayoutN for N from 2 to 5 holds
   * llStepByStepIngredient(N-1). For example, ingredientLayout3 is llStepByStepIngredient2.
   */
  @NonNull
  public final LinearLayout ingredientLayout1;

  @NonNull
  public final LinearLayout ingredientLayout2;

  @NonNull
  public final LinearLayout ingredientLayout3;

  @NonNull
  public final LinearLayout ingredientLayout4;

  @NonNull
  public final LinearLayout ingredientLayout5;

  /**
   * Bound to tvNoIngredient; like every other field it is required, so bind fails if the layout
   * lacks it.
   */
  @NonNull
  public final TextView noIngredientText;

  /**
   * The ingredientText fields follow the image numbering: ingredientTextN holds
   * tvStepByStepIngredientN. Text N and image N therefore share a number, while
   * llStepByStepIngredientN lands in ingredientLayout(N+1).
   */
  @NonNull
  public final TextView ingredientText1;

  @NonNull
  public final TextView ingredientText2;

  @NonNull
  public final TextView ingredientText3;

  @NonNull
  public final TextView ingredientText4;

  @NonNull
  public final TextView stepText;

  /**
   * Typed as a plain View, so bind accepts any view class for vDivider.
   */
  @NonNull
  public final View divider;

  /**
   * Private, so instances come only from bind after all eighteen lookups succeed. The parameter
   * order must match the call at the end of bind: several adjacent parameters share a type, so a
   * swap would still compile.
   */
  private StepByStepItemBinding(@NonNull NestedScrollView rootView, @NonNull CardView pictureCard,
                                @NonNull ImageView ingredientImage1, @NonNull ImageView ingredientImage2,
                                @NonNull ImageView ingredientImage3, @NonNull ImageView ingredientImage4,
                                @NonNull ImageView pictureImage, @NonNull LinearLayout ingredientLayout1,
                                @NonNull LinearLayout ingredientLayout2,
                                @NonNull LinearLayout ingredientLayout3,
                                @NonNull LinearLayout ingredientLayout4,
                                @NonNull LinearLayout ingredientLayout5,
                                @NonNull TextView noIngredientText, @NonNull TextView ingredientText1,
                                @NonNull TextView ingredientText2, @NonNull TextView ingredientText3,
                                @NonNull TextView ingredientText4, @NonNull TextView stepText,
                                @NonNull View divider) {
    this.rootView = rootView;
    this.pictureCard = pictureCard;
    this.ingredientImage1 = ingredientImage1;
    this.ingredientImage2 = ingredientImage2;
    this.ingredientImage3 = ingredientImage3;
    this.ingredientImage4 = ingredientImage4;
    this.pictureImage = pictureImage;
    this.ingredientLayout1 = ingredientLayout1;
    this.ingredientLayout2 = ingredientLayout2;
    this.ingredientLayout3 = ingredientLayout3;
    this.ingredientLayout4 = ingredientLayout4;
    this.ingredientLayout5 = ingredientLayout5;
    this.noIngredientText = noIngredientText;
    this.ingredientText1 = ingredientText1;
    this.ingredientText2 = ingredientText2;
    this.ingredientText3 = ingredientText3;
    this.ingredientText4 = ingredientText4;
    this.stepText = stepText;
    this.divider = divider;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static StepByStepItemBinding inflate(@NonNull LayoutInflater inflater,
                                              @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the returned view is the NestedScrollView root that bind casts;
    // with attachToParent true, a null parent fails at addView.
    View root = inflater.inflate(R.layout.step_by_step_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StepByStepItemBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its resource name.
    int id;
    // findChildViewById searches the descendants of rootView, so these views can sit at any depth
    // inside the scroll view, but the root's own ID is never matched.
    missingId: {
      id = R.id.cvStepByStepPicture;
      CardView pictureCard = ViewBindings.findChildViewById(rootView, R.id.cvStepByStepPicture);
      if (pictureCard == null) {
        break missingId;
      }

      id = R.id.ivStepByStepIngredient1;
      ImageView ingredientImage1 = ViewBindings.findChildViewById(rootView, R.id.ivStepByStepIngredient1);
      if (ingredientImage1 == null) {
        break missingId;
      }

      id = R.id.ivStepByStepIngredient2;
      ImageView ingredientImage2 = ViewBindings.findChildViewById(rootView, R.id.ivStepByStepIngredient2);
      if (ingredientImage2 == null) {
        break missingId;
      }

      id = R.id.ivStepByStepIngredient3;
      ImageView ingredientImage3 = ViewBindings.findChildViewById(rootView, R.id.ivStepByStepIngredient3);
      if (ingredientImage3 == null) {
        break missingId;
      }

      id = R.id.ivStepByStepIngredient4;
      ImageView ingredientImage4 = ViewBindings.findChildViewById(rootView, R.id.ivStepByStepIngredient4);
      if (ingredientImage4 == null) {
        break missingId;
      }

      id = R.id.ivStepByStepPicture;
      ImageView pictureImage = ViewBindings.findChildViewById(rootView, R.id.ivStepByStepPicture);
      if (pictureImage == null) {
        break missingId;
      }

      // If llStepByStepIngredient and tvStepByStepText were both absent, id stays on
      // llStepByStepIngredient and the later lookups, including tvStepByStepText, are never made.
      id = R.id.llStepByStepIngredient;
      LinearLayout ingredientLayout1 = ViewBindings.findChildViewById(rootView, R.id.llStepByStepIngredient);
      if (ingredientLayout1 == null) {
        break missingId;
      }

      id = R.id.llStepByStepIngredient1;
      LinearLayout ingredientLayout2 = ViewBindings.findChildViewById(rootView, R.id.llStepByStepIngredient1);
      if (ingredientLayout2 == null) {
        break missingId;
      }

      id = R.id.llStepByStepIngredient2;
      LinearLayout ingredientLayout3 = ViewBindings.findChildViewById(rootView, R.id.llStepByStepIngredient2);
      if (ingredientLayout3 == null) {
        break missingId;
      }

      id = R.id.llStepByStepIngredient3;
      LinearLayout ingredientLayout4 = ViewBindings.findChildViewById(rootView, R.id.llStepByStepIngredient3);
      if (ingredientLayout4 == null) {
        break missingId;
      }

      id = R.id.llStepByStepIngredient4;
      LinearLayout ingredientLayout5 = ViewBindings.findChildViewById(rootView, R.id.llStepByStepIngredient4);
      if (ingredientLayout5 == null) {
        break missingId;
      }

      id = R.id.tvNoIngredient;
      TextView noIngredientText = ViewBindings.findChildViewById(rootView, R.id.tvNoIngredient);
      if (noIngredientText == null) {
        break missingId;
      }

      id = R.id.tvStepByStepIngredient1;
      TextView ingredientText1 = ViewBindings.findChildViewById(rootView, R.id.tvStepByStepIngredient1);
      if (ingredientText1 == null) {
        break missingId;
      }

      id = R.id.tvStepByStepIngredient2;
      TextView ingredientText2 = ViewBindings.findChildViewById(rootView, R.id.tvStepByStepIngredient2);
      if (ingredientText2 == null) {
        break missingId;
      }

      id = R.id.tvStepByStepIngredient3;
      TextView ingredientText3 = ViewBindings.findChildViewById(rootView, R.id.tvStepByStepIngredient3);
      if (ingredientText3 == null) {
        break missingId;
      }

      id = R.id.tvStepByStepIngredient4;
      TextView ingredientText4 = ViewBindings.findChildViewById(rootView, R.id.tvStepByStepIngredient4);
      if (ingredientText4 == null) {
        break missingId;
      }

      id = R.id.tvStepByStepText;
      TextView stepText = ViewBindings.findChildViewById(rootView, R.id.tvStepByStepText);
      if (stepText == null) {
        break missingId;
      }

      id = R.id.vDivider;
      View divider = ViewBindings.findChildViewById(rootView, R.id.vDivider);
      if (divider == null) {
        break missingId;
      }

      // Arguments follow the constructor's parameter order; the local names already carry the
      // shifted layout mapping, so ingredientLayout2 here is the view found for
      // llStepByStepIngredient1.
      return new StepByStepItemBinding((NestedScrollView) rootView, pictureCard, ingredientImage1,
          ingredientImage2, ingredientImage3, ingredientImage4, pictureImage, ingredientLayout1,
          ingredientLayout2, ingredientLayout3, ingredientLayout4, ingredientLayout5, noIngredientText,
          ingredientText1, ingredientText2, ingredientText3, ingredientText4, stepText, divider);
    }
    // id still holds the failed lookup, so the message names exactly one ID, in package:id/name
    // form, even when several are missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
