/*
 * Checks form fields that are held as TextInputLayout and TextInputEditText pairs, and shows an
 * error on each pair that fails. Each constructor fills only the pairs one screen uses and leaves
 * the rest null. Every check and every lock or unlock step skips a null pair, so one class serves
 * all screens. isFieldsValid sends each failure to the listener as one int: a field-type code ORed
 * with a check code. The showErrorWithCode* methods take such a code, mask out the reason, put the
 * matching message on the layout and return that text. lockFields and unlockFields switch the
 * enabled state of every held view, and lockPseudoField keeps the pseudo pair disabled.
 */
package com.calvifen.marmiton.base.helper;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RatingBar;

import com.calvifen.marmiton.base.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.calvifen.marmiton.base.helper.ErrorManager.*;

/**
 * Helper utilisé par différents écrans afin de vérifier certains champs.
 */
public class FieldVerifier {

    /**
     * Receives every failure code that isFieldsValid and isEmailFieldValid produce, through
     * showErrorWithCode.
     */
    private ErrorManager.ErrorListener listener;
    private TextInputLayout annotationLayout;
    private TextInputEditText annotationEditText;
    private TextInputLayout pseudoLayout;
    private TextInputEditText pseudoEditText;
    private TextInputLayout passwordLayout;
    private TextInputEditText passwordEditText;
    private TextInputLayout emailLayout;
    private TextInputEditText emailEditText;
    private TextInputLayout lastNameLayout;
    private TextInputEditText lastNameEditText;
    private TextInputLayout firstNameLayout;
    private TextInputEditText firstNameEditText;
    private TextInputLayout addressLayout;
    private TextInputEditText addressEditText;
    private TextInputLayout postalCodeLayout;
    private TextInputEditText postalCodeEditText;
    private TextInputLayout cityLayout;
    private TextInputEditText cityEditText;
    private TextInputLayout countryLayout;
    private TextInputEditText countryEditText;
    private TextInputLayout childrenCountLayout;
    private TextInputEditText childrenCountEditText;
    private TextInputLayout birthdateLayout;
    private TextInputEditText birthdateEditText;
    private RadioButton gentlemanRadioButton;
    private RadioButton ladyRadioButton;
    private TextInputLayout reviewLayout;
    private TextInputEditText reviewEditText;
    private RatingBar ratingBar;
    private TextInputLayout categoryLayout;
    private TextInputEditText categoryEditText;
    private ImageView categoryImageView;
    private RecyclerView recyclerView;
    /**
     * Only the full profile constructor sets this to true; unlockFields then never re-enables the
     * pseudo pair.
     */
    private boolean lockPseudoField = false;

    /**
     * @param listener
     * @param annotationLayout
     * @param annotationEditText
     */
    public FieldVerifier(@NonNull ErrorManager.ErrorListener listener, @NonNull TextInputLayout annotationLayout, @NonNull TextInputEditText annotationEditText) {
        // Annotation-only verifier; every other pair stays null, so isFieldsValid checks just the
        // annotation text.
        this.listener = listener;
        this.annotationLayout = annotationLayout;
        this.annotationEditText = annotationEditText;
    }

    /**
     * @param listener
     * @param pseudoLayout
     * @param pseudoEditText
     * @param passwordLayout
     * @param passwordEditText
     */
    public FieldVerifier(@NonNull ErrorManager.ErrorListener listener, @NonNull TextInputLayout pseudoLayout, @NonNull TextInputEditText pseudoEditText,
                         @NonNull TextInputLayout passwordLayout, @NonNull TextInputEditText passwordEditText) {
        // Pseudo and password verifier with no email pair; setEmailView can attach one later.
        this.listener = listener;
        this.pseudoLayout = pseudoLayout;
        this.pseudoEditText = pseudoEditText;
        this.passwordLayout = passwordLayout;
        this.passwordEditText = passwordEditText;
    }


