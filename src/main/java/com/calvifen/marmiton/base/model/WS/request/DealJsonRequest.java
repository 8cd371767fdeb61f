/*
 * Parses a paged deal list in a hypermedia layout: navigation links under "_links", counts at the
 * top level and the deals under "_embedded"."deal". Each of the five links is optional and ends up
 * null when absent, null or lacking an "href", while both counts and the deal array are required.
 * The result is a MarmitonResponseDynamicPaging marked as coming from the web service, and any
 * parse failure becomes a VolleyError whose message is "1024". The request also sends its own
 * Accept header.
 */
package com.calvifen.marmiton.base.model.WS.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.calvifen.marmiton.base.model.WS.response.MarmitonResponseDynamicPaging;
import com.calvifen.marmiton.base.model.entity.Deal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DealJsonRequest extends JsonRequest<MarmitonResponseDynamicPaging<Deal>> {
    private static final String WS_KEY_DATA = "_embedded";
    private static final String WS_KEY_ITEMS = "deal";
    private static final String WS_KEY_LINKS = "_links";
    private static final String WS_KEY_LINKS_SELF = "self";
    private static final String WS_KEY_LINKS_FIRST = "first";
    private static final String WS_KEY_LINKS_LAST = "last";
    private static final String WS_KEY_LINKS_PREV = "prev";
    private static final String WS_KEY_LINKS_NEXT = "next";
    private static final String WS_KEY_LINKS_HREF = "href";
    private static final String WS_KEY_TOTAL_ITEMS = "total_items";
    private static final String WS_KEY_PAGE_COUNT = "page_count";

    public DealJsonRequest(int method, String url, String requestBody, Response.Listener<MarmitonResponseDynamicPaging<Deal>> listener, Response.ErrorListener errorListener) {
        super(method, url, requestBody, listener, errorListener);
    }


    @Override
    protected Response<MarmitonResponseDynamicPaging<Deal>> parseNetworkResponse(NetworkResponse response) {

        int totalItems;
        int pageCount;

        String jsonString = new String(response.data);
        ArrayList<Deal> deals = null;

        String self = null;
        String first = null;
        String last = null;
        String prev = null;
        String next = null;

        try {
            JSONObject objBase = new JSONObject(jsonString);
            // "_links" itself is required; only its entries may be missing.
            JSONObject jsonLinks = objBase.getJSONObject(WS_KEY_LINKS);
            JSONObject jsonLink;

            // Both has and isNull are checked because a key present with a JSON null value would
            // make getJSONObject throw and fail the whole response; e.g. "prev":null just leaves
            // prev null.
            if (jsonLinks.has(WS_KEY_LINKS_SELF) && !jsonLinks.isNull(WS_KEY_LINKS_SELF)) {
                jsonLink = jsonLinks.getJSONObject(WS_KEY_LINKS_SELF);
                // A link object without "href", or with a null one, is treated like a missing
                // link.
                if (jsonLink.has(WS_KEY_LINKS_HREF) && !jsonLink.isNull(WS_KEY_LINKS_HREF)) {
                    self = jsonLink.getString(WS_KEY_LINKS_HREF);
                }
            }
            if (jsonLinks.has(WS_KEY_LINKS_FIRST) && !jsonLinks.isNull(WS_KEY_LINKS_FIRST)) {
                jsonLink = jsonLinks.getJSONObject(WS_KEY_LINKS_FIRST);
                if (jsonLink.has(WS_KEY_LINKS_HREF) && !jsonLink.isNull(WS_KEY_LINKS_HREF)) {
                    first = jsonLink.getString(WS_KEY_LINKS_HREF);
                }
            }
            if (jsonLinks.has(WS_KEY_LINKS_LAST) && !jsonLinks.isNull(WS_KEY_LINKS_LAST)) {
                jsonLink = jsonLinks.getJSONObject(WS_KEY_LINKS_LAST);
                if (jsonLink.has(WS_KEY_LINKS_HREF) && !jsonLink.isNull(WS_KEY_LINKS_HREF)) {
                    last = jsonLink.getString(WS_KEY_LINKS_HREF);
                }
            }
            if (jsonLinks.has(WS_KEY_LINKS_PREV) && !jsonLinks.isNull(WS_KEY_LINKS_PREV)) {
                jsonLink = jsonLinks.getJSONObject(WS_KEY_LINKS_PREV);
                if (jsonLink.has(WS_KEY_LINKS_HREF) && !jsonLink.isNull(WS_KEY_LINKS_HREF)) {
                    prev = jsonLink.getString(WS_KEY_LINKS_HREF);
                }
            }
            if (jsonLinks.has(WS_KEY_LINKS_NEXT) && !jsonLinks.isNull(WS_KEY_LINKS_NEXT)) {
                jsonLink = jsonLinks.getJSONObject(WS_KEY_LINKS_NEXT);
                if (jsonLink.has(WS_KEY_LINKS_HREF) && !jsonLink.isNull(WS_KEY_LINKS_HREF)) {
                    next = jsonLink.getString(WS_KEY_LINKS_HREF);
                }
            }

            // Read from the top level of the body, not from "_embedded"; a missing value, or one
            // that cannot be read as an int, fails the whole response.
            pageCount = objBase.getInt(WS_KEY_PAGE_COUNT);
            totalItems = objBase.getInt(WS_KEY_TOTAL_ITEMS);

            JSONObject jsonData = objBase.getJSONObject(WS_KEY_DATA);
            JSONArray jsonItems = jsonData.getJSONArray(WS_KEY_ITEMS);

            if (jsonItems != null) {

                int length = jsonItems.length();
                // The list is created only once the array has been read, so every successful
                // response carries one, empty for [].
                deals = new ArrayList<>();

                for (int i = 0; i < length; i++) {
                    // Each element goes to the Deal constructor; an element that is not a JSON
                    // object fails the whole response.
                    JSONObject objDeal = jsonItems.getJSONObject(i);
                    Deal deal = new Deal(objDeal);
                    deals.add(deal);
                }
            }


        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
            return Response.error(new VolleyError(String.valueOf(1024)));
        }

        // Links are passed in the order self, first, last, prev, next, followed by the page count;
        // swapping them would mislink navigation.
        return Response.success(
                new MarmitonResponseDynamicPaging<>(
                        totalItems, deals, self, first, last, prev, next, pageCount, MarmitonResponseDynamicPaging.ResponseOrigin.RESPONSE_ORIGIN_WEB_SERVICE),
                HttpHeaderParser.parseCacheHeaders(response));
    }

    /**
     * Returns a fresh map holding only Accept: application/json, asking the server for a JSON
     * reply.
     */
    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");

        return headers;
    }
}
