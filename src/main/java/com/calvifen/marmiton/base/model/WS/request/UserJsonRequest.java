/*
 * Parses the web service reply to a user request into a UserResponse, turning known server error
 * codes into distinct Volley error messages. A top-level error object is checked first; without
 * one, the first entry of data.items becomes the User. On success the user's pseudo and a
 * connected flag are written to private SharedPreferences and any stored password is removed. An
 * unrecognized error, an empty item list or a parse failure each end as an error, so the success
 * listener only ever receives a User.
 */
package com.calvifen.marmiton.base.model.WS.request;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.calvifen.marmiton.base.helper.JsonHelper;
import com.calvifen.marmiton.base.model.WS.response.UserResponse;
import com.calvifen.marmiton.base.model.entity.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserJsonRequest extends JsonRequest<UserResponse> {
    //  ------>> CONSTANTS <<------

    // TODO : constantes à déplacer
    private static final int WS_KEY_ERROR_SERVER = 32;
    private static final int WS_KEY_ERROR_NO_GOOD_PASSWORD = 33;
    private static final int WS_KEY_ERROR_NO_USER = 34;

    private static final String WS_KEY_ERROR = "error";
    private static final String WS_KEY_CODE = "code";
    private static final String WS_KEY_MESSAGE = "message";
    private static final String WS_KEY_DATA = "data";         // WS Json Key
    private static final String WS_KEY_ITEMS = "items";        // WS Json Key

    /**
     * Compared with error.message only when the code is 32, ignoring case and surrounding spaces.
     */
    private static final String WS_VALUE_ERROR_EMAIL_ALREADY_EXIST = "Duplicate Email";
    private static final String WS_VALUE_ERROR_USER_ALREADY_EXIST = "Duplicate user login";

    // ----->> DATA <<-----

    private Context context;

    //  ------>> CONSTRUCTOR <<------

    public UserJsonRequest(Context context, int int_Method, String str_Url, String str_RequestBody, Response.Listener<UserResponse> responseListener, Response.ErrorListener errorListener) {
        super(int_Method, str_Url, str_RequestBody, responseListener, errorListener);
        // Held strongly and may be null, in which case the preference writes below are skipped but
        // the User is still returned.
        this.context = context;
    }
    // ----->> METHODS <<-----

    @Override
    protected Response<UserResponse> parseNetworkResponse(final NetworkResponse networkResponse) {

        String str_Response = new String(networkResponse.data);

        Response result;
        User user = null;

        try {
            JSONObject json_Object = new JSONObject(str_Response);

            // We first check if there are no errors
            if (json_Object.has(WS_KEY_ERROR)) {
                // Once an error object is present, data is never read, even if the reply also
                // carries one.
                JSONObject json_Error = json_Object.getJSONObject(WS_KEY_ERROR);

                int int_Code = JsonHelper.getJSONInt(json_Error, WS_KEY_CODE);

                // Each recognized code returns at once, so nothing is written to preferences on
                // these paths.
                if (int_Code == WS_KEY_ERROR_NO_USER) {
                    return Response.error(new VolleyError(String.valueOf(1280)));
                } else if (int_Code == WS_KEY_ERROR_NO_GOOD_PASSWORD) {
                    return Response.error(new VolleyError(String.valueOf(5245440)));
                } else if (int_Code == WS_KEY_ERROR_SERVER) {
                    String str_Message = JsonHelper.getJSONString(json_Error, WS_KEY_MESSAGE);
                    // An empty or missing message skips both comparisons and falls through to the
                    // no-user error below.
                    if (!TextUtils.isEmpty(str_Message)) {
                        // Both sides are lowercased and trimmed, so a message such as " duplicate
                        // EMAIL " still matches.
                        if (str_Message.toLowerCase().trim().equals(WS_VALUE_ERROR_EMAIL_ALREADY_EXIST.toLowerCase().trim())) {
                            return Response.error(new VolleyError(String.valueOf(2098688)));
                        } else if (str_Message.toLowerCase().trim().equals(WS_VALUE_ERROR_USER_ALREADY_EXIST.toLowerCase().trim())) {
                            return Response.error(new VolleyError(String.valueOf(1050112)));
                        }
                    }
                }
            } else {
                // With no error object, data and data.items are both required; a missing key
                // throws into the catch block.
                JSONObject json_Data = json_Object.getJSONObject(WS_KEY_DATA);
                JSONArray json_Items = json_Data.getJSONArray(WS_KEY_ITEMS);

                // Only the first item is used; an empty array leaves user null.
                if (json_Items != null && json_Items.length() > 0) {
                    user = new User(json_Items.getJSONObject(0));
                }
            }
        } catch (JSONException | NullPointerException jsonE) {
            jsonE.printStackTrace();
            return Response.error(new VolleyError(String.valueOf(1024)));
        }

        // user is null for an empty item list, an unrecognized error code, or code 32 with some
        // other message; all of these give the same error as code 34.
        if (user == null) {
            result = Response.error(new VolleyError(String.valueOf(1280)));
        } else {
            if (context != null) {
                // MODE_PRIVATE keeps this preferences file readable only by the app.
                SharedPreferences pref = context.getSharedPreferences("com.calvifen.marmiton.user", Context.MODE_PRIVATE);

                SharedPreferences.Editor edit = pref.edit();
                edit.putString("user_pseudo", user.getPseudo());
                edit.putBoolean("user_connected", true);
                // Drops any password saved under this key once a user has been parsed.
                edit.remove("user_password");
                // apply writes to disk asynchronously, so parsing does not wait on storage; later
                // reads of the same preferences see the new values in memory right away.
                edit.apply();
            }
            result = Response.success(new UserResponse(user), HttpHeaderParser.parseCacheHeaders(networkResponse));
        }
        return result;
    }
}
