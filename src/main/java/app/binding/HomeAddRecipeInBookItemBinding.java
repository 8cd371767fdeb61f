/*
 * Gives typed access to the two views of the home item that offers adding a recipe to a book: its
 * card and its title. Callers either call inflate, which builds the layout and passes the new root
 * to bind, or call bind on a view that is already inflated. bind looks up each required child and
 * throws as soon as one is absent.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calvifen.marmiton.activities.R;

public final class HomeAddRecipeInBookItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CardView addRecipeCard;

  @NonNull
  public final TextView title;

  private HomeAddRecipeInBookItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull CardView addRecipeCard, @NonNull TextView title) {
    this.rootView = rootView;
    this.addRecipeCard = addRecipeCard;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HomeAddRecipeInBookItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated unattached, with parent used only for layout parameters, and
    // is attached below only if asked. Passing attachToParent true with a null parent therefore
    // fails at addView.
    View root = inflater.inflate(R.layout.home_add_recipe_in_book_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomeAddRecipeInBookItemBinding bind(@NonNull View rootView) {
    // id is set just before each lookup, so after a break it holds the id of the first view that
    // could not be found, and the exception message names that id.
    int id;
    missingId: {
      id = R.id.cvAddRecipeInBook;
      CardView addRecipeCard = ViewBindings.findChildViewById(rootView, id);
      if (addRecipeCard == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The root is cast without a check, so bind throws ClassCastException if the given view is
      // not a ConstraintLayout.
      return new HomeAddRecipeInBookItemBinding((ConstraintLayout) rootView, addRecipeCard, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
