/*
 * Parses the home feed into a MarmitonResponse2 of Home entries plus the raw "adServer" object,
 * marked as coming from the web service. Everything is read from the "data" object: "totalItems",
 * "items" and "adServer" are all required, and missing any of them, or malformed JSON, yields a
 * VolleyError whose message is "1024".
 */
package com.calvifen.marmiton.base.model.WS.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.calvifen.marmiton.base.model.WS.response.MarmitonResponse2;
import com.calvifen.marmiton.base.model.entity.Home;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeJsonRequest extends JsonRequest<MarmitonResponse2<Home>> {
    private static final String WS_KEY_DATA = "data";
    private static final String WS_KEY_TOTAL_ITEMS = "totalItems";
    private static final String WS_KEY_ITEMS = "items";
    private static final String WS_KEY_ADSERVER = "adServer";

    public HomeJsonRequest(int method, String url, String requestBody, Response.Listener<MarmitonResponse2<Home>> listener, Response.ErrorListener errorListener) {
        super(method, url, requestBody, listener, errorListener);
    }

    @Override
    protected Response<MarmitonResponse2<Home>> parseNetworkResponse(NetworkResponse response) {

        int totalItem;
        JSONObject adServer;

        String jsonString = new String(response.data);
        ArrayList<Home> homes = null;

        try {

            JSONObject objBase = new JSONObject(jsonString);
            JSONObject jsonMarmiton = objBase.getJSONObject(WS_KEY_DATA);

            // The total comes from the server, not from the size of the list built below.
            totalItem = jsonMarmiton.getInt(WS_KEY_TOTAL_ITEMS);
            JSONArray jsonItems = jsonMarmiton.getJSONArray(WS_KEY_ITEMS);
            // "adServer" is read before the items are built, so a reply without it fails even when
            // its items are valid.
            adServer = jsonMarmiton.getJSONObject(WS_KEY_ADSERVER);
            if (jsonItems != null) {

                int length = jsonItems.length();
                homes = new ArrayList<>();
                for (int i = 0; i < length; i++) {
                    // Entries keep the server order, and an element that is not a JSON object
                    // fails the whole response.
                    JSONObject objHome = jsonItems.getJSONObject(i);
                    Home home = new Home(objHome);

                    homes.add(home);

                }
            }

        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
            return Response.error(new VolleyError(String.valueOf(1024)));
        }

        // adServer goes through unparsed as the last constructor argument.
        return Response.success(new MarmitonResponse2<>(totalItem, homes, MarmitonResponse2.ResponseOrigin.RESPONSE_ORIGIN_WEB_SERVICE, adServer), HttpHeaderParser.parseCacheHeaders(response));
    }
}
