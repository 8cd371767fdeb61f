/*
 * Holds typed references to the five child views of the favorites_book_recipes_header layout,
 * whose root is a ConstraintLayout. The inflate methods build the view tree, attach it to a parent
 * if asked, and pass the new root to bind. bind looks up each child by resource id and constructs
 * the binding only when all five are found. A missing child ends the lookup at the first gap and
 * raises a NullPointerException naming that id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calvifen.marmiton.activities.R;

import de.hdodenhof.circleimageview.CircleImageView;

public final class FavoritesBookRecipesHeaderBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final CircleImageView civHeaderPicture;

    @NonNull
    public final ImageView ivHeader;

    @NonNull
    public final ImageView ivTools;

    @NonNull
    public final TextView tvCount;

    @NonNull
    public final TextView tvTitle;

    private FavoritesBookRecipesHeaderBinding(@NonNull ConstraintLayout rootView,
            @NonNull CircleImageView civHeaderPicture, @NonNull ImageView ivHeader,
            @NonNull ImageView ivTools, @NonNull TextView tvCount, @NonNull TextView tvTitle) {
        this.rootView = rootView;
        this.civHeaderPicture = civHeaderPicture;
        this.ivHeader = ivHeader;
        this.ivTools = ivTools;
        this.tvCount = tvCount;
        this.tvTitle = tvTitle;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FavoritesBookRecipesHeaderBinding bind(@NonNull View rootView) {
        // Declared outside the labeled block so that, after a break, it still holds the id of the
        // view that was not found, which the error message then reports.
        int id;
        // Each failed lookup breaks out of this block, so reaching the return inside it means
        // every required view exists; the lookup order decides which id is reported when several
        // are missing.
        missingId: {
            id = R.id.civHeaderPicture;
            CircleImageView civHeaderPicture = ViewBindings.findChildViewById(rootView, id);
            if (civHeaderPicture == null) {
                break missingId;
            }

            id = R.id.ivHeader;
            ImageView ivHeader = ViewBindings.findChildViewById(rootView, id);
            if (ivHeader == null) {
                break missingId;
            }

            id = R.id.ivTools;
            ImageView ivTools = ViewBindings.findChildViewById(rootView, id);
            if (ivTools == null) {
                break missingId;
            }

            id = R.id.tvCount;
            TextView tvCount = ViewBindings.findChildViewById(rootView, id);
            if (tvCount == null) {
                break missingId;
            }

            id = R.id.tvTitle;
            TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvTitle == null) {
                break missingId;
            }

            // The cast requires the layout root to be a ConstraintLayout; any other root type
            // throws ClassCastException here, after all children were found.
            return new FavoritesBookRecipesHeaderBinding((ConstraintLayout) rootView, civHeaderPicture,
                    ivHeader, ivTools, tvCount, tvTitle);
        }
        // getResourceName turns the numeric id into its package:type/name form, so a layout
        // lacking tvTitle reports that name rather than a raw integer.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static FavoritesBookRecipesHeaderBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // parent is passed with attach false so its layout params can apply to root while bind
        // still receives the new root rather than the parent.
        View root = inflater.inflate(R.layout.favorites_book_recipes_header, parent, false);
        if (attachToParent) {
            // parent is marked nullable but is dereferenced here, so attachToParent true needs a
            // non-null parent.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FavoritesBookRecipesHeaderBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the root's own layout_ attributes get no parent params and
        // the view stays detached.
        return inflate(inflater, null, false);
    }
}
