/*
 * Binds the diet preferences item layout, which holds one button and two text views under a
 * ConstraintLayout root. inflate produces the tree and delegates to bind. bind fetches the three
 * children in a fixed order and returns them together, or throws naming the first one it cannot
 * find.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calvifen.marmiton.activities.R;

public final class DietPreferencesItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final Button dietPrefsButton;

  @NonNull
  public final TextView dietPrefContent;

  @NonNull
  public final TextView dietPrefTitle;

  private DietPreferencesItemBinding(@NonNull ConstraintLayout root,
      @NonNull Button dietPrefsButton, @NonNull TextView dietPrefContent,
      @NonNull TextView dietPrefTitle) {
    this.root = root;
    this.dietPrefsButton = dietPrefsButton;
    this.dietPrefContent = dietPrefContent;
    this.dietPrefTitle = dietPrefTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static DietPreferencesItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.home_diet_preferences_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DietPreferencesItemBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its resource name.
    int id;
    missingId: {
      // findChildViewById searches the root's children and their descendants and returns null when
      // the root is not a ViewGroup, so such a root is reported as lacking bDietPrefs_button, the
      // first id tried.
      id = R.id.bDietPrefs_button;
      Button dietPrefsButton = ViewBindings.findChildViewById(rootView, id);
      if (dietPrefsButton == null) {
        break missingId;
      }

      id = R.id.tvDietPref_content;
      TextView dietPrefContent = ViewBindings.findChildViewById(rootView, id);
      if (dietPrefContent == null) {
        break missingId;
      }

      id = R.id.tvDietPref_title;
      TextView dietPrefTitle = ViewBindings.findChildViewById(rootView, id);
      if (dietPrefTitle == null) {
        break missingId;
      }

      return new DietPreferencesItemBinding((ConstraintLayout) rootView, dietPrefsButton,
          dietPrefContent, dietPrefTitle);
    }
    // Example: if the button and tvDietPref_content are found but tvDietPref_title is not, id is
    // left at tvDietPref_title and the exception names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
