package com.calvifen.marmiton.ui.user;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatTextView;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.calvifen.marmiton.base.R;
import com.calvifen.marmiton.base.controller.user.listener.LoginListener;
import com.calvifen.marmiton.base.helper.ErrorManager;
import com.calvifen.marmiton.base.helper.FieldVerifier;
import com.calvifen.marmiton.base.helper.Log;
import com.calvifen.marmiton.base.helper.SnackHelper;
import com.calvifen.marmiton.base.helper.analytics.AppsFlyerHelper;
import com.calvifen.marmiton.base.helper.analytics.BatchHelper;
import com.calvifen.marmiton.base.helper.analytics.DMPHelper;
import com.calvifen.marmiton.base.helper.analytics.GAHelper;
import com.calvifen.marmiton.base.model.WS.response.BooleanResponse;
import com.calvifen.marmiton.base.model.WS.response.MarmitonResponse2;
import com.calvifen.marmiton.base.model.entity.Recipe;
import com.calvifen.marmiton.base.model.manager.ThreadManager;
import com.calvifen.marmiton.base.model.manager.UserManager;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Class Fragment {@link UserLoginFragment} implementing Fragment class.
 * Contains {@link LoginListener}.
 * <p>
 * This class give connection to the user :
 * - by himself
 * - or by the facebook Dialog
 *
 */
public class UserLoginFragment extends Fragment implements LoginListener, ErrorManager.ErrorListener, UserFacebookHelper.FacebookListener {

    /**
     * Compared against requestCode in onActivityResult.
     */
    private static int SMART_LOCK_REQUEST_CODE = 20170425;
    /**
     * Listener for data Recipe.
     */
    private ThreadManager.ManagerListener<Recipe> listenerLogin;
    /**
     * Listener for the reset password request, kept here because the manager holds it weakly.
     */
    private ThreadManager.BooleanManagerListener resetPasswordListener;
    /**
     * View of root view of the ID source {@code R.layout#fragment_user_login}.
     */
    private View contentView;
    /**
     * {Boolean crypted} respectively states on crypt password.
     */
    private boolean passwordCrypted;
    /**
     * Travel helper used to associate views with their validation (an email or a password).
     */
    private FieldVerifier fieldVerifier;
    /**
     * Text view containing the presentation text {@code R.id#text_presentation}.
     */
    private TextView presentationTextView;
    /**
     * Edit text containing pseudo {@code R.id#edittext_pseudo}.
     */
    private TextInputEditText pseudoEditText;
    /**
     * Edit text containing password {@code R.id#edittext_password}.
     */
    private TextInputEditText passwordEditText;
    /**
     * Text view containing the reset password user {@code R.id#text_reset_password}.
     */
    private TextView resetPasswordTextView;
    /**
     * Layout for text field pseudo  {@code R.id#layout_pseudo}.
     */
    private TextInputLayout pseudoLayout;
    /**
     * Layout for text field password  {@code R.id#layout_password}.
     */
    private TextInputLayout passwordLayout;
    /**
     * Button text view containing the request login {@code R.id#text_login}.
     */
    private AppCompatTextView loginTextView;
    /**
     * The Layout for edittext text field dialog alert {@code R.id#edittext_alert}.
     */
    private TextInputLayout emailAlertLayout;
    /**
     * Button text view containing the request facebook login {@code R.id#button_facebook}.
     */
    private AppCompatTextView facebookButton;
    /**
     * Button text view containing the request google plus login {@code R.id#button_google_plus}.
     */
    private AppCompatTextView googlePlusButton;
    /**
     * The type of connection.
     */
    private int connectType = 1;
    /**
     * The helper facebook used when connection or when a facebook account is already used
     */
    private UserFacebookHelper facebookHelper;
    /**
     * The email given to reset the password
     */
    private String emailForRequest;

