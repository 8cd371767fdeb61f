/*
 * Binds the tabs_component layout, whose two AppCompatTextView children are inflated straight into
 * a caller-supplied parent. inflate always attaches to that parent and then binds the parent
 * itself, so the binding's root is the parent view, not a new one. bind finds tabEnd then
 * tabStart, or throws a NullPointerException naming the first missing id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calvifen.marmiton.activities.R;

public final class TabsComponentBinding implements ViewBinding {
    /**
     * Typed as plain View because it is whatever view bind received, which after inflate is the
     * parent.
     */
    @NonNull
    private final View rootView;

    @NonNull
    public final AppCompatTextView tabEnd;

    @NonNull
    public final AppCompatTextView tabStart;

    private TabsComponentBinding(@NonNull View rootView, @NonNull AppCompatTextView tabEnd,
            @NonNull AppCompatTextView tabStart) {
        this.rootView = rootView;
        this.tabEnd = tabEnd;
        this.tabStart = tabStart;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static TabsComponentBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.tabEnd;
            AppCompatTextView tabEnd = ViewBindings.findChildViewById(rootView, id);
            if (tabEnd == null) {
                break missingId;
            }

            id = R.id.tabStart;
            AppCompatTextView tabStart = ViewBindings.findChildViewById(rootView, id);
            if (tabStart == null) {
                break missingId;
            }

            // No cast is applied, so any view containing both ids can be bound.
            return new TabsComponentBinding(rootView, tabEnd, tabStart);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static TabsComponentBinding inflate(@NonNull LayoutInflater inflater,
            @NonNull ViewGroup parent) {
        // The parent is required, since the layout is inflated into it and it becomes the root, so
        // a null parent is rejected with an explicit exception.
        if (parent == null) {
            throw new NullPointerException("parent");
        }
        // The two-argument inflate attaches because parent is non-null, so the layout's views
        // become children of parent.
        inflater.inflate(R.layout.tabs_component, parent);
        // Searches the whole parent, so if parent already holds views with these ids, the lookup
        // may return those instead of the new ones.
        return bind(parent);
    }
}
