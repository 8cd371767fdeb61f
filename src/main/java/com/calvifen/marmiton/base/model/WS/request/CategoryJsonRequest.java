/*
 * Parses a paged category list into a MarmitonResponse2 marked as coming from the web service. The
 * body must hold a "data" object with an integer "totalItems" and an "items" array; any missing
 * piece aborts the whole parse with a VolleyError whose message is "1024".
 */
package com.calvifen.marmiton.base.model.WS.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.calvifen.marmiton.base.model.WS.response.MarmitonResponse2;
import com.calvifen.marmiton.base.model.entity.Category;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryJsonRequest extends JsonRequest<MarmitonResponse2<Category>> {
    private static final String WS_KEY_DATA = "data";
    private static final String WS_KEY_TOTAL_ITEMS = "totalItems";
    private static final String WS_KEY_ITEMS = "items";

    public CategoryJsonRequest(int method, String url, String requestBody, Response.Listener<MarmitonResponse2<Category>> listener, Response.ErrorListener errorListener) {
        super(method, url, requestBody, listener, errorListener);
    }


    @Override
    protected Response<MarmitonResponse2<Category>> parseNetworkResponse(NetworkResponse response) {

        int totalItem;

        String jsonString = new String(response.data);
        // Created up front, so a successful response always carries a list, empty when "items" is
        // [].
        ArrayList<Category> categories = new ArrayList<>();

        try {
            JSONObject objBase = new JSONObject(jsonString);
            JSONObject jsonData = objBase.getJSONObject(WS_KEY_DATA);

            // The server's total is kept as given, not the list size;
            // {"data":{"totalItems":40,"items":[a,b]}} yields 40 with two categories, as for one
            // page of a longer list.
            totalItem = jsonData.getInt(WS_KEY_TOTAL_ITEMS);

            JSONArray jsonItems = jsonData.getJSONArray(WS_KEY_ITEMS);

            if (jsonItems != null) {

                int length = jsonItems.length();

                for (int i = 0; i < length; i++) {
                    // An element that is not a JSON object makes getJSONObject throw, so one bad
                    // entry fails the whole response rather than being skipped.
                    JSONObject objCategory = jsonItems.getJSONObject(i);
                    Category category = new Category(objCategory);
                    categories.add(category);

                }

            }

        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
            return Response.error(new VolleyError(String.valueOf(1024)));
        }

        return Response.success(new MarmitonResponse2<>(totalItem, categories, MarmitonResponse2.ResponseOrigin.RESPONSE_ORIGIN_WEB_SERVICE), HttpHeaderParser.parseCacheHeaders(response));
    }
}
