/*
 * Reads a reply holding an "id" and a "source" into a FacebookResponse marked as coming from the
 * web service. If either key is missing or the body is not valid JSON, the listener gets a
 * VolleyError whose message is "1024".
 */
package com.calvifen.marmiton.base.model.WS.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.calvifen.marmiton.base.model.WS.response.FacebookResponse;
import com.calvifen.marmiton.base.model.WS.response.MarmitonResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookJsonRequest extends JsonRequest<FacebookResponse> {
    private static final String WS_KEY_ID = "id";
    private static final String WS_KEY_SOURCE = "source";

    public FacebookJsonRequest(int method, String url, String requestBody, Response.Listener<FacebookResponse> listener, Response.ErrorListener errorListener) {
        super(method, url, requestBody, listener, errorListener);
    }


    @Override
    protected Response<FacebookResponse> parseNetworkResponse(NetworkResponse response) {

        String jsonString = new String(response.data);
        FacebookResponse result = null;

        try {

            JSONObject objBase = new JSONObject(jsonString);

            // Both keys must exist; a body with only "id" leaves result null and falls through to
            // the error below.
            if (objBase.has(WS_KEY_ID) && objBase.has(WS_KEY_SOURCE)) {
                result = new FacebookResponse(objBase.getString(WS_KEY_ID), objBase.getString(WS_KEY_SOURCE), MarmitonResponse.RESPONSE_ORIGIN_WEB_SERVICE);
            }

        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
            return Response.error(new VolleyError(String.valueOf(1024)));
        }

        // A null result shares the "1024" message with a parse failure, so the two cases cannot be
        // told apart downstream.
        return result != null ? Response.success(result, HttpHeaderParser.parseCacheHeaders(response)) : Response.error(new VolleyError(String.valueOf(1024)));

    }
}
