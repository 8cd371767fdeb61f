/*
 * Binds one weekly home-screen card: the card view, a days row, a recipe container holding two
 * recipe summary items, and a title. inflate builds the row's view tree, optionally attaching it
 * to a parent. bind resolves all six child ids before building the binding, and the first missing
 * id aborts with a NullPointerException naming it.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calvifen.marmiton.activities.R;
import com.calvifen.marmiton.androidApp.component.LinearDaysLayout;
import com.calvifen.marmiton.androidApp.component.RecipeSummaryItem;

/**
 * Only exposes views; it holds no data and does no work beyond the lookups done once in bind.
 */
public final class HomeMarmitonWeekItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CardView cvWeek;

  @NonNull
  public final LinearDaysLayout ldlWeek;

  @NonNull
  public final LinearLayout llRecipes;

  /**
   * bind requires both summary slots, so a layout that provides only one fails at recipe2.
   */
  @NonNull
  public final RecipeSummaryItem recipe1;

  @NonNull
  public final RecipeSummaryItem recipe2;

  @NonNull
  public final TextView tvTitle;

  private HomeMarmitonWeekItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull CardView cvWeek, @NonNull LinearDaysLayout ldlWeek,
      @NonNull LinearLayout llRecipes, @NonNull RecipeSummaryItem recipe1,
      @NonNull RecipeSummaryItem recipe2, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.cvWeek = cvWeek;
    this.ldlWeek = ldlWeek;
    this.llRecipes = llRecipes;
    this.recipe1 = recipe1;
    this.recipe2 = recipe2;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HomeMarmitonWeekItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching gives the root layout parameters suited to that
    // parent; attachToParent true adds it right away and requires a non-null parent.
    View root = inflater.inflate(R.layout.home_marmiton_week_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomeMarmitonWeekItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    // Lookup order is card, days row, recipe container, recipe1, recipe2, title; id tracks the
    // current step so the error names the first gap.
    missingId: {
      id = R.id.cvWeek;
      CardView cvWeek = ViewBindings.findChildViewById(rootView, id);
      if (cvWeek == null) {
        break missingId;
      }

      id = R.id.ldlWeek;
      LinearDaysLayout ldlWeek = ViewBindings.findChildViewById(rootView, id);
      if (ldlWeek == null) {
        break missingId;
      }

      id = R.id.llRecipes;
      LinearLayout llRecipes = ViewBindings.findChildViewById(rootView, id);
      if (llRecipes == null) {
        break missingId;
      }

      id = R.id.recipe1;
      RecipeSummaryItem recipe1 = ViewBindings.findChildViewById(rootView, id);
      if (recipe1 == null) {
        break missingId;
      }

      id = R.id.recipe2;
      RecipeSummaryItem recipe2 = ViewBindings.findChildViewById(rootView, id);
      if (recipe2 == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The root cast happens last, so a wrong root type shows up as a ClassCastException only
      // after every child was found.
      return new HomeMarmitonWeekItemBinding((ConstraintLayout) rootView, cvWeek, ldlWeek,
          llRecipes, recipe1, recipe2, tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
