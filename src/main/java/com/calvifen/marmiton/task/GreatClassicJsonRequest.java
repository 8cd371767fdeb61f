/*
 * Parses a Volley response into a list of GreatClassic objects. parseNetworkResponse decodes the
 * body and reads its "data" object. It builds a Smart from "adServer" when that key is present and
 * passes the same instance to every GreatClassic made from "items". A parse failure becomes an
 * error response, and the Smart stays on the request so getSmartInfo can read it after parsing.
 */
package com.calvifen.marmiton.task;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.calvifen.common.object.Smart;
import com.calvifen.marmiton.object.GreatClassic;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GreatClassicJsonRequest extends JsonRequest<ArrayList<GreatClassic>> {

    private static final String ERROR_PARSING = "Error parsing great classics";
    private Smart smartInfo;

    public GreatClassicJsonRequest(int method, String url, String requestBody, final Response.Listener<ArrayList<GreatClassic>> listener, Response.ErrorListener errorListener) {
        super(method, url, requestBody, listener, errorListener);
    }

    @Override
    protected Response<ArrayList<GreatClassic>> parseNetworkResponse(NetworkResponse networkResponse) {
        // Bytes are decoded with the platform default charset; any charset named in the response
        // headers is ignored.
        String jsonString = new String(networkResponse.data);
        ArrayList<GreatClassic> greatClassics = new ArrayList<GreatClassic>();
        try {
            JSONObject obj = new JSONObject(jsonString);
            JSONObject jObj = obj.getJSONObject("data");
            if(jObj.has("adServer")){
                JSONObject jsonSmart = jObj.getJSONObject("adServer");
                // Kept in a field so the caller can read it after delivery; it stays null when
                // "adServer" is absent.
                smartInfo = new Smart(jsonSmart);
            }

            JSONArray jsonArray = jObj.getJSONArray("items");
            if (jsonArray!=null) {
                int lenght = jsonArray.length();
                for (int i=0;i<lenght;i++) {
                    JSONObject jsonGreatClassic = jsonArray.getJSONObject(i);
                    GreatClassic greatClassic = new GreatClassic(jsonGreatClassic, smartInfo);
                    greatClassics.add(greatClassic);
                }
            }

        }  catch (JSONException | NullPointerException e) {
            e.printStackTrace();
            return Response.error(new VolleyError(ERROR_PARSING));
        }

        // Cache metadata for the result is built from the response headers.
        return Response.success(greatClassics,
                HttpHeaderParser.parseCacheHeaders(networkResponse));
    }

    public Smart getSmartInfo() {
        return smartInfo;
    }
}
