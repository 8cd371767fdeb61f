/*
 * Binds the recipe_step_by_step_activity layout under a ConstraintLayout root: two ImageViews, a
 * LinearProgressIndicator, a title TextView, a ViewPager2, and a nested BottomSheetBinding for an
 * included sub-layout. bind resolves the ids in order, wraps the included view by calling
 * BottomSheetBinding.bind straight after finding it, and builds the binding only when all six
 * children are present. The first id that does not resolve ends the search and is named in a
 * NullPointerException. inflate builds the tree, attaches it on request, and hands the new root to
 * bind.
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
import androidx.viewpager2.widget.ViewPager2;

import com.calvifen.marmiton.activities.R;
import com.google.android.material.progressindicator.LinearProgressIndicator;

public final class RecipeStepByStepActivityBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Exposes the included sub-layout as its own binding, so its children are reached through that
     * binding's fields.
     */
    @NonNull
    public final BottomSheetBinding bottomAlertBar;

    @NonNull
    public final ImageView ivStepByStepClose;

    @NonNull
    public final ImageView ivStepByStepSpeaker;

    /**
     * Typed as the Material LinearProgressIndicator, not the platform ProgressBar, so the view in
     * the layout must be that class or a subclass.
     */
    @NonNull
    public final LinearProgressIndicator pbStepByStep;

    @NonNull
    public final TextView tvStepByStepTitle;

    @NonNull
    public final ViewPager2 vpStepByStep;

    private RecipeStepByStepActivityBinding(@NonNull ConstraintLayout rootView,
            @NonNull BottomSheetBinding bottomAlertBar,
            @NonNull ImageView ivStepByStepClose, @NonNull ImageView ivStepByStepSpeaker,
            @NonNull LinearProgressIndicator pbStepByStep,
            @NonNull TextView tvStepByStepTitle, @NonNull ViewPager2 vpStepByStep) {
        this.rootView = rootView;
        this.bottomAlertBar = bottomAlertBar;
        this.ivStepByStepClose = ivStepByStepClose;
        this.ivStepByStepSpeaker = ivStepByStepSpeaker;
        this.pbStepByStep = pbStepByStep;
        this.tvStepByStepTitle = tvStepByStepTitle;
        this.vpStepByStep = vpStepByStep;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static RecipeStepByStepActivityBinding bind(@NonNull View rootView) {
        // Kept outside the labeled block so its last value identifies the missing view after a
        // break.
        int id;
        missingId: {
            // The resource id is snake_case bottom_alert_bar, unlike the camelCase field.
            id = R.id.bottom_alert_bar;
            View bottomAlertBar = ViewBindings.findChildViewById(rootView, id);
            if (bottomAlertBar == null) {
                break missingId;
            }
            // An exception from this nested bind propagates at once, before ivStepByStepClose and
            // the later ids are looked up.
            BottomSheetBinding binding_bottomAlertBar = BottomSheetBinding.bind(bottomAlertBar);

            // Each lookup below breaks on null. For example, a layout with everything but
            // pbStepByStep resolves the two ImageViews, then breaks with id set to pbStepByStep.
            id = R.id.ivStepByStepClose;
            ImageView ivStepByStepClose = ViewBindings.findChildViewById(rootView, id);
            if (ivStepByStepClose == null) {
                break missingId;
            }

            id = R.id.ivStepByStepSpeaker;
            ImageView ivStepByStepSpeaker = ViewBindings.findChildViewById(rootView, id);
            if (ivStepByStepSpeaker == null) {
                break missingId;
            }

            id = R.id.pbStepByStep;
            LinearProgressIndicator pbStepByStep = ViewBindings.findChildViewById(rootView, id);
            if (pbStepByStep == null) {
                break missingId;
            }

            id = R.id.tvStepByStepTitle;
            TextView tvStepByStepTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvStepByStepTitle == null) {
                break missingId;
            }

            id = R.id.vpStepByStep;
            ViewPager2 vpStepByStep = ViewBindings.findChildViewById(rootView, id);
            if (vpStepByStep == null) {
                break missingId;
            }

            // The cast requires a ConstraintLayout root; any other root type throws
            // ClassCastException.
            return new RecipeStepByStepActivityBinding((ConstraintLayout) rootView,
                    binding_bottomAlertBar, ivStepByStepClose, ivStepByStepSpeaker, pbStepByStep,
                    tvStepByStepTitle, vpStepByStep);
        }
        // getResourceName gives the id's package:type/name form for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static RecipeStepByStepActivityBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Attach is false so the returned view is the layout root that bind expects, while parent
        // still supplies layout params.
        View root = inflater.inflate(R.layout.recipe_step_by_step_activity, parent, false);
        if (attachToParent) {
            // Needs a non-null parent whenever attachToParent is true.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static RecipeStepByStepActivityBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates detached, with no parent params for the root's layout_ attributes.
        return inflate(inflater, null, false);
    }
}
