/*
 * Parses the home endpoint response. The result delivered to the listener is the Smart built from
 * "data.adServer", while the "totalItems" count is kept on the request for getTotalItems. A
 * failure to read "data" or "totalItems" produces an error response with a fixed message.
 */
package com.calvifen.marmiton.task;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.calvifen.common.object.Smart;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeJsonRequest extends JsonRequest<Smart> {

    private static final String ERROR_PARSING = "Error parsing home information";
    private Smart smartInfo;
    /**
     * Stays 0 until a response has been parsed successfully.
     */
    private int totalItems = 0;

    public HomeJsonRequest(int method, String url, String requestBody, final Response.Listener<Smart> listener, Response.ErrorListener errorListener) {
        super(method, url, requestBody, listener, errorListener);
    }

    @Override
    protected Response<Smart> parseNetworkResponse(NetworkResponse networkResponse) {
        String jsonString = new String(networkResponse.data);
        try {
            JSONObject obj = new JSONObject(jsonString);
            JSONObject jObj = obj.getJSONObject("data");
            if(jObj.has("adServer")){
                JSONObject jsonSmart = jObj.getJSONObject("adServer");
                smartInfo = new Smart(jsonSmart);
            }
            // Read after "adServer", so a missing count fails the request even when smartInfo has
            // already been set.
            totalItems = jObj.getInt("totalItems");

        }  catch (JSONException | NullPointerException e) {
            e.printStackTrace();
            return Response.error(new VolleyError(ERROR_PARSING));
        }

        // Succeeds with a null result when "adServer" is absent but "totalItems" is present.
        return Response.success(smartInfo,
                HttpHeaderParser.parseCacheHeaders(networkResponse));
    }

    public Smart getSmartInfo() {
        return smartInfo;
    }

    public int getTotalItems() {
        return totalItems;
    }
}
