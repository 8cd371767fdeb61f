/*
 * Binds a slideshow item made of a picture image and a progress bar under a ConstraintLayout root.
 * inflate creates the item, attaches it only when asked, and hands it to bind, which resolves both
 * children before building the binding. Only the three-argument inflate exists, so callers must
 * always give a parent, possibly null, and the attach flag.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calvifen.marmiton.activities.R;

public final class SlideshowPictureBinding implements ViewBinding {
@NonNull
private final ConstraintLayout root;

@NonNull
public final ImageView pictureImage;

@NonNull
public final ProgressBar pictureProgress;

private SlideshowPictureBinding(@NonNull ConstraintLayout rootView,
    @NonNull ImageView pictureImage, @NonNull ProgressBar pictureProgress) {
  this.root = rootView;
  this.pictureImage = pictureImage;
  this.pictureProgress = pictureProgress;
}

@Override
@NonNull
public ConstraintLayout getRoot() {
  return root;
}

@NonNull
public static SlideshowPictureBinding inflate(@NonNull LayoutInflater inflater,
    @Nullable ViewGroup parent, boolean attachToParent) {
  // Attaching is done by hand below, so the inflated item, not the parent, is the view passed to
  // bind.
  View root = inflater.inflate(R.layout.slideshow_item_picture, parent, false);
  // attachToParent true with a null parent makes addView throw NullPointerException.
  if (attachToParent) {
    parent.addView(root);
  }
  return bind(root);
}

@NonNull
public static SlideshowPictureBinding bind(@NonNull View rootView) {
  int id;
  missingId: {
    id = R.id.ivPicture;
    ImageView pictureImage = ViewBindings.findChildViewById(rootView, id);
    if (pictureImage == null) {
      break missingId;
    }

    id = R.id.pbPicture;
    ProgressBar pictureProgress = ViewBindings.findChildViewById(rootView, id);
    if (pictureProgress == null) {
      break missingId;
    }

    return new SlideshowPictureBinding((ConstraintLayout) rootView, pictureImage, pictureProgress);
  }
  // Reports whichever of ivPicture or pbPicture was missing; if both are, ivPicture is named
  // because it is checked first.
  String missingId = rootView.getResources().getResourceName(id);
  throw new NullPointerException("Missing required view with ID: ".concat(missingId));
}
}
