/*
 * Gives typed access to every view of the reviews_activity layout, including a nested binding for
 * the included bottom_alert_bar. inflate builds the tree detached unless asked to attach it, then
 * bind resolves twelve views in a fixed order: the included bar, the rating card, the five star
 * images, the reviews list, the toolbar and its AppBarLayout, the rating title and the divider.
 * The first lookup that returns null ends the search, and the exception names that id. A returned
 * binding therefore has no null fields.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calvifen.marmiton.activities.R;
import com.google.android.material.appbar.AppBarLayout;

public final class ReviewsActivityBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The included layout is exposed as its own binding, so its inner views are reached through this
   * field rather than as fields of this class.
   */
  @NonNull
  public final BottomSheetBinding bottomAlertBar;

  @NonNull
  public final CardView ratingCard;

  /**
   * The five stars are separate fields, not an array, so code that shows a rating addresses each
   * one individually.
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
  public final RecyclerView reviews;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final AppBarLayout toolbarLayout;

  @NonNull
  public final TextView ratingTitle;

  @NonNull
  public final View divider;

  private ReviewsActivityBinding(@NonNull ConstraintLayout rootView,
      @NonNull BottomSheetBinding bottomAlertBar, @NonNull CardView ratingCard,
      @NonNull ImageView ratingStar1, @NonNull ImageView ratingStar2,
      @NonNull ImageView ratingStar3, @NonNull ImageView ratingStar4,
      @NonNull ImageView ratingStar5, @NonNull RecyclerView reviews, @NonNull Toolbar toolbar,
      @NonNull AppBarLayout toolbarLayout, @NonNull TextView ratingTitle, @NonNull View divider) {
    this.rootView = rootView;
    this.bottomAlertBar = bottomAlertBar;
    this.ratingCard = ratingCard;
    this.ratingStar1 = ratingStar1;
    this.ratingStar2 = ratingStar2;
    this.ratingStar3 = ratingStar3;
    this.ratingStar4 = ratingStar4;
    this.ratingStar5 = ratingStar5;
    this.reviews = reviews;
    this.toolbar = toolbar;
    this.toolbarLayout = toolbarLayout;
    this.ratingTitle = ratingTitle;
    this.divider = divider;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReviewsActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Used when there is no container: nothing is attached, and the caller decides where getRoot()
    // is placed.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReviewsActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only shapes the root's layout params at this point. Attaching happens below when
    // requested, and a null parent with attachToParent true throws in addView.
    View root = inflater.inflate(R.layout.reviews_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReviewsActivityBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    missingId: {
      id = R.id.bottom_alert_bar;
      // The include is found as a plain View first, because the views inside it are resolved by
      // its own binding class.
      View bottomAlertBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomAlertBar == null) {
        break missingId;
      }
      // The nested binding is built before any later lookup, so anything BottomSheetBinding.bind
      // throws surfaces ahead of a missing-view error for the ids below.
      BottomSheetBinding bottomAlertBar_ = BottomSheetBinding.bind(bottomAlertBar);

      id = R.id.cvRating;
      CardView ratingCard = ViewBindings.findChildViewById(rootView, id);
      if (ratingCard == null) {
        break missingId;
      }

      // Stars are checked in order from 1 to 5. If star 3 is missing, id is R.id.ivRatingStar3 at
      // the break and stars 4 and 5 are never looked up.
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

      id = R.id.rvReviews;
      RecyclerView reviews = ViewBindings.findChildViewById(rootView, id);
      if (reviews == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toolbarLayout;
      // The toolbar and its AppBarLayout are looked up independently, so both ids must exist even
      // though one may sit inside the other.
      AppBarLayout toolbarLayout = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLayout == null) {
        break missingId;
      }

      id = R.id.tvRatingTitle;
      TextView ratingTitle = ViewBindings.findChildViewById(rootView, id);
      if (ratingTitle == null) {
        break missingId;
      }

      id = R.id.vDivider;
      // Typed as a plain View, so any widget class with this id satisfies the lookup.
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      // The cast requires a ConstraintLayout root. The nested BottomSheetBinding is passed here,
      // not the raw included view.
      return new ReviewsActivityBinding((ConstraintLayout) rootView, bottomAlertBar_, ratingCard,
          ratingStar1, ratingStar2, ratingStar3, ratingStar4, ratingStar5, reviews, toolbar,
          toolbarLayout, ratingTitle, divider);
    }
    // Reached only through a break, with id holding the one lookup that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
