/*
 * Binds the toast_bar layout, whose close ImageView and TextView are inflated directly into a
 * required parent. inflate always attaches and then binds the parent, making the parent the
 * binding's root. bind looks up ivToastClose then tvToast and throws a NullPointerException naming
 * the first id it cannot find.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calvifen.marmiton.activities.R;

public final class ToastBarBinding implements ViewBinding {
    /**
     * Holds the view passed to bind, which is the parent when created through inflate.
     */
    @NonNull
    private final View rootView;

    @NonNull
    public final ImageView ivToastClose;

    @NonNull
    public final TextView tvToast;

    private ToastBarBinding(@NonNull View rootView, @NonNull ImageView ivToastClose,
            @NonNull TextView tvToast) {
        this.rootView = rootView;
        this.ivToastClose = ivToastClose;
        this.tvToast = tvToast;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ToastBarBinding bind(@NonNull View rootView) {
        // Declared outside the labeled block so it still names the missing view after a break.
        int id;
        missingId: {
            id = R.id.ivToastClose;
            ImageView ivToastClose = ViewBindings.findChildViewById(rootView, id);
            if (ivToastClose == null) {
                break missingId;
            }

            id = R.id.tvToast;
            TextView tvToast = ViewBindings.findChildViewById(rootView, id);
            if (tvToast == null) {
                break missingId;
            }

            // No cast is applied to the root, so it can be any View that holds both ids.
            return new ToastBarBinding(rootView, ivToastClose, tvToast);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static ToastBarBinding inflate(@NonNull LayoutInflater inflater,
            @NonNull ViewGroup parent) {
        // Explicit null check, because the layout is inflated into parent and parent becomes the
        // binding root.
        if (parent == null) {
            throw new NullPointerException("parent");
        }
        // A non-null root makes this inflate attach, adding the layout's views to parent.
        inflater.inflate(R.layout.toast_bar, parent);
        // Binding the parent means existing children with the same ids could be found instead of
        // the new ones.
        return bind(parent);
    }
}
