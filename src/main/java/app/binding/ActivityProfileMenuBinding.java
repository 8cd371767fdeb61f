package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calvifen.marmiton.activities.R;

/**
 * Binds the list of earlier menus and the empty state with its help button.
 */
public final class ActivityProfileMenuBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final RecyclerView cartRecycler;

    @NonNull
    public final ImageView emptyImage;

    @NonNull
    public final TextView emptyMessage;

    @NonNull
    public final Button helpButton;

    private ActivityProfileMenuBinding(@NonNull LinearLayout rootView, @NonNull RecyclerView cartRecycler, @NonNull ImageView emptyImage, @NonNull TextView emptyMessage, @NonNull Button helpButton) {
        this.rootView = rootView;
        this.cartRecycler = cartRecycler;
        this.emptyImage = emptyImage;
        this.emptyMessage = emptyMessage;
        this.helpButton = helpButton;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityProfileMenuBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.cartRecycler;
            RecyclerView cartRecycler = ViewBindings.findChildViewById(rootView, id);
            if (cartRecycler == null) {
                break missingId;
            }

            id = R.id.emptyImage;
            ImageView emptyImage = ViewBindings.findChildViewById(rootView, id);
            if (emptyImage == null) {
                break missingId;
            }

            id = R.id.emptyMessage;
            TextView emptyMessage = ViewBindings.findChildViewById(rootView, id);
            if (emptyMessage == null) {
                break missingId;
            }

            id = R.id.helpButton;
            Button helpButton = ViewBindings.findChildViewById(rootView, id);
            if (helpButton == null) {
                break missingId;
            }

            return new ActivityProfileMenuBinding((LinearLayout) rootView, cartRecycler, emptyImage, emptyMessage, helpButton);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static ActivityProfileMenuBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_profile_menu, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityProfileMenuBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }
}
