/*
 * Builds and drives a profile-editing screen: it fills a form from the cached user held by
 * UserManager, lets the user change it, and sends the values to the web service through
 * UserManager.putUser. A second flow links or unlinks a Facebook account from a switch; linking
 * goes through UserFacebookHelper and then UserManager.getLinkFacebook, and unlinking calls
 * UserManager.getUnlinkFacebook directly. Both flows share the loadProfile field as a busy flag,
 * so only one request runs at a time and repeated taps are dropped while one is in flight. Every
 * request callback hides the loading FAB and, on failure, routes the error code to
 * showErrorWithCode, which splits it with ErrorManager masks into field errors, Facebook errors
 * and generic failures.
 */
package com.calvifen.marmiton.ui.profile;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.calvifen.common.smart.object.NetmetrixAdViewReference;
import com.calvifen.common.smart.object.SmartAdViewReference;
import com.calvifen.common.smart.object.SmartInfo;
import com.calvifen.marmiton.base.R;
import com.calvifen.marmiton.base.controller.NoSmartFragment;
import com.calvifen.marmiton.base.helper.DateHelper;
import com.calvifen.marmiton.base.helper.ErrorManager;
import com.calvifen.marmiton.base.helper.FieldVerifier;
import com.calvifen.marmiton.base.helper.Log;
import com.calvifen.marmiton.base.helper.SnackHelper;
import com.calvifen.marmiton.base.helper.analytics.DMPHelper;
import com.calvifen.marmiton.base.helper.analytics.GAHelper;
import com.calvifen.marmiton.base.helper.analytics.SmartAdServerProvider;
import com.calvifen.marmiton.base.helper.animation.facade.FABAnimationFacade;
import com.calvifen.marmiton.base.model.WS.response.BooleanResponse;
import com.calvifen.marmiton.base.model.entity.User;
import com.calvifen.marmiton.base.model.manager.ThreadManager;
import com.calvifen.marmiton.base.model.manager.UserManager;
import com.calvifen.marmiton.base.view.picker.Country;
import com.calvifen.marmiton.base.view.picker.CountryPicker;
import com.calvifen.marmiton.base.view.picker.CountryPickerListener;
import com.calvifen.marmiton.ui.user.UserFacebookHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Fragment to edit the user profile
 */
public class ProfileFragment extends NoSmartFragment implements ErrorManager.ErrorListener, UserFacebookHelper.FacebookListener {

    /**
     * States written after a Facebook link request ends; only LOAD_PROFILE_LOAD is ever tested, so
     * these values simply mean "not busy".
     */
    private static final int LINK_FACEBOOK_LOAD_FINISH = 32;
    private static final int LINK_FACEBOOK_LOAD_ERROR = 64;

    /**
     * 1 << 5 is 32 and 1 << 6 is 64, the same numbers as the two Facebook constants above;
     * loadProfile is only ever compared to LOAD_PROFILE_LOAD (1 << 4 = 16), so the finish and
     * error values all act as "idle".
     */
    private static final int LOAD_PROFILE_UPDATE_LOAD_FINISH = 1 << 5;
    private static final int LOAD_PROFILE_UPDATE_LOAD_ERROR = 1 << 6;
    private static final int LOAD_PROFILE_LOAD = 1 << 4;

    /**
     * Read from the "profile_connect" argument in onCreate; the only visible effect is the toolbar
     * title chosen in setupToolbar.
     */
    private static final int CONNECT_TYPE_NEXT = 1;
    private static final int CONNECT_TYPE_CLASSIC = 2;

    /**
     * Gender codes as stored in User.getGender and sent to putUser; any other stored value leaves
     * both radio buttons unchecked.
     */
    private static final int GENDER_GENTLEMAN = 1;
    private static final int GENDER_LADY = 2;

    /**
     * Values passed to FABAnimationFacade.switchState: loading while a request runs, hidden once
     * its callback arrives.
     */
    private static final int FAB_STATE_LOADING = 1;
    private static final int FAB_STATE_HIDE = 2;

    /**
     * Starts from the user's stored gender in setupDefaultValues and is then overwritten by the
     * radio group listener; it is what putUser and the success callback use.
     */
    private int gender;
    /**
     * Starts false; the first tap on the password eye therefore switches to clear text and sets it
     * to true, and each later tap flips it again.
     */
    private boolean passwordCrypted;
    /**
     * Created lazily the first time the user turns the Facebook switch on; onActivityResult
     * forwards results to it.
     */
    private UserFacebookHelper facebookHelper;
    /**
     * Holds the country whose code is sent to putUser and saved on the user; set from the stored
     * code, from the device locale via CountryPicker, or from a picker selection.
     */
    private Country country;
    /**
     * Busy flag shared by profile saves and Facebook link changes; its initial 0 differs from
     * LOAD_PROFILE_LOAD, so the first request is allowed.
     */
    private int loadProfile;
    // Birthdate picked by the user
    private Date newBirthdate;

