package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calvifen.marmiton.activities.R;

/**
 * Binds the ingredient name and the list of its products to choose from.
 */
public final class ActivityProductSelectionBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView ingredientName;

    @NonNull
    public final RecyclerView productList;

    private ActivityProductSelectionBinding(@NonNull LinearLayout rootView, @NonNull TextView ingredientName, @NonNull RecyclerView productList) {
        this.rootView = rootView;
        this.ingredientName = ingredientName;
        this.productList = productList;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityProductSelectionBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.ingredientName;
            TextView ingredientName = ViewBindings.findChildViewById(rootView, id);
            if (ingredientName == null) {
                break missingId;
            }

            id = R.id.productList;
            RecyclerView productList = ViewBindings.findChildViewById(rootView, id);
            if (productList == null) {
                break missingId;
            }

            return new ActivityProductSelectionBinding((LinearLayout) rootView, ingredientName, productList);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static ActivityProductSelectionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_product_selection, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityProductSelectionBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }
}
