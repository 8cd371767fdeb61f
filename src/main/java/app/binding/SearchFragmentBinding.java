/*
 * Binds the search layout: the search input, an autocomplete list and a selections list, each list
 * with its own progress bar. inflate creates the layout and passes the root to bind. bind resolves
 * all five children before the private constructor stores them, so a built binding never holds a
 * null field.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calvifen.marmiton.activities.R;
import com.calvifen.marmiton.androidApp.component.SearchAutocompleteEditText;

public final class SearchFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ProgressBar autocompleteProgressBar;

  @NonNull
  public final RecyclerView autocompleteList;

  @NonNull
  public final RecyclerView selectionsList;

  @NonNull
  public final ProgressBar selectionsProgressBar;

  @NonNull
  public final SearchAutocompleteEditText searchInput;

  /**
   * The parameter order differs from the order of lookups in bind, so arguments must be matched by
   * name, not by position.
   */
  private SearchFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull ProgressBar autocompleteProgressBar, @NonNull RecyclerView autocompleteList,
      @NonNull RecyclerView selectionsList, @NonNull ProgressBar selectionsProgressBar,
      @NonNull SearchAutocompleteEditText searchInput) {
    this.rootView = rootView;
    this.autocompleteProgressBar = autocompleteProgressBar;
    this.autocompleteList = autocompleteList;
    this.selectionsList = selectionsList;
    this.selectionsProgressBar = selectionsProgressBar;
    this.searchInput = searchInput;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build matching layout params. Attaching is
    // done by hand below, so bind receives the layout root.
    View root = inflater.inflate(R.layout.search_fragment, parent, false);
    // A caller that does not attach may pass a null parent with attachToParent false. Passing true
    // with null makes addView throw.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchFragmentBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so a break leaves it naming the first missing view. For
    // example, if both progress bars resolve but rvAutocomplete does not, the message names
    // rvAutocomplete, and rvSelections and saetSearch are never searched.
    missingId: {
      id = R.id.pbAutocomplete;
      ProgressBar autocompleteProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (autocompleteProgressBar == null) {
        break missingId;
      }

      id = R.id.pbSelections;
      ProgressBar selectionsProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (selectionsProgressBar == null) {
        break missingId;
      }

      id = R.id.rvAutocomplete;
      RecyclerView autocompleteList = ViewBindings.findChildViewById(rootView, id);
      if (autocompleteList == null) {
        break missingId;
      }

      id = R.id.rvSelections;
      RecyclerView selectionsList = ViewBindings.findChildViewById(rootView, id);
      if (selectionsList == null) {
        break missingId;
      }

      id = R.id.saetSearch;
      SearchAutocompleteEditText searchInput = ViewBindings.findChildViewById(rootView, id);
      if (searchInput == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the given root is not a ConstraintLayout.
      return new SearchFragmentBinding((ConstraintLayout) rootView, autocompleteProgressBar,
          autocompleteList, selectionsList, selectionsProgressBar, searchInput);
    }
    // getResourceName turns the numeric ID into its full resource name, so the message says which
    // view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
