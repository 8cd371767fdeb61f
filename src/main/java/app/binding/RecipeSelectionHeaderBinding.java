/*
 * Binds the recipe selection header item, giving typed access to a divider container, a divider
 * view and an explanation text. inflate creates the tree detached, attaches it only when asked,
 * and passes it to bind. bind finds all three children before building the holder.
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

public final class RecipeSelectionHeaderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clDivider;

  @NonNull
  public final TextView tvSearchExplanation;

  @NonNull
  public final View vDivider;

  private RecipeSelectionHeaderBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clDivider, @NonNull TextView tvSearchExplanation,
      @NonNull View vDivider) {
    this.rootView = rootView;
    this.clDivider = clDivider;
    this.tvSearchExplanation = tvSearchExplanation;
    this.vDivider = vDivider;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecipeSelectionHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here; the parent only lends layout params.
    View root = inflater.inflate(R.layout.recipe_selection_header_item, parent, false);
    if (attachToParent) {
      // A non-null parent is needed when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecipeSelectionHeaderBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one breaks out with its id.
    int id;
    missingId: {
      // A missing divider container ends the search at once, so later children are not checked.
      id = R.id.clDivider;
      ConstraintLayout clDivider = ViewBindings.findChildViewById(rootView, id);
      if (clDivider == null) {
        break missingId;
      }

      id = R.id.tvSearchExplanation;
      TextView tvSearchExplanation = ViewBindings.findChildViewById(rootView, id);
      if (tvSearchExplanation == null) {
        break missingId;
      }

      id = R.id.vDivider;
      // Found as a plain View, so any view type with this id passes.
      View vDivider = ViewBindings.findChildViewById(rootView, id);
      if (vDivider == null) {
        break missingId;
      }

      // The cast needs the header layout's top view to be a ConstraintLayout.
      return new RecipeSelectionHeaderBinding((ConstraintLayout) rootView, clDivider,
          tvSearchExplanation, vDivider);
    }
    // Reports the missing child by resource name rather than by number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
