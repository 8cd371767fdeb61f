/*
 * Binds a search filter picker item: a title row with a chevron and a selected-count text, and a
 * list of values. inflate creates the layout and always binds its root. bind looks up the five
 * children by id in a fixed order and returns a binding only when all exist; otherwise it throws,
 * naming the first missing one.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calvifen.marmiton.activities.R;

public final class SearchFilterPickerItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A second ConstraintLayout nested inside the root, found by id like any other child; it is a
   * different view from rootView.
   */
  @NonNull
  public final ConstraintLayout clTitle;

  @NonNull
  public final ImageView ivChevron;

  @NonNull
  public final RecyclerView rvValues;

  @NonNull
  public final TextView tvPinSelectedCount;

  @NonNull
  public final TextView tvTitle;

  private SearchFilterPickerItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clTitle, @NonNull ImageView ivChevron,
      @NonNull RecyclerView rvValues, @NonNull TextView tvPinSelectedCount,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.clTitle = clTitle;
    this.ivChevron = ivChevron;
    this.rvValues = rvValues;
    this.tvPinSelectedCount = tvPinSelectedCount;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchFilterPickerItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent supplies layout params only; the root is added to it below just when attachToParent
    // is true, which then needs parent non-null.
    View root = inflater.inflate(R.layout.search_filter_picker_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchFilterPickerItemBinding bind(@NonNull View rootView) {
    // A failed lookup leaves the block with the id of the missing view.
    int id;
    // Lookups run in field order, and none is attempted after the first failure.
    missingId: {
      id = R.id.clTitle;
      ConstraintLayout clTitle = ViewBindings.findChildViewById(rootView, id);
      if (clTitle == null) {
        break missingId;
      }

      id = R.id.ivChevron;
      ImageView ivChevron = ViewBindings.findChildViewById(rootView, id);
      if (ivChevron == null) {
        break missingId;
      }

      id = R.id.rvValues;
      RecyclerView rvValues = ViewBindings.findChildViewById(rootView, id);
      if (rvValues == null) {
        break missingId;
      }

      id = R.id.tvPinSelectedCount;
      TextView tvPinSelectedCount = ViewBindings.findChildViewById(rootView, id);
      if (tvPinSelectedCount == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Reached only after all five lookups succeed; the cast requires the root to be a
      // ConstraintLayout.
      return new SearchFilterPickerItemBinding((ConstraintLayout) rootView, clTitle, ivChevron,
          rvValues, tvPinSelectedCount, tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // If only tvPinSelectedCount is missing, the first three lookups pass, id holds
    // R.id.tvPinSelectedCount, and tvTitle is never checked.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