    // Callback, kept in fields: UserManager holds its listeners weakly
    private ThreadManager.BooleanManagerListener linkListener;
    /**
     * unlinkListener and profileListener are reassigned each time their request is sent, so they
     * refer to the latest request; linkListener is instead built once in onFacebookConnected and
     * reused.
     */
    private ThreadManager.BooleanManagerListener unlinkListener;
    private ThreadManager.BooleanManagerListener profileListener;

    /**
     * Classic is the default, kept when the fragment has no arguments.
     */
    private int connectType = CONNECT_TYPE_CLASSIC;

    // View
    private RadioGroup genderRadioGroup;
    private RadioButton gentlemanRadioButton;
    private RadioButton ladyRadioButton;

    /**
     * Bound once in onCreateView and handed in pairs with their TextInputLayout to FieldVerifier,
     * which validates, locks and marks errors on them.
     */
    private TextInputEditText pseudoEditText;
    private TextInputEditText passwordEditText;
    private TextInputEditText emailEditText;
    private TextInputEditText firstNameEditText;
    private TextInputEditText lastNameEditText;
    private TextInputEditText addressEditText;
    private TextInputEditText postalCodeEditText;
    private TextInputEditText cityEditText;
    private TextInputEditText countryEditText;
    private TextInputEditText birthdateEditText;
    private TextInputEditText childrenCountEditText;

    /**
     * validateTextView saves like the menu's validate item, deconnectTextView opens the logout
     * dialog, and titleToolbarTextView shows the title picked by connectType.
     */
    private TextView validateTextView;
    private TextView deconnectTextView;
    private TextView titleToolbarTextView;

    /**
     * optinSwitch value is sent and saved with the profile; linkFacebookSwitch triggers link or
     * unlink requests through facebookSwitchListener.
     */
    private Switch optinSwitch;
    private Switch linkFacebookSwitch;

    private Toolbar toolbar;
    private FABAnimationFacade animationHandler;
    /**
     * Created in onCreateView with every field; isFieldsValid gates each save, and
     * lockFields/unlockFields bracket the request.
     */
    private FieldVerifier fieldVerifier;

    /**
     * Cached across view recreation so the views, FieldVerifier and FAB facade are built only once
     * per fragment instance.
     */
    private View contentView;

