/*
 * Runs the account screen, which can create an account, edit the signed-in account, or link and
 * unlink it with Facebook. onCreate reads the starting state and user from the intent extras. If
 * the app is authenticated, it also asks the server for fresh user data, and the form widgets
 * write their choices back into the shared user object. The create/edit button, the Facebook
 * button and the Facebook session callback each start one request task. Every request ends in
 * onTaskEnd, which uses the current state field to decide how to read the task's result. The
 * creationInProgress flag and the single loading dialog are shared by all these paths: a new
 * request cannot start until the previous one has ended.
 */
package com.calvifen.marmiton.old.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.calvifen.android.world.converter.AufConverter;
import com.calvifen.cookingApps.common_core.utils.AnalyticsTracker;
import com.calvifen.common.ga.GoogleAnalyticsListener;
import com.calvifen.common.task.BooleanRequestTask;
import com.calvifen.common.task.BooleanRequestTaskListener;
import com.calvifen.common.task.RequestTask;
import com.calvifen.common.task.RequestTaskListener;
import com.calvifen.marmiton.androidApp.MarmitonApplication;
import com.calvifen.marmiton.activities.NetMetrixActivity;
import com.calvifen.marmiton.activities.R;
import com.calvifen.marmiton.object.MarmitonUser;
import com.calvifen.marmiton.old.background_task.CreateOrUpdateAccountTask;
import com.calvifen.marmiton.old.common.MConfig;
import com.calvifen.marmiton.old.component.LabelAndEditText;
import com.calvifen.marmiton.old.component.LabelAndSpinner;
import com.calvifen.marmiton.task.AnalyticsManager;
import com.calvifen.marmiton.task.UserRequestTask;
import com.calvifen.marmiton.util.AuthentificationSuccessListener;
import com.calvifen.marmiton.util.SmartHelper;
import com.calvifen.marmiton.util.UrlGenerator;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as its own listener for the date picker, the request tasks, authentication and analytics.
 * The request tasks report through onSuccess and onError, and both of these hand over to
 * onTaskEnd.
 */
public class MarmitonAccountActivity extends NetMetrixActivity implements DatePickerDialog.OnDateSetListener, BooleanRequestTaskListener, AuthentificationSuccessListener, RequestTaskListener, GoogleAnalyticsListener {
    /**
     * The checked button is turned into the user's gender code: 1 for male, 2 for female.
     */
    private RadioGroup genderRadio;

    /**
     * Records which request is pending, so onTaskEnd knows how to interpret its result. NONE is
     * used when the intent gives no state.
     */
    public enum MarmitonAccountState {
        MARMITON_ACCOUNT_NONE,
        MARMITON_ACCOUNT_CREATION,
        MARMITON_ACCOUNT_EDIT,
        MARMITON_ACCOUNT_LINK_FB,
        MARMITON_ACCOUNT_UNLINK_FB,
        MARMITON_RETRIEVE_USER_DATA
    }

    /**
     * Intent extra keys. The state extra holds an enum constant name that is parsed with valueOf,
     * so a name that matches no constant throws IllegalArgumentException in onCreate.
     */
    public static final String INTENT_ACCOUNT_USER = "user";
    public static final String INTENT_ACCOUNT_STATE = "state";

    /**
     * Shared model for the form. The widget listeners and the submit handler change it in place,
     * and a server reply replaces it in the retrieve step.
     */
    protected MarmitonUser user = null;

    protected LabelAndEditText pseudo = null,
            email = null,
            password = null,
            password_confirm = null,
            first_name = null,
            last_name = null,
            zipCode = null,
            birthday = null;

    protected EditText adressEditText = null;
    protected LabelAndSpinner country = null,
            howManyChildren = null;

    /**
     * Set from the intent, then changed by the retrieve, link and unlink steps. onTaskEnd branches
     * on it, and getScreen reads it to name the screen.
     */
    protected MarmitonAccountState state = MarmitonAccountState.MARMITON_ACCOUNT_NONE;
    /**
     * Guard that allows one request at a time. It is set before a request starts and cleared in
     * onTaskEnd, or where no request ends up being sent.
     */
    protected boolean creationInProgress = false;
    /**
     * Holds only the most recently started task.
     */
    protected RequestTask request = null;

