/*
 * Turns the response of an account creation or update request into a CreateOrUpdateAccountStatus
 * that holds an error flag and a user-facing message. After the inherited request fills jSon,
 * three response shapes are handled. A "data" object with "items" means an account was returned,
 * and its login, password and guid replace the stored ones in preferences. A "success" key means
 * an update succeeded, and otherwise the "error" object's message is mapped to a localized string.
 * The status is read back through getContent and stays null when no branch produces one.
 */
package com.calvifen.marmiton.old.background_task;

import android.content.Context;
import android.content.SharedPreferences;

import com.calvifen.common.task.RequestTask;
import com.calvifen.common.task.RequestTaskListener;
import com.calvifen.cookingApps.common.AuthentificationHelper;
import com.calvifen.cookingApps.common_core.utils.JSONDataExtractor;
import com.calvifen.marmiton.activities.R;

import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateOrUpdateAccountTask extends RequestTask {
    /**
     * Null when the response is missing or unrecognised, when the context has been released, or
     * when JSON parsing throws.
     */
    protected CreateOrUpdateAccountStatus toReturn = null;

    public class CreateOrUpdateAccountStatus {
        protected boolean hasError = false;
        protected String msg = null;

        /**
         * The first argument is stored directly as hasError, so callers pass true for a failure
         * and false for a success; message must be non-null, because the String copy constructor
         * throws on null.
         */
        public CreateOrUpdateAccountStatus(boolean isOK, String message) {
            this.hasError = isOK;
            this.msg = new String(message);
        }

        public boolean getHasError() {
            return this.hasError;
        }

        public String getMsg() {
            // Hands out a new String rather than the stored instance.
            return (this.msg != null) ? new String(this.msg) : null;
        }
    }

    public CreateOrUpdateAccountTask(Context ctx,
                                     RequestTaskListener requestTaskDelegate, URL url) {
        super(ctx, requestTaskDelegate, url);
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Runs the request and fills the inherited jSon field; everything below only reads that
        // result.
        super.doInBackground(params);
        JSONObject jSon = this.jSon;
        try {
            if (jSon != null) {
                if (jSon.has("data")) {
                    final JSONObject data = jSon.getJSONObject("data");
                    final JSONArray items = data.getJSONArray("items");
                    // Only the first item is used as the account, and an empty array produces no
                    // status.
                    if (items != null && items.length() > 0) {
                        Context ctx = weakContext != null ? weakContext.get() : null;
                        // The weakly held context may already be gone, in which case no status is
                        // set and nothing is stored.
                        if (ctx != null) {
                            toReturn = new CreateOrUpdateAccountStatus(false, ctx.getString(R.string.account_created));
                            JSONObject account = items.getJSONObject(0);
                            String login = JSONDataExtractor.getJSONStringData(account, "login");
                            String password = JSONDataExtractor.getJSONStringData(account, "password");
                            String marmitonUserGuid = JSONDataExtractor.getJSONStringData(account, "guid");
                            SharedPreferences.Editor edit;
                            edit = ctx.getSharedPreferences("com.calvifen.marmiton", Context.MODE_PRIVATE).edit();
                            if (edit != null) {
                                edit.remove(AuthentificationHelper.PSEUDO);
                                edit.remove(AuthentificationHelper.PASSWORD);
                                edit.remove("user_guid");
                                // The old credentials are removed and committed first, and the new
                                // values are then written and committed in a second step.
                                edit.commit();
                                //Even if login is null, we stock it
                                edit.putString(AuthentificationHelper.PSEUDO, login);
                                //Even if passwd is null, we stock it
                                edit.putString(AuthentificationHelper.PASSWORD, password);
                                //Even if marmitonUserGuid is null, we stock it
                                edit.putString("user_guid", marmitonUserGuid);
                                edit.commit();
                            }
                        }
                    }
                } else if (jSon.has("success")) {
                    Context ctx = weakContext != null ? weakContext.get() : null;
                    if (ctx != null) {
                        toReturn = new CreateOrUpdateAccountStatus(false, ctx.getString(R.string.update_account_success));
                    }
                } else {
                    // getJSONObject throws when "error" is absent, which lands in the catch and
                    // leaves toReturn null.
                    JSONObject error = jSon.getJSONObject("error");
                    if (error != null && error.has("message")) {
                        String message = JSONDataExtractor.getJSONStringData(error, "message");
                        String userMessage = JSONDataExtractor.getJSONStringData(error, "usermessage");
                        // A server-supplied user message takes priority over the raw message and
                        // is shown unchanged.
                        if (userMessage != null) {
                            Context ctx = weakContext != null ? weakContext.get() : null;
                            if (ctx != null) {
                                toReturn = new CreateOrUpdateAccountStatus(true, userMessage);
                            }
                        } else if (message != null) {
                            Context ctx = weakContext != null ? weakContext.get() : null;
                            if (ctx != null) {
                                // Known server messages are matched case-insensitively and
                                // replaced by localized strings; for example, "duplicate email"
                                // maps to email_already_use.
                                if (message.equalsIgnoreCase("Duplicate Email")) {
                                    toReturn = new CreateOrUpdateAccountStatus(true, ctx.getString(R.string.email_already_use));
                                } else if (message.equalsIgnoreCase("Duplicate user login")) {
                                    toReturn = new CreateOrUpdateAccountStatus(true, ctx.getString(R.string.pseudo_already_use));
                                } else if (message.equalsIgnoreCase("Invalid email")) {
                                    toReturn = new CreateOrUpdateAccountStatus(true, ctx.getString(R.string.wrong_email_format));
                                } else if (message.equalsIgnoreCase("Invalid password")) {
                                    toReturn = new CreateOrUpdateAccountStatus(true, ctx.getString(R.string.wrong_password_format));
                                } else if (message.equalsIgnoreCase("Invalid user login")) {
                                    toReturn = new CreateOrUpdateAccountStatus(true, ctx.getString(R.string.wrong_pseudo_format));
                                } else if (message.equalsIgnoreCase("Unknow error")) {
                                    toReturn = new CreateOrUpdateAccountStatus(true, ctx.getString(R.string.server_prob));
                                } else if (message.equalsIgnoreCase("La référence d'objet n'est pas définie à une instance d'un objet.")) {
                                    toReturn = new CreateOrUpdateAccountStatus(true, ctx.getString(R.string.validate_before_modification));
                                } else {
                                    // Any other message is passed to the user as the server sent
                                    // it.
                                    toReturn = new CreateOrUpdateAccountStatus(true, message);
                                }
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // Parsing errors are only logged, and toReturn keeps whatever value it had before the
            // exception.
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public Object getContent() {
        return toReturn;
    }
}