    /**
     * Read the connection type from the arguments
     * @param savedInstanceState Data from the logic association
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            // Any value other than CONNECT_TYPE_NEXT falls to classic, for example 1 gives the
            // "complete my profile" title while 2, 5 or a missing key give the "your profile"
            // title.
            switch (args.getInt("profile_connect", CONNECT_TYPE_CLASSIC)) {
                case CONNECT_TYPE_NEXT:
                    connectType = CONNECT_TYPE_NEXT;
                    break;
                default:
                    connectType = CONNECT_TYPE_CLASSIC;
            }
        }

        // onCreateOptionsMenu is within the fragment
        setHasOptionsMenu(true);
    }

    /**
     * Inflate the view
     * @param inflater Create the view from the inflater
     * @param container Parent view
     * @param savedInstanceState Data from logic association
     * @return The fragment view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Log.d("MARMITON", "Fragment - onCreate - (" + getClass().getSimpleName() + ")");

        // When the fragment's view is recreated the already built hierarchy is returned as it is,
        // keeping the typed values and the bound fields.
        if (contentView == null) {
            // Inflate the layout for this fragment
            contentView = inflater.inflate(R.layout.fragment_profile, container, false);
            if (contentView == null) {
                return null;
            }

            // Declare ui element
            ladyRadioButton = (RadioButton) contentView.findViewById(R.id.radio_lady);
            gentlemanRadioButton = (RadioButton) contentView.findViewById(R.id.radio_gentleman);
            genderRadioGroup = (RadioGroup) contentView.findViewById(R.id.radio_gender);
            pseudoEditText = (TextInputEditText) contentView.findViewById(R.id.edittext_pseudo);
            passwordEditText = (TextInputEditText) contentView.findViewById(R.id.edittext_password);
            emailEditText = (TextInputEditText) contentView.findViewById(R.id.edittext_email);
            lastNameEditText = (TextInputEditText) contentView.findViewById(R.id.edittext_last_name);
            firstNameEditText = (TextInputEditText) contentView.findViewById(R.id.edittext_first_name);
            addressEditText = (TextInputEditText) contentView.findViewById(R.id.edittext_address);
            postalCodeEditText = (TextInputEditText) contentView.findViewById(R.id.edittext_postal_code);
            cityEditText = (TextInputEditText) contentView.findViewById(R.id.edittext_city);
            countryEditText = (TextInputEditText) contentView.findViewById(R.id.edittext_country);
            childrenCountEditText = (TextInputEditText) contentView.findViewById(R.id.edittext_children_count);
            birthdateEditText = (TextInputEditText) contentView.findViewById(R.id.edittext_birthdate);
            validateTextView = (TextView) contentView.findViewById(R.id.text_validate);
            deconnectTextView = (TextView) contentView.findViewById(R.id.text_deconnect);
            titleToolbarTextView = (TextView) contentView.findViewById(R.id.toolbar_title);
            toolbar = (Toolbar) contentView.findViewById(R.id.toolbar);
            TextInputLayout pseudoLayout = (TextInputLayout) contentView.findViewById(R.id.layout_pseudo);
            TextInputLayout passwordLayout = (TextInputLayout) contentView.findViewById(R.id.layout_password);
            TextInputLayout emailLayout = (TextInputLayout) contentView.findViewById(R.id.layout_email);
            TextInputLayout lastNameLayout = (TextInputLayout) contentView.findViewById(R.id.layout_last_name);
            TextInputLayout firstNameLayout = (TextInputLayout) contentView.findViewById(R.id.layout_first_name);
            TextInputLayout addressLayout = (TextInputLayout) contentView.findViewById(R.id.layout_address);
            TextInputLayout postalCodeLayout = (TextInputLayout) contentView.findViewById(R.id.layout_postal_code);
            TextInputLayout cityLayout = (TextInputLayout) contentView.findViewById(R.id.layout_city);
            TextInputLayout countryLayout = (TextInputLayout) contentView.findViewById(R.id.layout_country);
            TextInputLayout childrenCountLayout = (TextInputLayout) contentView.findViewById(R.id.layout_children_count);
            TextInputLayout birthdateLayout = (TextInputLayout) contentView.findViewById(R.id.layout_birthdate);

            // Wraps the fab_loading image; onViewCreated initialises it and switchState shows or
            // hides it around each request.
            animationHandler = new FABAnimationFacade((ImageView) contentView.findViewById(R.id.fab_loading), true);

            optinSwitch = (Switch) contentView.findViewById(R.id.switch_optin);
            linkFacebookSwitch = (Switch) contentView.findViewById(R.id.switch_link_facebook);
            // FieldVerifier gets this fragment plus each layout/edit pair and both gender radio
            // buttons; ErrorManager.showErrorWithFieldType later reports per-field errors through
            // it.
            fieldVerifier = new FieldVerifier(this, pseudoLayout, pseudoEditText, passwordLayout,
                    passwordEditText, emailLayout, emailEditText, lastNameLayout, lastNameEditText,
                    firstNameLayout, firstNameEditText, addressLayout, addressEditText, postalCodeLayout,
                    postalCodeEditText, cityLayout, cityEditText, countryLayout, countryEditText,
                    childrenCountLayout, childrenCountEditText, birthdateLayout, birthdateEditText,
                    ladyRadioButton, gentlemanRadioButton);
        }

        return contentView;
    }

    /**
     * For objects definitions and data will be insert at this time
     * @param view View
     * @param savedInstanceState Data from logic association
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d("MARMITON", "Fragment - onViewCreated - (" + getClass().getSimpleName() + ")");


        // Casts the host activity to AppCompatActivity to install the toolbar, so the fragment
        // must live in one.
        setupToolbar();

        // Default values are written before setupAction attaches listeners, so the programmatic
        // setChecked calls on the Facebook switch and gender radio buttons do not fire a link
        // request or the gender listener.
        setupDefaultValues();

        setupAction();

        setupPasswordEditText();

        // Starts the FAB facade in its not-loading state once the view exists.
        animationHandler.onViewCreatedAnimation(getContext(), false);
    }

    /**
     * Send the tracking screen when the view is showing
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.d("MARMITON", "Fragment - onResume - (" + getClass().getSimpleName() + ")");
        // Sent on every resume, so returning to this screen counts as another "edit-account"
        // screen view.
        GAHelper.sendScreen(getContext(), "edit-account", null);
        setSmartReady(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results of the Facebook login started in requestChangeLinkFacebook are handed to
        // facebookHelper, which was given this fragment as its listener and error listener.
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("MARMITON", "Fragment - onActivityResult - (" + getClass().getSimpleName() + ")");
        // Facebook
        facebookHelper.onActivityResultFacebook(requestCode, resultCode, data);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.menu_profile, menu);
        Log.d("MARMITON", "Fragment - onCreateOptionsMenu - (" + getClass().getSimpleName() + ")");
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow closes the whole hosting activity without saving.
        if (id == android.R.id.home) {
            getActivity().finish();
            return super.onOptionsItemSelected(item);
        } else if (id == R.id.menu_valid) {
            // The password counts as changed only if it differs ignoring case from the stored one;
            // for example stored "abc" and typed "ABC" gives false, which is passed to
            // FieldVerifier.isFieldsValid before requestProfile is called.
            boolean isPasswordChanged = !passwordEditText.getText().toString().equalsIgnoreCase(
                    UserManager.getInstance().getUser().getPassword());
            if (fieldVerifier.isFieldsValid(isPasswordChanged)) {
                requestProfile();
            }
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Toolbar configuration
     * The toolbar title will change depending on the type of user
     */
    private void setupToolbar() {
        // Only the two known connect types set a title; onCreate guarantees connectType is one of
        // them.
        switch (connectType) {
            case CONNECT_TYPE_NEXT:
                titleToolbarTextView.setText(R.string.title_complete_my_profile);
                break;

            case CONNECT_TYPE_CLASSIC:
                titleToolbarTextView.setText(R.string.title_your_profile);
                break;
        }
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        // Hide the default title
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
    }