    /**
     * @param pseudoLayout
     * @param pseudoEditText
     * @param emailLayout
     * @param emailEditText
     * @param passwordLayout
     * @param passwordEditText
     */
    public FieldVerifier(@NonNull ErrorManager.ErrorListener listener, @NonNull TextInputLayout pseudoLayout, @Nullable TextInputEditText pseudoEditText,
                         @NonNull TextInputLayout passwordLayout, @Nullable TextInputEditText passwordEditText,
                         @NonNull TextInputLayout emailLayout, @Nullable TextInputEditText emailEditText) {
        // The edit texts may be null here; each check in isFieldsValid needs both the layout and
        // the edit text, so a null edit text makes it skip that field.
        this.listener = listener;
        this.pseudoLayout = pseudoLayout;
        this.pseudoEditText = pseudoEditText;
        this.emailLayout = emailLayout;
        this.emailEditText = emailEditText;
        this.passwordLayout = passwordLayout;
        this.passwordEditText = passwordEditText;
    }


    /**
     * @param pseudoLayout
     * @param pseudoEditText
     * @param emailLayout
     * @param emailEditText
     * @param passwordLayout
     * @param passwordEditText
     * @param lastNameLayout
     * @param lastNameEditText
     * @param firstNameLayout
     * @param firstNameEditText
     * @param addressLayout
     * @param addressEditText
     * @param postalCodeLayout
     * @param postalCodeEditText
     * @param cityLayout
     * @param cityEditText
     * @param countryLayout
     * @param countryEditText
     * @param childrenCountLayout
     * @param childrenCountEditText
     * @param birthdateLayout
     * @param birthdateEditText
     */
    public FieldVerifier(@NonNull ErrorManager.ErrorListener listener, @NonNull TextInputLayout pseudoLayout, @Nullable TextInputEditText pseudoEditText,
                         @NonNull TextInputLayout passwordLayout, @Nullable TextInputEditText passwordEditText,
                         @NonNull TextInputLayout emailLayout, @Nullable TextInputEditText emailEditText,
                         @NonNull TextInputLayout lastNameLayout, @Nullable TextInputEditText lastNameEditText,
                         @NonNull TextInputLayout firstNameLayout, @Nullable TextInputEditText firstNameEditText,
                         @NonNull TextInputLayout addressLayout, @Nullable TextInputEditText addressEditText,
                         @NonNull TextInputLayout postalCodeLayout, @Nullable TextInputEditText postalCodeEditText,
                         @NonNull TextInputLayout cityLayout, @Nullable TextInputEditText cityEditText,
                         @NonNull TextInputLayout countryLayout, @Nullable TextInputEditText countryEditText,
                         @NonNull TextInputLayout childrenCountLayout, @Nullable TextInputEditText childrenCountEditText,
                         @NonNull TextInputLayout birthdateLayout, @Nullable TextInputEditText birthdateEditText,
                         @NonNull RadioButton ladyRadioButton, @NonNull RadioButton gentlemanRadioButton) {
        // The radio buttons and the last name, address, city, country and children count pairs are
        // only stored for lockFields and unlockFields; isFieldsValid never reads them.
        this.listener = listener;
        // Must be set so that unlockFields leaves the pseudo pair disabled, matching the disabling
        // done just below.
        lockPseudoField = true;
        this.pseudoLayout = pseudoLayout;
        this.pseudoEditText = pseudoEditText;
        setEnableView(pseudoLayout, false);
        setEnableView(pseudoEditText, false);
        this.emailLayout = emailLayout;
        this.emailEditText = emailEditText;
        this.passwordLayout = passwordLayout;
        this.passwordEditText = passwordEditText;
        this.lastNameLayout = lastNameLayout;
        this.lastNameEditText = lastNameEditText;
        this.firstNameLayout = firstNameLayout;
        this.firstNameEditText = firstNameEditText;
        this.addressLayout = addressLayout;
        this.addressEditText = addressEditText;
        this.postalCodeLayout = postalCodeLayout;
        this.postalCodeEditText = postalCodeEditText;
        this.cityLayout = cityLayout;
        this.cityEditText = cityEditText;
        this.countryLayout = countryLayout;
        this.countryEditText = countryEditText;
        this.childrenCountLayout = childrenCountLayout;
        this.childrenCountEditText = childrenCountEditText;
        this.birthdateLayout = birthdateLayout;
        this.birthdateEditText = birthdateEditText;
        this.gentlemanRadioButton = gentlemanRadioButton;
        this.ladyRadioButton = ladyRadioButton;
    }

