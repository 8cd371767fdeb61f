/*
 * Binds a layout whose root is itself a ProgressBar with no child views to look up. bind checks
 * for null and casts; the inflate methods create the bar, optionally attach it, and bind the new
 * root.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.calvifen.marmiton.activities.R;

public final class ListBottomLoaderItemBinding implements ViewBinding {
    @NonNull
    private final ProgressBar rootView;

    private ListBottomLoaderItemBinding(@NonNull ProgressBar rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public ProgressBar getRoot() {
        return rootView;
    }

    @NonNull
    public static ListBottomLoaderItemBinding bind(@NonNull View rootView) {
        // With no child lookups, this explicit check is the only guard against a null root.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // Throws ClassCastException if the view is not a ProgressBar.
        return new ListBottomLoaderItemBinding((ProgressBar) rootView);
    }

    @NonNull
    public static ListBottomLoaderItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.list_bottom_loader_item, parent, false);
        if (attachToParent) {
            // Needs a non-null parent when attachToParent is true.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ListBottomLoaderItemBinding inflate(@NonNull LayoutInflater inflater) {
        // Returns a detached bar whose layout_ attributes get no parent params.
        return inflate(inflater, null, false);
    }
}
