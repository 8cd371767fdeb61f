/*
 * Binds the favorites-book fragment layout, giving typed access to its book RecyclerView and its
 * SwipeRefreshLayout. inflate creates the tree detached, attaches it itself on request and passes
 * it to bind. bind looks up both children below the root and reports the first missing ID in a
 * NullPointerException. Otherwise it builds the instance with the root cast to ConstraintLayout.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calvifen.marmiton.activities.R;

public final class FavoritesBookFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView bookList;

  @NonNull
  public final SwipeRefreshLayout refreshLayout;

  private FavoritesBookFragmentBinding(@NonNull ConstraintLayout rootView,
                                       @NonNull RecyclerView bookList,
                                       @NonNull SwipeRefreshLayout refreshLayout) {
    this.rootView = rootView;
    this.bookList = bookList;
    this.refreshLayout = refreshLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FavoritesBookFragmentBinding inflate(@NonNull LayoutInflater inflater,
                                                     @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false and then calling addView still attaches when asked, while
    // bind always receives the layout's own root and never the parent.
    View root = inflater.inflate(R.layout.favorites_book_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FavoritesBookFragmentBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its resource name.
    int id;
    missingId: {
      id = R.id.rvBooks;
      RecyclerView bookList = ViewBindings.findChildViewById(rootView, R.id.rvBooks);
      if (bookList == null) {
        break missingId;
      }

      // Checked second, so this ID is reported only when rvBooks was found.
      id = R.id.swipeRefreshLayout;
      SwipeRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, R.id.swipeRefreshLayout);
      if (refreshLayout == null) {
        break missingId;
      }

      // Both fields are final and set only here, so each instance keeps the views found in this
      // single lookup.
      return new FavoritesBookFragmentBinding((ConstraintLayout) rootView, bookList, refreshLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
