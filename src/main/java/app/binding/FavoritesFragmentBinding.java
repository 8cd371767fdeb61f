/*
 * Holds typed references to the eight child views of the favorites_fragment layout: a button, two
 * nested ConstraintLayouts, an image, a TabLayout, two texts and a ViewPager2. inflate builds the
 * tree without attaching it, adds it to the parent only when asked, then calls bind on the new
 * root. bind resolves the ids one after another and returns a binding only if all eight resolve.
 * The first missing id stops the search and is reported by resource name in a
 * NullPointerException.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.calvifen.marmiton.activities.R;
import com.google.android.material.tabs.TabLayout;

public final class FavoritesFragmentBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final Button btnConnection;

    /**
     * Both nested ConstraintLayouts are separate from rootView, which is the layout's outer
     * ConstraintLayout returned by getRoot.
     */
    @NonNull
    public final ConstraintLayout clAuthenticate;

    @NonNull
    public final ConstraintLayout clBook;

    @NonNull
    public final ImageView ivHeaderAuthenticate;

    @NonNull
    public final TabLayout tlFavorites;

    @NonNull
    public final TextView tvAuthenticate;

    @NonNull
    public final TextView tvRegistration;

    /**
     * The ViewPager2 and the TabLayout are only looked up here; this binding does not connect the
     * pager to the tabs.
     */
    @NonNull
    public final ViewPager2 vpFavorites;

    private FavoritesFragmentBinding(@NonNull ConstraintLayout rootView,
            @NonNull Button btnConnection, @NonNull ConstraintLayout clAuthenticate,
            @NonNull ConstraintLayout clBook, @NonNull ImageView ivHeaderAuthenticate,
            @NonNull TabLayout tlFavorites, @NonNull TextView tvAuthenticate,
            @NonNull TextView tvRegistration, @NonNull ViewPager2 vpFavorites) {
        this.rootView = rootView;
        this.btnConnection = btnConnection;
        this.clAuthenticate = clAuthenticate;
        this.clBook = clBook;
        this.ivHeaderAuthenticate = ivHeaderAuthenticate;
        this.tlFavorites = tlFavorites;
        this.tvAuthenticate = tvAuthenticate;
        this.tvRegistration = tvRegistration;
        this.vpFavorites = vpFavorites;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FavoritesFragmentBinding bind(@NonNull View rootView) {
        // Kept outside the labeled block so its last assigned value names the missing view after a
        // break.
        int id;
        // Every lookup breaks to the error path on null; only when all eight succeed does control
        // reach the return. For example, a layout without tlFavorites finds btnConnection through
        // ivHeaderAuthenticate, then breaks with id still set to tlFavorites.
        missingId: {
            id = R.id.btnConnection;
            Button btnConnection = ViewBindings.findChildViewById(rootView, id);
            if (btnConnection == null) {
                break missingId;
            }

            id = R.id.clAuthenticate;
            ConstraintLayout clAuthenticate = ViewBindings.findChildViewById(rootView, id);
            if (clAuthenticate == null) {
                break missingId;
            }

            id = R.id.clBook;
            ConstraintLayout clBook = ViewBindings.findChildViewById(rootView, id);
            if (clBook == null) {
                break missingId;
            }

            id = R.id.ivHeaderAuthenticate;
            ImageView ivHeaderAuthenticate = ViewBindings.findChildViewById(rootView, id);
            if (ivHeaderAuthenticate == null) {
                break missingId;
            }

            id = R.id.tlFavorites;
            TabLayout tlFavorites = ViewBindings.findChildViewById(rootView, id);
            if (tlFavorites == null) {
                break missingId;
            }

            id = R.id.tvAuthenticate;
            TextView tvAuthenticate = ViewBindings.findChildViewById(rootView, id);
            if (tvAuthenticate == null) {
                break missingId;
            }

            id = R.id.tvRegistration;
            TextView tvRegistration = ViewBindings.findChildViewById(rootView, id);
            if (tvRegistration == null) {
                break missingId;
            }

            id = R.id.vpFavorites;
            ViewPager2 vpFavorites = ViewBindings.findChildViewById(rootView, id);
            if (vpFavorites == null) {
                break missingId;
            }

            // Casting assumes the inflated root is a ConstraintLayout; a different root type
            // throws ClassCastException.
            return new FavoritesFragmentBinding((ConstraintLayout) rootView, btnConnection,
                    clAuthenticate, clBook, ivHeaderAuthenticate, tlFavorites, tvAuthenticate,
                    tvRegistration, vpFavorites);
        }
        // Reached only by a break, so id is always the first view that failed to resolve.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static FavoritesFragmentBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent with attach false lets the parent supply layout params while keeping the
        // returned view as the layout root, which bind needs.
        View root = inflater.inflate(R.layout.favorites_fragment, parent, false);
        // This class has no single-argument inflate, so callers always choose a parent and whether
        // to attach.
        if (attachToParent) {
            // Dereferences parent, so attachToParent true needs a non-null parent despite the
            // nullable marker.
            parent.addView(root);
        }
        return bind(root);
    }
}
