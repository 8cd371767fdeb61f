/*
 * Binds the utensil_grid_item layout, a ConstraintLayout root holding a CardView, an ImageView and
 * two TextViews. inflate creates the tree, adds it to the parent only when asked, and always binds
 * the new root. bind resolves cvPicture, ivPicture, tvSubtext and tvText in that order and
 * constructs the binding only if all four exist. The first missing one is named, by resource name,
 * in a NullPointerException.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calvifen.marmiton.activities.R;

public final class UtensilGridItemBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * The CardView and the ImageView are separate fields; findChildViewById searches the whole
     * tree, so ivPicture is found even if it sits inside the card.
     */
    @NonNull
    public final CardView cvPicture;

    @NonNull
    public final ImageView ivPicture;

    @NonNull
    public final TextView tvSubtext;

    @NonNull
    public final TextView tvText;

    private UtensilGridItemBinding(@NonNull ConstraintLayout rootView, @NonNull CardView cvPicture,
            @NonNull ImageView ivPicture, @NonNull TextView tvSubtext, @NonNull TextView tvText) {
        this.rootView = rootView;
        this.cvPicture = cvPicture;
        this.ivPicture = ivPicture;
        this.tvSubtext = tvSubtext;
        this.tvText = tvText;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static UtensilGridItemBinding bind(@NonNull View rootView) {
        // Lives outside the labeled block so the error path can report which id failed.
        int id;
        // Each null result breaks to the error path; with both texts missing, the search stops at
        // tvSubtext because it is looked up first.
        missingId: {
            id = R.id.cvPicture;
            CardView cvPicture = ViewBindings.findChildViewById(rootView, id);
            if (cvPicture == null) {
                break missingId;
            }

            id = R.id.ivPicture;
            ImageView ivPicture = ViewBindings.findChildViewById(rootView, id);
            if (ivPicture == null) {
                break missingId;
            }

            id = R.id.tvSubtext;
            TextView tvSubtext = ViewBindings.findChildViewById(rootView, id);
            if (tvSubtext == null) {
                break missingId;
            }

            id = R.id.tvText;
            TextView tvText = ViewBindings.findChildViewById(rootView, id);
            if (tvText == null) {
                break missingId;
            }

            // Assumes a ConstraintLayout root; another root type throws ClassCastException.
            return new UtensilGridItemBinding((ConstraintLayout) rootView, cvPicture, ivPicture,
                    tvSubtext, tvText);
        }
        // Only reached by a break, so id is the first id that failed.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static UtensilGridItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Parent is passed only for layout params; attaching separately keeps root as the value
        // bind receives.
        View root = inflater.inflate(R.layout.utensil_grid_item, parent, false);
        if (attachToParent) {
            // This class has no single-argument inflate; attachToParent true needs a non-null
            // parent.
            parent.addView(root);
        }
        return bind(root);
    }
}
