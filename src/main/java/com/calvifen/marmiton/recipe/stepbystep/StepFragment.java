/*
 * Shows the text of a single recipe step. newInstance stores the Step in the argument bundle and
 * onCreate reads it back. onCreateView inflates the layout once and keeps it, and onViewCreated
 * writes the step text into it, so the step must be set before the view is shown.
 */
package com.calvifen.marmiton.recipe.stepbystep;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvifen.marmiton.base.R;
import com.calvifen.marmiton.base.helper.Log;
import com.calvifen.marmiton.base.model.entity.Step;

public class StepFragment extends Fragment {

    /**
     * Argument key under which newInstance stores the Step parcel and onCreate reads it.
     */
    private static final String FRAGMENT_STEP = "step";
    private View contentView;

    private Step step;
    private TextView stepTextTextView;

    public static StepFragment newInstance(Step step) {
        StepFragment fragment = new StepFragment();
        Bundle args = new Bundle();
        args.putParcelable(FRAGMENT_STEP, step);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d("MARMITON", "Fragment - onCreate - (" + getClass().getSimpleName() + ")");

        Bundle args = getArguments();

        if (args != null) {
            step = args.getParcelable(FRAGMENT_STEP);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        Log.d("MARMITON", "Fragment - onCreateView - (" + getClass().getSimpleName() + ")");

        // The inflated view is cached in contentView, so a later onCreateView returns the same
        // view and text view instead of inflating again.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_step, container, false);
            if (contentView == null) {
                return null;
            }

            stepTextTextView = (TextView) contentView.findViewById(R.id.textview_step);
        }

        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Log.d("MARMITON", "Fragment - onViewCreated - (" + getClass().getSimpleName() + ")");

        // This needs step to be non-null, which holds only when the fragment was built through
        // newInstance with a step. It also needs the text view to have been found during
        // inflation.
        stepTextTextView.setText(step.getText());
    }

    public String getStepText() {
        // Returns null when no step was supplied, instead of throwing.
        return step != null ? step.getText() : null;
    }
}
