/*
 * Binds a week-day item whose views are placed straight into a caller's container instead of under
 * a root of their own. inflate adds the layout's views into parent and then binds parent itself,
 * so getRoot returns the container, not a fresh view. bind finds the day name, day number and
 * selection view by id below that root.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calvifen.marmiton.activities.R;

public final class HomeWeekItemBinding implements ViewBinding {
  /**
   * Typed as plain View because the root is whatever container was passed in, with no cast.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView tvDayOfWeek;

  @NonNull
  public final TextView tvNumberOfDay;

  @NonNull
  public final View vSelected;

  private HomeWeekItemBinding(@NonNull View rootView, @NonNull TextView tvDayOfWeek,
      @NonNull TextView tvNumberOfDay, @NonNull View vSelected) {
    this.rootView = rootView;
    this.tvDayOfWeek = tvDayOfWeek;
    this.tvNumberOfDay = tvNumberOfDay;
    this.vSelected = vSelected;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static HomeWeekItemBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Checked despite the NonNull annotation, since the annotation is not enforced at run time and
    // the layout cannot be added to nothing.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches to a non-null root, so the views become children of parent
    // right away.
    inflater.inflate(R.layout.home_week_item, parent);
    return bind(parent);
  }

  @NonNull
  public static HomeWeekItemBinding bind(@NonNull View rootView) {
    // A failed lookup leaves the block with the id of the missing view.
    int id;
    missingId: {
      id = R.id.tvDayOfWeek;
      TextView tvDayOfWeek = ViewBindings.findChildViewById(rootView, id);
      if (tvDayOfWeek == null) {
        break missingId;
      }

      id = R.id.tvNumberOfDay;
      TextView tvNumberOfDay = ViewBindings.findChildViewById(rootView, id);
      if (tvNumberOfDay == null) {
        break missingId;
      }

      id = R.id.vSelected;
      View vSelected = ViewBindings.findChildViewById(rootView, id);
      if (vSelected == null) {
        break missingId;
      }

      // No cast on rootView: any View that contains the three ids below it can serve as root.
      return new HomeWeekItemBinding(rootView, tvDayOfWeek, tvNumberOfDay, vSelected);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
