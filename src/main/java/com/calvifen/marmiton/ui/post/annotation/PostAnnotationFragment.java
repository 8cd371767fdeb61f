/*
 * Lets the user write an annotation for a recipe and post it. onCreate reads the recipe id, the
 * category guid and optional prefilled text from the arguments. The view is inflated once and
 * reused, together with toolbar and loading-fab animation facades and a field verifier over the
 * edit text. The valid menu item posts through AnnotationManager when the user is connected.
 * Otherwise it starts a user activity with request code 14, and an OK result for that code
 * triggers the same post. On success the host gets RESULT_OK carrying the text and the screen
 * animates out; errors are routed through ErrorManager, and onPause cancels any pending post for
 * the recipe.
 */
package com.calvifen.marmiton.ui.post.annotation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvifen.marmiton.base.R;
import com.calvifen.marmiton.base.controller.NoSmartFragment;
import com.calvifen.marmiton.base.controller.post.listener.AnnotationListener;
import com.calvifen.marmiton.base.helper.ActivityStarter;
import com.calvifen.marmiton.base.helper.ErrorManager;
import com.calvifen.marmiton.base.helper.FieldVerifier;
import com.calvifen.marmiton.base.helper.Log;
import com.calvifen.marmiton.base.helper.analytics.GAHelper;
import com.calvifen.marmiton.base.helper.animation.facade.FABAnimationFacade;
import com.calvifen.marmiton.base.helper.animation.facade.ToolbarAnimationFacade;
import com.calvifen.marmiton.base.helper.animation.facade.BooleanFacadeType;
import com.calvifen.marmiton.base.model.WS.response.BooleanResponse;
import com.calvifen.marmiton.base.model.manager.AnnotationManager;
import com.calvifen.marmiton.base.model.manager.ThreadManager;
import com.calvifen.marmiton.base.model.manager.UserManager;

