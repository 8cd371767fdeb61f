/*
 * Gives typed access to the home screen layout: a loader container and loader, the recycler view,
 * a sticky ad container, a swipe refresh layout and a toast bar, all under a ConstraintLayout
 * root. inflate inflates the layout and passes the result to bind. bind resolves the six children
 * one after another and builds the binding only after the last lookup succeeds, so a caller never
 * gets a partly filled instance.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calvifen.marmiton.activities.R;
import com.calvifen.marmiton.androidApp.component.MarmitonLoader;
import com.calvifen.marmiton.androidApp.component.ToastBarLayout;

public final class HomeFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final ConstraintLayout loaderContainer;

  @NonNull
  public final MarmitonLoader loader;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final FrameLayout stickyAdContainer;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final ToastBarLayout toastBar;

  private HomeFragmentBinding(@NonNull ConstraintLayout root,
      @NonNull ConstraintLayout loaderContainer, @NonNull MarmitonLoader loader,
      @NonNull RecyclerView recyclerView, @NonNull FrameLayout stickyAdContainer,
      @NonNull SwipeRefreshLayout swipeRefresh, @NonNull ToastBarLayout toastBar) {
    this.root = root;
    this.loaderContainer = loaderContainer;
    this.loader = loader;
    this.recyclerView = recyclerView;
    this.stickyAdContainer = stickyAdContainer;
    this.swipeRefresh = swipeRefresh;
    this.toastBar = toastBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static HomeFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated unattached; when attachToParent is true it is added to parent
    // afterwards, which requires parent to be non-null.
    View root = inflater.inflate(R.layout.home_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomeFragmentBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its resource name.
    int id;
    missingId: {
      id = R.id.clLoader;
      ConstraintLayout loaderContainer = ViewBindings.findChildViewById(rootView, id);
      if (loaderContainer == null) {
        break missingId;
      }

      id = R.id.ivLoaderAnim;
      // The assignment casts the found view to MarmitonLoader; if ivLoaderAnim belongs to a view
      // of another type, this throws ClassCastException rather than taking the missing-id path.
      MarmitonLoader loader = ViewBindings.findChildViewById(rootView, id);
      if (loader == null) {
        break missingId;
      }

      // Each lookup searches the whole subtree under the root's children, so recyclerView is found
      // even when it sits inside another container; nesting does not change the order of checks.
      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.stickyAdContainer;
      FrameLayout stickyAdContainer = ViewBindings.findChildViewById(rootView, id);
      if (stickyAdContainer == null) {
        break missingId;
      }

      id = R.id.swipeRefreshLayout;
      SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefresh == null) {
        break missingId;
      }

      id = R.id.tblToast;
      ToastBarLayout toastBar = ViewBindings.findChildViewById(rootView, id);
      if (toastBar == null) {
        break missingId;
      }

      // Arguments follow the constructor's parameter order, and the root is cast to
      // ConstraintLayout only here.
      return new HomeFragmentBinding((ConstraintLayout) rootView, loaderContainer, loader,
          recyclerView, stickyAdContainer, swipeRefresh, toastBar);
    }
    // Example: a layout lacking stickyAdContainer passes the first three checks and leaves id at
    // stickyAdContainer, so the exception names that resource; getResourceName throws
    // Resources.NotFoundException instead if the id cannot be resolved.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
