/*
 * Parses a filter list into a MarmitonResponse2 marked as coming from the web service, expecting a
 * "data" object with an integer "totalItems" and an "items" array. A missing key or malformed body
 * aborts the parse with a VolleyError whose message is "1024"; otherwise every element becomes one
 * Filter.
 */
package com.calvifen.marmiton.base.model.WS.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.calvifen.marmiton.base.model.WS.response.MarmitonResponse2;
import com.calvifen.marmiton.base.model.entity.Filter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FiltersJsonRequest extends JsonRequest<MarmitonResponse2<Filter>> {
    private static final String WS_KEY_DATA = "data";
    private static final String WS_KEY_TOTAL_ITEMS = "totalItems";
    private static final String WS_KEY_ITEMS = "items";

    public FiltersJsonRequest(int method, String url, String requestBody, Response.Listener<MarmitonResponse2<Filter>> listener, Response.ErrorListener errorListener) {
        super(method, url, requestBody, listener, errorListener);
    }


    @Override
    protected Response<MarmitonResponse2<Filter>> parseNetworkResponse(NetworkResponse response) {

        int totalItem;

        String jsonString = new String(response.data);
        ArrayList<Filter> filters = null;

        try {
            JSONObject objBase = new JSONObject(jsonString);
            JSONObject jsonData = objBase.getJSONObject(WS_KEY_DATA);
            // Kept as the server sent it, independent of how many items this reply holds; e.g.
            // "totalItems":12 with five items gives a total of 12.
            totalItem = jsonData.getInt(WS_KEY_TOTAL_ITEMS);
            JSONArray jsonItems = jsonData.getJSONArray(WS_KEY_ITEMS);
            if (jsonItems != null) {

                int length = jsonItems.length();
                // Created only after the array is read, so every successful response carries a
                // list, empty for "items":[].
                filters = new ArrayList<>();

                for (int i = 0; i < length; i++) {
                    JSONObject objCategory = jsonItems.getJSONObject(i);
                    Filter filter = new Filter(objCategory);
                    filters.add(filter);

                }
            }

        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
            return Response.error(new VolleyError(String.valueOf(1024)));
        }

        // Unlike the category request, this uses the four-argument constructor, passing null as
        // the last argument.
        return Response.success(new MarmitonResponse2<>(totalItem, filters, MarmitonResponse2.ResponseOrigin.RESPONSE_ORIGIN_WEB_SERVICE, null), HttpHeaderParser.parseCacheHeaders(response));
    }
}
