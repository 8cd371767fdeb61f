/*
 * Binds the legal_notice_activity layout, giving typed access to its Toolbar, the AppBarLayout,
 * and a TextView under a ConstraintLayout root. inflate builds the tree, optionally adds it to a
 * parent, and hands the new root to bind. bind looks up the three ids in order and constructs the
 * binding only when all are present; otherwise it throws a NullPointerException naming the first
 * missing id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calvifen.marmiton.activities.R;
import com.google.android.material.appbar.AppBarLayout;

public final class LegalNoticeActivityBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final Toolbar toolbar;

    @NonNull
    public final AppBarLayout toolbarLayout;

    @NonNull
    public final TextView tvText;

    private LegalNoticeActivityBinding(@NonNull ConstraintLayout rootView, @NonNull Toolbar toolbar,
            @NonNull AppBarLayout toolbarLayout, @NonNull TextView tvText) {
        this.rootView = rootView;
        this.toolbar = toolbar;
        this.toolbarLayout = toolbarLayout;
        this.tvText = tvText;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LegalNoticeActivityBinding bind(@NonNull View rootView) {
        // Lives outside the labeled block so its value survives a break and identifies the missing
        // view.
        int id;
        // A null from any lookup jumps past the return to the error path; the lookup order is
        // toolbar, toolbarLayout, tvText, so a layout missing both toolbar ids reports toolbar.
        missingId: {
            id = R.id.toolbar;
            Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            id = R.id.toolbarLayout;
            AppBarLayout toolbarLayout = ViewBindings.findChildViewById(rootView, id);
            if (toolbarLayout == null) {
                break missingId;
            }

            id = R.id.tvText;
            TextView tvText = ViewBindings.findChildViewById(rootView, id);
            if (tvText == null) {
                break missingId;
            }

            // The cast needs a ConstraintLayout root; another root type throws ClassCastException.
            return new LegalNoticeActivityBinding((ConstraintLayout) rootView, toolbar, toolbarLayout,
                    tvText);
        }
        // Resolves the numeric id to its resource name so the message names the view rather than a
        // number.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static LegalNoticeActivityBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Attach is false so bind always receives the inflated root, never the parent; parent
        // still lends its layout params.
        View root = inflater.inflate(R.layout.legal_notice_activity, parent, false);
        if (attachToParent) {
            // Requires a non-null parent when attachToParent is true.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LegalNoticeActivityBinding inflate(@NonNull LayoutInflater inflater) {
        // Without a parent the root's layout_ attributes get no parent params, and the view is
        // returned detached.
        return inflate(inflater, null, false);
    }
}
