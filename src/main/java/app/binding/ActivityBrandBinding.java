package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calvifen.marmiton.activities.R;
import com.calvifen.marmiton.androidApp.component.BrandSearchAutocompleteEditText;
import com.calvifen.marmiton.androidApp.component.MarmitonLoader;
import com.calvifen.marmiton.androidApp.component.TabsComponent;

/**
 * Binds the store locator: delivery tabs, address field and its suggestions, location button, stores and loader.
 */
public final class ActivityBrandBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TabsComponent tabs;

    @NonNull
    public final BrandSearchAutocompleteEditText addressInput;

    @NonNull
    public final ImageView locationButton;

    @NonNull
    public final RecyclerView addressRecyclerView;

    @NonNull
    public final RecyclerView storesRecyclerView;

    @NonNull
    public final FrameLayout loadingLayout;

    @NonNull
    public final MarmitonLoader loader;

    private ActivityBrandBinding(@NonNull LinearLayout rootView, @NonNull TabsComponent tabs, @NonNull BrandSearchAutocompleteEditText addressInput, @NonNull ImageView locationButton, @NonNull RecyclerView addressRecyclerView, @NonNull RecyclerView storesRecyclerView, @NonNull FrameLayout loadingLayout, @NonNull MarmitonLoader loader) {
        this.rootView = rootView;
        this.tabs = tabs;
        this.addressInput = addressInput;
        this.locationButton = locationButton;
        this.addressRecyclerView = addressRecyclerView;
        this.storesRecyclerView = storesRecyclerView;
        this.loadingLayout = loadingLayout;
        this.loader = loader;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityBrandBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.tabs;
            TabsComponent tabs = ViewBindings.findChildViewById(rootView, id);
            if (tabs == null) {
                break missingId;
            }

            id = R.id.addressInput;
            BrandSearchAutocompleteEditText addressInput = ViewBindings.findChildViewById(rootView, id);
            if (addressInput == null) {
                break missingId;
            }

            id = R.id.locationButton;
            ImageView locationButton = ViewBindings.findChildViewById(rootView, id);
            if (locationButton == null) {
                break missingId;
            }

            id = R.id.addressRecyclerView;
            RecyclerView addressRecyclerView = ViewBindings.findChildViewById(rootView, id);
            if (addressRecyclerView == null) {
                break missingId;
            }

            id = R.id.storesRecyclerView;
            RecyclerView storesRecyclerView = ViewBindings.findChildViewById(rootView, id);
            if (storesRecyclerView == null) {
                break missingId;
            }

            id = R.id.loadingLayout;
            FrameLayout loadingLayout = ViewBindings.findChildViewById(rootView, id);
            if (loadingLayout == null) {
                break missingId;
            }

            id = R.id.loader;
            MarmitonLoader loader = ViewBindings.findChildViewById(rootView, id);
            if (loader == null) {
                break missingId;
            }

            return new ActivityBrandBinding((LinearLayout) rootView, tabs, addressInput, locationButton, addressRecyclerView, storesRecyclerView, loadingLayout, loader);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static ActivityBrandBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_brand, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityBrandBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }
}
