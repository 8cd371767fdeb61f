/*
 * Binds the landscape recipe selection item, whose views are inflated straight into a container
 * the caller supplies. bind then searches that container for the picture, recipe count and title.
 * The binding's root is therefore the parent itself, not a new view.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calvifen.marmiton.activities.R;

public final class RecipeSelectionLandscapeItemBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView picture;

  @NonNull
  public final TextView recipeCount;

  @NonNull
  public final TextView title;

  private RecipeSelectionLandscapeItemBinding(@NonNull View rootView,
      @NonNull ImageView picture, @NonNull TextView recipeCount, @NonNull TextView title) {
    this.rootView = rootView;
    this.picture = picture;
    this.recipeCount = recipeCount;
    this.title = title;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static RecipeSelectionLandscapeItemBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Guards against null at run time, which the annotation alone does not do.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // With a non-null root, the two-argument inflate attaches, so the new views become children of
    // parent.
    inflater.inflate(R.layout.recipe_selection_landscape_item, parent);
    // parent is bound because the inflated views were added to it.
    return bind(parent);
  }

  @NonNull
  public static RecipeSelectionLandscapeItemBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one breaks out with its id.
    int id;
    missingId: {
      id = R.id.ivPicture;
      ImageView picture = ViewBindings.findChildViewById(rootView, id);
      if (picture == null) {
        break missingId;
      }

      id = R.id.tvRecipeCount;
      TextView recipeCount = ViewBindings.findChildViewById(rootView, id);
      if (recipeCount == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // There is no cast, so the root may be any container type.
      return new RecipeSelectionLandscapeItemBinding(rootView, picture, recipeCount, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
