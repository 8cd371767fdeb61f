package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calvifen.marmiton.activities.R;
import com.calvifen.marmiton.androidApp.component.ToastBarLayout;

/**
 * Binds a menu's recipes, their count, the price, the add-to-cart button and the toast bar.
 */
public final class ProfileMenuDetailsBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView recipesCount;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final TextView priceText;

    @NonNull
    public final Button addToCartButton;

    @NonNull
    public final ToastBarLayout tblToast;

    private ProfileMenuDetailsBinding(@NonNull LinearLayout rootView, @NonNull TextView recipesCount, @NonNull RecyclerView recyclerView, @NonNull TextView priceText, @NonNull Button addToCartButton, @NonNull ToastBarLayout tblToast) {
        this.rootView = rootView;
        this.recipesCount = recipesCount;
        this.recyclerView = recyclerView;
        this.priceText = priceText;
        this.addToCartButton = addToCartButton;
        this.tblToast = tblToast;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ProfileMenuDetailsBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.recipesCount;
            TextView recipesCount = ViewBindings.findChildViewById(rootView, id);
            if (recipesCount == null) {
                break missingId;
            }

            id = R.id.recyclerView;
            RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            id = R.id.priceText;
            TextView priceText = ViewBindings.findChildViewById(rootView, id);
            if (priceText == null) {
                break missingId;
            }

            id = R.id.addToCartButton;
            Button addToCartButton = ViewBindings.findChildViewById(rootView, id);
            if (addToCartButton == null) {
                break missingId;
            }

            id = R.id.tblToast;
            ToastBarLayout tblToast = ViewBindings.findChildViewById(rootView, id);
            if (tblToast == null) {
                break missingId;
            }

            return new ProfileMenuDetailsBinding((LinearLayout) rootView, recipesCount, recyclerView, priceText, addToCartButton, tblToast);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static ProfileMenuDetailsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.profile_menu_details, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ProfileMenuDetailsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }
}
