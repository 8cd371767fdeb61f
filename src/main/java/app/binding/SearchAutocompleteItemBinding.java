/*
 * Binds an autocomplete row whose layout root is itself an AppCompatTextView, so there are no
 * child lookups and the binding just keeps that view as its root.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;

import com.calvifen.marmiton.activities.R;

public final class SearchAutocompleteItemBinding implements ViewBinding {
  @NonNull
  private final AppCompatTextView root;

  private SearchAutocompleteItemBinding(@NonNull AppCompatTextView root) {
    this.root = root;
  }

  @Override
  @NonNull
  public AppCompatTextView getRoot() {
    return root;
  }

  @NonNull
  public static SearchAutocompleteItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.search_autocomplete_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchAutocompleteItemBinding bind(@NonNull View rootView) {
    // Guards callers that ignore the @NonNull contract, and the message is only the parameter
    // name.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any other class throws ClassCastException here.
    return new SearchAutocompleteItemBinding((AppCompatTextView) rootView);
  }
}
