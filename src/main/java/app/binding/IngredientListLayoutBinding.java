/*
 * Binds the ingredient list layout, whose views go straight into a caller's container instead of
 * under a root of their own. inflate appends them to the parent, and bind then treats that parent
 * as the root. The binding exposes grid and list toggles, a count row with minus and plus images,
 * the count text and a RecyclerView. Because the root is the parent, getRoot returns the caller's
 * own container.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calvifen.marmiton.activities.R;

public final class IngredientListLayoutBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView btnGrid;

  @NonNull
  public final ImageView btnList;

  @NonNull
  public final ConstraintLayout clPiecesCount;

  @NonNull
  public final ImageView ivMinus;

  @NonNull
  public final ImageView ivPlus;

  @NonNull
  public final RecyclerView rvRecyclerView;

  @NonNull
  public final TextView tvPiecesCount;

  private IngredientListLayoutBinding(@NonNull View rootView, @NonNull ImageView btnGrid,
      @NonNull ImageView btnList, @NonNull ConstraintLayout clPiecesCount,
      @NonNull ImageView ivMinus, @NonNull ImageView ivPlus,
      @NonNull RecyclerView rvRecyclerView, @NonNull TextView tvPiecesCount) {
    this.rootView = rootView;
    this.btnGrid = btnGrid;
    this.btnList = btnList;
    this.clPiecesCount = clPiecesCount;
    this.ivMinus = ivMinus;
    this.ivPlus = ivPlus;
    this.rvRecyclerView = rvRecyclerView;
    this.tvPiecesCount = tvPiecesCount;
  }

  @Override
  @NonNull
  public View getRoot() {
    // Returns the container passed to inflate, not a view created by inflation.
    return rootView;
  }

  @NonNull
  public static IngredientListLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Checked explicitly because the annotation does not stop a null at run time. The message
    // names the parameter.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches when its root is non-null, so the new children land
    // directly in parent.
    inflater.inflate(R.layout.ingredient_list_layout, parent);
    // bind runs on parent because the inflated children now live there.
    return bind(parent);
  }

  @NonNull
  public static IngredientListLayoutBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one breaks out with its id.
    int id;
    missingId: {
      id = R.id.btnGrid;
      ImageView btnGrid = ViewBindings.findChildViewById(rootView, id);
      if (btnGrid == null) {
        break missingId;
      }

      id = R.id.btnList;
      ImageView btnList = ViewBindings.findChildViewById(rootView, id);
      if (btnList == null) {
        break missingId;
      }

      id = R.id.clPiecesCount;
      ConstraintLayout clPiecesCount = ViewBindings.findChildViewById(rootView, id);
      if (clPiecesCount == null) {
        break missingId;
      }

      id = R.id.ivMinus;
      ImageView ivMinus = ViewBindings.findChildViewById(rootView, id);
      if (ivMinus == null) {
        break missingId;
      }

      id = R.id.ivPlus;
      ImageView ivPlus = ViewBindings.findChildViewById(rootView, id);
      if (ivPlus == null) {
        break missingId;
      }

      id = R.id.rvRecyclerView;
      RecyclerView rvRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (rvRecyclerView == null) {
        break missingId;
      }

      id = R.id.tvPiecesCount;
      TextView tvPiecesCount = ViewBindings.findChildViewById(rootView, id);
      if (tvPiecesCount == null) {
        break missingId;
      }

      // There is no cast here. rootView is kept as a plain View, so any parent type is accepted.
      return new IngredientListLayoutBinding(rootView, btnGrid, btnList, clPiecesCount, ivMinus,
          ivPlus, rvRecyclerView, tvPiecesCount);
    }
    // Names the first id that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