    /**
     * @param listener
     * @param reviewLayout
     * @param reviewEditText
     * @param ratingBar
     */
    public FieldVerifier(@NonNull ErrorManager.ErrorListener listener, @NonNull TextInputLayout reviewLayout, @NonNull TextInputEditText reviewEditText,
                         @NonNull RatingBar ratingBar) {
        // Review verifier; isFieldsValid checks the text for emptiness and the rating bar for a
        // value of at least 1.
        this.listener = listener;
        this.reviewLayout = reviewLayout;
        this.reviewEditText = reviewEditText;
        this.ratingBar = ratingBar;
    }

    /**
     *  @param categoryLayout
     * @param categoryEditText
     * @param imageView
     */
    public FieldVerifier(@NonNull ErrorManager.ErrorListener listener, @NonNull RecyclerView recyclerView, @NonNull TextInputLayout categoryLayout,
                         @NonNull TextInputEditText categoryEditText, @NonNull ImageView imageView) {
        // Only the category text is validated; recyclerView and categoryImageView are held only so
        // they are enabled and disabled with the rest.
        this.listener = listener;
        this.categoryLayout = categoryLayout;
        this.categoryEditText = categoryEditText;
        this.categoryImageView = imageView;
        this.recyclerView = recyclerView;
    }

    /**
     * Attaches or replaces the email pair after construction; isEmailFieldValid and
     * showErrorWithCodeEmail then work on the new views.
     */
    public void setEmailView(TextInputLayout emailLayout, TextInputEditText emailEditText) {
        this.emailLayout = emailLayout;
        this.emailEditText = emailEditText;
    }

    /**
     * Null views are ignored, which lets lockFields and unlockFields list every field whatever
     * constructor was used.
     */
    private  void setEnableView(View view, boolean enable) {
        if (view != null) {
            view.setEnabled(enable);
            // Only a disabled edit text loses focus; the layouts and other views keep their focus
            // state.
            if (view instanceof TextInputEditText) {
                if (!enable) {
                    view.clearFocus();
                }
            }
        }
    }

    /**
     * Disables every non-null view held, including the pseudo pair that may already be disabled.
     */
    public void lockFields() {
        setEnableView(pseudoLayout, false);
        setEnableView(pseudoEditText, false);
        setEnableView(emailLayout, false);
        setEnableView(emailEditText, false);
        setEnableView(passwordLayout, false);
        setEnableView(passwordEditText, false);

        setEnableView(lastNameLayout, false);
        setEnableView(lastNameEditText, false);
        setEnableView(firstNameLayout, false);
        setEnableView(firstNameEditText, false);
        setEnableView(addressLayout, false);
        setEnableView(addressEditText, false);
        setEnableView(postalCodeLayout, false);
        setEnableView(postalCodeEditText, false);
        setEnableView(cityLayout, false);
        setEnableView(cityEditText, false);
        setEnableView(countryLayout, false);
        setEnableView(countryEditText, false);
        setEnableView(childrenCountLayout, false);
        setEnableView(childrenCountEditText, false);
        setEnableView(birthdateLayout, false);
        setEnableView(birthdateEditText, false);
        setEnableView(gentlemanRadioButton, false);
        setEnableView(ladyRadioButton, false);

        setEnableView(recyclerView, false);
        setEnableView(categoryLayout, false);
        setEnableView(categoryEditText, false);
        setEnableView(categoryImageView, false);

        setEnableView(annotationLayout, false);
        setEnableView(annotationEditText, false);

        setEnableView(reviewLayout, false);
        setEnableView(reviewEditText, false);
        setEnableView(ratingBar, false);
    }

