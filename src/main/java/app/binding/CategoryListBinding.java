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
 * Binds the store's logo, the product count, the products by category, the total and the order button.
 */
public final class CategoryListBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView ivBrandLogo;

    @NonNull
    public final TextView productCount;

    @NonNull
    public final RecyclerView productsList;

    @NonNull
    public final TextView totalPrice;

    @NonNull
    public final Button orderButton;

    private CategoryListBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivBrandLogo, @NonNull TextView productCount, @NonNull RecyclerView productsList, @NonNull TextView totalPrice, @NonNull Button orderButton) {
        this.rootView = rootView;
        this.ivBrandLogo = ivBrandLogo;
        this.productCount = productCount;
        this.productsList = productsList;
        this.totalPrice = totalPrice;
        this.orderButton = orderButton;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CategoryListBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.ivBrandLogo;
            ImageView ivBrandLogo = ViewBindings.findChildViewById(rootView, id);
            if (ivBrandLogo == null) {
                break missingId;
            }

            id = R.id.productCount;
            TextView productCount = ViewBindings.findChildViewById(rootView, id);
            if (productCount == null) {
                break missingId;
            }

            id = R.id.productsList;
            RecyclerView productsList = ViewBindings.findChildViewById(rootView, id);
            if (productsList == null) {
                break missingId;
            }

            id = R.id.totalPrice;
            TextView totalPrice = ViewBindings.findChildViewById(rootView, id);
            if (totalPrice == null) {
                break missingId;
            }

            id = R.id.orderButton;
            Button orderButton = ViewBindings.findChildViewById(rootView, id);
            if (orderButton == null) {
                break missingId;
            }

            return new CategoryListBinding((LinearLayout) rootView, ivBrandLogo, productCount, productsList, totalPrice, orderButton);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static CategoryListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.category_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CategoryListBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }
}
