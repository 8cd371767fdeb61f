/*
 * Collects the two add-picture containers, four picture ImageViews and two TextViews of
 * horizontal_pictures_layout. Here inflate adds the layout's views into a parent the caller
 * supplies and then binds against that parent, so the parent itself becomes the root this binding
 * returns. bind can also be applied to any view that already holds these ids below it, and it
 * throws on the first one it cannot find.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calvifen.marmiton.activities.R;

public final class HorizontalPicturesBinding implements ViewBinding {
  /**
   * Typed as plain View because bind never casts it; after inflate it is the caller's parent, not
   * a view created by the layout.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final ConstraintLayout addPicture1Layout;

  @NonNull
  public final LinearLayout addPicture2Layout;

  @NonNull
  public final ImageView picture1Icon;

  @NonNull
  public final ImageView picture2Icon;

  @NonNull
  public final ImageView picture3Icon;

  @NonNull
  public final ImageView picture4Icon;

  @NonNull
  public final TextView addPictureText;

  @NonNull
  public final TextView picturesMoreText;

  private HorizontalPicturesBinding(@NonNull View rootView,
      @NonNull ConstraintLayout addPicture1Layout, @NonNull LinearLayout addPicture2Layout,
      @NonNull ImageView picture1Icon, @NonNull ImageView picture2Icon,
      @NonNull ImageView picture3Icon, @NonNull ImageView picture4Icon,
      @NonNull TextView addPictureText, @NonNull TextView picturesMoreText) {
    this.rootView = rootView;
    this.addPicture1Layout = addPicture1Layout;
    this.addPicture2Layout = addPicture2Layout;
    this.picture1Icon = picture1Icon;
    this.picture2Icon = picture2Icon;
    this.picture3Icon = picture3Icon;
    this.picture4Icon = picture4Icon;
    this.addPictureText = addPictureText;
    this.picturesMoreText = picturesMoreText;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static HorizontalPicturesBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Explicit check despite the annotation, so a null parent fails with the message "parent"
    // before any inflation; this class offers no way to inflate without a parent.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // With a non-null root the two-argument inflate attaches the inflated views to parent; its
    // return value is dropped because the lookups run from parent.
    inflater.inflate(R.layout.horizontal_pictures_layout, parent);
    // Lookups search every descendant of parent, including children it held before this call, not
    // just the newly inflated views.
    return bind(parent);
  }

  @NonNull
  public static HorizontalPicturesBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that the first missing view can be reported by name.
    int id;
    missingId: {
      // Lookups run in this fixed order, so when several ids are missing the exception names the
      // earliest, for example btnAddPicture1 before tvPicturesMore.
      id = R.id.btnAddPicture1;
      ConstraintLayout addPicture1Layout = ViewBindings.findChildViewById(rootView, id);
      if (addPicture1Layout == null) {
        break missingId;
      }

      id = R.id.btnAddPicture2;
      LinearLayout addPicture2Layout = ViewBindings.findChildViewById(rootView, id);
      if (addPicture2Layout == null) {
        break missingId;
      }

      id = R.id.ivPicture1;
      ImageView picture1Icon = ViewBindings.findChildViewById(rootView, id);
      if (picture1Icon == null) {
        break missingId;
      }

      id = R.id.ivPicture2;
      ImageView picture2Icon = ViewBindings.findChildViewById(rootView, id);
      if (picture2Icon == null) {
        break missingId;
      }

      id = R.id.ivPicture3;
      ImageView picture3Icon = ViewBindings.findChildViewById(rootView, id);
      if (picture3Icon == null) {
        break missingId;
      }

      id = R.id.ivPicture4;
      ImageView picture4Icon = ViewBindings.findChildViewById(rootView, id);
      if (picture4Icon == null) {
        break missingId;
      }

      id = R.id.tvAddPicture;
      TextView addPictureText = ViewBindings.findChildViewById(rootView, id);
      if (addPictureText == null) {
        break missingId;
      }

      id = R.id.tvPicturesMore;
      TextView picturesMoreText = ViewBindings.findChildViewById(rootView, id);
      if (picturesMoreText == null) {
        break missingId;
      }

      // rootView is stored as given, without a cast, so any container type is accepted as root.
      return new HorizontalPicturesBinding(rootView, addPicture1Layout, addPicture2Layout,
          picture1Icon, picture2Icon, picture3Icon, picture4Icon, addPictureText, picturesMoreText);
    }
    // id holds the lookup that broke out; if only ivPicture3 is absent, the first four lookups
    // succeed and the message names id/ivPicture3.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