public class PostAnnotationFragment extends NoSmartFragment
        implements AnnotationListener,
        ErrorManager.ErrorListener {

    private static final String TAG = "MARMITON";

    private View contentView;
    private Toolbar toolbar;

    private ToolbarAnimationFacade toolbarFacade;
    private FABAnimationFacade fabFacade;

    private FieldVerifier fieldVerifier;

    /**
     * Cleared on the first onResume, so the prefill and the delayed toolbar reveal happen once per
     * fragment instance, not on every resume.
     */
    private boolean firstAttach = true;

    private TextInputEditText annotationEditText;
    private TextView charCountTextView;
    /**
     * Read from resources in setupCharCount and reused by the TextWatcher on every edit.
     */
    private int maxCharCount;

    private int recipeId;
    private String annotationText;
    private String categoryGuid;

    /**
     * Replaced by each call to requestAnnotation, so it holds the callbacks of the latest post
     * only.
     */
    private ThreadManager.BooleanManagerListener listenerBoolean;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "Fragment - onCreate - (" + getClass().getSimpleName() + ")");

        setHasOptionsMenu(true);

        Bundle bundle = getArguments();
        // Without arguments, recipeId stays 0 and categoryGuid and annotationText stay null.
        if(bundle != null) {
            recipeId = bundle.getInt("annotation_recipe_id");
            categoryGuid = bundle.getString("annotation_category_guid");
            annotationText = bundle.getString("annotation_text", null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        Log.d(TAG, "Fragment - onCreateView - (" + getClass().getSimpleName() + ")");

        // The view is built only when none is cached, so a recreated view hierarchy reuses the
        // same widgets, facades and field verifier.
        if(contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_post_annotation, container, false);
            if (contentView == null) {
                return null;
            }

            toolbar = (Toolbar) contentView.findViewById(R.id.toolbar);
            annotationEditText = (TextInputEditText) contentView.findViewById(R.id.edittext_annotation);
            TextInputLayout annotationTextInputLayout = (TextInputLayout) contentView.findViewById(R.id.layout_annotation);
            charCountTextView = (TextView) contentView.findViewById(R.id.text_char_count);

            // Animation Facade
            AppBarLayout appBarLayout = (AppBarLayout) contentView.findViewById(R.id.appbar);
            ImageView loadingImageView = (ImageView) contentView.findViewById(R.id.fab_loading);
            toolbarFacade = new ToolbarAnimationFacade(appBarLayout, contentView);
            fabFacade = new FABAnimationFacade(loadingImageView, true);

            //Fields verifier
            fieldVerifier = new FieldVerifier(this, annotationTextInputLayout,
                    annotationEditText);
        }

        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Log.d(TAG, "Fragment - onViewCreated - (" + getClass().getSimpleName() + ")");

        // These intro animations and the toolbar and counter setup run on every view creation, not
        // only the first.
        fabFacade.onViewCreatedAnimation(getContext(), false);
        toolbarFacade.onViewCreatedAnimation();

        setupToolbar();
        setupCharCount();
    }


    @Override
    public void onResume() {
        super.onResume();

        Log.d(TAG, "Fragment - onResume - (" + getClass().getSimpleName() + ")");

        if (firstAttach) {

            if(annotationText != null) {
                // onViewCreated runs before onResume, so the TextWatcher is already attached, and
                // setting the prefilled text also refreshes the remaining-character count.
                annotationEditText.setText(annotationText);
            }

            // Reveals the toolbar 700 ms after the first resume.
            contentView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    toolbarFacade.switchState(BooleanFacadeType.FACADE_STATE_VISIBLE);
                }
            }, 700);

            firstAttach = false;
        }

        GAHelper.sendScreen(getContext(), "add-annotation", null);
    }

    @Override
    public void onPause() {
        super.onPause();

        Log.d(TAG, "Fragment - onPause - (" + getClass().getSimpleName() + ")");

        // Cancels the in-flight post for this recipe whenever the fragment pauses, including while
        // the login activity started for request code 14 is in front.
        AnnotationManager.cancelRequest(getContext(), recipeId);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d(TAG, "Fragment - onActivityResult - (" + getClass().getSimpleName() + ")");

        switch (requestCode) {
            // 14 is the request code passed to ActivityStarter.startUserActivity when a
            // non-connected user taps the valid item; only an OK result retries the post.
            case 14:
                if(resultCode == Activity.RESULT_OK) {
                    requestAnnotation();
                }

                break;

            default:
                break;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_post_annotation, menu);

        Log.d(TAG, "Fragment - onCreateOptionsMenu - (" + getClass().getSimpleName() + ")");

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int menuItemId = item.getItemId();

        switch (menuItemId) {
            case android.R.id.home:
                // The toolbar's home button uses the same exit animation as the back press handled
                // by the host activity.
                animateOut();
                return true;

            case R.id.menu_valid:
                if (UserManager.getInstance().isConnected()) {
                    requestAnnotation();
                } else {
                    // Sends the user to the user activity with request code 14; onActivityResult
                    // posts the annotation if that activity returns RESULT_OK.
                    ActivityStarter.startUserActivity(this, 14, 4);
                }


            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    private void setupToolbar() {
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    private void setupCharCount() {

        // The counter shows remaining characters, and the same number picks the plural form. For
        // example, if char_max were 200 and the field held 30 characters, the quantity passed
        // would be 170.
        maxCharCount = getContext().getResources().getInteger(R.integer.char_max);
        int charCount = annotationEditText.getEditableText().toString().length();

        charCountTextView.setText(getResources()
                .getQuantityString(R.plurals.x_char_left, maxCharCount - charCount, maxCharCount - charCount));


        // Only afterTextChanged does work: it recomputes the remaining count from the whole text
        // after each edit. The other two callbacks are required by the interface and left empty.
        annotationEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int charCount = s.toString().length();

                charCountTextView.setText(getResources()
                        .getQuantityString(R.plurals.x_char_left, maxCharCount - charCount, maxCharCount - charCount));
            }
        });
    }

    /*
    ** -----------------------------------------------------------------------------------------------------------------
    ** Requests & callbacks
    ** -----------------------------------------------------------------------------------------------------------------
    */

    @Override
    public void requestAnnotation() {

        // Does nothing until onCreateView has inflated the layout and bound the edit text.
        if(annotationEditText != null) {

            // Shows the loading fab while the post is in flight.
            fabFacade.switchState(BooleanFacadeType.FACADE_STATE_VISIBLE);

            // Both callbacks restore the fab with FACADE_STATE_INVISIBLE before acting, so the loading
            // state ends on success and on error.
            listenerBoolean = new ThreadManager.BooleanManagerListener() {
                @Override
                public void onLoadSuccess(BooleanResponse booleanResponse) {

                    fabFacade.switchState(BooleanFacadeType.FACADE_STATE_INVISIBLE);

                    // The caller receives the posted text under "annotation_text" inside a Bundle
                    // stored as the "bundle" extra.
                    Intent returnIntent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("annotation_text", annotationEditText.getText().toString());
                    returnIntent.putExtra("bundle", bundle);
                    getActivity().setResult(Activity.RESULT_OK, returnIntent);
                    animateOut();

                }

                @Override
                public void onLoadError(int errorCode) {
                    fabFacade.switchState(BooleanFacadeType.FACADE_STATE_INVISIBLE);

                    showErrorWithCode(errorCode);
                }
            };

            // Posts the current field contents, not the annotationText argument, for the recipe
            // and category read from the arguments.
            AnnotationManager.postAnnotation(getContext(), recipeId, categoryGuid,
                    annotationEditText.getText().toString(), listenerBoolean);
        }
    }

    /*
    ** -----------------------------------------------------------------------------------------------------------------
    ** Animation
    ** -----------------------------------------------------------------------------------------------------------------
    */

    void animateOut() {
        // Hides the toolbar first and finishes the activity 500 ms later so the animation can
        // play. The null check covers a fragment that was detached before the delay ran out.
        toolbarFacade.switchState(BooleanFacadeType.FACADE_STATE_INVISIBLE);

        toolbar.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        }, 500);
    }

    /*
    ** -----------------------------------------------------------------------------------------------------------------
    ** Callbacks
    ** Errors
    ** -----------------------------------------------------------------------------------------------------------------
    */

    @Override
    public void showErrorWithCode(int errorCode) {

        // Field content errors are reported on the field itself
        if ((errorCode & ErrorManager.ERROR_CODE_FIELD_TYPE_MASK) != 0) {
            ErrorManager.showErrorWithFieldType(getContext(), errorCode, fieldVerifier);

        } else {
            ErrorManager.showErrorWithRequestTypePostAnnotation(errorCode, contentView, this, this);

        }
    }
}