    public void unlockFields() {
        // With lockPseudoField set, the pseudo pair stays disabled; every other held view is
        // re-enabled.
        if (!lockPseudoField) {
            setEnableView(pseudoLayout, true);
            setEnableView(pseudoEditText, true);
        }
        setEnableView(emailLayout, true);
        setEnableView(emailEditText, true);
        setEnableView(passwordLayout, true);
        setEnableView(passwordEditText, true);

        setEnableView(lastNameLayout, true);
        setEnableView(lastNameEditText, true);
        setEnableView(firstNameLayout, true);
        setEnableView(firstNameEditText, true);
        setEnableView(addressLayout, true);
        setEnableView(addressEditText, true);
        setEnableView(postalCodeLayout, true);
        setEnableView(postalCodeEditText, true);
        setEnableView(cityLayout, true);
        setEnableView(cityEditText, true);
        setEnableView(countryLayout, true);
        setEnableView(countryEditText, true);
        setEnableView(childrenCountLayout, true);
        setEnableView(childrenCountEditText, true);
        setEnableView(birthdateLayout, true);
        setEnableView(birthdateEditText, true);
        setEnableView(gentlemanRadioButton, true);
        setEnableView(ladyRadioButton, true);

        setEnableView(recyclerView, true);
        setEnableView(categoryLayout, true);
        setEnableView(categoryEditText, true);
        setEnableView(categoryImageView, true);

        setEnableView(annotationLayout, true);
        setEnableView(annotationEditText, true);

        setEnableView(reviewLayout, true);
        setEnableView(reviewEditText, true);
        setEnableView(ratingBar, true);
    }

    /**
     * Returns true only when every present field passes; the local named error starts true and
     * turns false on any failure. There is no early return, so all failing fields report their
     * codes in one call.
     */
    public boolean isFieldsValid(boolean checkPassword) {
        boolean error = true;
        if (pseudoEditText != null && pseudoLayout != null) {
            // The pseudo is trimmed before checking, so leading or trailing spaces are neither
            // counted nor rejected.
            String pseudo = pseudoEditText.getText().toString().trim();
            // \w allows letters, digits and underscore only; the pattern also matches an empty
            // string, which the length test then rejects.
            Pattern pseudoPattern = Pattern.compile("^[\\w]*$");
            Matcher matcherPseudo = pseudoPattern.matcher(pseudo);
            // The character test comes first: "jean-luc" fails on the hyphen. "ab" passes the
            // pattern but fails the 4 to 30 length range.
            if (!matcherPseudo.matches()) {
                // The invalid-character case in showErrorWithCodePseudo.
                listener.showErrorWithCode(ERROR_CODE_FIELD_TYPE_PSEUDO | ERROR_CODE_FIELD_CHECK_CHAR_NOT_VALID);
                error = false;
            } else if (pseudo.length() > 30 || pseudo.length() < 4) {
                // The too-short or too-long case in showErrorWithCodePseudo.
                listener.showErrorWithCode(ERROR_CODE_FIELD_TYPE_PSEUDO | ERROR_CODE_FIELD_CHECK_CHAR_SHORT_LONG);
                error = false;
            } else {
                // Removes an error shown by an earlier failed check once the value is accepted.
                pseudoLayout.setErrorEnabled(false);
            }
        }

        // Runs on every call; it returns true when no email pair is held.
        if (!isEmailFieldValid()) {
            error = false;
        }

        // With checkPassword false the password is neither checked nor its error cleared.
        if (passwordEditText != null && passwordLayout != null && checkPassword) {
            // Not trimmed, so spaces count toward the 8 to 15 length range and as non-alphanumeric
            // characters.
            String password = passwordEditText.getText().toString();
            // Needs at least one digit anywhere in the password.
            Pattern numberPasswordPattern = Pattern.compile(".*\\d+.*", Pattern.CASE_INSENSITIVE);
            // Needs at least one character outside A-Z and 0-9, ignoring case, such as a symbol, a
            // space or an accented letter.
            Pattern alphaPasswordPattern = Pattern.compile(".*[^A-Z0-9].*", Pattern.CASE_INSENSITIVE);
            Matcher numberMatcher = numberPasswordPattern.matcher(password);
            Matcher alphaMatcher = alphaPasswordPattern.matcher(password);
            // Example: "abcdefg1" is 8 long and has a digit but fails the second pattern;
            // "abcdefg1!" passes all four conditions.
            if (password.length() > 15 || password.length() < 8 || !numberMatcher.matches() || !alphaMatcher.matches()) {
                // No fail reason is set, so showErrorWithCodePassword takes its default "not
                // strong" branch.
                listener.showErrorWithCode(ERROR_CODE_FIELD_TYPE_PASSWORD | ERROR_CODE_FIELD_CHECK_CHAR_NOT_SECURE);
                error = false;
            } else {
                passwordLayout.setErrorEnabled(false);
            }
        }


        if (firstNameEditText != null && firstNameLayout != null) {
            // Not trimmed, so a value of only spaces counts as filled.
            if (TextUtils.isEmpty(firstNameEditText.getText().toString())) {
                listener.showErrorWithCode(ERROR_CODE_FIELD_TYPE_FIRST_NAME | ERROR_CODE_FIELD_CHECK_EMPTY);
                error = false;
            } else {
                firstNameLayout.setErrorEnabled(false);
            }
        }

        // Same emptiness rule as the first name: any character, including a space, passes.
        if (postalCodeEditText != null && postalCodeLayout != null) {
            if (TextUtils.isEmpty(postalCodeEditText.getText().toString())) {
                listener.showErrorWithCode(ERROR_CODE_FIELD_TYPE_POSTAL_CODE | ERROR_CODE_FIELD_CHECK_EMPTY);
                error = false;
            } else {
                postalCodeLayout.setErrorEnabled(false);
            }
        }

        // Only emptiness is checked; the date format is not examined.
        if (birthdateEditText != null && birthdateLayout != null) {
            if (TextUtils.isEmpty(birthdateEditText.getText().toString())) {
                listener.showErrorWithCode(ERROR_CODE_FIELD_TYPE_BIRTHDATE | ERROR_CODE_FIELD_CHECK_EMPTY);
                error = false;
            } else {
                birthdateLayout.setErrorEnabled(false);
            }
        }

        // Only the category text is checked; the image and list views play no part.
        if (categoryEditText != null && categoryLayout != null) {
            if (TextUtils.isEmpty(categoryEditText.getText().toString())) {
                listener.showErrorWithCode(ERROR_CODE_FIELD_TYPE_CATEGORY | ERROR_CODE_FIELD_CHECK_EMPTY);
                error = false;
            } else {
                categoryLayout.setErrorEnabled(false);
            }
        }

        // Empty annotation text fails; anything else clears the layout error.
        if (annotationEditText != null && annotationLayout != null) {
            if (TextUtils.isEmpty(annotationEditText.getText().toString())) {
                listener.showErrorWithCode(ERROR_CODE_FIELD_TYPE_ANNOTATION | ERROR_CODE_FIELD_CHECK_EMPTY);
                error = false;
            } else {
                annotationLayout.setErrorEnabled(false);
            }
        }

        // Empty review text fails; anything else clears the layout error.
        if (reviewEditText != null && reviewLayout != null) {
            if (TextUtils.isEmpty(reviewEditText.getText().toString())) {
                listener.showErrorWithCode(ERROR_CODE_FIELD_TYPE_REVIEW | ERROR_CODE_FIELD_CHECK_EMPTY);
                error = false;
            } else {
                reviewLayout.setErrorEnabled(false);
            }
        }

        // A rating of 0 or 0.5 fails. It uses the empty check code, and no layout error is cleared
        // because the rating bar has none.
        if (ratingBar != null && ratingBar.getRating() < 1) {
            listener.showErrorWithCode(ERROR_CODE_FIELD_TYPE_RATING | ERROR_CODE_FIELD_CHECK_EMPTY);
            error = false;
        }

        return error;
    }

