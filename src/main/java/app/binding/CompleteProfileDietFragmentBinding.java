/*
 * Binds the diet step of profile completion. inflate builds the layout, and bind resolves nine
 * child views into public final fields: a next button, a details container, two chevron images,
 * three text views, a ViewPager2 and a dots indicator. Lookups run in ID-name order rather than
 * field order, and the first missing view aborts the whole bind.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.calvifen.marmiton.activities.R;
import com.tbuonomo.viewpagerdotsindicator.SpringDotsIndicator;

public final class CompleteProfileDietFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView allDiets;

  @NonNull
  public final AppCompatImageView chevronLeft;

  @NonNull
  public final AppCompatImageView chevronRight;

  @NonNull
  public final ConstraintLayout detailsLayout;

  @NonNull
  public final TextView dietDescription;

  @NonNull
  public final SpringDotsIndicator dietsIndicator;

  @NonNull
  public final ViewPager2 dietsPager;

  @NonNull
  public final Button nextButton;

  @NonNull
  public final TextView title;

  /**
   * Private, so instances come only from bind, which has already checked that every argument is
   * non-null.
   */
  private CompleteProfileDietFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView allDiets, @NonNull AppCompatImageView chevronLeft,
      @NonNull AppCompatImageView chevronRight, @NonNull ConstraintLayout detailsLayout,
      @NonNull TextView dietDescription, @NonNull SpringDotsIndicator dietsIndicator,
      @NonNull ViewPager2 dietsPager, @NonNull Button nextButton, @NonNull TextView title) {
    this.rootView = rootView;
    this.allDiets = allDiets;
    this.chevronLeft = chevronLeft;
    this.chevronRight = chevronRight;
    this.detailsLayout = detailsLayout;
    this.dietDescription = dietDescription;
    this.dietsIndicator = dietsIndicator;
    this.dietsPager = dietsPager;
    this.nextButton = nextButton;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CompleteProfileDietFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience overload with no parent, so the inflated root is detached and its layout params
    // are not resolved against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CompleteProfileDietFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is never passed to the inflater; the view is added by hand below, which needs
    // a non-null parent when the flag is true.
    View root = inflater.inflate(R.layout.complete_profile_diet_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CompleteProfileDietFragmentBinding bind(@NonNull View rootView) {
    // Reports the first required child view that is missing.
    int id;
    missingId: {
      // Checks follow a fixed order, and each miss breaks out of the block with id left at the
      // failing constant.
      id = R.id.btnNext;
      Button nextButton = ViewBindings.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }

      id = R.id.clDetails;
      ConstraintLayout detailsLayout = ViewBindings.findChildViewById(rootView, id);
      if (detailsLayout == null) {
        break missingId;
      }

      id = R.id.ivChevronLeft;
      AppCompatImageView chevronLeft = ViewBindings.findChildViewById(rootView, id);
      if (chevronLeft == null) {
        break missingId;
      }

      id = R.id.ivChevronRight;
      AppCompatImageView chevronRight = ViewBindings.findChildViewById(rootView, id);
      if (chevronRight == null) {
        break missingId;
      }

      id = R.id.tvAllDiets;
      TextView allDiets = ViewBindings.findChildViewById(rootView, id);
      if (allDiets == null) {
        break missingId;
      }

      id = R.id.tvDietDescription;
      TextView dietDescription = ViewBindings.findChildViewById(rootView, id);
      if (dietDescription == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.vpDiets;
      ViewPager2 dietsPager = ViewBindings.findChildViewById(rootView, id);
      if (dietsPager == null) {
        break missingId;
      }

      id = R.id.vpDietsIndicator;
      SpringDotsIndicator dietsIndicator = ViewBindings.findChildViewById(rootView, id);
      if (dietsIndicator == null) {
        break missingId;
      }

      // Arguments are reordered from lookup order into constructor order, and the root cast throws
      // ClassCastException if the layout root is not a ConstraintLayout.
      return new CompleteProfileDietFragmentBinding((ConstraintLayout) rootView, allDiets,
          chevronLeft, chevronRight, detailsLayout, dietDescription, dietsIndicator, dietsPager,
          nextButton, title);
    }
    // For example, with both tvTitle and vpDiets absent, the break happens at tvTitle, so only a
    // name of the form package:id/tvTitle reaches the message.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException signals a layout that lacks a required view, while getResourceName
    // above throws on its own if the ID is unknown to the resources.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
