/*
 * Holds one Volley request queue for the app and submits requests to it with a common retry
 * policy, a tag and a cache choice. getInstance builds the single instance on its first call, so
 * the first caller's context creates the queue and later contexts are ignored there. Each
 * addToRequestQueue overload sets policy, tag and cache flag before adding the request, and
 * cancelPendingRequests cancels by that tag.
 */
package com.calvifen.marmiton.base.model.WS;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class VolleyManager {
    public static final String TAG = VolleyManager.class.getSimpleName();

    /**
     * Parameters used by {@link VolleyManager#getDefaultRetryPolicy()}
     */
    private static final int DEFAULT_TIMEOUT = 15 * 1000;
    private static final int DEFAULT_MAX_RETRIES = 2;
    private static VolleyManager INSTANCE = null;

    private RequestQueue mRequestQueue;

    public VolleyManager(Context context) {
        mRequestQueue = getRequestQueue(context);
    }

    public static synchronized VolleyManager getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new VolleyManager(context);
        }
        return INSTANCE;
    }

    /**
     * The constructor already fills the queue, so the context argument only matters while the
     * field is still null.
     */
    public RequestQueue getRequestQueue(Context context) {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(context);
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Context context, Request<T> req, String tag) {
        // A null context drops the request without queuing it, so its listeners are never called.
        if (context != null) {
            // set the default tag if tag is empty
            req.setRetryPolicy(getDefaultRetryPolicy());
            // TextUtils.isEmpty is true for both null and "", so either falls back to TAG, the
            // same tag the tagless overloads use.
            req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
            req.setShouldCache(false);
            getRequestQueue(context).add(req);
        }
    }

    public <T> void addToRequestQueue(Context context, Request<T> req, String tag, boolean shouldCache) {
        if (context != null) {
            req.setRetryPolicy(getDefaultRetryPolicy());
            req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
            req.setShouldCache(shouldCache);
            getRequestQueue(context).add(req);
        }
    }

    public <T> void addToRequestQueue(Context context, Request<T> req) {
        addToRequestQueue(context, req, false);
    }

    public <T> void addToRequestQueue(Context context, Request<T> req, boolean shouldCache) {
        if (context != null) {
            req.setRetryPolicy(getDefaultRetryPolicy());
            req.setTag(TAG);
            req.setShouldCache(shouldCache);
            getRequestQueue(context).add(req);
        }
    }

    public void cancelPendingRequests(Object tag) {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

    public DefaultRetryPolicy getDefaultRetryPolicy() {
        // A new policy is built per request because a DefaultRetryPolicy keeps its own retry
        // count: wait 15000 ms, then retry at most 2 times with the timeout scaled by Volley's
        // default backoff multiplier.
        return new DefaultRetryPolicy(DEFAULT_TIMEOUT, DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
    }

}