    /**
     * Returns true when no email pair is held; otherwise it also clears or reports the email error
     * as a side effect.
     */
    public boolean isEmailFieldValid() {
        if (emailEditText != null && emailLayout != null) {
            Pattern emailPattern = Pattern.compile("^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$", Pattern.CASE_INSENSITIVE);
            Matcher matcherEmail = emailPattern.matcher(emailEditText.getText().toString());
            if (!matcherEmail.find()) {
                // No fail reason is set, so showErrorWithCodeEmail uses its default invalid-format
                // branch.
                listener.showErrorWithCode(ERROR_CODE_FIELD_TYPE_EMAIL | ERROR_CODE_FIELD_CHECK_INVALID);
                return false;
            } else {
                emailLayout.setErrorEnabled(false);
            }
        }
        return true;
    }

    /**
     * A null context gives "", while a missing layout or an unhandled code gives null.
     */
    public String showErrorWithCodePseudo(Context context, int errorCode) {
        String errorMessage;
        if (context == null) {
            errorMessage = "";
        } else {
            // The check bits are read first; only when they match neither pseudo check does the
            // code fall through to the request fail bits.
            switch (errorCode & ERROR_CODE_FIELD_CHECK_MASK) {
                case ERROR_CODE_FIELD_CHECK_CHAR_NOT_VALID:
                    if (pseudoLayout != null) {
                        pseudoLayout.setErrorEnabled(true);
                        // Clears any earlier text before the new message is set.
                        pseudoLayout.setError(null);
                        errorMessage = String.format(context.getString(R.string.error_field_char_not_valid), context.getString(R.string.field_identifiant));
                        pseudoLayout.setError(errorMessage);
                        break;
                    } else {
                        errorMessage = null;
                        break;
                    }

                case ERROR_CODE_FIELD_CHECK_CHAR_SHORT_LONG:
                    if (pseudoLayout != null) {
                        pseudoLayout.setErrorEnabled(true);
                        pseudoLayout.setError(null);
                        errorMessage = String.format(context.getString(R.string.error_field_char_short_long), context.getString(R.string.field_identifiant));
                        pseudoLayout.setError(errorMessage);
                        break;
                    } else {
                        errorMessage = null;
                        break;
                    }

                default:
                    switch (errorCode & ERROR_CODE_REQUEST_FAIL_MASK) {
                        case ERROR_CODE_REQUEST_FAIL_ALREADY_EXIST:
                            if (pseudoLayout != null) {
                                pseudoLayout.setErrorEnabled(true);
                                pseudoLayout.setError(null);
                                // Unlike the other two cases, the message is built from the pseudo
                                // the user typed, not from the field's name.
                                errorMessage = String.format(context.getString(R.string.error_field_already_exist), pseudoEditText.getText().toString());
                                pseudoLayout.setError(errorMessage);
                                break;
                            } else {
                                errorMessage = null;
                                break;
                            }

                        // Any other code leaves the layout untouched and returns null.
                        default:
                            errorMessage = null;
                    }
            }
        }
        return errorMessage;
    }

