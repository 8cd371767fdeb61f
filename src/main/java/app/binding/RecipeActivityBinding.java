/*
 * Binds the views of the recipe_activity layout to typed final fields, so callers reach each child
 * through one object instead of looking up ids themselves. A caller either inflates the layout
 * through one of the inflate overloads or passes an already-inflated root to bind. bind looks up
 * every required id beneath that root in a fixed order and stops at the first id it cannot find.
 * That id's resource name is put into a NullPointerException; otherwise all results go to the
 * private constructor. Two of the ids are wrapped in nested binding objects rather than kept as
 * raw views.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calvifen.marmiton.activities.R;
import com.calvifen.marmiton.androidApp.component.HorizontalPicturesLayout;
import com.calvifen.marmiton.androidApp.component.IngredientListLayout;
import com.calvifen.marmiton.androidApp.component.MarmitonLoader;
import com.calvifen.marmiton.androidApp.component.TabsComponent;
import com.calvifen.marmiton.androidApp.component.ToastBarLayout;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Instances are immutable: every field is final and set once by the private constructor, so the
 * only way to get one is through bind, directly or via inflate, and a built instance never has a
 * null field.
 */
public final class RecipeActivityBinding implements ViewBinding {
  /**
   * Kept private and returned by getRoot; its type is CoordinatorLayout because bind casts the
   * root view to that class before building the instance.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final FrameLayout adContainer;

  @NonNull
  public final FrameLayout adDynContainer;

  @NonNull
  public final Button bNewsLetter;

  @NonNull
  public final FrameLayout bannerAdContainer;

  /**
   * Holds a nested binding built by BottomSheetBinding.bind over the view with id
   * bottom_alert_bar, not the view itself, so its children are reached through this object.
   */
  @NonNull
  public final BottomSheetBinding bottomAlertBar;

  @NonNull
  public final View bottomMargin;

  @NonNull
  public final CircleImageView civPictoAuthor;

  @NonNull
  public final ConstraintLayout clLoader;

  @NonNull
  public final CollapsingToolbarLayout collapsingToolbarLayout;

  @NonNull
  public final CardView cvRating;

  @NonNull
  public final CardView cvStepByStep;

  @NonNull
  public final EditText etPersonalNote;

  /**
   * Also a nested binding, made by SponsoringItemBinding.bind from the view with id
   * expandedToolbar; the raw view is not stored here.
   */
  @NonNull
  public final SponsoringItemBinding expandedToolbar;

  @NonNull
  public final ImageButton ibPersonalNote;

  @NonNull
  public final IngredientListLayout illIngredients;

  /**
   * Bound from id ivAddFavorite; field names do not always repeat their id, so search for the id
   * in bind before renaming the view in the layout.
   */
  @NonNull
  public final ImageView addFavoriteImage;

  @NonNull
  public final ImageView ivCost;

  @NonNull
  public final ImageView ivDifficulty;

  /**
   * Bound from id ivLoaderAnim and typed as the MarmitonLoader class, so the view with that id
   * must be of that class or the lookup fails with a cast error.
   */
  @NonNull
  public final MarmitonLoader loaderImage;

  @NonNull
  public final ImageView ivLogoNewsLetter;

  @NonNull
  public final ImageView ivMainPicture;

  /**
   * The five stars are separate fields, one per id ivRatingStar1 to ivRatingStar5; code that
   * treats them as a row has to address each field by name.
   */
  @NonNull
  public final ImageView ivRatingStar1;

  @NonNull
  public final ImageView ivRatingStar2;

  @NonNull
  public final ImageView ivRatingStar3;

  @NonNull
  public final ImageView ivRatingStar4;

  @NonNull
  public final ImageView ivRatingStar5;

  /**
   * Bound from id ivStepByStep.
   */
  @NonNull
  public final ImageView stepByStepImage;

  /**
   * Bound from id ivTimer.
   */
  @NonNull
  public final ImageView timerImage;

  @NonNull
  public final ImageView ivVideoPlayer;

  /**
   * Bound from id llAddFavorite.
   */
  @NonNull
  public final LinearLayout addFavoriteLayout;

