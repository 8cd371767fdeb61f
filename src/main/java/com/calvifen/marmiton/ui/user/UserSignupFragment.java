/*
 * Runs a signup form with pseudo, email and password fields, which setupWithInfo can prefill from
 * social network data, and sends the signup through UserManager once the field verifier accepts
 * the input. onCreateView inflates and caches the layout and its widgets. onViewCreated then
 * attaches the password visibility toggle and the signup click handler to those cached widgets.
 * requestSignup blocks a second request through loadSignin and locks the fields; its listener
 * unlocks them and then shows either a confirmation dialog or the error for the returned code.
 * Showing and hiding the loading indicator, and closing the screen, are handed to the parent
 * UserFragment.
 */
package com.calvifen.marmiton.ui.user;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatTextView;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvifen.marmiton.base.R;
import com.calvifen.marmiton.base.controller.user.listener.SignupListener;
import com.calvifen.marmiton.base.helper.ErrorManager;
import com.calvifen.marmiton.base.helper.FieldVerifier;
import com.calvifen.marmiton.base.helper.LoadManager;
import com.calvifen.marmiton.base.helper.Log;
import com.calvifen.marmiton.base.helper.analytics.AppsFlyerHelper;
import com.calvifen.marmiton.base.helper.analytics.GAHelper;
import com.calvifen.marmiton.base.model.WS.response.UserResponse;
import com.calvifen.marmiton.base.model.manager.UserManager;

import java.util.HashMap;

/**
 * User - Signup fragment for the signup and social networks pages
 */
public class UserSignupFragment extends Fragment implements SignupListener, ErrorManager.ErrorListener {

    /**
     * Inflated only on the first onCreateView and returned again on later calls, so the widget
     * fields below stay bound to the same views.
     */
    private View contentView;
    /**
     * Set by setupWithInfo, which reads only its "pseudo" and "email" keys from it.
     */
    private HashMap<String, String> userInfo;
    private TextView titleTextView;
    private AppCompatTextView signupTextView;
    private AppCompatTextView presentationTextView;
    private TextInputEditText pseudoEditText;
    private TextInputLayout pseudoLayout;
    private TextInputEditText passwordEditText;
    private TextInputLayout passwordLayout;
    private TextInputEditText emailEditText;
    private TextInputLayout emailLayout;
    private FieldVerifier fieldVerifier;
    /**
     * Holds a LoadManager state and starts at the int default 0; requestSignup sets it to
     * LOAD_IN_PROGRESS and skips any new request while it has that value.
     */
    private int loadSignin;
    /**
     * Set on each request to the callback object that is handed to UserManager.postUser.
     */
    private UserManager.UserManagerListener userListener;
    /**
     * The switch in setupWithInfo handles 2 and 3. The success callback also reports 2 as
     * "facebook" to analytics.
     */
    private int socialNetwork;
    /**
     * Starts false, so the first tap on the icon picks HideReturnsTransformationMethod, which
     * shows the text, and sets this to true; the next tap brings back
     * PasswordTransformationMethod.
     */
    private boolean passwordCrypted;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Log.d("MARMITON", "Fragment - onCreateView - (" + this.getClass().getSimpleName() + ")");

        if (this.contentView == null) {
            this.contentView = inflater.inflate(R.layout.fragment_user_signup, container, false);
            // If inflation yields null, null is returned and no widgets are bound, so every later
            // null check on them fails.
            if (this.contentView == null) {
                return null;
            }

            // Text views
            this.presentationTextView = (AppCompatTextView) this.contentView.findViewById(R.id.text_presentation);

            // Edit texts
            this.pseudoEditText = (TextInputEditText) this.contentView.findViewById(R.id.edittext_pseudo);
            this.emailEditText = (TextInputEditText) this.contentView.findViewById(R.id.edittext_email);
            this.passwordEditText = (TextInputEditText) this.contentView.findViewById(R.id.edittext_password);

            // Layouts
            this.pseudoLayout = (TextInputLayout) this.contentView.findViewById(R.id.layout_pseudo);
            this.emailLayout = (TextInputLayout) this.contentView.findViewById(R.id.layout_email);
            this.passwordLayout = (TextInputLayout) this.contentView.findViewById(R.id.layout_password);

            // Button to launch signup request
            this.signupTextView = (AppCompatTextView) this.contentView.findViewById(R.id.text_signup);

            this.titleTextView = (TextView) this.contentView.findViewById(R.id.text_title);

            // Fields verifier
            this.fieldVerifier = new FieldVerifier(this,
                    this.pseudoLayout, this.pseudoEditText,
                    this.passwordLayout, this.passwordEditText,
                    this.emailLayout, this.emailEditText);
        }

