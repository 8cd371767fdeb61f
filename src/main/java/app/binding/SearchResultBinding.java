/*
 * Binds search_result_activity under a ConstraintLayout root. It holds an ad container, a nested
 * BottomSheetBinding for the bottom alert bar, a progress bar, autocomplete and recipe
 * RecyclerViews, a SearchAutocompleteEditText, a ToastBarLayout and a toolbar with its
 * AppBarLayout. Callers reach it through an inflate overload or by calling bind on an existing
 * view. bind resolves every view by id and either returns a holder with all fields set or throws
 * naming the first missing id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calvifen.marmiton.activities.R;
import com.calvifen.marmiton.androidApp.component.SearchAutocompleteEditText;
import com.calvifen.marmiton.androidApp.component.ToastBarLayout;
import com.google.android.material.appbar.AppBarLayout;

public final class SearchResultBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout adContainer;

  /**
   * Holds the binding built over the bottom_alert_bar view, not the view itself.
   */
  @NonNull
  public final BottomSheetBinding bottomAlertBar;

  @NonNull
  public final RecyclerView autocompleteList;

  @NonNull
  public final RecyclerView recipesList;

  @NonNull
  public final SearchAutocompleteEditText searchEditText;

  @NonNull
  public final ToastBarLayout toastBar;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final AppBarLayout toolbarLayout;

  /**
   * Found under id pbAutocomplete; it is looked up third in bind but passed last to the
   * constructor, so the two orders must be kept apart when editing.
   */
  @NonNull
  public final ProgressBar progressBar;

  private SearchResultBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout adContainer, @NonNull BottomSheetBinding bottomAlertBar,
      @NonNull RecyclerView autocompleteList, @NonNull RecyclerView recipesList,
      @NonNull SearchAutocompleteEditText searchEditText, @NonNull ToastBarLayout toastBar,
      @NonNull Toolbar toolbar, @NonNull AppBarLayout toolbarLayout,
      @NonNull ProgressBar progressBar) {
    this.rootView = rootView;
    this.adContainer = adContainer;
    this.bottomAlertBar = bottomAlertBar;
    this.autocompleteList = autocompleteList;
    this.recipesList = recipesList;
    this.searchEditText = searchEditText;
    this.toastBar = toastBar;
    this.toolbar = toolbar;
    this.toolbarLayout = toolbarLayout;
    this.progressBar = progressBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchResultBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching: the root is created detached, without container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SearchResultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params; the explicit addView below means attachToParent true
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.search_result_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchResultBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that the first missing view can be reported by name.
    int id;
    missingId: {
      // adContainer is the first lookup, so a layout missing it and any other view reports
      // adContainer.
      id = R.id.adContainer;
      FrameLayout adContainer = ViewBindings.findChildViewById(rootView, id);
      if (adContainer == null) {
        break missingId;
      }

      id = R.id.bottom_alert_bar;
      View bottomAlertBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomAlertBar == null) {
        break missingId;
      }
      // Only the wrapper is kept; an exception from BottomSheetBinding.bind escapes before
      // pbAutocomplete and the later views are looked up.
      BottomSheetBinding bottomAlertBarBinding = BottomSheetBinding.bind(bottomAlertBar);

      id = R.id.pbAutocomplete;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.rvAutocomplete;
      RecyclerView autocompleteList = ViewBindings.findChildViewById(rootView, id);
      if (autocompleteList == null) {
        break missingId;
      }

      id = R.id.rvRecipes;
      RecyclerView recipesList = ViewBindings.findChildViewById(rootView, id);
      if (recipesList == null) {
        break missingId;
      }

      // The local is typed as the custom SearchAutocompleteEditText, so a view of another class
      // under this id fails with ClassCastException rather than the missing-view message.
      id = R.id.saetSearch;
      SearchAutocompleteEditText searchEditText = ViewBindings.findChildViewById(rootView, id);
      if (searchEditText == null) {
        break missingId;
      }

      id = R.id.tblToast;
      ToastBarLayout toastBar = ViewBindings.findChildViewById(rootView, id);
      if (toastBar == null) {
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

      // The cast needs a ConstraintLayout root, and the arguments follow constructor order, with
      // progressBar at the end.
      return new SearchResultBinding((ConstraintLayout) rootView, adContainer, bottomAlertBarBinding,
          autocompleteList, recipesList, searchEditText, toastBar, toolbar, toolbarLayout,
          progressBar);
    }
    // Reached only by a break, with id on the failed lookup; if rvRecipes alone is missing, four
    // lookups succeed and the message names id/rvRecipes.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
