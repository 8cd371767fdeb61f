/*
 * Binds a recipe rating screen: a toolbar inside an app bar, a name text, a picture card with an
 * image, five star images in a linear layout, a progress bar, a comment field with its title, a
 * send button and an included bottom alert bar. inflate builds the layout either detached or
 * attached, then bind looks up seventeen views by id and wraps the alert bar subtree in its own
 * BottomSheetBinding. Every field is final and set once in the constructor, so a failed lookup
 * stops construction instead of leaving a partly filled binding.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calvifen.marmiton.activities.R;
import com.google.android.material.appbar.AppBarLayout;

public final class RatingRecipeBinding implements ViewBinding {
@NonNull
private final ConstraintLayout root;

@NonNull
public final Button sendButton;

/**
 * Unlike the other fields, this is a nested binding rather than a view; its own fields reach into
 * the alert bar subtree.
 */
@NonNull
public final BottomSheetBinding bottomAlertBar;

@NonNull
public final CardView pictureCard;

@NonNull
public final EditText commentEditText;

@NonNull
public final ImageView pictureImage;

/**
 * The five stars are separate fields numbered to match the ids ivRatingStar1 to ivRatingStar5, and
 * no array groups them, so code that walks them must name all five.
 */
@NonNull
public final ImageView ratingStar1;

@NonNull
public final ImageView ratingStar2;

@NonNull
public final ImageView ratingStar3;

@NonNull
public final ImageView ratingStar4;

@NonNull
public final ImageView ratingStar5;

@NonNull
public final LinearLayout ratingLayout;

@NonNull
public final ProgressBar ratingProgress;

@NonNull
public final Toolbar toolbar;

@NonNull
public final AppBarLayout toolbarLayout;

@NonNull
public final TextView commentTitle;

@NonNull
public final TextView nameText;

@NonNull
public final TextView ratingTitle;

private RatingRecipeBinding(@NonNull ConstraintLayout rootView, @NonNull Button sendButton,
    @NonNull BottomSheetBinding bottomAlertBar, @NonNull CardView pictureCard,
    @NonNull EditText commentEditText, @NonNull ImageView pictureImage,
    @NonNull ImageView ratingStar1, @NonNull ImageView ratingStar2,
    @NonNull ImageView ratingStar3, @NonNull ImageView ratingStar4,
    @NonNull ImageView ratingStar5, @NonNull LinearLayout ratingLayout,
    @NonNull ProgressBar ratingProgress, @NonNull Toolbar toolbar,
    @NonNull AppBarLayout toolbarLayout, @NonNull TextView commentTitle,
    @NonNull TextView nameText, @NonNull TextView ratingTitle) {
  this.root = rootView;
  this.sendButton = sendButton;
  this.bottomAlertBar = bottomAlertBar;
  this.pictureCard = pictureCard;
  this.commentEditText = commentEditText;
  this.pictureImage = pictureImage;
  this.ratingStar1 = ratingStar1;
  this.ratingStar2 = ratingStar2;
  this.ratingStar3 = ratingStar3;
  this.ratingStar4 = ratingStar4;
  this.ratingStar5 = ratingStar5;
  this.ratingLayout = ratingLayout;
  this.ratingProgress = ratingProgress;
  this.toolbar = toolbar;
  this.toolbarLayout = toolbarLayout;
  this.commentTitle = commentTitle;
  this.nameText = nameText;
  this.ratingTitle = ratingTitle;
}

@Override
@NonNull
public ConstraintLayout getRoot() {
  return root;
}

@NonNull
public static RatingRecipeBinding inflate(@NonNull LayoutInflater inflater) {
  // The parameterless form gives the root no container layout params and leaves it unattached.
  return inflate(inflater, null, false);
}

@NonNull
public static RatingRecipeBinding inflate(@NonNull LayoutInflater inflater,
    @Nullable ViewGroup parent, boolean attachToParent) {
  // parent is used only for layout params; attaching is done below so the binding always wraps the
  // inflated root and not the parent.
  View root = inflater.inflate(R.layout.rating_recipe_activity, parent, false);
  // A true attachToParent requires a non-null parent, or addView throws NullPointerException.
  if (attachToParent) {
    parent.addView(root);
  }
  return bind(root);
}

