/*
 * Binds the favorites book item layout to four typed views. inflate creates the item's view tree
 * and hands it to bind, which looks up both images and both texts and builds the holder. Callers
 * keep the returned object and read its public fields instead of searching by id each time.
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

public final class FavoritesBookItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView noPicture;

  @NonNull
  public final ImageView picture;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView title;

  private FavoritesBookItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView noPicture, @NonNull ImageView picture, @NonNull TextView subtitle,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.noPicture = noPicture;
    this.picture = picture;
    this.subtitle = subtitle;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FavoritesBookItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is false here, so a given parent supplies layout params without the view
    // being added. Adding is decided on the next lines.
    View root = inflater.inflate(R.layout.favorites_book_item, parent, false);
    if (attachToParent) {
      // Calling with attachToParent true and a null parent throws here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FavoritesBookItemBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one breaks out with its id.
    int id;
    missingId: {
      // Lookups run in field order. When several children are missing, the error names the first
      // of them, the no-picture image.
      id = R.id.ivNoPicture;
      ImageView noPicture = ViewBindings.findChildViewById(rootView, id);
      if (noPicture == null) {
        break missingId;
      }

      id = R.id.ivPicture;
      ImageView picture = ViewBindings.findChildViewById(rootView, id);
      if (picture == null) {
        break missingId;
      }

      id = R.id.tvSubtitle;
      TextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Throws a ClassCastException if the root is not a ConstraintLayout.
      return new FavoritesBookItemBinding((ConstraintLayout) rootView, noPicture, picture, subtitle,
          title);
    }
    // id still holds the last id tried, which is the one that was missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
