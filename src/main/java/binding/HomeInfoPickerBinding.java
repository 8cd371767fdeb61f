package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calvifen.marmiton.activities.R;

/**
 * Typed handle on R.layout.home_info_picker, merged into the HomeInfoPicker that inflates it: the
 * adult and children counts with their plus and minus buttons.
 */
public final class HomeInfoPickerBinding implements ViewBinding {
    @NonNull
    private final View rootView;

    @NonNull
    public final Button btnAdultMinus;

    @NonNull
    public final Button btnAdultPlus;

    @NonNull
    public final Button btnChildrenMinus;

    @NonNull
    public final Button btnChildrenPlus;

    @NonNull
    public final EditText etAdult;

    @NonNull
    public final EditText etChildren;

    private HomeInfoPickerBinding(@NonNull View rootView, @NonNull Button btnAdultMinus,
            @NonNull Button btnAdultPlus, @NonNull Button btnChildrenMinus,
            @NonNull Button btnChildrenPlus, @NonNull EditText etAdult,
            @NonNull EditText etChildren) {
        this.rootView = rootView;
        this.btnAdultMinus = btnAdultMinus;
        this.btnAdultPlus = btnAdultPlus;
        this.btnChildrenMinus = btnChildrenMinus;
        this.btnChildrenPlus = btnChildrenPlus;
        this.etAdult = etAdult;
        this.etChildren = etChildren;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static HomeInfoPickerBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.btnAdultMinus;
            Button btnAdultMinus = ViewBindings.findChildViewById(rootView, id);
            if (btnAdultMinus == null) {
                break missingId;
            }

            id = R.id.btnAdultPlus;
            Button btnAdultPlus = ViewBindings.findChildViewById(rootView, id);
            if (btnAdultPlus == null) {
                break missingId;
            }

            id = R.id.btnChildrenMinus;
            Button btnChildrenMinus = ViewBindings.findChildViewById(rootView, id);
            if (btnChildrenMinus == null) {
                break missingId;
            }

            id = R.id.btnChildrenPlus;
            Button btnChildrenPlus = ViewBindings.findChildViewById(rootView, id);
            if (btnChildrenPlus == null) {
                break missingId;
            }

            id = R.id.etAdult;
            EditText etAdult = ViewBindings.findChildViewById(rootView, id);
            if (etAdult == null) {
                break missingId;
            }

            id = R.id.etChildren;
            EditText etChildren = ViewBindings.findChildViewById(rootView, id);
            if (etChildren == null) {
                break missingId;
            }

            return new HomeInfoPickerBinding(rootView, btnAdultMinus, btnAdultPlus,
                    btnChildrenMinus, btnChildrenPlus, etAdult, etChildren);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static HomeInfoPickerBinding inflate(@NonNull LayoutInflater inflater,
            @NonNull ViewGroup parent) {
        if (parent == null) {
            throw new NullPointerException("parent");
        }
        inflater.inflate(R.layout.home_info_picker, parent);
        return bind(parent);
    }
}
