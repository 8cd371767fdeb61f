/*
 * Binds the header row of a recipes list: a circular picture, a header image, and count, header
 * and title text views under a ConstraintLayout root. inflate builds the tree and hands it to
 * bind. bind resolves the five children in a fixed order and either returns them together or
 * throws naming the first one absent.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calvifen.marmiton.activities.R;

import de.hdodenhof.circleimageview.CircleImageView;

public final class RecipesListHeaderItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout root;

  /**
   * Typed as CircleImageView from an external library, so bind's assignment casts the found view
   * to that type.
   */
  @NonNull
  public final CircleImageView headerPicture;

  @NonNull
  public final ImageView header;

  @NonNull
  public final TextView count;

  @NonNull
  public final TextView headerText;

  @NonNull
  public final TextView title;

  private RecipesListHeaderItemBinding(@NonNull ConstraintLayout root,
      @NonNull CircleImageView headerPicture, @NonNull ImageView header, @NonNull TextView count,
      @NonNull TextView headerText, @NonNull TextView title) {
    this.root = root;
    this.headerPicture = headerPicture;
    this.header = header;
    this.count = count;
    this.headerText = headerText;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  /**
   * With no parent, the inflater cannot build layout params for the root, so the root's layout_
   * attributes from XML are ignored.
   */
  @NonNull
  public static RecipesListHeaderItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecipesListHeaderItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.recipes_list_header_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecipesListHeaderItemBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its resource name.
    int id;
    missingId: {
      // This is the first lookup: a root that is not a ViewGroup makes it return null, and the
      // error names civHeaderPicture.
      id = R.id.civHeaderPicture;
      CircleImageView headerPicture = ViewBindings.findChildViewById(rootView, id);
      if (headerPicture == null) {
        break missingId;
      }

      id = R.id.ivHeader;
      ImageView header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.tvCount;
      TextView count = ViewBindings.findChildViewById(rootView, id);
      if (count == null) {
        break missingId;
      }

      id = R.id.tvHeader;
      TextView headerText = ViewBindings.findChildViewById(rootView, id);
      if (headerText == null) {
        break missingId;
      }

      // tvTitle is searched only below this root, so the same id used by other layouts does not
      // clash here.
      id = R.id.tvTitle;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new RecipesListHeaderItemBinding((ConstraintLayout) rootView, headerPicture, header,
          count, headerText, title);
    }
    // Example: with civHeaderPicture, ivHeader and tvCount present but tvHeader absent, id is left
    // at tvHeader and tvTitle is never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