  /**
   * Bound from id llContainer.
   */
  @NonNull
  public final LinearLayout containerLayout;

  /**
   * Bound from id pbFavorites.
   */
  @NonNull
  public final ProgressBar favoritesProgress;

  @NonNull
  public final ProgressBar pbPersonalNote;

  @NonNull
  public final HorizontalPicturesLayout picturesLayout;

  @NonNull
  public final RecyclerView rvReviews;

  @NonNull
  public final RecyclerView rvStepRecipe;

  @NonNull
  public final RecyclerView rvUtensils;

  /**
   * Its id is read from com.batch.android.R rather than the app's own R class, so the scroll view
   * in the layout must carry that id.
   */
  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final FrameLayout taboolaContainer;

  @NonNull
  public final TabsComponent tabsIngredient;

  @NonNull
  public final ToastBarLayout tblToast;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final AppBarLayout toolbarLayout;

  /**
   * Bound from id tvAddFavorite.
   */
  @NonNull
  public final TextView addFavoriteText;

  /**
   * Typed LinearLayout though its id is tvAddPictureRating; the declared type here must match the
   * view class in the layout, whatever the id prefix suggests.
   */
  @NonNull
  public final LinearLayout addPictureRatingLayout;

  @NonNull
  public final TextView tvAuthor;

  @NonNull
  public final TextView tvAuthorShowRecipe;

  /**
   * Bound from id tvCookTime.
   */
  @NonNull
  public final TextView cookTimeText;

  @NonNull
  public final TextView tvCost;

  @NonNull
  public final TextView tvDifficulty;

  @NonNull
  public final TextView tvNoteAuthorContent;

  @NonNull
  public final TextView tvNoteAuthorTitle;

  @NonNull
  public final TextView tvPictoAuthor;

  /**
   * Bound from id tvPreparationTime.
   */
  @NonNull
  public final TextView preparationTimeText;

  @NonNull
  public final TextView tvRatingTitle;

  /**
   * Bound from id tvRestTime.
   */
  @NonNull
  public final TextView restTimeText;

  @NonNull
  public final TextView tvShowMoreReview;

  @NonNull
  public final TextView tvStepByStep;

  @NonNull
  public final TextView tvSubtitleNewsLetter;

  @NonNull
  public final TextView tvTimer;

  @NonNull
  public final TextView tvTitleNewsLetter;

  @NonNull
  public final TextView tvTitleReview;

  /**
   * Bound from id tvTotalTime.
   */
  @NonNull
  public final TextView totalTimeText;

  @NonNull
  public final View vDividerAuthorBottom;

  @NonNull
  public final View vDividerAuthorTop;

  @NonNull
  public final View vTimeDivider;

