package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calvifen.marmiton.activities.R;

/**
 * Binds the address field and its clear button, inflated straight into the caller's parent. That parent is the root.
 */
public final class BrandSearchAutocompleteBinding implements ViewBinding {
    @NonNull
    private final View rootView;

    @NonNull
    public final EditText editText;

    @NonNull
    public final ImageView clearButton;

    private BrandSearchAutocompleteBinding(@NonNull View rootView, @NonNull EditText editText, @NonNull ImageView clearButton) {
        this.rootView = rootView;
        this.editText = editText;
        this.clearButton = clearButton;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static BrandSearchAutocompleteBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.editText;
            EditText editText = ViewBindings.findChildViewById(rootView, id);
            if (editText == null) {
                break missingId;
            }

            id = R.id.clearButton;
            ImageView clearButton = ViewBindings.findChildViewById(rootView, id);
            if (clearButton == null) {
                break missingId;
            }

            return new BrandSearchAutocompleteBinding(rootView, editText, clearButton);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static BrandSearchAutocompleteBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        if (parent == null) {
            throw new NullPointerException("parent");
        }
        inflater.inflate(R.layout.brand_search_autocomplete, parent);
        return bind(parent);
    }
}
