/*
 * Binds a search result header made of a results count, a filter area with icon, label and pin
 * count, a sort area with label and spinner, a list of filters and a divider. inflate creates the
 * layout, attaches it only when asked, and passes the new view to bind. bind resolves ten children
 * in order and constructs the binding only when all of them exist. The class stores references
 * only and sets no adapter, listener or text on any of them.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calvifen.marmiton.activities.R;

public final class SearchResultHeaderBinding implements ViewBinding {
@NonNull
private final ConstraintLayout root;

@NonNull
public final ConstraintLayout filterButtonLayout;

@NonNull
public final ConstraintLayout sortButtonLayout;

@NonNull
public final ImageView filterIcon;

@NonNull
public final RecyclerView filtersList;

@NonNull
public final Spinner sortSpinner;

@NonNull
public final TextView filterLabel;

@NonNull
public final TextView pinFilterCount;

@NonNull
public final TextView resultsCount;

@NonNull
public final TextView sortLabel;

/**
 * Looked up as a plain View because only its presence matters; a missing divider fails bind just
 * like any other id.
 */
@NonNull
public final View divider;

private SearchResultHeaderBinding(@NonNull ConstraintLayout rootView,
    @NonNull ConstraintLayout filterButtonLayout, @NonNull ConstraintLayout sortButtonLayout,
    @NonNull ImageView filterIcon, @NonNull RecyclerView filtersList, @NonNull Spinner sortSpinner,
    @NonNull TextView filterLabel, @NonNull TextView pinFilterCount, @NonNull TextView resultsCount,
    @NonNull TextView sortLabel, @NonNull View divider) {
  this.root = rootView;
  this.filterButtonLayout = filterButtonLayout;
  this.sortButtonLayout = sortButtonLayout;
  this.filterIcon = filterIcon;
  this.filtersList = filtersList;
  this.sortSpinner = sortSpinner;
  this.filterLabel = filterLabel;
  this.pinFilterCount = pinFilterCount;
  this.resultsCount = resultsCount;
  this.sortLabel = sortLabel;
  this.divider = divider;
}

@Override
@NonNull
public ConstraintLayout getRoot() {
  return root;
}

@NonNull
public static SearchResultHeaderBinding inflate(@NonNull LayoutInflater inflater) {
  // With no parent, the header root keeps default layout params and is not attached to anything.
  return inflate(inflater, null, false);
}

@NonNull
public static SearchResultHeaderBinding inflate(@NonNull LayoutInflater inflater,
    @Nullable ViewGroup parent, boolean attachToParent) {
  // Passing parent with attach false lets the inflater apply the parent's layout params while the
  // returned view stays the header root that bind receives.
  View root = inflater.inflate(R.layout.search_result_header_item, parent, false);
  // A true attachToParent needs a non-null parent, or addView throws NullPointerException.
  if (attachToParent) {
    parent.addView(root);
  }
  return bind(root);
}

@NonNull
public static SearchResultHeaderBinding bind(@NonNull View rootView) {
  int id;
  // Each failed lookup breaks out of this block to one shared throw, leaving id at the value that
  // failed.
  missingId: {
    id = R.id.clFilterBtn;
    ConstraintLayout filterButtonLayout = ViewBindings.findChildViewById(rootView, id);
    if (filterButtonLayout == null) {
      break missingId;
    }

    id = R.id.clSortBtn;
    ConstraintLayout sortButtonLayout = ViewBindings.findChildViewById(rootView, id);
    if (sortButtonLayout == null) {
      break missingId;
    }

    id = R.id.ivFilter;
    ImageView filterIcon = ViewBindings.findChildViewById(rootView, id);
    if (filterIcon == null) {
      break missingId;
    }

    id = R.id.rvFilters;
    RecyclerView filtersList = ViewBindings.findChildViewById(rootView, id);
    if (filtersList == null) {
      break missingId;
    }

    id = R.id.sSortList;
    Spinner sortSpinner = ViewBindings.findChildViewById(rootView, id);
    if (sortSpinner == null) {
      break missingId;
    }

    id = R.id.tvFilter;
    TextView filterLabel = ViewBindings.findChildViewById(rootView, id);
    if (filterLabel == null) {
      break missingId;
    }

    id = R.id.tvPinFilterCount;
    TextView pinFilterCount = ViewBindings.findChildViewById(rootView, id);
    if (pinFilterCount == null) {
      break missingId;
    }

    id = R.id.tvResultsCount;
    TextView resultsCount = ViewBindings.findChildViewById(rootView, id);
    if (resultsCount == null) {
      break missingId;
    }

    id = R.id.tvSortList;
    TextView sortLabel = ViewBindings.findChildViewById(rootView, id);
    if (sortLabel == null) {
      break missingId;
    }

    id = R.id.vDivider;
    View divider = ViewBindings.findChildViewById(rootView, id);
    if (divider == null) {
      break missingId;
    }

    // The cast throws ClassCastException if bind receives a root of another type.
    return new SearchResultHeaderBinding((ConstraintLayout) rootView, filterButtonLayout,
        sortButtonLayout, filterIcon, filtersList, sortSpinner, filterLabel, pinFilterCount,
        resultsCount, sortLabel, divider);
  }
  // If clFilterBtn and clSortBtn are present but ivFilter is not, id holds the value of ivFilter
  // and its resource name appears in the message; later ids are not checked.
  String missingId = rootView.getResources().getResourceName(id);
  throw new NullPointerException("Missing required view with ID: ".concat(missingId));
}
}