    protected LabelAndEditText city = null;
    protected DatePickerDialog dPD = null;
    /**
     * Despite its name, this is the loading dialog for every request, not just Facebook ones.
     * onTaskEnd dismisses it and sets it to null.
     */
    protected ProgressDialog facebookLoadingDialog = null;

    protected Button createOrEditButton = null,
            associateMarmitonAndFacebookButton = null;

    protected CheckBox optinCheckBox = null;

    /**
     * Runs parallel to the country names, but the spinner adds a leading "no matter" entry, so
     * spinner position p (with p > 0) maps to country_keys[p - 1].
     */
    protected String country_keys[] = null;

    protected UiLifecycleHelper uiHelper = null;
    /**
     * Set when the user presses the Facebook button, so that only a session change after that
     * press starts linking. linkAccountAction clears it so a later session event does not link a
     * second time.
     */
    protected boolean pushFacebookButton = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account);
        // Reset here so that a missing or stateless intent leaves the screen in NONE.
        state = MarmitonAccountState.MARMITON_ACCOUNT_NONE;
        // The result is set to OK before anything else, so the caller receives OK however the
        // screen is closed.
        setResult(Activity.RESULT_OK);
        creationInProgress = false;

        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        setTitle(com.calvifen.common.R.string.app_name);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // The extras are optional. Without them, user stays null and state stays NONE.
        if(bundle != null) {
            user = bundle.getParcelable(INTENT_ACCOUNT_USER);
            String stateName = bundle.getString(INTENT_ACCOUNT_STATE);
            if(stateName != null) {
                state = MarmitonAccountState.valueOf(stateName);
            }
        }

        MarmitonApplication app = (MarmitonApplication)getApplication();
        // When a user was passed in and the app is authenticated, the app's stored user replaces
        // the passed one. A fresh copy is then requested using its pseudo and password.
        // onTaskEnd's retrieve branch fills the form and switches the state to EDIT.
        if(user != null && app != null && app.isAuthenticate()) {
            user = app.getUser_2();
            state = MarmitonAccountState.MARMITON_RETRIEVE_USER_DATA;
            facebookLoadingDialog = ProgressDialog.show(this, "", getString(R.string.loading_please_wait), false);
            facebookLoadingDialog.setCancelable(true);
            facebookLoadingDialog.show();
            request = new UserRequestTask(this, this, UrlGenerator.getUser(user.getPseudo(), user.getPassword()));
            request.execute();
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        pseudo = (LabelAndEditText)findViewById(R.id.account_pseudo);
        email = (LabelAndEditText)findViewById(R.id.account_email);

        // The pseudo field is read-only unless the screen is in creation mode, which re-enables it
        // further down.
        pseudo.getEditText().setEnabled(false);

        password = (LabelAndEditText)findViewById(R.id.account_password);
        // Combining the text class with the password variation masks the typed characters.
        password.getEditText().setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        password_confirm = (LabelAndEditText)findViewById(R.id.account_confirm_password);
        password_confirm.getEditText().setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        first_name = (LabelAndEditText)findViewById(R.id.account_first_name);
        last_name = (LabelAndEditText)findViewById(R.id.account_last_name);
        adressEditText = (EditText)findViewById(R.id.adress_editText);
        zipCode = (LabelAndEditText)findViewById(R.id.account_zip_code);
        country = (LabelAndSpinner)findViewById(R.id.account_country);

        genderRadio = (RadioGroup)findViewById(R.id.radio_group_gender);
        genderRadio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The user is created lazily from the current pseudo and password, so a gender
                // picked before any user exists is not lost.
                if(user == null) {
                    user = new MarmitonUser(pseudo.getEditText().getText().toString(), password.getEditText().getText().toString());
                }
                // Any other id leaves the gender unchanged. validateRegistration treats gender 0
                // as not chosen.
                if(checkedId == R.id.radio_male) {
                    user.setGender(1);
                } else if(checkedId == R.id.radio_female) {
                    user.setGender(2);
                }
            }
        });

        // The spinner list is "no matter" followed by the country names, so it is one entry longer
        // than country_keys. For example, position 3 maps to country_keys[2].
        country_keys = getResources().getStringArray(R.array.country_identifiers);
        ArrayList<String> countryNames = new ArrayList<String>();
        countryNames.add(getString(R.string.no_matter));
        countryNames.addAll(Arrays.asList(getResources().getStringArray(R.array.countries)));
        String[] items = new String[countryNames.size()];
        countryNames.toArray(items);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        country.getSpinner().setAdapter(adapter);
        country.getSpinner().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Selections made while no user exists are ignored here. The submit handler reads
                // the spinner position again in any case.
                if(user != null) {
                    user.setCountryCode(position == 0 ? null : country_keys[position - 1]);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        howManyChildren = (LabelAndSpinner)findViewById(R.id.account_how_many_children);

        birthday = (LabelAndEditText)findViewById(R.id.account_birth_day);
        city = (LabelAndEditText)findViewById(R.id.account_city);

        createOrEditButton = (Button)findViewById(R.id.account_create_account_button);
        associateMarmitonAndFacebookButton = (Button)findViewById(R.id.account_link_facebook_button);
        optinCheckBox = (CheckBox)findViewById(R.id.account_checkbox_optin);

        // The field is made non-focusable so that a tap opens the date picker instead of the
        // keyboard.
        if(birthday != null) {
            birthday.getEditText().setClickable(true);
            birthday.getEditText().setFocusable(false);
            birthday.getEditText().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is built on the first tap only, and later taps reuse it.
                    if(dPD == null) {
                        int year, month, day;
                        String s = birthday.getEditText().getText().toString();
                        // Empty text starts the picker at today's date. Otherwise the text must be
                        // three slash-separated numbers in day/month/year order. For example,
                        // "07/03/1985" gives day 7, year 1985 and month 2, since Calendar months
                        // count from zero.
                        if(s != null && s.equalsIgnoreCase("")) {
                            Calendar c = Calendar.getInstance();
                            year = c.get(Calendar.YEAR);
                            month = c.get(Calendar.MONTH);
                            day = c.get(Calendar.DAY_OF_MONTH);
                        } else {
                            String[] dMY = s.split("/");
                            year = Integer.parseInt(dMY[2]);
                            month = Integer.parseInt(dMY[1]) - 1;
                            day = Integer.parseInt(dMY[0]);
                        }
                        dPD = new DatePickerDialog(MarmitonAccountActivity.this, MarmitonAccountActivity.this, year, month, day);
                    }
                    dPD.show();
                }
            });
        }

        // The selected position is stored directly as the number of children, and populateView
        // uses that number directly as the position. So the entry at index i must stand for i
        // children.
        ArrayAdapter<String> howManyChildrenAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.how_many_children));
        howManyChildrenAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        howManyChildren.getSpinner().setAdapter(howManyChildrenAdapter);
        howManyChildren.getSpinner().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(user != null) {
                    user.setNbChildrens(position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // The helper forwards activity lifecycle events to the Facebook SDK and delivers session
        // changes to callback.
        uiHelper = new UiLifecycleHelper(this, callback);
        uiHelper.onCreate(savedInstanceState);

        // In every state except creation, the Facebook button is shown, labelled "dissociate" when
        // the user has a nonzero Facebook id and "associate" otherwise. Creation hides it and
        // makes the pseudo and email fields editable.
        if(state != MarmitonAccountState.MARMITON_ACCOUNT_CREATION) {
            associateMarmitonAndFacebookButton.setVisibility(View.VISIBLE);
            if(user != null) {
                associateMarmitonAndFacebookButton.setText(user.getIdFacebook() != 0 ? R.string.dissociate_marmiton_and_facebook : R.string.associate_marmiton_and_facebook);
            }
        } else {
            associateMarmitonAndFacebookButton.setVisibility(View.GONE);
            pseudo.getEditText().setEnabled(true);
            email.getEditText().setEnabled(true);
        }
        // The form is filled only when a user exists. In the retrieve case, populateView runs
        // again once the server reply arrives.
        if(user != null) {
            populateView();

            // Default smart
            smartInfo = SmartHelper.createDefaultSmart("384652");

            //! Listens to actions
            setGoogleAnalyticsListener(this);
        }
    }

    /**
     * Home and close both finish with the same slide-out animation as the back key. Disconnect
     * first asks for confirmation.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
            case R.id.menu_close:
                finish();
                overridePendingTransition(R.anim.push_from_top_in, R.anim.push_from_top_out);
                break;
            case R.id.menu_disconnect:
                showLogoutDialog();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public boolean onKeyUp(int keyCode, @NonNull KeyEvent event) {
        boolean result;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.push_from_top_in, R.anim.push_from_top_out);
            result = true;
        } else {
            result = super.onKeyUp(keyCode, event);
        }
        return result;
    }

    /**
     * Passed both to the lifecycle helper and to openActiveSession, so every session change
     * reaches onSessionStateChange.
     */
    private Session.StatusCallback callback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            onSessionStateChange(session, state, exception);
        }
    };

    /**
     * The parameter state hides the field of the same name. Only OPENED or OPENED_TOKEN_UPDATED
     * after a button press start linking; CLOSED and all other states do nothing.
     */
    protected void onSessionStateChange(Session session, SessionState state, Exception exception) {
        if (state.equals(SessionState.OPENED_TOKEN_UPDATED) && pushFacebookButton) {
            // Link Account with Facebook
            linkAccountAction(session, exception);
        } else if (state.equals(SessionState.OPENED) && pushFacebookButton) {
            // Link Account with Facebook
            linkAccountAction(session, exception);
        } else if (state.equals(SessionState.CLOSED)) {
        }
    }

    /**
     * Clears the press flag, shows the loading dialog and sends an asynchronous Graph "me"
     * request. The returned user's Facebook id is combined with the current user's guid into a
     * link URL. The reply comes back through onTaskEnd with state LINK_FB.
     */
    protected void linkAccountAction(Session session, Exception exception) {
        pushFacebookButton = false;
        // Loading dialog
        facebookLoadingDialog = ProgressDialog.show(this, "", getString(R.string.loading_please_wait), false);
        facebookLoadingDialog.setCancelable(true);
        // Request Facebook
        Request.newMeRequest(session, new Request.GraphUserCallback() {
            @Override
            public void onCompleted(GraphUser graphUser, Response response) {
                if (graphUser != null) {
                    Map<String, Object> mapUser = graphUser.asMap();
                    MarmitonUser mUser = new MarmitonUser(mapUser);
                    // If another request is already running, the Graph result is dropped.
                    if (!creationInProgress) {
                        creationInProgress = true;
                        // The field has to be qualified here because the method parameter named
                        // state would otherwise shadow it.
                        MarmitonAccountActivity.this.state = MarmitonAccountState.MARMITON_ACCOUNT_LINK_FB;
                        ((MarmitonApplication)getApplication()).sendNotificationInformation();
                        URL url = MConfig.getInstance(MarmitonAccountActivity.this).getLinkAccountToFacebookURL(mUser.getIdFacebook(), MarmitonAccountActivity.this.user.getGuid());
                        // With no URL, no task runs, so onTaskEnd will not dismiss the dialog; it
                        // is closed here instead.
                        if (url != null) {
                            MarmitonAccountActivity.this.request = new BooleanRequestTask(MarmitonAccountActivity.this, MarmitonAccountActivity.this, url, null, null);
                            MarmitonAccountActivity.this.request.execute();
                        } else {
                            facebookLoadingDialog.dismiss();
                            facebookLoadingDialog = null;
                        }
                    }
                } else {
                    facebookLoadingDialog.dismiss();
                    facebookLoadingDialog = null;
                }
            }
        }).executeAsync();
        // If the session reported an error, the dialog is closed immediately. The Graph request
        // has already been sent and still completes.
        if (exception != null && facebookLoadingDialog != null) {
            facebookLoadingDialog.dismiss();
            facebookLoadingDialog = null;
        }
    }

    /**
     * Requires a user and no request in progress. A nonzero Facebook id means the account is
     * linked, so an unlink request is sent using the guid. Otherwise a session is opened and
     * linking continues in the session callback.
     */
    public void onAssociateMarmitonAndFacebook(View view) {
        if(!creationInProgress && user != null) {
            if(user.getIdFacebook() != 0) {
                // Desassociate
                creationInProgress = true;
                state = MarmitonAccountState.MARMITON_ACCOUNT_UNLINK_FB;
                facebookLoadingDialog = ProgressDialog.show(this, "", getString(R.string.loading_please_wait), false);
                facebookLoadingDialog.setCancelable(true);
                facebookLoadingDialog.show();
                request = new BooleanRequestTask(this, this, UrlGenerator.getUnlinkAccountToFacebook(user.getGuid()), null, null);
                request.execute();
            } else {
                // Process opening Session
                pushFacebookButton = true;
                Session s = MConfig.getInstance(this).createSession(this);
                if(s != null) {
                    // An already open session for a Facebook user is closed and cleared rather
                    // than reused. The resulting CLOSED state triggers nothing in
                    // onSessionStateChange.
                    if(s.isOpened() && user.isUserFacebook()) {
                        s.closeAndClearTokenInformation();
                    } else {
                        openFacebookSession();
                    }
                } else {
                    openFacebookSession();
                }
            }
        }
    }

    protected void openFacebookSession() {
        // Passing true lets the SDK show its login UI. A null return means no session could be
        // opened, and the user is told so with a toast.
        if(Session.openActiveSession(this, true, callback) == null) {
            Toast.makeText(getApplicationContext(), getString(R.string.facebook_action_impossible), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Copies every form field into the user, creating it if absent, and validates it. It then
     * builds a create URL in CREATION or an update URL in EDIT. Any other state produces no URL,
     * so the guard is cleared without a message. When a task starts, onTaskEnd handles its reply.
     */
    public void onCreateAnAccountClick(View view) {
        if(!creationInProgress) {
            creationInProgress = true;
            if(user == null) {
                user = new MarmitonUser(pseudo.getEditText().getText().toString(), password.getEditText().getText().toString());
            }

            user.setPseudo(pseudo.getEditText().getText().toString());
            user.setPassword(password.getEditText().getText().toString());
            user.setEmail(email.getEditText().getText().toString());
            user.setFirstName(first_name.getEditText().getText().toString());
            user.setLastName(last_name.getEditText().getText().toString());
            user.setAddress(adressEditText.getText().toString());
            user.setPostalCode(zipCode.getEditText().getText().toString());
            user.setNbChildrens(howManyChildren.getSpinner().getSelectedItemPosition());
            int countryPos = country.getSpinner().getSelectedItemPosition();
            // Position 0 ("no matter") and -1 (nothing selected) both give a null country code.
            user.setCountryCode(countryPos <= 0 ? null : country_keys[countryPos - 1]);
            user.setBirthday(birthday.getEditText().getText().toString());
            user.setCity(city.getEditText().getText().toString());
            user.setOptin(optinCheckBox.isChecked());

            String errorFound = validateRegistration(password_confirm.getEditText().getText().toString());

            // A null or empty message means validation passed.
            if(errorFound == null || errorFound.isEmpty()) {
                URL url = null;
                if(state == MarmitonAccountState.MARMITON_ACCOUNT_CREATION) {
                    url = UrlGenerator.getCreateUser(user);
                } else if(state == MarmitonAccountState.MARMITON_ACCOUNT_EDIT) {
                    AnalyticsTracker.sendEvent(this, "edit-account-action", "did-edit-account", "edit-account");
                    // In EDIT, a non-empty guid stored under "user_guid" replaces a user guid that
                    // is missing, empty or different. An empty stored value leaves the user's guid
                    // as it is.
                    final SharedPreferences prefs = getSharedPreferences("com.calvifen.marmiton", android.content.Context.MODE_PRIVATE);
                    String tmpGuid = prefs.getString("user_guid", "");

                    if (!tmpGuid.equals("")) {
                        if (user.getGuid() == null || user.getGuid().equals("") || !user.getGuid().equals(tmpGuid)) {

                            user.setGuid(tmpGuid);
                        }
                    }
                    url = UrlGenerator.getUpdateUser(user);
                }

                if(url != null) {
                    request = new CreateOrUpdateAccountTask(this, this, url);
                    facebookLoadingDialog = ProgressDialog.show(this, "", getString(R.string.loading_please_wait), false);
                    facebookLoadingDialog.setCancelable(true);
                    facebookLoadingDialog.show();
                    request.execute();
                } else {
                    creationInProgress = false;
                }
            } else {
                creationInProgress = false;
                Toast.makeText(getApplicationContext(), errorFound, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Checks fields in a fixed order and returns the message for the first failure only. For
     * example, an empty first name together with an empty email reports only the first-name
     * message. Last name, address, city, country and children are never checked. The return value
     * is null when everything passes.
     */
    public String validateRegistration(String confirm_password) {
        String errorToReturn = null;

        if(user.getPseudo() == null || user.getPseudo().isEmpty()) {
            errorToReturn = getString(R.string.no_good_pseudo_for_creation);
        } else if(user.getFirstName() == null || user.getFirstName().isEmpty()) {
            errorToReturn = getString(R.string.no_good_first_name_for_creation);
        } else if(user.getEmail() == null || user.getEmail().isEmpty()) {
            errorToReturn = getString(R.string.no_good_email_for_creation);
        } else if(user.getPassword() == null || user.getPassword().isEmpty()) {
            errorToReturn = getString(R.string.no_good_password_for_creation);
        } else if(user.getPostalCode() == null || user.getPostalCode().isEmpty()) {
            errorToReturn = getString(R.string.no_good_zip_code_for_creation);
        } else if(user.getBirthday() == null || user.getBirthday().isEmpty()) {
            errorToReturn = getString(R.string.no_good_birthday_creation);
        } else if(user.getGender() == 0) {
            errorToReturn = getString(R.string.no_good_gender_creation);
        } else if(confirm_password == null || !user.getPassword().equalsIgnoreCase(confirm_password)) {
            errorToReturn = getString(R.string.no_good_confirm_password_creation);
        }

        return errorToReturn;
    }

    /**
     * The lifecycle overrides from here on forward each event to the Facebook helper, so the SDK
     * keeps its session in step with the activity.
     */
    @Override
    public void onPause() {
        super.onPause();
        uiHelper.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        uiHelper.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        uiHelper.onSaveInstanceState(outState);
    }

    /**
     * Before resuming, an open or closed session is run through the state handler. If the
     * button-press flag is still set, an open session starts linking here.
     */
    @Override
    public void onResume() {
        Session s = MConfig.getInstance(this).createSession(this);
        if(s != null && (s.isOpened() || s.isClosed())) {
            onSessionStateChange(s, s.getState(), null);
        }
        super.onResume();
        uiHelper.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // This is how a Facebook login result reaches the SDK, which then calls callback.
        uiHelper.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Makes getIntent return the newest intent. onCreate does not run again, so the form is
        // not reloaded from it.
        setIntent(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.account_menu, menu);
        MarmitonApplication app = (MarmitonApplication)getApplication();
        // The disconnect item is shown only while the app is authenticated.
        menu.findItem(R.id.menu_disconnect).setVisible(app != null && app.isAuthenticate());
        return true;
    }


    /**
     * The dialog cannot be dismissed with back. Confirming records the logout for analytics, then
     * logs out and sends the disconnect event.
     */
    private void showLogoutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.disconnection_msg))
                .setCancelable(false)
                .setIcon(R.drawable.icon)
                .setTitle(getString(R.string.disconnection))
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        AnalyticsManager.getInstance().onLogout(getApplicationContext());
                        logout();
                        AnalyticsTracker.sendEvent(getBaseContext(), "edit-account-action", "disconnect-account", "edit-account");
                    }
                })
                .setNegativeButton(getString(R.string.global_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Clears the app's user and closes the screen. The result stays OK, as set in onCreate.
     */
    protected void logout() {
        MarmitonApplication app = (MarmitonApplication)getApplicationContext();
        if(app != null) {
            app.setUser(null);
        }
        finish();
    }


    @Override
    public void onAuthentificationSucceeded() {
        overridePendingTransition(R.anim.push_from_top_in, R.anim.push_from_top_out);
        finish();
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        if(birthday != null) {
            String s = AufConverter.formatSecMinHourIntToStringDigit(dayOfMonth) + "/" + AufConverter.formatSecMinHourIntToStringDigit(monthOfYear + 1) + "/" + AufConverter.formatSecMinHourIntToStringDigit(year);
            birthday.getEditText().setText(s);
        }
    }


    /**
     * Copies the user into every widget. Nothing happens while user is null.
     */
    protected void populateView() {
        if(user != null) {

            String country_code = user.getCountryCode();
            // A code equal to the text "null", ignoring case, is treated as no country.
            if(country_code != null && country_code.equalsIgnoreCase("null")) {
                country_code = null;
            }
            int pos = 0;
            if(country_code != null) {
                // A match at key index j selects spinner position j + 1, so a key at index 4
                // selects position 5. No match leaves position 0, "no matter".
                for(int j = 0; j<country_keys.length; j++) {
                    if(country_keys[j].equalsIgnoreCase(country_code)) {
                        pos = j + 1;
                        break;
                    }
                }
            }
            country.getSpinner().setSelection(pos);

            if(user.getGender() == 1) {
                genderRadio.check(R.id.radio_male);
            } else if(user.getGender() == 2) {
                genderRadio.check(R.id.radio_female);
            }

            // The stored count is used directly as the spinner position.
            howManyChildren.getSpinner().setSelection(user.getNbChildrens());
            birthday.getEditText().setText(user.getBirthday());
            pseudo.getEditText().setText(user.getPseudo());
            email.getEditText().setText(user.getEmail());
            password.getEditText().setText(user.getPassword());
            // Both password fields receive the stored password, so an unchanged form passes the
            // confirmation check.
            password_confirm.getEditText().setText(user.getPassword());
            first_name.getEditText().setText(user.getFirstName());
            last_name.getEditText().setText(user.getLastName());
            adressEditText.setText(user.getAddress());
            zipCode.getEditText().setText(user.getPostalCode());
            city.getEditText().setText(user.getCity());

            optinCheckBox.setChecked(user.isOptin());

            birthday.getEditText().setText(user.getBirthday());

            MarmitonApplication app = (MarmitonApplication)getApplication();
            // The label depends on whether the app is authenticated, not on state.
            createOrEditButton.setText((app != null && app.isAuthenticate())? R.string.modificate_an_account : R.string.create_an_account);
            // This repeats the visibility and label logic from onCreate, so after a link or unlink
            // the button text flips to match the new Facebook id.
            if(state != MarmitonAccountState.MARMITON_ACCOUNT_CREATION) {
                associateMarmitonAndFacebookButton.setVisibility(View.VISIBLE);
                associateMarmitonAndFacebookButton.setText(user.getIdFacebook() != 0 ? R.string.dissociate_marmiton_and_facebook : R.string.associate_marmiton_and_facebook);
            } else {
                associateMarmitonAndFacebookButton.setVisibility(View.GONE);
            }
        }
    }

    protected void displayInternalPopUpError() {
        Toast.makeText(this, getString(R.string.internal_error), Toast.LENGTH_SHORT).show();
    }

    /**
     * Success and error both go to onTaskEnd, which reads the outcome from the task itself.
     */
    @Override
    public void onSuccess(RequestTask requestTask) {
        onTaskEnd(requestTask);
    }

    @Override
    public void onError(RequestTask requestTask) {
        onTaskEnd(requestTask);
    }

    /**
     * First clears the guard and dismisses the loading dialog, then handles the result according
     * to state. A null task shows the internal error toast.
     */
    @Override
    public void onTaskEnd(RequestTask requestTask) {
        creationInProgress = false;
        if(facebookLoadingDialog != null) {
            facebookLoadingDialog.dismiss();
            facebookLoadingDialog = null;
        }
        if(requestTask == null) {
            displayInternalPopUpError();
        } else {
            switch(state) {
                case MARMITON_ACCOUNT_CREATION:
                    // Creation sends its analytics event and then falls through to the EDIT case's
                    // break. Both cases are then handled after the switch.
                    AnalyticsTracker.sendEvent(this, "create-account-action", "create-w-marmiton", "create-account");
                case MARMITON_ACCOUNT_EDIT:

                    break;
                case MARMITON_ACCOUNT_LINK_FB:
                    if(requestTask != null) {
                        String msg;
                        // The link result is read from the boolean task.
                        boolean b = ((BooleanRequestTask)requestTask).isSuccess();
                        if(b) {
                            msg = getString(R.string.success_update_facebook_link_account);
                            AnalyticsTracker.sendEvent(this, "edit-account-action", "link-fb-account", "edit-account");
                            // Get FacebookId
                            String urlString = requestTask.getUrl().toString();
                            String idFacebook = null;
                            if(urlString != null) {
                                String[] split = urlString.split("&");
                                for(int i=0; i < split.length; i++) {
                                    String tmp = split[i];
                                    if(tmp.contains("FacebookId=")) {
                                        idFacebook = tmp.replace("FacebookId=", "");
                                        break;
                                    }
                                }
                            }
                            user.setIdFacebook(Integer.valueOf(idFacebook));
                            MarmitonApplication app = (MarmitonApplication)getApplication();
                            if(app != null) {
                                app.setUser(user);
                            }
                            populateView();
                        } else {
                            msg = getString(R.string.fail_update_facebook_link_account);
                        }
                        // PopUp
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage(msg)
                                .setCancelable(false)
                                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                        if(b) {
                                            finish();
                                        }
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();
                    } else {
                        displayInternalPopUpError();
                    }
                    break;
                case MARMITON_ACCOUNT_UNLINK_FB:
                    if(requestTask != null) {
                        String msg;
                        // For unlinking, the analytics event is sent whatever the result, and only
                        // a success clears the id.
                        Boolean b = ((BooleanRequestTask)requestTask).isSuccess();
                        if(b.booleanValue()) {
                            msg = getString(R.string.success_update_facebook_link_account);
                        } else {
                            msg = getString(R.string.fail_update_facebook_unlink_account);
                        }
                        AnalyticsTracker.sendEvent(this, "edit-account-action", "unlink-fb-account", "edit-account");
                        if(b) {
                            // An id of 0 marks the account as unlinked for the label checks in
                            // populateView.
                            user.setIdFacebook(0);
                            MarmitonApplication app = (MarmitonApplication)getApplication();
                            if(app != null) {
                                app.setUser(user);
                            }
                            populateView();
                        }
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage(msg)
                                .setCancelable(false)
                                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();
                    } else {
                        displayInternalPopUpError();
                    }
                    break;
                case MARMITON_RETRIEVE_USER_DATA:
                    // The server's user replaces the local one and is saved to the app. Switching
                    // to EDIT makes the next submit an update. A null user resets the state to
                    // NONE and shows the error toast.
                    user = ((UserRequestTask)requestTask).getUser();
                    if(user != null) {
                        MarmitonApplication app = (MarmitonApplication)getApplication();
                        if(app != null) {
                            app.setUser(user);
                        }
                        populateView();
                        state = MarmitonAccountState.MARMITON_ACCOUNT_EDIT;
                    } else {
                        state = MarmitonAccountState.MARMITON_ACCOUNT_NONE;
                        displayInternalPopUpError();
                    }
                    // Returning here skips the create/edit handling below.
                    return;
            }

            if(state == MarmitonAccountState.MARMITON_ACCOUNT_CREATION || state == MarmitonAccountState.MARMITON_ACCOUNT_EDIT) {
                // The task content carries the server status. With no error, the app's user is
                // synced, the message is shown and the screen closes. With an error, the message
                // is shown and the screen stays open for correction. A null status shows nothing.
                CreateOrUpdateAccountTask.CreateOrUpdateAccountStatus errorToReturn = (CreateOrUpdateAccountTask.CreateOrUpdateAccountStatus)((CreateOrUpdateAccountTask)requestTask).getContent();
                if(errorToReturn != null) {
                    boolean b = errorToReturn.getHasError();
                    // sync
                    if(!b) {
                        MarmitonApplication app = (MarmitonApplication)getApplication();
                        if(app != null) {
                            app.setUser(user);
                        }
                    }

                    if(!b) {
                        if(state == MarmitonAccountState.MARMITON_ACCOUNT_EDIT) {
                            Toast.makeText(this, errorToReturn.getMsg(), Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            // The registration-complete analytics event is sent only for a newly
                            // created account.
                            AnalyticsManager.getInstance().onRegistrationComplete(this.getApplicationContext(), getString(R.string.auf_registration_marmiton));
                            Toast.makeText(this, errorToReturn.getMsg(), Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    } else {
                        Toast.makeText(this, errorToReturn.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    // GoogleAnalyticsListener
    @Override
    public HashMap<Integer, String> getCustomDimensions() {
        // No custom analytics dimensions are supplied.
        return null;
    }


    @Override
    public String getScreen() {
        // Only CREATION reports "create-account". Every other state, including NONE and retrieve,
        // reports "edit-account".
        return (state == MarmitonAccountState.MARMITON_ACCOUNT_CREATION)? "create-account" : "edit-account";
    }
}
