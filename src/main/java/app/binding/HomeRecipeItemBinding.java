/*
 * Wraps the home_recipe_item layout: a ConstraintLayout root holding a RecipeSummaryLandscapeItem
 * and a title TextView. inflate creates the tree, attaches it only on request, and hands the root
 * to bind. bind resolves the recipe item and then the title, and throws on the first one missing,
 * so a returned binding never holds a null view.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calvifen.marmiton.activities.R;
import com.calvifen.marmiton.androidApp.component.RecipeSummaryLandscapeItem;

public final class HomeRecipeItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecipeSummaryLandscapeItem recipeItem;

  @NonNull
  public final TextView title;

  private HomeRecipeItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecipeSummaryLandscapeItem recipeItem, @NonNull TextView title) {
    this.rootView = rootView;
    this.recipeItem = recipeItem;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HomeRecipeItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only so the root's layout params match it. Attaching stays off here and is
    // done by addView below when requested.
    View root = inflater.inflate(R.layout.home_recipe_item, parent, false);
    // With attachToParent true, a null parent fails in addView with a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomeRecipeItemBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    missingId: {
      // The recipe item is looked up with its own component type, so the view with this id must be
      // that class or a subclass.
      id = R.id.recipeItem;
      RecipeSummaryLandscapeItem recipeItem = ViewBindings.findChildViewById(rootView, id);
      if (recipeItem == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Any root other than a ConstraintLayout makes this cast throw ClassCastException.
      return new HomeRecipeItemBinding((ConstraintLayout) rootView, recipeItem, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