    /**
     * A code whose fail reason is ERROR_CODE_REQUEST_FAIL_ALREADY_EXIST gives the already-exists message. Every other code
     * gives the invalid-format message. A null context returns "".
     */
    public String showErrorWithCodeEmail(Context context, int errorCode) {
        String errorMessage;
        if (context == null) {
            errorMessage = "";
        } else {
            // Only the request fail bits are read, so the invalid code from isEmailFieldValid
            // reaches the default branch.
            switch (errorCode & ERROR_CODE_REQUEST_FAIL_MASK) {
                case ERROR_CODE_REQUEST_FAIL_ALREADY_EXIST:
                    if (emailLayout != null) {
                        emailLayout.setErrorEnabled(true);
                        emailLayout.setError(null);
                        // The already-exists message quotes the email the user typed.
                        errorMessage = String.format(context.getString(R.string.error_field_already_exist), emailEditText.getText().toString());
                        emailLayout.setError(errorMessage);
                        break;
                    } else {
                        errorMessage = null;
                        break;
                    }

                default:
                    if (emailLayout != null) {
                        emailLayout.setErrorEnabled(true);
                        emailLayout.setError(null);
                        // The invalid message names the field from the email string resource, not
                        // the typed value.
                        errorMessage = String.format(context.getString(R.string.error_field_invalid), context.getString(R.string.field_email));
                        emailLayout.setError(errorMessage);
                        break;
                    } else {
                        errorMessage = null;
                        break;
                    }
            }
        }
        return errorMessage;
    }

    /**
     * A code whose fail reason is ERROR_CODE_REQUEST_FAIL_INVALID gives the invalid message. Every
     * other code, including the not-secure password code from isFieldsValid, gives the not-strong message. A null context returns "".
     */
    public String showErrorWithCodePassword(Context context, int errorCode) {
        String errorMessage;
        if (context == null) {
            errorMessage = "";
        } else {
            // Only the request fail bits decide the message; the check bits are ignored.
            switch (errorCode & ERROR_CODE_REQUEST_FAIL_MASK) {
                case ERROR_CODE_REQUEST_FAIL_INVALID:
                    if (passwordLayout != null) {
                        passwordLayout.setErrorEnabled(true);
                        passwordLayout.setError(null);
                        errorMessage = String.format(context.getString(R.string.error_field_invalid), context.getString(R.string.field_password));
                        passwordLayout.setError(errorMessage);
                        break;
                    } else {
                        errorMessage = null;
                        break;
                    }

                default:
                    if (passwordLayout != null) {
                        passwordLayout.setErrorEnabled(true);
                        passwordLayout.setError(null);
                        errorMessage = String.format(context.getString(R.string.error_field_char_not_strong), context.getString(R.string.field_password));
                        passwordLayout.setError(errorMessage);
                        break;
                    } else {
                        errorMessage = null;
                        break;
                    }
            }
        }
        return errorMessage;
    }

