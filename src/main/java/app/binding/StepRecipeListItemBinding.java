/*
 * Binds one row of a recipe's step list. The row has a radio button, title and content texts, four
 * picture slots inside a linear layout, and two spacer views. inflate creates the tree unattached,
 * adds it to a parent if asked, and then bind resolves every child and returns a holder. The
 * container field is the root itself, so container and getRoot refer to the same view.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calvifen.marmiton.activities.R;

public final class StepRecipeListItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Same object as rootView, but public, so callers can reach the root through this field as well
   * as through getRoot.
   */
  @NonNull
  public final ConstraintLayout container;

  /**
   * Four separate picture slots, numbered 1 to 4, rather than a collection.
   */
  @NonNull
  public final ImageView picture1;

  @NonNull
  public final ImageView picture2;

  @NonNull
  public final ImageView picture3;

  @NonNull
  public final ImageView picture4;

  @NonNull
  public final LinearLayout listImages;

  @NonNull
  public final RadioButton stepRadio;

  @NonNull
  public final TextView stepContent;

  @NonNull
  public final TextView stepTitle;

  @NonNull
  public final View vBlankStepBottom;

  @NonNull
  public final View vDividerStep;

  private StepRecipeListItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout container, @NonNull ImageView picture1, @NonNull ImageView picture2,
      @NonNull ImageView picture3, @NonNull ImageView picture4,
      @NonNull LinearLayout listImages, @NonNull RadioButton stepRadio,
      @NonNull TextView stepContent, @NonNull TextView stepTitle, @NonNull View vBlankStepBottom,
      @NonNull View vDividerStep) {
    this.rootView = rootView;
    this.container = container;
    this.picture1 = picture1;
    this.picture2 = picture2;
    this.picture3 = picture3;
    this.picture4 = picture4;
    this.listImages = listImages;
    this.stepRadio = stepRadio;
    this.stepContent = stepContent;
    this.stepTitle = stepTitle;
    this.vBlankStepBottom = vBlankStepBottom;
    this.vDividerStep = vDividerStep;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StepRecipeListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater does not attach; a given parent only supplies layout params.
    View root = inflater.inflate(R.layout.step_recipe_list_item, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StepRecipeListItemBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one breaks out with its id.
    int id;
    missingId: {
      // Taken from the root directly rather than by lookup, because ViewBindings.findChildViewById
      // looks among the root's children, not at the root. This cast throws ClassCastException if
      // the root is not a ConstraintLayout, before any child is checked.
      ConstraintLayout container = (ConstraintLayout) rootView;

      // The ids are ivPicture1 to ivPicture4, while the fields are picture1 to picture4. The
      // lookup order decides which missing child gets reported.
      id = R.id.ivPicture1;
      ImageView picture1 = ViewBindings.findChildViewById(rootView, id);
      if (picture1 == null) {
        break missingId;
      }

      id = R.id.ivPicture2;
      ImageView picture2 = ViewBindings.findChildViewById(rootView, id);
      if (picture2 == null) {
        break missingId;
      }

      id = R.id.ivPicture3;
      ImageView picture3 = ViewBindings.findChildViewById(rootView, id);
      if (picture3 == null) {
        break missingId;
      }

      id = R.id.ivPicture4;
      ImageView picture4 = ViewBindings.findChildViewById(rootView, id);
      if (picture4 == null) {
        break missingId;
      }

      // The images row uses the id llListImage and is stored in listImages.
      id = R.id.llListImage;
      LinearLayout listImages = ViewBindings.findChildViewById(rootView, id);
      if (listImages == null) {
        break missingId;
      }

      id = R.id.rbStep;
      RadioButton stepRadio = ViewBindings.findChildViewById(rootView, id);
      if (stepRadio == null) {
        break missingId;
      }

      id = R.id.tvStepContent;
      TextView stepContent = ViewBindings.findChildViewById(rootView, id);
      if (stepContent == null) {
        break missingId;
      }

      id = R.id.tvStepTitle;
      TextView stepTitle = ViewBindings.findChildViewById(rootView, id);
      if (stepTitle == null) {
        break missingId;
      }

      // The two trailing views are found as plain View, so any view type with these ids is
      // accepted.
      id = R.id.vBlankStepBottom;
      View vBlankStepBottom = ViewBindings.findChildViewById(rootView, id);
      if (vBlankStepBottom == null) {
        break missingId;
      }

      id = R.id.vDividerStep;
      View vDividerStep = ViewBindings.findChildViewById(rootView, id);
      if (vDividerStep == null) {
        break missingId;
      }

      // The root is cast again here and passed twice, once as rootView and once as container.
      return new StepRecipeListItemBinding((ConstraintLayout) rootView, container, picture1,
          picture2, picture3, picture4, listImages, stepRadio, stepContent, stepTitle,
          vBlankStepBottom, vDividerStep);
    }
    // Names the first child in lookup order that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
