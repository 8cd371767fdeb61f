/*
 * Binds the home item that asks for the user's location, exposing its button, card and title as
 * typed fields. inflate creates the layout and delegates to bind, which looks up the three
 * children in a fixed order. If any child is missing, bind stops and throws, so a successfully
 * built binding always has all three fields set.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calvifen.marmiton.activities.R;

public final class HomeAskForLocationItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button locationButton;

  @NonNull
  public final CardView card;

  @NonNull
  public final TextView title;

  private HomeAskForLocationItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button locationButton, @NonNull CardView card, @NonNull TextView title) {
    this.rootView = rootView;
    this.locationButton = locationButton;
    this.card = card;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HomeAskForLocationItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.home_ask_for_location_item, parent, false);
    // The view is attached only after inflation. With attachToParent true, parent must be non-null
    // or addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomeAskForLocationItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.bLocation;
      Button locationButton = ViewBindings.findChildViewById(rootView, id);
      if (locationButton == null) {
        break missingId;
      }

      // The card is looked up with the id cvAddRecipeInBook, the same id the add-recipe item uses.
      // Renaming that id in either layout affects both bindings.
      id = R.id.cvAddRecipeInBook;
      CardView card = ViewBindings.findChildViewById(rootView, id);
      if (card == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // This is reached only when all three lookups succeeded, so none of the constructor
      // arguments is null.
      return new HomeAskForLocationItemBinding((ConstraintLayout) rootView, locationButton, card,
          title);
    }
    // For example, if tvTitle is absent, id still holds R.id.tvTitle here, and getResourceName
    // turns it into the full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