    /**
     * userConnect selects the welcome title, see setupTitleTextView. It is stored under
     * "user_connect" and read back in onCreate.
     */
    public static UserLoginFragment newInstance(int userConnect) {
        UserLoginFragment fragment = new UserLoginFragment();
        Bundle args = new Bundle();
        args.putInt("user_connect", userConnect);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("MARMITON", "Fragment - onCreate - (" + getClass().getSimpleName() + ")");
        // UserFacebookHelper
        facebookHelper = new UserFacebookHelper(getContext(), this, this);
        facebookHelper.onCreateFacebook();
        Bundle args = getArguments();
        if (args != null) {
            // A missing argument means 1. Values outside 1..5 leave connectType at its initial 1,
            // so they get the default title.
            int connectKey = args.getInt("user_connect", 1);
            switch (connectKey) {
                case 1:
                    connectType = 1;
                    break;
                case 2:
                    connectType = 2;
                    break;
                case 3:
                    connectType = 3;
                    break;
                case 4:
                    connectType = 4;
                    break;
                case 5:
                    connectType = 5;
                    break;
                default:
                    break;
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Log.d("MARMITON", "Fragment - onCreateView - (" + getClass().getSimpleName() + ")");

        // The view and fieldVerifier are built only once per fragment instance. When the view is
        // recreated, the same view and verifier are returned.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_user_login, container, false);
            if (contentView == null) {
                return null;
            }

            // Get main views
            presentationTextView = (TextView) contentView.findViewById(R.id.text_presentation);
            pseudoEditText = (TextInputEditText) contentView.findViewById(R.id.edittext_pseudo);
            passwordEditText = (TextInputEditText) contentView.findViewById(R.id.edittext_password);
            resetPasswordTextView = (AppCompatTextView) contentView.findViewById(R.id.text_reset_password);
            pseudoLayout = (TextInputLayout) contentView.findViewById(R.id.layout_pseudo);
            passwordLayout = (TextInputLayout) contentView.findViewById(R.id.layout_password);
            loginTextView = (AppCompatTextView) contentView.findViewById(R.id.text_login);
            facebookButton = (AppCompatTextView) contentView.findViewById(R.id.button_facebook);
            googlePlusButton = (AppCompatTextView) contentView.findViewById(R.id.button_google_plus);

            // Set fields verifier
            fieldVerifier = new FieldVerifier(UserLoginFragment.this, pseudoLayout, pseudoEditText, passwordLayout, passwordEditText);
        }

        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d("MARMITON", "Fragment - onViewCreated - (" + getClass().getSimpleName() + ")");

        // Load views values
        setupTitleTextView();
        setupPseudoEditText();
        setupPasswordEditText();

        // View clicks
        setupLoginButton();
        setupResetPasswordTextView();
        setupEditTextsAndKeyboard();

        // If connection facebook
        facebookHelper.setupFacebookButton(this, facebookButton);
    }

    /**
     * Sets the title depending the connection request.
     */
    private void setupTitleTextView() {
        // 2 to 5 pick a specific welcome text. 1 and any other value use the drawer text.
        switch (connectType) {
            case 2:
                presentationTextView.setText(R.string.login_welcome_to_recipe);
                break;
            case 3:
                presentationTextView.setText(R.string.login_welcome_to_review);
                break;
            case 4:
                presentationTextView.setText(R.string.login_welcome_to_annotation);
                break;
            case 5:
                presentationTextView.setText(R.string.login_welcome_to_picture);
                break;
            default:
                presentationTextView.setText(R.string.login_welcome_to_drawer);
                break;
        }
    }

    /**
     * Sets the login button to check the fields and call the login request.
     */
    private void setupLoginButton() {
        if (loginTextView != null) {
            loginTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (fieldVerifier.isFieldsValid(false)) {
                        requestLogin();
                    }
                }
            });
        }
    }

    /**
     * Sets the text view "pseudo" with the user pseudo (({@link Context} . MODE_PRIVATE / CONTEXT NAME PREFS above)).
     */
    private void setupPseudoEditText() {
        if (pseudoEditText != null) {
            SharedPreferences preferences = getContext().getSharedPreferences("com.calvifen.marmiton.user", Context.MODE_PRIVATE);
            if (preferences.contains("user_pseudo")) {
                pseudoEditText.setText(preferences.getString("user_pseudo", ""));
            }

            // Enleve les espaces dans le pseudo
            InputFilter editFilter = new InputFilter() {
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    // Whitespace chars are removed from the inserted chunk, so pasting
                    // "jean dupont" inserts "jeandupont". Returning null keeps the input as typed.
                    StringBuilder stringPattern = new StringBuilder();
                    boolean hasWhitespace = false;
                    for (int i = start; i < end; i++) {
                        if (Character.isWhitespace(source.charAt(i))) {
                            hasWhitespace = true;
                        } else {
                            stringPattern.append(source.charAt(i));
                        }
                    }
                    return hasWhitespace ? stringPattern.toString() : null;
                }
            };
            // setFilters replaces every filter already on the view, including any declared in the
            // layout.
            pseudoEditText.setFilters(new InputFilter[]{editFilter});
        }
    }

    /**
     * Sets the text view "password" with the user password (({@link Context} . MODE_PRIVATE / CONTEXT NAME PREFS above))
     * <p>
     * Sets a drawable to show or hide the password and stroke it.
     */

    private void setupPasswordEditText() {
        if (passwordEditText != null) {
            passwordEditText.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        // Index 2 is the right-hand compound drawable. Only a release over its
                        // width toggles visibility. passwordCrypted starts false, so the first tap
                        // applies HideReturnsTransformationMethod and shows the text. The flag is
                        // therefore true while the password is visible.
                        if (event.getX() >= (passwordEditText.getWidth() - passwordEditText.getCompoundDrawables()[2].getBounds().width())) {
                            // Changing the transformation method moves the cursor, so the
                            // selection is saved here and restored after.
                            int selection = passwordEditText.getSelectionStart();
                            int selection2 = passwordEditText.getSelectionEnd();
                            // Mot de passe actuellement crypté, décryptage
                            passwordEditText.setTransformationMethod(passwordCrypted ?
                                    PasswordTransformationMethod.getInstance() : HideReturnsTransformationMethod.getInstance());
                            // Inversion du mot de passe crypté
                            passwordCrypted = !passwordCrypted;
                            // Changement de la selection
                            passwordEditText.setSelection(selection, selection2);
                            // Consuming the touch keeps the tap on the icon from also moving the
                            // cursor. Every other touch returns false and reaches the edit text
                            // normally.
                            return true;
                        }
                    }
                    return false;
                }
            });


            // This value is loaded again by setupEditTextsAndKeyboard, which runs later in
            // onViewCreated and overwrites it.
            SharedPreferences preferences = getContext().getSharedPreferences("com.calvifen.marmiton.user", Context.MODE_PRIVATE);
            if (preferences.contains("user_password")) {
                if (passwordEditText != null) {
                    passwordEditText.setText(preferences.getString("user_password", ""));
                }
            }
        }
    }

    /**
     * Fills the edit text "password" and "pseudo" from registered preferences user
     */
    private void setupEditTextsAndKeyboard() {
        // Runs last in onViewCreated, so these values win over the ones set by setupPseudoEditText
        // and setupPasswordEditText.
        SharedPreferences preferences = getContext().getSharedPreferences("com.calvifen.marmiton.user", Context.MODE_PRIVATE);
        if (passwordEditText != null) {
            if (preferences.contains("user_password")) {
                if (passwordEditText != null) {
                    passwordEditText.setText(preferences.getString("user_password", ""));
                }
            }
        }
        if (pseudoEditText != null) {
            if (preferences.contains("user_pseudo")) {
                // TextView.setText runs the view's InputFilters. This refill comes after the
                // whitespace filter is installed, so a stored pseudo that contains whitespace ends
                // up with its whitespace removed.
                pseudoEditText.setText(preferences.getString("user_pseudo", ""));
            }
        }
    }

    /**
     * Sets the "connection problem" text view which opens a dialog to reset the password
     */
    private void setupResetPasswordTextView() {
        if (resetPasswordTextView != null) {
            //  Text for "problemes de connexion ?" text view
            Spannable stSpannable = new SpannableString(getString(R.string.connexion_problem));
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps each colour on its own part. The space and the second
            // part appended after it do not inherit the first colour.
            stSpannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.gray_middle_dark)), 0, stSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            //  Text for "Clique ici" text view
            Spannable stSpannable2 = new SpannableString(getString(R.string.help_here));
            stSpannable2.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.black_100)), 0, stSpannable2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            //  Filling text view
            resetPasswordTextView.setText(stSpannable);
            resetPasswordTextView.append(" ");
            resetPasswordTextView.append(stSpannable2);

            // Reset password
            resetPasswordTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getActivity() != null) {
                        // Creates a dialog alert with an edit text inside
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.Widget_Marmiton_AlertDialog);
                        // Inflates the dialog content
                        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View layout = inflater.inflate(R.layout.alert_edittext, null);
                        final TextInputEditText alertEdittext = (TextInputEditText) layout.findViewById(R.id.edittext_alert);

                        emailAlertLayout = (TextInputLayout) layout.findViewById(R.id.layout_alert);

                        // Sets the verification field reset password
                        fieldVerifier.setEmailView(emailAlertLayout, alertEdittext);

                        // Sets all views
                        builder.setView(layout);
                        builder.setTitle(getString(R.string.forget_password));
                        builder.setMessage(getString(R.string.put_your_email_to_receive_new_password));
                        // The null listener is replaced in onShow. A button click set through the
                        // builder always dismisses, which would close the dialog even with an
                        // invalid email.
                        builder.setPositiveButton(getString(R.string.i_confirm), null);
                        builder.setNegativeButton(getString(R.string.i_cancel), null);
                        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                // The email field is registered with the verifier each time the
                                // dialog opens. It is unregistered on every dismissal: confirm,
                                // cancel or back.
                                fieldVerifier.setEmailView(null, null);
                            }
                        });
                        final AlertDialog dialog = builder.create();

                        alertEdittext.setOnKeyListener(new View.OnKeyListener() {
                            @Override
                            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                                // Only the ACTION_DOWN of Enter is handled, so the matching
                                // ACTION_UP cannot send a second reset request. An invalid email
                                // returns false and leaves Enter to the edit text.
                                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                                    switch (i) {
                                        case KeyEvent.KEYCODE_ENTER:
                                            if (fieldVerifier.isEmailFieldValid()) {
                                                onResetPassword(dialog, alertEdittext);
                                                return true;
                                            }
                                            break;
                                    }
                                }
                                return false;
                            }
                        });

                        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                            @Override
                            public void onShow(DialogInterface dialogInterface) {
                                // getButton only returns the button once the dialog is shown,
                                // which is why the listener is attached here.
                                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if (fieldVerifier.isEmailFieldValid()) {
                                            onResetPassword(dialog, alertEdittext);
                                        }
                                    }
                                });
                            }
                        });

                        if (dialog.getWindow() != null) {
                            // Opens the soft keyboard together with the dialog so the email can be
                            // typed at once.
                            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                        }
                        dialog.show();
                    }
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("MARMITON", "Fragment - onPause - (" + getClass().getSimpleName() + ")");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("MARMITON", "Fragment - onActivityResult - (" + getClass().getSimpleName() + ")");

        // Every result, this one included, is still passed on to the Facebook helper below.
        if (requestCode == SMART_LOCK_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                android.util.Log.d("MARMITON", "SAVE: OK");
                Toast.makeText(getContext(), "Credentials saved", Toast.LENGTH_SHORT).show();
            } else {
                android.util.Log.e("MARMITON", "SAVE: Canceled by user");
            }
        }
        facebookHelper.onActivityResultFacebook(requestCode, resultCode, data);
    }

    @Override
    public void requestLogin() {
        if (pseudoEditText != null && passwordEditText != null) {
            // Show loading on the parent view
            showLoadingView();

            // Lock fields
            fieldVerifier.lockFields();

            // List Recipe Listener
            listenerLogin = new ThreadManager.ManagerListener<Recipe>() {
                @Override
                public void onLoadSuccess(MarmitonResponse2<Recipe> response) {
                    // Analytics run only while attached, since they need a context and string
                    // resources. DMP and Batch also need a current user and a non-null response.
                    if (getActivity() != null) {
                        GAHelper.sendEvent(getContext(), "authentication", "statistics", "is-connected", null);
                        GAHelper.sendEvent(getContext(), "authentication", "statistics", "did-connect-with-method", "marmiton");
                        AppsFlyerHelper.onLogin(getContext(), getString(R.string.auf_login_marmiton));
                        if (UserManager.getInstance().getUser() != null && response != null) {
                            //AUF-DMP
                            DMPHelper.sendUserInfo(getActivity().getApplicationContext(), UserManager.getInstance().getUser(), response.getTotalItems());
                            DMPHelper.setUserIdentifier(getActivity().getApplicationContext());
                            // Batch
                            BatchHelper.sendBatchUserData(getContext());
                        }
                    }

                    // Store credentials in Smart Lock
                    storeSmartLockCredentials();

                    // Set result, finish and unlock the fields
                    setResultOK();
                    hideLoadingViewAndFinish();
                    fieldVerifier.unlockFields();
                }

                @Override
                public void onLoadError(int errorCode) {
                    // Stop loading
                    hideLoadingView();

                    // Unlocks password and pseudo fields
                    fieldVerifier.unlockFields();

                    // Shows error if needed
                    showErrorWithCode(errorCode);
                }
            };

            // The pseudo is trimmed but the password is sent as typed, with leading and trailing
            // spaces kept.
            UserManager.getInstance().getUser(getContext(), pseudoEditText.getText().toString().trim(), passwordEditText.getText().toString(), listenerLogin);
        }
    }


    @Override
    public void requestFacebookLogin() {
        if (facebookHelper != null) {
            facebookHelper.startLoginFacebookActivity(this);
        }
    }

    @Override
    public void requestGooglePlusLogin() {
    }

    @Override
    public void requestResetPassword() {
        // Manage listener for custom error
        resetPasswordListener = new ThreadManager.BooleanManagerListener() {
            @Override
            public void onLoadSuccess(BooleanResponse response) {
                showAlertDialogPasswordSent();
                emailForRequest = null;
            }

            @Override
            public void onLoadError(int errorCode) {
                showErrorWithCode(errorCode);
            }
        };
        // Relies on emailForRequest having been set by onResetPassword just before. It is cleared
        // only on success, so after an error it keeps the last email until the next confirmation
        // overwrites it.
        UserManager.getInstance().getResetPassword(getContext(), emailForRequest, resetPasswordListener);
    }

    private void storeSmartLockCredentials() {
    }

    @Override
    public void onFacebookConnected(long facebookId) {
        showLoadingView();
        fieldVerifier.lockFields();
        // This only reports the Facebook side. The account lookup below can still fail.
        SnackHelper.snackDark(getContext(), contentView, R.string.success_connected_facebook);
        // Kept in listenerLogin like the e-mail log-in's: the manager holds its listener weakly.
        UserManager.getInstance().getUserFromFacebook(getContext(), facebookId, listenerLogin = new ThreadManager.ManagerListener<Recipe>() {
            @Override
            public void onLoadSuccess(MarmitonResponse2<Recipe> response) {
                // Same order as the email login: the result is set before the host's finish
                // transition, then the fields are unlocked.
                setResultOK();
                hideLoadingViewAndFinish();
                fieldVerifier.unlockFields();
                if (getActivity() != null) {
                    GAHelper.sendEvent(getContext(), "authentication", "statistics", "is-connected", null);
                    GAHelper.sendEvent(getContext(), "authentication", "statistics", "did-connect-with-method", "facebook");
                    AppsFlyerHelper.onLogin(getContext(), getString(R.string.auf_login_facebook));
                }
            }

            @Override
            public void onLoadError(int errorCode) {
                hideLoadingView();
                fieldVerifier.unlockFields();
                // This matches any code whose 0xf00 bits equal the no-user-found reason 0x500, e.g.
                // 0x512. These codes show no error. Instead they fetch the Facebook profile and
                // hand it to the parent's createAccount. Other codes go to showErrorWithCode.
                if ((errorCode & ErrorManager.ERROR_CODE_REQUEST_FAIL_MASK) == ErrorManager.ERROR_CODE_REQUEST_FAIL_NO_USER_FOUND) {
                    final UserFragment host = (UserFragment) getParentFragment();
                    if (host != null) {
                        GraphRequest request = GraphRequest.newMeRequest(
                                AccessToken.getCurrentAccessToken(),
                                new GraphRequest.GraphJSONObjectCallback() {
                                    @Override
                                    public void onCompleted(
                                            JSONObject object,
                                            GraphResponse response) {
                                        HashMap<String, String> parameters = facebookHelper.generateUserInfo(getContext(), object);
                                        // Creation of the account
                                        UserFragment userFragment = (UserFragment) getParentFragment();
                                        if (userFragment != null) {
                                            userFragment.createAccount(parameters, 2);
                                        }
                                    }
                                });
                        Bundle parameters = new Bundle();
                        // Only these profile fields are requested. generateUserInfo builds the
                        // account parameters from this response.
                        parameters.putString("fields", "id,email,gender");
                        request.setParameters(parameters);
                        request.executeAsync();
                    }
                } else {
                    showErrorWithCode(errorCode);
                }
            }
        });
    }

    /**
     * When password is reset
     */
    private void onResetPassword(AlertDialog dialog, TextInputEditText alertEdittext) {
        // Get the user email
        emailForRequest = alertEdittext.getText().toString().trim();

        // Request api
        requestResetPassword();

        // Dismiss alert dialog
        dialog.dismiss();
    }

    private void showAlertDialogPasswordSent() {
        if (getActivity() != null) {
            // Creates a dialog alert
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.Widget_Marmiton_AlertDialog);
            // Sets all views
            builder.setTitle(getString(R.string.demand_send));
            builder.setMessage(getString(R.string.you_gonna_a_new_password));
            builder.setPositiveButton(getString(R.string.i_understand), null);
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    SnackHelper.snackDark(getContext(), contentView, R.string.success_reset_password, R.string.email, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setType("message/rfc822");
                            try {
                                Intent i = Intent.createChooser(intent, getString(R.string.choose_email_client));
                                startActivity(i);
                            } catch (ActivityNotFoundException e) {
                                // The code has no 0xf00000 bits, so it is shown as a snack error
                                // rather than a field error.
                                showErrorWithCode(ErrorManager.ERROR_CODE_REQUEST_FAIL_NO_ACTIVITY);
                            }
                        }
                    });
                }
            });
            builder.create().show();
        }
    }

    /**
     * Show loading view on the parent view
     */
    private void showLoadingView() {
        // Hosting this fragment under a parent of another type throws ClassCastException here.
        // With no parent, the loading state is simply not shown.
        final UserFragment host = (UserFragment) getParentFragment();
        if (host != null) {
            host.showLoadingView();
        }
    }

    /**
     * Hide loading view on the parent view
     */
    private void hideLoadingView() {
        final UserFragment host = (UserFragment) getParentFragment();
        if (host != null) {
            host.hideLoadingView();
        }
    }

    private void hideLoadingViewAndFinish() {
        final UserFragment host = (UserFragment) getParentFragment();
        if (host != null) {
            host.hideLoadingView();
            // Smooth transition to finish
            host.onFinishAnimated();
        }
    }

    /**
     * Set the result to OK for replace the fragment
     */
    private void setResultOK() {
        // The activity must be a UserActivity, or this cast throws.
        UserActivity userActivity = (UserActivity) getActivity();
        if (userActivity != null) {
            userActivity.setResult(UserActivity.RESULT_OK);
        }
    }

    /**
     * The request error response implements this interface and present the error(s)
     *
     * @param errorCode The error code depending on the response from the call
     */
    @Override
    public void showErrorWithCode(final int errorCode) {
        // Codes with any of bits 0xf00000 set are field errors reported through the verifier, e.g.
        // 0x100000. Codes without them, such as 0x500 or 768, fall to the snack path below. Both
        // paths log the returned label to GA.
        if ((ErrorManager.ERROR_CODE_FIELD_TYPE_MASK & errorCode) != 0) {
            // To correct a field
            String labelErrror = ErrorManager.showErrorWithFieldType(getContext(), errorCode, fieldVerifier);
            GAHelper.sendEvent(getContext(), "authentication", "statistics", "did-fail-to-connect", labelErrror);
        } else {
            // Present a snack error
            String labelError = ErrorManager.showErrorWithRequestTypeLogin(errorCode, contentView, this);
            GAHelper.sendEvent(getContext(), "authentication", "statistics", "did-fail-to-connect", labelError);
        }
    }
}
