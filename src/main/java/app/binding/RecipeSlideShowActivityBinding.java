/*
 * Binds the recipe_slide_show_activity layout, giving typed access to a ProgressBar, a Toolbar,
 * its AppBarLayout, and a ViewPager2, plus a nested BottomSheetBinding for an included sub-layout.
 * bind finds each id in turn under the ConstraintLayout root; the included view is wrapped by
 * delegating to BottomSheetBinding.bind before the next lookup. The binding is built only when
 * every lookup succeeds, and the first missing id is reported by resource name in a
 * NullPointerException. inflate creates the tree, optionally attaches it, and binds the new root.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.calvifen.marmiton.activities.R;
import com.google.android.material.appbar.AppBarLayout;

public final class RecipeSlideShowActivityBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * A binding rather than a raw view, so callers reach the included sub-layout's children
     * through its own fields.
     */
    @NonNull
    public final BottomSheetBinding bottomAlertBar;

    @NonNull
    public final ProgressBar pbLoadingPicture;

    @NonNull
    public final Toolbar toolbar;

    @NonNull
    public final AppBarLayout toolbarLayout;

    @NonNull
    public final ViewPager2 vpRecipeSlideShow;

    private RecipeSlideShowActivityBinding(@NonNull ConstraintLayout rootView,
            @NonNull BottomSheetBinding bottomAlertBar,
            @NonNull ProgressBar pbLoadingPicture, @NonNull Toolbar toolbar,
            @NonNull AppBarLayout toolbarLayout, @NonNull ViewPager2 vpRecipeSlideShow) {
        this.rootView = rootView;
        this.bottomAlertBar = bottomAlertBar;
        this.pbLoadingPicture = pbLoadingPicture;
        this.toolbar = toolbar;
        this.toolbarLayout = toolbarLayout;
        this.vpRecipeSlideShow = vpRecipeSlideShow;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static RecipeSlideShowActivityBinding bind(@NonNull View rootView) {
        // Declared outside the labeled block so, after a break, it names the view that was
        // missing.
        int id;
        missingId: {
            // The resource id is bottom_alert_bar while the field is bottomAlertBar; an id rename
            // in the layout has to match this constant.
            id = R.id.bottom_alert_bar;
            View bottomAlertBar = ViewBindings.findChildViewById(rootView, id);
            if (bottomAlertBar == null) {
                break missingId;
            }
            // Runs right after the view is found, so any exception from BottomSheetBinding.bind
            // leaves this method before the remaining ids are checked.
            BottomSheetBinding binding_bottomAlertBar = BottomSheetBinding.bind(bottomAlertBar);

            // Remaining lookups follow the same rule: a null breaks to the error path with id
            // holding the id just tried.
            id = R.id.pbLoadingPicture;
            ProgressBar pbLoadingPicture = ViewBindings.findChildViewById(rootView, id);
            if (pbLoadingPicture == null) {
                break missingId;
            }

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

            id = R.id.vpRecipeSlideShow;
            ViewPager2 vpRecipeSlideShow = ViewBindings.findChildViewById(rootView, id);
            if (vpRecipeSlideShow == null) {
                break missingId;
            }

            // The cast needs a ConstraintLayout root; another root type throws ClassCastException.
            return new RecipeSlideShowActivityBinding((ConstraintLayout) rootView,
                    binding_bottomAlertBar, pbLoadingPicture, toolbar, toolbarLayout,
                    vpRecipeSlideShow);
        }
        // Reached only through a break, so id is the first id that did not resolve.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static RecipeSlideShowActivityBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent lends layout params only; attaching is done separately so bind receives the
        // new root.
        View root = inflater.inflate(R.layout.recipe_slide_show_activity, parent, false);
        if (attachToParent) {
            // Dereferences parent, so attachToParent true requires a non-null parent.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static RecipeSlideShowActivityBinding inflate(@NonNull LayoutInflater inflater) {
        // Returns a detached tree whose root layout_ attributes get no parent params.
        return inflate(inflater, null, false);
    }
}