        return this.contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d("MARMITON", "Fragment - onViewCreated - (" + this.getClass().getSimpleName() + ")");
        // Both setups run on every onViewCreated, and each call replaces the listener set on the
        // previous pass.
        setupPasswordsEditText();
        setupSignupButton();
    }

    private void setupSignupButton() {
        // Button to launch signup request
        if (this.signupTextView != null) {
            this.signupTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // requestSignup runs only when the verifier returns true; otherwise the click
                    // does nothing here.
                    if (fieldVerifier.isFieldsValid(true)) {
                        requestSignup();
                    }
                }
            });
        }

    }

    private void setupPasswordsEditText() {
        // Hide or show password
        if (this.passwordEditText != null) {
            this.passwordEditText.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    boolean getOnTouchListenerIsSet = true;

                    // Index 2 of getCompoundDrawables is the right drawable. The toggle fires only
                    // on ACTION_UP inside that icon's width from the right edge: a 600 px wide
                    // field with a 48 px icon toggles for x >= 552. Any other touch returns false,
                    // so the field's normal touch handling still runs.
                    if (motionEvent != null
                            && passwordEditText != null
                            && passwordEditText.getCompoundDrawables()[2] != null
                            && passwordEditText.getCompoundDrawables()[2].getBounds() != null
                            && (motionEvent.getAction() == MotionEvent.ACTION_UP)
                            && (motionEvent.getX() >= (passwordEditText.getWidth() - passwordEditText.getCompoundDrawables()[2].getBounds().width()))) {
                        // The selection is saved here and set back after the transformation method
                        // changes, so the cursor stays where the user left it.
                        int cursorStart = passwordEditText.getSelectionStart();
                        int cursorEnd = passwordEditText.getSelectionEnd();
                        passwordEditText.setTransformationMethod(passwordCrypted ?
                                PasswordTransformationMethod.getInstance() :
                                HideReturnsTransformationMethod.getInstance());
                        passwordCrypted = !passwordCrypted;
                        passwordEditText.setSelection(cursorStart, cursorEnd);
                    } else {
                        getOnTouchListenerIsSet = false;
                    }

                    return getOnTouchListenerIsSet;
                }
            });
        }
    }

    /**
     * Writes into the widgets, so it must be called after onCreateView. If it is called earlier,
     * it only stores the two arguments. When the edit texts exist, userInfo must not be null,
     * because get is called on it directly.
     */
    public void setupWithInfo(HashMap<String, String> userInfo, int socialNetwork) {
        this.userInfo = userInfo;
        this.socialNetwork = socialNetwork;

        // For 2 and 3 the title is shown and the social welcome texts are set, but only when
        // presentationTextView is bound. Any other value leaves the layout texts as they are.
        switch (this.socialNetwork) {
            // Facebook
            case 2:
                if (this.presentationTextView != null) {
                    this.titleTextView.setVisibility(View.VISIBLE);
                    this.titleTextView.setText(R.string.welcome_inscription_from_facebook);
                    this.presentationTextView.setText(R.string.welcome_inscription_from_social_sub);
                }
                break;
            // Google+
            case 3:
                if (this.presentationTextView != null) {
                    this.titleTextView.setVisibility(View.VISIBLE);
                    this.titleTextView.setText(R.string.welcome_inscription_from_google_plus);
                    this.presentationTextView.setText(R.string.welcome_inscription_from_social_sub);
                }
                break;
            default:

                break;
        }

        if (this.pseudoEditText != null) {
            this.pseudoEditText.setText(userInfo.get("pseudo"));
        }
        if (this.emailEditText != null) {
            this.emailEditText.setText(userInfo.get("email"));
        }
    }

    // SignupListener

    /**
     * Launch a server request to sign up the currently defined user
     */
    @Override
    public void requestSignup() {
        // fields are defined
        if (this.pseudoEditText != null && this.passwordEditText != null && this.emailEditText != null) {
            // Signup request not already running
            if (this.loadSignin != LoadManager.LOAD_IN_PROGRESS) {
                // Update loading case
                this.loadSignin = LoadManager.LOAD_IN_PROGRESS;

                // Lock editing + Show loading activity indicator
                this.showLoadingView();
                // Fields are locked before the request and both callbacks unlock them, so the
                // input can't change while the call is running. Only the pseudo is trimmed below;
                // the password and email are sent as typed.
                this.fieldVerifier.lockFields();

                // Set the user listener
                this.userListener = new UserManager.UserManagerListener() {
                    // Unlocks the fields, marks success and hides the loader, then shows the
                    // dialog and records the new account with both analytics helpers.
                    @Override
                    public void onLoadSuccess(UserResponse response) {
                        // Unlock fields
                        fieldVerifier.unlockFields();
                        // Update loading case. show loading stop and alert
                        loadSignin = LoadManager.LOAD_SUCCESS;
                        hideLoadingView();
                        // Signup success
                        showAlertDialog();
                        // Only 2 maps to "facebook"; 3 (Google+) and any other value are reported
                        // as "marmiton".
                        String method = (socialNetwork == 2) ? "facebook" : "marmiton";
                        GAHelper.sendEvent(getContext(), "create-account", "statistics", "did-create-account-with-method", method);
                        AppsFlyerHelper.onRegistrationComplete(getContext(), getString(R.string.auf_registration_marmiton));
                    }

                    // Resets the state to LOAD_ERROR so the user can submit again, then routes the
                    // code to showErrorWithCode.
                    @Override
                    public void onLoadError(int errorCode) {
                        // Unlock fields
                        fieldVerifier.unlockFields();
                        // Update loading case. show loading stop and showErrorWithCode
                        loadSignin = LoadManager.LOAD_ERROR;
                        hideLoadingView();
                        // Signup failed
                        showErrorWithCode(errorCode);
                    }
                };

                // Send the signup request
                UserManager.getInstance().postUser(getContext(),
                        this.pseudoEditText.getText().toString().trim(),
                        this.passwordEditText.getText().toString(),
                        this.emailEditText.getText().toString(),
                        this.userListener);
            }
        }
    }

    /**
     * Fires on any dismissal. The positive button has a null listener and only closes the dialog,
     * which still ends in onDismiss.
     */
    private void showAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.thanks_for_registering);
        builder.setMessage(R.string.complete_profile);
        builder.setPositiveButton(getString(R.string.i_understand), null);
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // The host activity must be a UserActivity, or this cast throws.
                UserActivity activity = (UserActivity) getActivity();
                if (activity != null) {
                    // The result is set to RESULT_CANCELED even after a successful signup, before
                    // the parent closes the screen.
                    activity.setResult(Activity.RESULT_CANCELED);
                }
                hideLoadingViewAndFinish();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void showLoadingView() {

        // Expects to be nested in a UserFragment; with no parent fragment nothing is shown, and a
        // different parent type makes the cast throw.
        UserFragment parent = (UserFragment) getParentFragment();
        if (parent != null) {
            parent.showLoadingView();
        }
    }

    private void hideLoadingView() {
        UserFragment parent = (UserFragment) getParentFragment();
        if (parent != null) {
            parent.hideLoadingView();
        }
    }

    /**
     * The screen closes only through the parent. Without a parent, dismissing the dialog sets the
     * activity result and nothing more.
     */
    private void hideLoadingViewAndFinish() {
        UserFragment parent = (UserFragment) getParentFragment();
        if (parent != null) {
            parent.hideLoadingView();
            parent.onFinishAnimated();
        }
    }

    // ErrorListener

    @Override
    public void showErrorWithCode(int code) {
        // Field error
        if ((code & ErrorManager.ERROR_CODE_FIELD_TYPE_MASK) != 0) {
            // Any bit of ERROR_CODE_FIELD_TYPE_MASK in the code marks it as a field error, which
            // goes to ErrorManager with the verifier. A code with none of those bits counts as a
            // server error and goes to the signup request handler with the content view.
            ErrorManager.showErrorWithFieldType(this.getContext(), code, this.fieldVerifier);
        } else {
            // Server error
            ErrorManager.showErrorWithRequestTypeSignup(code, this.contentView, this);
        }
    }
}