    /**
     * Configure the touch on the password toggle
     */
    private void setupPasswordEditText() {
        // Tapping the right-hand drawable of the password field toggles between masked and clear
        // text.
        if (passwordEditText != null) {
            passwordEditText.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    // Index 2 of getCompoundDrawables is the right drawable in the left, top,
                    // right, bottom order; the field must have one or getBounds is called on
                    // nothing.
                    final int DRAWABLE_RIGHT = 2;

                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        // A tap counts as on the icon when its x is within the drawable's width of
                        // the right edge, for example a 600 px field with a 48 px icon reacts to x
                        // ≥ 552.
                        if (event.getX() >= (passwordEditText.getWidth() - passwordEditText.getCompoundDrawables()[DRAWABLE_RIGHT]
                                .getBounds().width())) {

                            // The selection is saved and restored around setTransformationMethod
                            // so the cursor stays where the user left it.
                            int startSelection = passwordEditText.getSelectionStart();
                            int endSelection = passwordEditText.getSelectionEnd();

                            // While passwordCrypted is false the text is shown in clear, then the
                            // flag flips; the next tap masks it again.
                            passwordEditText.setTransformationMethod(passwordCrypted ? PasswordTransformationMethod.getInstance() : HideReturnsTransformationMethod.getInstance());

                            passwordCrypted = !passwordCrypted;

                            passwordEditText.setSelection(startSelection, endSelection);
                            return true;
                        }
                    }
                    // Touches outside the icon, and any action other than a finger lift, are left
                    // to the normal EditText handling.
                    return false;
                }
            });
        }
    }

    /**
     * Fill all the fields available with the user object
     */
    private void setupDefaultValues() {
        // With no cached user every field keeps its layout default and the gender stays 0.
        User user = UserManager.getInstance().getUser();
        if (user != null) {
            if (!TextUtils.isEmpty(user.getPseudo())) {
                pseudoEditText.setText(user.getPseudo());
            }

            if (!TextUtils.isEmpty(user.getEmail())) {
                emailEditText.setText(user.getEmail());
            }

            // The stored password is put in the field, which is why every save compares the field
            // against it to decide whether the password changed.
            if (!TextUtils.isEmpty(user.getPassword())) {
                passwordEditText.setText(user.getPassword());
            }
            if (!TextUtils.isEmpty(user.getFirstName())) {
                firstNameEditText.setText(user.getFirstName());
            }

            if (!TextUtils.isEmpty(user.getLastName())) {
                lastNameEditText.setText(user.getLastName());
            }

            if (!TextUtils.isEmpty(user.getAddress())) {
                addressEditText.setText(user.getAddress());
            }

            if (!TextUtils.isEmpty(user.getPostalCode())) {
                postalCodeEditText.setText(user.getPostalCode());
            }

            if (!TextUtils.isEmpty(user.getCity())) {
                cityEditText.setText(user.getCity());
            }

            // A stored country code wins; otherwise the country comes from
            // CountryPicker.getUserCountryInfo, and its name is shown in the field.
            if (!TextUtils.isEmpty(user.getCountryCode())) {
                country = new Country();
                country.setCode(user.getCountryCode());
            } else {
                CountryPicker picker = CountryPicker.newInstance(getString(R.string.choose_country));
                country = picker.getUserCountryInfo(getContext());
            }
            countryEditText.setText(country.getName());
            // A null birthday is ignored by updateBirthdate, leaving the field empty and
            // newBirthdate null.
            updateBirthdate(user.getBirthday());

            // Always written, so a user with no children shows "0" rather than an empty field.
            childrenCountEditText.setText(String.valueOf(user.getNbChildren()));

            // Gender 1 checks the gentleman button and 2 the lady button; the field keeps the raw
            // stored value either way.
            gender = user.getGender();
            if (user.getGender() == GENDER_GENTLEMAN)
                gentlemanRadioButton.setChecked(true);
            else if (user.getGender() == GENDER_LADY)
                ladyRadioButton.setChecked(true);

            optinSwitch.setChecked(user.isOptin());
            // The switch is on when the stored Facebook id is non-zero; unlinking stores 0 to turn
            // this off on the next display.
            linkFacebookSwitch.setChecked(user.getIdFacebook() != 0);
        }
    }

    /**
     * Configure all the actions
     */
    private void setupAction() {

        // Keep the gender in sync with the selected radio button
        genderRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked id other than the gentleman button maps to lady, so only the two
                // buttons in radio_gender are expected.
                gender = checkedId == R.id.radio_gentleman ? GENDER_GENTLEMAN : GENDER_LADY;
            }
        });

        // Birthdate picker
        birthdateEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The date picker opens on focus gain, which covers the first tap and keyboard
                // navigation into the field.
                if (hasFocus) {
                    onPickDateClick();
                }
            }
        });

        // Country picker
        countryEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The picker clears this field's focus after a choice so a later tap gains focus
                // again and reopens it.
                if (hasFocus) {
                    onPickCountryClick();
                }
            }
        });

        validateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same validation and save path as the menu's validate item.
                boolean isPasswordChanged = !passwordEditText.getText().toString().equalsIgnoreCase(
                        UserManager.getInstance().getUser().getPassword());
                if (fieldVerifier.isFieldsValid(isPasswordChanged)) {
                    requestProfile();
                }
            }
        });

        deconnectTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLogoutAlertDialog();
            }
        });

        // Attached last, after setupDefaultValues has set the switch, so the initial state sends
        // no request.
        linkFacebookSwitch.setOnCheckedChangeListener(facebookSwitchListener);

    }

    /**
     * Generate the popup for the logout action
     */
    private void showLogoutAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(R.string.logout);
        builder.setMessage(R.string.are_you_sure_you_want_to_deconnect);

        // A null listener on the negative button just lets the dialog dismiss itself.
        builder.setNegativeButton(getString(R.string.no_later), null);

        builder.setPositiveButton(getString(R.string.i_deconnect), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Logs out through UserManager, then closes the activity hosting this screen.
                dialog.dismiss();
                UserManager.getInstance().logout(getContext());
                getActivity().finish();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Write a date to the edittext with the format d MMMM yyyy
     *
     * @param newBirthdate Date
     */
    private void updateBirthdate(Date newBirthdate) {
        // Null dates are skipped, keeping both the field text and newBirthdate as they were.
        if (newBirthdate != null) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(newBirthdate);
            // Formats with the default locale, so 5 March 1990 shows as "5 March 1990" in English
            // and "5 mars 1990" in French.
            SimpleDateFormat simpleDate = new SimpleDateFormat("d MMMM yyyy", Locale.getDefault());

            if (birthdateEditText != null) {
                birthdateEditText.setText(simpleDate.format(cal.getTime()));
            }
            // Stored for the next picker opening and for requestProfile.
            this.newBirthdate = newBirthdate;
        }
    }

    /**
     * Generate the country picker dialog when the user click on the editText
     */
    private void onPickCountryClick() {
        // A new picker is created and shown on every focus gain; its listener is attached right
        // after show.
        final CountryPicker picker = CountryPicker.newInstance(getString(R.string.choose_country));
        picker.show(getChildFragmentManager(), "COUNTRY_PICKER");
        picker.setListener(new CountryPickerListener() {
            @Override
            public void onSelectCountry(String pickerName, String code, String suffix) {
                // Only the code is kept on the new Country, while the field shows the picker's
                // display name.
                picker.dismiss();
                country = new Country();
                country.setCode(code);
                if (countryEditText != null) {
                    countryEditText.setText(pickerName);
                    countryEditText.clearFocus();
                }
            }
        });

    }

    /**
     * Open the date picker
     */
    public void onPickDateClick() {
        // The dialog starts on the date already picked, else on the stored birthday, else on
        // today.
        Calendar beginCal = Calendar.getInstance();

        if (newBirthdate != null) {
            beginCal.setTime(newBirthdate);
        } else {
            User user = UserManager.getInstance().getUser();
            if (user != null && user.getBirthday() != null) {
                beginCal.setTime(user.getBirthday());
            }
        }

        // Calendar months are zero-based and DatePickerDialog uses the same convention, so the
        // month passes through unchanged in both directions.
        DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), R.style.Widget_Marmiton_AlertDialog, new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                Calendar cal = Calendar.getInstance();
                // Calendar.set keeps the current time of day, so the stored date carries the
                // moment of picking as its time.
                cal.set(year, month, day);
                updateBirthdate(cal.getTime());
            }
        },
                beginCal.get(Calendar.YEAR), beginCal.get(Calendar.MONTH), beginCal.get(Calendar.DAY_OF_MONTH));

        // The latest selectable date is one second before now
        datePickerDialog.getDatePicker().setMaxDate(Calendar.getInstance().getTimeInMillis() - 1000L);
        datePickerDialog.setTitle("");
        // The dialog is only shown while the fragment is visible, so a focus change during a
        // transition opens nothing.
        if (isVisible()) {
            datePickerDialog.show();
        }
    }


    /**
     * Send the edited profile to the api
     */
    private void requestProfile() {
        final User user = UserManager.getInstance().getUser();
        // Without a cached user or the three identity fields nothing is sent.
        if (user != null && pseudoEditText != null && passwordEditText != null && emailEditText != null) {

            // Verify if the tread is already working
            if (loadProfile != LOAD_PROFILE_LOAD) {
                // loadProfile is set to LOAD before the request and only cleared by a callback, so
                // taps while a save or Facebook change is running are ignored.
                GAHelper.sendEvent(getContext(), "edit-account", "statistics", "did-edit-account", null);
                loadProfile = LOAD_PROFILE_LOAD;
                animationHandler.switchState(FAB_STATE_LOADING);
                fieldVerifier.lockFields();

                String birthdateParam = null;
                if (newBirthdate == null) {
                    // Falls back to the stored birthday, and keeps it in newBirthdate so the
                    // success callback saves the same date.
                    newBirthdate = user.getBirthday();
                }

                if (newBirthdate != null) {
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(newBirthdate);
                    // Builds day/month/year through DateHelper; month is incremented because
                    // Calendar months are zero-based, for example 7 March 1990 gives day 7, month
                    // 2 + 1 = 3, year 1990.
                    birthdateParam = DateHelper.formatSecMinHourIntToStringDigit(cal.get(Calendar.DAY_OF_MONTH)) + "/" +
                            DateHelper.formatSecMinHourIntToStringDigit(cal.get(Calendar.MONTH) + 1) + "/" +
                            DateHelper.formatSecMinHourIntToStringDigit(cal.get(Calendar.YEAR));
                }

                // Only a non-empty all-digit text is parsed; "", "-1" or "2a" send 0 children.
                int childrenCount = 0;
                if (!TextUtils.isEmpty(childrenCountEditText.getEditableText().toString())
                        && TextUtils.isDigitsOnly(childrenCountEditText.getEditableText().toString())) {
                    childrenCount = Integer.valueOf(childrenCountEditText.getEditableText().toString());
                }

                // A final copy is needed because the anonymous success callback below reads it.
                final int children = childrenCount;

                // The form values go out together with the cached user's guid and Facebook and
                // Google+ ids, which this screen never edits; the new listener is kept in
                // profileListener.
                UserManager.getInstance().putUser(getContext(), pseudoEditText.getEditableText().toString(),
                        passwordEditText.getEditableText().toString(), emailEditText.getEditableText().toString(),
                        gender, firstNameEditText.getEditableText().toString(),
                        lastNameEditText.getEditableText().toString(), birthdateParam,
                        addressEditText.getEditableText().toString(), postalCodeEditText.getEditableText().toString(),
                        cityEditText.getEditableText().toString(), country.getCode(),
                        user.getGuid(), user.getIdFacebook(), user.getIdGooglePlus(),
                        childrenCount, optinSwitch.isChecked(), profileListener = new ThreadManager.BooleanManagerListener() {

                            @Override
                            public void onLoadSuccess(BooleanResponse booleanResponse) {

                                // Fields are unlocked and the FAB hidden on every reply, accepted
                                // or refused.
                                fieldVerifier.unlockFields();
                                animationHandler.switchState(FAB_STATE_HIDE);

                                // The request has been accepted
                                if (booleanResponse.isSuccess()) {
                                    loadProfile = LOAD_PROFILE_UPDATE_LOAD_FINISH;

                                    // The answer from the ws only send one true as a boolean, there are no user, we have to update the object with the value from the edittext
                                    user.setPseudo(pseudoEditText.getEditableText().toString());
                                    user.setPassword(passwordEditText.getEditableText().toString());
                                    user.setEmail(emailEditText.getEditableText().toString());
                                    user.setGender(gender);
                                    user.setFirstName(firstNameEditText.getEditableText().toString());
                                    user.setLastName(lastNameEditText.getEditableText().toString());
                                    user.setBirthday(newBirthdate);
                                    user.setAddress(addressEditText.getEditableText().toString());
                                    user.setPostalCode(postalCodeEditText.getEditableText().toString());
                                    user.setCity(cityEditText.getEditableText().toString());
                                    user.setCountryCode(country.getCode());
                                    user.setNbChildren(children);
                                    user.setOptin(optinSwitch.isChecked());
                                    // The web service returns only a boolean, so the cached user
                                    // is updated from the form here and then persisted.
                                    UserManager.save(getContext(), user);

                                    //send dmp user info in case
                                    if (UserManager.getInstance().getUser() != null) {
                                        // DMP user info is sent only while UserManager still has a
                                        // user.
                                        DMPHelper.sendUserInfo(getActivity().getApplicationContext(), user, -1);
                                        DMPHelper.setUserIdentifier(getActivity().getApplicationContext());
                                    }
                                    // The activity closes only after an accepted save; a refused
                                    // one keeps the form open for a retry.
                                    getActivity().finish();


                                } else { // an error occurs
                                    // Marks the save as ended so a new request can start; the
                                    // combined code is handled by the generic branch of
                                    // showErrorWithCode.
                                    loadProfile = LOAD_PROFILE_UPDATE_LOAD_ERROR;
                                    // A refused update is reported as 0x4405.
                                    // showErrorWithCode sends it to category 0x400, the
                                    // unknown-error snackbar with retry.
                                    showErrorWithCode(ErrorManager.ERROR_CODE_REQUEST_METHOD_PUT | ErrorManager.ERROR_CODE_REQUEST_FAIL_UNKNOW | ErrorManager.ERROR_CODE_REQUEST_TYPE_USER_MARMITON);
                                }

                            }

                            @Override
                            public void onLoadError(int error) {
                                // A failed request unlocks the form and clears the busy state so
                                // the user can retry.
                                fieldVerifier.unlockFields();
                                loadProfile = LOAD_PROFILE_UPDATE_LOAD_ERROR;

                                animationHandler.switchState(FAB_STATE_HIDE);
                                showErrorWithCode(error);
                            }
                        });
            }
        }
    }

    /**
     * An instance field initialised at construction, so it exists before setupAction and
     * showErrorWithCode attach it; it turns every switch change into a link or unlink request.
     */
    private CompoundButton.OnCheckedChangeListener facebookSwitchListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean checked) {
            requestChangeLinkFacebook(checked);
        }
    };

    /**
     * Send to the api the command to link the facebook account with the api account
     *
     * @param connect true for linking, else a deconnection work vs the ws
     */
    private void requestChangeLinkFacebook(boolean connect) {
        // The busy check is shared with profile saves, so a switch change during a save sends no
        // request.
        if (loadProfile != LOAD_PROFILE_LOAD) {
            loadProfile = LOAD_PROFILE_LOAD;
            animationHandler.switchState(FAB_STATE_LOADING);
            // The switch stays unclickable until a link or unlink callback or showErrorWithCode
            // makes it clickable again.
            linkFacebookSwitch.setClickable(false);
            if (connect) { // Open the Facebook popup to link the accounts
                // The helper is created and initialised with onCreateFacebook only once, then
                // reused for later logins.
                if (facebookHelper == null) {
                    facebookHelper = new UserFacebookHelper(getContext(), this, this);
                    facebookHelper.onCreateFacebook();
                }
                // Starts the Facebook login from this fragment; the result comes back through
                // onActivityResult.
                facebookHelper.startLoginFacebookActivity(this);
            } else { // Unlink the facebook and marmiton accounts directly from the ws
                final User user = UserManager.getInstance().getUser();
                // Unlinking needs only the cached user's guid; the listener is stored in
                // unlinkListener.
                UserManager.getInstance().getUnlinkFacebook(getContext(), user.getGuid(), unlinkListener = new ThreadManager.BooleanManagerListener() {
                    @Override
                    public void onLoadSuccess(BooleanResponse booleanResponse) {
                        // The user is re-read from UserManager at callback time rather than
                        // captured when the request started.
                        final User cacheUser = UserManager.getInstance().getUser();
                        linkFacebookSwitch.setClickable(true);
                        loadProfile = LOAD_PROFILE_UPDATE_LOAD_FINISH;
                        animationHandler.switchState(FAB_STATE_HIDE);
                        // An id of 0 means "not linked" for setupDefaultValues and the Facebook
                        // error branch of showErrorWithCode.
                        cacheUser.setIdFacebook(0L);
                        UserManager.getInstance().setUser(getContext(), cacheUser);
                        UserManager.save(getContext(), cacheUser);
                    }

                    @Override
                    public void onLoadError(int error) {
                        // The switch keeps its new off state here; showErrorWithCode resets it
                        // when the code carries the Facebook request type.
                        linkFacebookSwitch.setClickable(true);
                        loadProfile = LOAD_PROFILE_UPDATE_LOAD_ERROR;
                        animationHandler.switchState(FAB_STATE_HIDE);
                        showErrorWithCode(error);
                    }
                });
            }
        }
    }

    /**
     * Send to the api the command to link the facebook account with the api account using the facebookId
     * @param facebookId Facebook id
     */
    @Override
    public void onFacebookConnected(final long facebookId) {
        // Called once the Facebook login has produced an id; asks the web service to link it to
        // the cached user's guid.
        User user = UserManager.getInstance().getUser();

        // Built only on the first call and reused, so it captures the facebookId passed on that
        // first call.
        if (linkListener == null) {
            linkListener = new ThreadManager.BooleanManagerListener() {
                @Override
                public void onLoadSuccess(BooleanResponse booleanResponse) {
                    User user = UserManager.getInstance().getUser();
                    linkFacebookSwitch.setClickable(true);
                    loadProfile = LINK_FACEBOOK_LOAD_FINISH;
                    animationHandler.switchState(FAB_STATE_HIDE);
                    // The Facebook id is stored on the cached user and persisted so the switch
                    // shows as linked on the next display.
                    user.setIdFacebook(facebookId);
                    UserManager.getInstance().setUser(getContext(), user);
                    UserManager.save(getContext(), user);
                }

                @Override
                public void onLoadError(int error) {
                    linkFacebookSwitch.setClickable(true);
                    // Marks the link as ended so new requests are accepted again.
                    loadProfile = LINK_FACEBOOK_LOAD_ERROR;

                    animationHandler.switchState(FAB_STATE_HIDE);
                    ProfileFragment.this.showErrorWithCode(error);
                }
            };
        }

        UserManager.getInstance().getLinkFacebook(getContext(), user.getGuid(), facebookId, linkListener);
    }

    /**
     * Manage the error code from the ws
     * @param error Error code
     */
    @Override
    public void showErrorWithCode(int error) {
        // If the error is an error of one field, this enter here, else dispatch error
        if ((error & ErrorManager.ERROR_CODE_FIELD_TYPE_MASK) != 0) {
            // Any bit in the field-type mask means a per-field error, reported on the matching
            // input through FieldVerifier.
            ErrorManager.showErrorWithFieldType(getContext(), error, fieldVerifier);
        } else {
            // Otherwise the code is split into its failure kind and its request type, each
            // isolated with its ErrorManager mask.
            int defaultError = error & ErrorManager.ERROR_CODE_REQUEST_FAIL_MASK;
            int errorType = (error & ErrorManager.ERROR_CODE_REQUEST_TYPE_MASK);
            int message = 0;
            // Facebook link error
            if (errorType == ErrorManager.ERROR_CODE_REQUEST_TYPE_USER_FACEBOOK) {
                // The listener is detached while the switch is reset so setChecked does not send
                // another link or unlink request.
                linkFacebookSwitch.setOnCheckedChangeListener(null);
                User user = UserManager.getInstance().getUser();
                // Restores the switch to the stored link state: on if the cached user has a
                // non-zero Facebook id.
                linkFacebookSwitch.setChecked(user.getIdFacebook() != 0);
                linkFacebookSwitch.setClickable(true);
                animationHandler.switchState(FAB_STATE_HIDE);

                // A cancelled request (0x700) resets the switch without a snackbar. Any other category
                // also shows the retry snackbar.
                if (defaultError != ErrorManager.ERROR_CODE_REQUEST_FAIL_CANCEL) {
                    SnackHelper.snackRed(getContext(), contentView, R.string.error_facebook_connection, R.string.retry, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // performClick toggles the switch, which after the listener is
                            // reattached sends the link or unlink request again.
                            linkFacebookSwitch.performClick();
                        }
                    });
                }
                // Reattached after the reset so later user toggles are handled again.
                linkFacebookSwitch.setOnCheckedChangeListener(facebookSwitchListener);
            }
            else {
                // Only connectivity and unknown failures get a specific message.
                if (defaultError == ErrorManager.ERROR_CODE_REQUEST_FAIL_NO_CONNECTIVITY) {
                    message = R.string.error_no_connection;
                } else if (defaultError == ErrorManager.ERROR_CODE_REQUEST_FAIL_UNKNOW) {
                    message = R.string.error_unknow;
                }

                // Only connectivity and unknown failures get a retry action, which validates the fields
                // again before resending the profile. Every other code shows a plain message.
                if (message != 0) {
                    // Retrying validates the form again, exactly as the validate button does,
                    // before calling requestProfile.
                    SnackHelper.snackRed(getContext(), contentView, message, R.string.retry, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            boolean isPasswordChanged = !passwordEditText.getText().toString().equalsIgnoreCase(
                                    UserManager.getInstance().getUser().getPassword());
                            if (fieldVerifier.isFieldsValid(isPasswordChanged)) {
                                requestProfile();
                            }
                        }
                    });

                } else {
                    // Any other failure kind gets a plain red snackbar with no action.
                    SnackHelper.snackRed(getContext(), contentView, R.string.error_unknow_error);
                }
            }

        }
    }

    @Override
    public SmartInfo getSmartInfo() {
        // createSmart is called with two empty strings.
        return SmartAdServerProvider.getInstance(getContext()).createSmart("", "");
    }

    @Override
    public SmartAdViewReference[] getSmartViewReferences() {
        // Returns a single NetmetrixAdViewReference.
        return new SmartAdViewReference[] {new NetmetrixAdViewReference()};
    }
}
