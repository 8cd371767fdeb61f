/*
 * Turns a web service reply into a BooleanResponse by checking which top-level key is present:
 * "success" means true, "error" means false with an error code. Bodies with neither key, and
 * bodies that fail to parse, become a VolleyError whose message is "-4".
 */
package com.calvifen.marmiton.base.model.WS.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.calvifen.marmiton.base.helper.JsonHelper;
import com.calvifen.marmiton.base.model.WS.response.BooleanResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class BooleanJsonRequest extends JsonRequest<BooleanResponse> {

    private static final String WS_KEY_SUCCESS = "success";
    private static final String WS_KEY_ERROR = "error";
    private static final String WS_KEY_CODE = "code";

    public BooleanJsonRequest(int method, String url, String requestBody, Response.Listener<BooleanResponse> listener, Response.ErrorListener errorListener) {
        super(method, url, requestBody, listener, errorListener);
    }


    @Override
    protected Response<BooleanResponse> parseNetworkResponse(NetworkResponse response) {

        String jsonString = new String(response.data);
        BooleanResponse result = null;

        try {
            JSONObject objBase = new JSONObject(jsonString);

            // Only the key's presence counts, so {"success":false} still yields a true response.
            if (objBase.has(WS_KEY_SUCCESS)) {
                result = new BooleanResponse(true);
            } else if (objBase.has(WS_KEY_ERROR)) {
                JSONObject error = objBase.getJSONObject(WS_KEY_ERROR);
                // For example {"error":{"code":12}} gives BooleanResponse(false, 12); an error
                // object without "code" gives -1.
                if (error.has(WS_KEY_CODE)) {
                    int code = JsonHelper.getJSONInt(error, WS_KEY_CODE);
                    result = new BooleanResponse(false, code);
                } else {
                    result = new BooleanResponse(false, -1);
                }
            }
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
            return Response.error(new VolleyError(String.valueOf(-4)));
        }

        // result stays null when neither key exists, which is reported with the same "-4" message
        // as a parse failure.
        return result != null ? Response.success(result, HttpHeaderParser.parseCacheHeaders(response)) : Response.error(new VolleyError(String.valueOf(-4)));
    }
}
