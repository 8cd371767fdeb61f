/*
 * Binds the card_profile_item layout, whose views are merged straight into a parent supplied by
 * the caller rather than placed under a root of their own. inflate adds the layout's children to
 * that parent and then binds the parent itself, so getRoot returns the caller's view. bind
 * resolves the checkbox, the card, the picture and the text in that order. The first one not found
 * ends the search with an exception that names it.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calvifen.marmiton.activities.R;
import com.google.android.material.card.MaterialCardView;

public final class CardProfileItemBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final CheckBox checkBox;

  @NonNull
  public final MaterialCardView card;

  @NonNull
  public final ImageView picture;

  @NonNull
  public final TextView text;

  private CardProfileItemBinding(@NonNull View rootView, @NonNull CheckBox checkBox,
      @NonNull MaterialCardView card, @NonNull ImageView picture, @NonNull TextView text) {
    this.rootView = rootView;
    this.checkBox = checkBox;
    this.card = card;
    this.picture = picture;
    this.text = text;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static CardProfileItemBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // @NonNull is not enforced at runtime, so this check rejects a null parent before the inflater
    // touches it.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate with a non-null root attaches the inflated views to parent. That is
    // why bind is given parent rather than a returned root.
    inflater.inflate(R.layout.card_profile_item, parent);
    return bind(parent);
  }

  @NonNull
  public static CardProfileItemBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    missingId: {
      // Lookups stop at the first missing view and later ids are never checked, so supplying one
      // missing view can expose the next.
      id = R.id.cbCheckbox;
      CheckBox checkBox = ViewBindings.findChildViewById(rootView, id);
      if (checkBox == null) {
        break missingId;
      }

      id = R.id.cvCard;
      MaterialCardView card = ViewBindings.findChildViewById(rootView, id);
      if (card == null) {
        break missingId;
      }

      id = R.id.ivPicture;
      ImageView picture = ViewBindings.findChildViewById(rootView, id);
      if (picture == null) {
        break missingId;
      }

      id = R.id.tvText;
      TextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      return new CardProfileItemBinding(rootView, checkBox, card, picture, text);
    }
    // id still holds the last value assigned. For example, if the card is found but the picture is
    // not, the message names R.id.ivPicture.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