    /**
     * errorCode is never read; the message is always the empty-field text. A null context or
     * missing layout gives null.
     */
    public String showErrorWithCodeFirstName(Context context, int errorCode) {
        String errorMessage;
        if (context != null && firstNameLayout != null) {
            firstNameLayout.setErrorEnabled(true);
            firstNameLayout.setError(null);
            errorMessage = String.format(context.getString(R.string.error_field_empty), context.getString(R.string.field_first_name));
            firstNameLayout.setError(errorMessage);
        } else {
            errorMessage = null;
        }
        return errorMessage;
    }

    /**
     * Same shape as showErrorWithCodeFirstName, naming the postal code field; errorCode is not
     * read.
     */
    public String showErrorWithCodePostalCode(Context context, int errorCode) {
        String errorMessage;
        if (context != null && postalCodeLayout != null) {
            postalCodeLayout.setErrorEnabled(true);
            postalCodeLayout.setError(null);
            errorMessage = String.format(context.getString(R.string.error_field_empty), context.getString(R.string.field_postal_code));
            postalCodeLayout.setError(errorMessage);
        } else {
            errorMessage = null;
        }
        return errorMessage;
    }

    /**
     * Same shape as showErrorWithCodeFirstName, naming the birthdate field; errorCode is not read.
     */
    public String showErrorWithCodeBirthdate(Context context, int errorCode) {
        String errorMessage;
        if (context != null && birthdateLayout != null) {
            birthdateLayout.setErrorEnabled(true);
            birthdateLayout.setError(null);
            errorMessage = String.format(context.getString(R.string.error_field_empty), context.getString(R.string.field_birthdate));
            birthdateLayout.setError(errorMessage);
        } else {
            errorMessage = null;
        }
        return errorMessage;
    }

    /**
     * Same shape as showErrorWithCodeFirstName, naming the category field; errorCode is not read.
     */
    public String showErrorWithCodeCategory(Context context, int errorCode) {
        String errorMessage;
        if (context != null && categoryLayout != null) {
            categoryLayout.setErrorEnabled(true);
            categoryLayout.setError(null);
            errorMessage = String.format(context.getString(R.string.error_field_empty), context.getString(R.string.field_category));
            categoryLayout.setError(errorMessage);
        } else {
            errorMessage = null;
        }
        return errorMessage;
    }

    /**
     * Same shape as showErrorWithCodeFirstName, naming the review field; errorCode is not read.
     */
    public String showErrorWithCodeReview(Context context, int errorCode) {
        String errorMessage;
        if (context != null && reviewLayout != null) {
            reviewLayout.setErrorEnabled(true);
            reviewLayout.setError(null);
            errorMessage = String.format(context.getString(R.string.error_field_empty), context.getString(R.string.field_review));
            reviewLayout.setError(errorMessage);
        } else {
            errorMessage = null;
        }
        return errorMessage;
    }

    /**
     * The rating bar has no layout, so the message goes to SnackHelper.snackRed with ratingBar as
     * the view. The same string is returned, or null when the context is null.
     */
    public String showErrorWithCodeRating(Context context, int errorCode) {
        if (context == null) {
            return null;
        }
        SnackHelper.snackRed(context, ratingBar, R.string.error_no_rating);
        String errorMessage = context.getString(R.string.error_no_rating);
        return errorMessage;
    }

    /**
     * Same shape as showErrorWithCodeFirstName, naming the annotation field; errorCode is not
     * read.
     */
    public String showErrorWithCodeAnnotation(Context context, int errorCode) {
        String errorMessage;
        if (context != null && annotationLayout != null) {
            annotationLayout.setErrorEnabled(true);
            annotationLayout.setError(null);
            errorMessage = String.format(context.getString(R.string.error_field_empty), context.getString(R.string.field_annotation));
            annotationLayout.setError(errorMessage);
        } else {
            errorMessage = null;
        }
        return errorMessage;
    }

}
