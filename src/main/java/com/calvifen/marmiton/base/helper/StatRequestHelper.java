package com.calvifen.marmiton.base.helper;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.calvifen.marmiton.base.model.WS.VolleyManager;

/**
 * Helper to send statistic hits
 */
public class StatRequestHelper {

    private static final String REQUEST_TAG = "Ogury_hit_request";
    private static final String HIT_URL = "http://ww1.smartadserver.com/imp?imgid=19310776&tmstp=[timestamp]&tgt=[targeting]";

    /**
     * Perform hit request without waiting for response. If a pending one is already in queue, it will cancel old one.
     */
    public static void performOguryHitRequest(Context context) {
        if (context != null) {
            // Cancelling by tag first keeps at most one hit from this helper pending in the queue.
            VolleyManager.getInstance(context).cancelPendingRequests(REQUEST_TAG);

            // No error listener is given, so a failed hit is not reported to the caller.
            Request<String> volleyRequest = new Request<String>(Request.Method.GET, HIT_URL, null) {

                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response) {
                    // The body is discarded. Only the cache headers from the response are kept.
                    return Response.success("",
                            HttpHeaderParser.parseCacheHeaders(response));
                }

                @Override
                protected void deliverResponse(String response) {
                    //Nothing to do
                }
            };

            VolleyManager.getInstance(context).addToRequestQueue(context, volleyRequest, REQUEST_TAG);
        }
    }
}