  /**
   * Takes one argument per field in the same order as the call at the end of bind. Many neighbours
   * share a type, for example the long run of TextView and ImageView arguments, so swapping two of
   * them still compiles and silently wires the wrong view to a field.
   */
  private RecipeActivityBinding(@NonNull CoordinatorLayout rootView,
      @NonNull FrameLayout adContainer, @NonNull FrameLayout adDynContainer,
      @NonNull Button bNewsLetter, @NonNull FrameLayout bannerAdContainer,
      @NonNull BottomSheetBinding bottomAlertBar, @NonNull View bottomMargin,
      @NonNull CircleImageView civPictoAuthor, @NonNull ConstraintLayout clLoader,
      @NonNull CollapsingToolbarLayout collapsingToolbarLayout, @NonNull CardView cvRating,
      @NonNull CardView cvStepByStep, @NonNull EditText etPersonalNote,
      @NonNull SponsoringItemBinding expandedToolbar, @NonNull ImageButton ibPersonalNote,
      @NonNull IngredientListLayout illIngredients, @NonNull ImageView addFavoriteImage,
      @NonNull ImageView ivCost, @NonNull ImageView ivDifficulty,
      @NonNull MarmitonLoader loaderImage, @NonNull ImageView ivLogoNewsLetter,
      @NonNull ImageView ivMainPicture, @NonNull ImageView ivRatingStar1,
      @NonNull ImageView ivRatingStar2, @NonNull ImageView ivRatingStar3,
      @NonNull ImageView ivRatingStar4, @NonNull ImageView ivRatingStar5,
      @NonNull ImageView stepByStepImage, @NonNull ImageView timerImage,
      @NonNull ImageView ivVideoPlayer, @NonNull LinearLayout addFavoriteLayout,
      @NonNull LinearLayout containerLayout, @NonNull ProgressBar favoritesProgress,
      @NonNull ProgressBar pbPersonalNote, @NonNull HorizontalPicturesLayout picturesLayout,
      @NonNull RecyclerView rvReviews, @NonNull RecyclerView rvStepRecipe,
      @NonNull RecyclerView rvUtensils, @NonNull NestedScrollView scrollView,
      @NonNull FrameLayout taboolaContainer, @NonNull TabsComponent tabsIngredient,
      @NonNull ToastBarLayout tblToast, @NonNull Toolbar toolbar,
      @NonNull AppBarLayout toolbarLayout, @NonNull TextView addFavoriteText,
      @NonNull LinearLayout addPictureRatingLayout, @NonNull TextView tvAuthor,
      @NonNull TextView tvAuthorShowRecipe, @NonNull TextView cookTimeText,
      @NonNull TextView tvCost, @NonNull TextView tvDifficulty,
      @NonNull TextView tvNoteAuthorContent, @NonNull TextView tvNoteAuthorTitle,
      @NonNull TextView tvPictoAuthor, @NonNull TextView preparationTimeText,
      @NonNull TextView tvRatingTitle, @NonNull TextView restTimeText,
      @NonNull TextView tvShowMoreReview, @NonNull TextView tvStepByStep,
      @NonNull TextView tvSubtitleNewsLetter, @NonNull TextView tvTimer,
      @NonNull TextView tvTitleNewsLetter, @NonNull TextView tvTitleReview,
      @NonNull TextView totalTimeText, @NonNull View vDividerAuthorBottom,
      @NonNull View vDividerAuthorTop, @NonNull View vTimeDivider) {
    // Each assignment copies one argument to its field; no check is made here because bind has
    // already rejected null lookups.
    this.rootView = rootView;
    this.adContainer = adContainer;
    this.adDynContainer = adDynContainer;
    this.bNewsLetter = bNewsLetter;
    this.bannerAdContainer = bannerAdContainer;
    this.bottomAlertBar = bottomAlertBar;
    this.bottomMargin = bottomMargin;
    this.civPictoAuthor = civPictoAuthor;
    this.clLoader = clLoader;
    this.collapsingToolbarLayout = collapsingToolbarLayout;
    this.cvRating = cvRating;
    this.cvStepByStep = cvStepByStep;
    this.etPersonalNote = etPersonalNote;
    this.expandedToolbar = expandedToolbar;
    this.ibPersonalNote = ibPersonalNote;
    this.illIngredients = illIngredients;
    this.addFavoriteImage = addFavoriteImage;
    this.ivCost = ivCost;
    this.ivDifficulty = ivDifficulty;
    this.loaderImage = loaderImage;
    this.ivLogoNewsLetter = ivLogoNewsLetter;
    this.ivMainPicture = ivMainPicture;
    this.ivRatingStar1 = ivRatingStar1;
    this.ivRatingStar2 = ivRatingStar2;
    this.ivRatingStar3 = ivRatingStar3;
    this.ivRatingStar4 = ivRatingStar4;
    this.ivRatingStar5 = ivRatingStar5;
    this.stepByStepImage = stepByStepImage;
    this.timerImage = timerImage;
    this.ivVideoPlayer = ivVideoPlayer;
    this.addFavoriteLayout = addFavoriteLayout;
    this.containerLayout = containerLayout;
    this.favoritesProgress = favoritesProgress;
    this.pbPersonalNote = pbPersonalNote;
    this.picturesLayout = picturesLayout;
    this.rvReviews = rvReviews;
    this.rvStepRecipe = rvStepRecipe;
    this.rvUtensils = rvUtensils;
    this.scrollView = scrollView;
    this.taboolaContainer = taboolaContainer;
    this.tabsIngredient = tabsIngredient;
    this.tblToast = tblToast;
    this.toolbar = toolbar;
    this.toolbarLayout = toolbarLayout;
    this.addFavoriteText = addFavoriteText;
    this.addPictureRatingLayout = addPictureRatingLayout;
    this.tvAuthor = tvAuthor;
    this.tvAuthorShowRecipe = tvAuthorShowRecipe;
    this.cookTimeText = cookTimeText;
    this.tvCost = tvCost;
    this.tvDifficulty = tvDifficulty;
    this.tvNoteAuthorContent = tvNoteAuthorContent;
    this.tvNoteAuthorTitle = tvNoteAuthorTitle;
    this.tvPictoAuthor = tvPictoAuthor;
    this.preparationTimeText = preparationTimeText;
    this.tvRatingTitle = tvRatingTitle;
    this.restTimeText = restTimeText;
    this.tvShowMoreReview = tvShowMoreReview;
    this.tvStepByStep = tvStepByStep;
    this.tvSubtitleNewsLetter = tvSubtitleNewsLetter;
    this.tvTimer = tvTimer;
    this.tvTitleNewsLetter = tvTitleNewsLetter;
    this.tvTitleReview = tvTitleReview;
    this.totalTimeText = totalTimeText;
    this.vDividerAuthorBottom = vDividerAuthorBottom;
    this.vDividerAuthorTop = vDividerAuthorTop;
    this.vTimeDivider = vTimeDivider;
  }