@NonNull
public static RatingRecipeBinding bind(@NonNull View rootView) {
  int id;
  missingId: {
    id = R.id.bSend;
    Button sendButton = ViewBindings.findChildViewById(rootView, id);
    if (sendButton == null) {
      break missingId;
    }

    id = R.id.bottom_alert_bar;
    // The alert bar is fetched as a plain View because only its presence is checked here;
    // BottomSheetBinding.bind resolves its children.
    View bottomAlertBar = ViewBindings.findChildViewById(rootView, id);
    if (bottomAlertBar == null) {
      break missingId;
    }
    // The nested binding is built before the remaining lookups, and nothing here catches what
    // BottomSheetBinding.bind throws, so such a failure ends this bind before cvPicture is
    // checked.
    BottomSheetBinding bindingBottomAlertBar = BottomSheetBinding.bind(bottomAlertBar);

    id = R.id.cvPicture;
    CardView pictureCard = ViewBindings.findChildViewById(rootView, id);
    if (pictureCard == null) {
      break missingId;
    }

    id = R.id.etComment;
    EditText commentEditText = ViewBindings.findChildViewById(rootView, id);
    if (commentEditText == null) {
      break missingId;
    }

    id = R.id.ivPicture;
    ImageView pictureImage = ViewBindings.findChildViewById(rootView, id);
    if (pictureImage == null) {
      break missingId;
    }

    id = R.id.ivRatingStar1;
    ImageView ratingStar1 = ViewBindings.findChildViewById(rootView, id);
    if (ratingStar1 == null) {
      break missingId;
    }

    id = R.id.ivRatingStar2;
    ImageView ratingStar2 = ViewBindings.findChildViewById(rootView, id);
    if (ratingStar2 == null) {
      break missingId;
    }

    id = R.id.ivRatingStar3;
    ImageView ratingStar3 = ViewBindings.findChildViewById(rootView, id);
    if (ratingStar3 == null) {
      break missingId;
    }

    id = R.id.ivRatingStar4;
    ImageView ratingStar4 = ViewBindings.findChildViewById(rootView, id);
    if (ratingStar4 == null) {
      break missingId;
    }

    id = R.id.ivRatingStar5;
    ImageView ratingStar5 = ViewBindings.findChildViewById(rootView, id);
    if (ratingStar5 == null) {
      break missingId;
    }

    id = R.id.llRating;
    LinearLayout ratingLayout = ViewBindings.findChildViewById(rootView, id);
    if (ratingLayout == null) {
      break missingId;
    }

    id = R.id.pbRating;
    ProgressBar ratingProgress = ViewBindings.findChildViewById(rootView, id);
    if (ratingProgress == null) {
      break missingId;
    }

    id = R.id.toolbar;
    Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
    if (toolbar == null) {
      break missingId;
    }

    id = R.id.toolbarLayout;
    AppBarLayout toolbarLayout = ViewBindings.findChildViewById(rootView, id);
    if (toolbarLayout == null) {
      break missingId;
    }

    id = R.id.tvCommentTitle;
    TextView commentTitle = ViewBindings.findChildViewById(rootView, id);
    if (commentTitle == null) {
      break missingId;
    }

    id = R.id.tvName;
    TextView nameText = ViewBindings.findChildViewById(rootView, id);
    if (nameText == null) {
      break missingId;
    }

    id = R.id.tvRatingTitle;
    TextView ratingTitle = ViewBindings.findChildViewById(rootView, id);
    if (ratingTitle == null) {
      break missingId;
    }

    // The cast throws ClassCastException when rootView is not a ConstraintLayout, even if all
    // seventeen children were found.
    return new RatingRecipeBinding((ConstraintLayout) rootView, sendButton, bindingBottomAlertBar,
        pictureCard, commentEditText, pictureImage, ratingStar1, ratingStar2, ratingStar3,
        ratingStar4, ratingStar5, ratingLayout, ratingProgress, toolbar, toolbarLayout,
        commentTitle, nameText, ratingTitle);
  }
  // id holds the id whose lookup failed. For example, if ivRatingStar3 is absent, the message
  // carries that name and the ids after it are never tried.
  String missingId = rootView.getResources().getResourceName(id);
  throw new NullPointerException("Missing required view with ID: ".concat(missingId));
}
}