  /**
   * Returns the same root view given to bind, which is the top of the inflated layout, and the
   * view to pass to setContentView or add to a parent.
   */
  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and without attaching, so layout params from the XML root are not
   * resolved against any parent.
   */
  @NonNull
  public static RecipeActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent may be null only when attachToParent is false; with true, the call to addView on a null
   * parent throws.
   */
  @NonNull
  public static RecipeActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach set to false, because LayoutInflater returns the parent instead
    // of the layout root when attaching. bind needs the layout root, so attaching is done by hand
    // just after.
    View root = inflater.inflate(R.layout.recipe_activity, parent, false);
    if (attachToParent) {
      // Adds the inflated root as the last child of parent, with the layout params inflate built
      // from that parent.
      parent.addView(root);
    }
    // Any missing id surfaces here as the exception from bind, after the view may already have
    // been added to parent.
    return bind(root);
  }

  /**
   * Looks up each required id under rootView with ViewBindings.findChildViewById, in field order.
   * The first null lookup jumps out of the labelled block. Only when every lookup succeeds is the
   * instance built, so ids after the first missing one are never checked.
   */
  @NonNull
  public static RecipeActivityBinding bind(@NonNull View rootView) {
    // Holds the id being looked up at each step, so after a break it names the view that was not
    // found.
    int id;
    // The label lets any failed lookup leave the whole block with one break and reach the shared
    // error code below, instead of repeating the throw at each step.
    missingId: {
      // Each step first records its id and then looks it up; keep that order, or a failure would
      // report the previous step's id.
      id = R.id.adContainer;
      // The lookup's generic return type is inferred from the variable, so a view of another class
      // under this id fails with a ClassCastException at this assignment, not with the missing-id
      // error.
      FrameLayout adContainer = ViewBindings.findChildViewById(rootView, R.id.adContainer);
      if (adContainer == null) {
        break missingId;
      }

      id = R.id.adDynContainer;
      FrameLayout adDynContainer = ViewBindings.findChildViewById(rootView, R.id.adDynContainer);
      if (adDynContainer == null) {
        break missingId;
      }

      id = R.id.bNewsLetter;
      Button bNewsLetter = ViewBindings.findChildViewById(rootView, R.id.bNewsLetter);
      if (bNewsLetter == null) {
        break missingId;
      }

      id = R.id.bannerAdContainer;
      FrameLayout bannerAdContainer = ViewBindings.findChildViewById(rootView, R.id.bannerAdContainer);
      if (bannerAdContainer == null) {
        break missingId;
      }

      // Underscore names come from the id bottom_alert_bar; the found view is only a stepping
      // stone for the nested binding.
      id = R.id.bottom_alert_bar;
      View bottom_alert_bar = ViewBindings.findChildViewById(rootView, R.id.bottom_alert_bar);
      if (bottom_alert_bar == null) {
        break missingId;
      }
      // The nested binding is made only after the null check, so BottomSheetBinding.bind never
      // receives null from here; what it requires of the view's children is up to that class.
      BottomSheetBinding binding_bottom_alert_bar = BottomSheetBinding.bind(bottom_alert_bar);

      id = R.id.bottomMargin;
      View bottomMargin = ViewBindings.findChildViewById(rootView, R.id.bottomMargin);
      if (bottomMargin == null) {
        break missingId;
      }

      id = R.id.civPictoAuthor;
      CircleImageView civPictoAuthor = ViewBindings.findChildViewById(rootView, R.id.civPictoAuthor);
      if (civPictoAuthor == null) {
        break missingId;
      }

      id = R.id.clLoader;
      ConstraintLayout clLoader = ViewBindings.findChildViewById(rootView, R.id.clLoader);
      if (clLoader == null) {
        break missingId;
      }

      id = R.id.collapsingToolbarLayout;
      CollapsingToolbarLayout collapsingToolbarLayout = ViewBindings.findChildViewById(rootView, R.id.collapsingToolbarLayout);
      if (collapsingToolbarLayout == null) {
        break missingId;
      }

      id = R.id.cvRating;
      CardView cvRating = ViewBindings.findChildViewById(rootView, R.id.cvRating);
      if (cvRating == null) {
        break missingId;
      }

      id = R.id.cvStepByStep;
      CardView cvStepByStep = ViewBindings.findChildViewById(rootView, R.id.cvStepByStep);
      if (cvStepByStep == null) {
        break missingId;
      }

      id = R.id.etPersonalNote;
      EditText etPersonalNote = ViewBindings.findChildViewById(rootView, R.id.etPersonalNote);
      if (etPersonalNote == null) {
        break missingId;
      }

      // Same two-stage pattern as bottom_alert_bar: find the view, check it, then wrap it.
      id = R.id.expandedToolbar;
      View expandedToolbar = ViewBindings.findChildViewById(rootView, R.id.expandedToolbar);
      if (expandedToolbar == null) {
        break missingId;
      }
      // The wrapped binding, not the view, is what reaches the constructor as expandedToolbar.
      SponsoringItemBinding binding_expandedToolbar = SponsoringItemBinding.bind(expandedToolbar);

      id = R.id.ibPersonalNote;
      ImageButton ibPersonalNote = ViewBindings.findChildViewById(rootView, R.id.ibPersonalNote);
      if (ibPersonalNote == null) {
        break missingId;
      }

      id = R.id.illIngredients;
      IngredientListLayout illIngredients = ViewBindings.findChildViewById(rootView, R.id.illIngredients);
      if (illIngredients == null) {
        break missingId;
      }

      // Local names follow the field names, not the ids, so ivAddFavorite is stored in
      // addFavoriteImage.
      id = R.id.ivAddFavorite;
      ImageView addFavoriteImage = ViewBindings.findChildViewById(rootView, R.id.ivAddFavorite);
      if (addFavoriteImage == null) {
        break missingId;
      }

      id = R.id.ivCost;
      ImageView ivCost = ViewBindings.findChildViewById(rootView, R.id.ivCost);
      if (ivCost == null) {
        break missingId;
      }

      id = R.id.ivDifficulty;
      ImageView ivDifficulty = ViewBindings.findChildViewById(rootView, R.id.ivDifficulty);
      if (ivDifficulty == null) {
        break missingId;
      }

      id = R.id.ivLoaderAnim;
      MarmitonLoader loaderImage = ViewBindings.findChildViewById(rootView, R.id.ivLoaderAnim);
      if (loaderImage == null) {
        break missingId;
      }

      id = R.id.ivLogoNewsLetter;
      ImageView ivLogoNewsLetter = ViewBindings.findChildViewById(rootView, R.id.ivLogoNewsLetter);
      if (ivLogoNewsLetter == null) {
        break missingId;
      }

      id = R.id.ivMainPicture;
      ImageView ivMainPicture = ViewBindings.findChildViewById(rootView, R.id.ivMainPicture);
      if (ivMainPicture == null) {
        break missingId;
      }

      id = R.id.ivRatingStar1;
      ImageView ivRatingStar1 = ViewBindings.findChildViewById(rootView, R.id.ivRatingStar1);
      if (ivRatingStar1 == null) {
        break missingId;
      }

      id = R.id.ivRatingStar2;
      ImageView ivRatingStar2 = ViewBindings.findChildViewById(rootView, R.id.ivRatingStar2);
      if (ivRatingStar2 == null) {
        break missingId;
      }

      id = R.id.ivRatingStar3;
      ImageView ivRatingStar3 = ViewBindings.findChildViewById(rootView, R.id.ivRatingStar3);
      if (ivRatingStar3 == null) {
        break missingId;
      }

      id = R.id.ivRatingStar4;
      ImageView ivRatingStar4 = ViewBindings.findChildViewById(rootView, R.id.ivRatingStar4);
      if (ivRatingStar4 == null) {
        break missingId;
      }

      id = R.id.ivRatingStar5;
      ImageView ivRatingStar5 = ViewBindings.findChildViewById(rootView, R.id.ivRatingStar5);
      if (ivRatingStar5 == null) {
        break missingId;
      }

      id = R.id.ivStepByStep;
      ImageView stepByStepImage = ViewBindings.findChildViewById(rootView, R.id.ivStepByStep);
      if (stepByStepImage == null) {
        break missingId;
      }

      id = R.id.ivTimer;
      ImageView timerImage = ViewBindings.findChildViewById(rootView, R.id.ivTimer);
      if (timerImage == null) {
        break missingId;
      }

      id = R.id.ivVideoPlayer;
      ImageView ivVideoPlayer = ViewBindings.findChildViewById(rootView, R.id.ivVideoPlayer);
      if (ivVideoPlayer == null) {
        break missingId;
      }

      id = R.id.llAddFavorite;
      LinearLayout addFavoriteLayout = ViewBindings.findChildViewById(rootView, R.id.llAddFavorite);
      if (addFavoriteLayout == null) {
        break missingId;
      }

      id = R.id.llContainer;
      LinearLayout containerLayout = ViewBindings.findChildViewById(rootView, R.id.llContainer);
      if (containerLayout == null) {
        break missingId;
      }

      id = R.id.pbFavorites;
      ProgressBar favoritesProgress = ViewBindings.findChildViewById(rootView, R.id.pbFavorites);
      if (favoritesProgress == null) {
        break missingId;
      }

      id = R.id.pbPersonalNote;
      ProgressBar pbPersonalNote = ViewBindings.findChildViewById(rootView, R.id.pbPersonalNote);
      if (pbPersonalNote == null) {
        break missingId;
      }

      id = R.id.picturesLayout;
      HorizontalPicturesLayout picturesLayout = ViewBindings.findChildViewById(rootView, R.id.picturesLayout);
      if (picturesLayout == null) {
        break missingId;
      }

      id = R.id.rvReviews;
      RecyclerView rvReviews = ViewBindings.findChildViewById(rootView, R.id.rvReviews);
      if (rvReviews == null) {
        break missingId;
      }

      id = R.id.rvStepRecipe;
      RecyclerView rvStepRecipe = ViewBindings.findChildViewById(rootView, R.id.rvStepRecipe);
      if (rvStepRecipe == null) {
        break missingId;
      }

      id = R.id.rvUtensils;
      RecyclerView rvUtensils = ViewBindings.findChildViewById(rootView, R.id.rvUtensils);
      if (rvUtensils == null) {
        break missingId;
      }

      // Both the recorded id and the lookup use the library's R class, so an error message for
      // this step still names the scroll view's id.
      id = com.batch.android.R.id.scrollView;
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, com.batch.android.R.id.scrollView);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.taboolaContainer;
      FrameLayout taboolaContainer = ViewBindings.findChildViewById(rootView, R.id.taboolaContainer);
      if (taboolaContainer == null) {
        break missingId;
      }

      id = R.id.tabsIngredient;
      TabsComponent tabsIngredient = ViewBindings.findChildViewById(rootView, R.id.tabsIngredient);
      if (tabsIngredient == null) {
        break missingId;
      }

      id = R.id.tblToast;
      ToastBarLayout tblToast = ViewBindings.findChildViewById(rootView, R.id.tblToast);
      if (tblToast == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, R.id.toolbar);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toolbarLayout;
      AppBarLayout toolbarLayout = ViewBindings.findChildViewById(rootView, R.id.toolbarLayout);
      if (toolbarLayout == null) {
        break missingId;
      }

      id = R.id.tvAddFavorite;
      TextView addFavoriteText = ViewBindings.findChildViewById(rootView, R.id.tvAddFavorite);
      if (addFavoriteText == null) {
        break missingId;
      }

      // Looked up as a LinearLayout under a tv-prefixed id; the variable type here is what the
      // layout view must be.
      id = R.id.tvAddPictureRating;
      LinearLayout addPictureRatingLayout = ViewBindings.findChildViewById(rootView, R.id.tvAddPictureRating);
      if (addPictureRatingLayout == null) {
        break missingId;
      }

      id = R.id.tvAuthor;
      TextView tvAuthor = ViewBindings.findChildViewById(rootView, R.id.tvAuthor);
      if (tvAuthor == null) {
        break missingId;
      }

      id = R.id.tvAuthorShowRecipe;
      TextView tvAuthorShowRecipe = ViewBindings.findChildViewById(rootView, R.id.tvAuthorShowRecipe);
      if (tvAuthorShowRecipe == null) {
        break missingId;
      }

      id = R.id.tvCookTime;
      TextView cookTimeText = ViewBindings.findChildViewById(rootView, R.id.tvCookTime);
      if (cookTimeText == null) {
        break missingId;
      }

      id = R.id.tvCost;
      TextView tvCost = ViewBindings.findChildViewById(rootView, R.id.tvCost);
      if (tvCost == null) {
        break missingId;
      }

      id = R.id.tvDifficulty;
      TextView tvDifficulty = ViewBindings.findChildViewById(rootView, R.id.tvDifficulty);
      if (tvDifficulty == null) {
        break missingId;
      }

      id = R.id.tvNoteAuthorContent;
      TextView tvNoteAuthorContent = ViewBindings.findChildViewById(rootView, R.id.tvNoteAuthorContent);
      if (tvNoteAuthorContent == null) {
        break missingId;
      }

      id = R.id.tvNoteAuthorTitle;
      TextView tvNoteAuthorTitle = ViewBindings.findChildViewById(rootView, R.id.tvNoteAuthorTitle);
      if (tvNoteAuthorTitle == null) {
        break missingId;
      }

      id = R.id.tvPictoAuthor;
      TextView tvPictoAuthor = ViewBindings.findChildViewById(rootView, R.id.tvPictoAuthor);
      if (tvPictoAuthor == null) {
        break missingId;
      }

      id = R.id.tvPreparationTime;
      TextView preparationTimeText = ViewBindings.findChildViewById(rootView, R.id.tvPreparationTime);
      if (preparationTimeText == null) {
        break missingId;
      }

      id = R.id.tvRatingTitle;
      TextView tvRatingTitle = ViewBindings.findChildViewById(rootView, R.id.tvRatingTitle);
      if (tvRatingTitle == null) {
        break missingId;
      }

      id = R.id.tvRestTime;
      TextView restTimeText = ViewBindings.findChildViewById(rootView, R.id.tvRestTime);
      if (restTimeText == null) {
        break missingId;
      }

      id = R.id.tvShowMoreReview;
      TextView tvShowMoreReview = ViewBindings.findChildViewById(rootView, R.id.tvShowMoreReview);
      if (tvShowMoreReview == null) {
        break missingId;
      }

      id = R.id.tvStepByStep;
      TextView tvStepByStep = ViewBindings.findChildViewById(rootView, R.id.tvStepByStep);
      if (tvStepByStep == null) {
        break missingId;
      }

      id = R.id.tvSubtitleNewsLetter;
      TextView tvSubtitleNewsLetter = ViewBindings.findChildViewById(rootView, R.id.tvSubtitleNewsLetter);
      if (tvSubtitleNewsLetter == null) {
        break missingId;
      }

      id = R.id.tvTimer;
      TextView tvTimer = ViewBindings.findChildViewById(rootView, R.id.tvTimer);
      if (tvTimer == null) {
        break missingId;
      }

      id = R.id.tvTitleNewsLetter;
      TextView tvTitleNewsLetter = ViewBindings.findChildViewById(rootView, R.id.tvTitleNewsLetter);
      if (tvTitleNewsLetter == null) {
        break missingId;
      }

      id = R.id.tvTitleReview;
      TextView tvTitleReview = ViewBindings.findChildViewById(rootView, R.id.tvTitleReview);
      if (tvTitleReview == null) {
        break missingId;
      }

      id = R.id.tvTotalTime;
      TextView totalTimeText = ViewBindings.findChildViewById(rootView, R.id.tvTotalTime);
      if (totalTimeText == null) {
        break missingId;
      }

      id = R.id.vDividerAuthorBottom;
      View vDividerAuthorBottom = ViewBindings.findChildViewById(rootView, R.id.vDividerAuthorBottom);
      if (vDividerAuthorBottom == null) {
        break missingId;
      }

      id = R.id.vDividerAuthorTop;
      View vDividerAuthorTop = ViewBindings.findChildViewById(rootView, R.id.vDividerAuthorTop);
      if (vDividerAuthorTop == null) {
        break missingId;
      }

      // The last lookup; reaching the line after its check means every id in the block was found.
      id = R.id.vTimeDivider;
      View vTimeDivider = ViewBindings.findChildViewById(rootView, R.id.vTimeDivider);
      if (vTimeDivider == null) {
        break missingId;
      }

      // The cast to CoordinatorLayout assumes the layout's root element is that class; any other
      // root throws ClassCastException here, after all lookups have passed.
      return new RecipeActivityBinding((CoordinatorLayout) rootView, adContainer, adDynContainer,
          bNewsLetter, bannerAdContainer, binding_bottom_alert_bar, bottomMargin, civPictoAuthor,
          clLoader, collapsingToolbarLayout, cvRating, cvStepByStep, etPersonalNote,
          binding_expandedToolbar, ibPersonalNote, illIngredients, addFavoriteImage, ivCost,
          ivDifficulty, loaderImage, ivLogoNewsLetter, ivMainPicture, ivRatingStar1, ivRatingStar2,
          ivRatingStar3, ivRatingStar4, ivRatingStar5, stepByStepImage, timerImage, ivVideoPlayer,
          addFavoriteLayout, containerLayout, favoritesProgress, pbPersonalNote, picturesLayout,
          rvReviews, rvStepRecipe, rvUtensils, scrollView, taboolaContainer, tabsIngredient,
          tblToast, toolbar, toolbarLayout, addFavoriteText, addPictureRatingLayout, tvAuthor,
          tvAuthorShowRecipe, cookTimeText, tvCost, tvDifficulty, tvNoteAuthorContent,
          tvNoteAuthorTitle, tvPictoAuthor, preparationTimeText, tvRatingTitle, restTimeText,
          tvShowMoreReview, tvStepByStep, tvSubtitleNewsLetter, tvTimer, tvTitleNewsLetter,
          tvTitleReview, totalTimeText, vDividerAuthorBottom, vDividerAuthorTop, vTimeDivider);
    }
    // Reached only by a break. getResourceName turns the stored id into its full name, for example
    // a missing ivRatingStar3 gives a name ending in id/ivRatingStar3, so the message points at
    // the view to restore.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as a NullPointerException with the resource name appended, so callers see which view
    // the layout lacks rather than a later null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
