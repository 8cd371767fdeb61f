/*
 * Supplies trending searches to a listener, choosing between the copy stored in the database and a
 * fresh web request. getTrendingSearches runs on a background runnable and reads the connectivity
 * mode and the 'trends_last_update' timestamp to decide whether the stored copy is recent enough;
 * otherwise it sends a tagged Volley request. Results and errors reach the listener through a weak
 * reference. On success the network path only records the update time, and getTrendingSearches
 * never calls save, which is the step that writes fetched searches to the database.
 */
package com.calvifen.marmiton.base.model.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calvifen.marmiton.base.Connectivity;
import com.calvifen.marmiton.base.model.WS.UrlBuilder;
import com.calvifen.marmiton.base.model.WS.VolleyManager;
import com.calvifen.marmiton.base.model.WS.request.TrendingSearchesJsonRequest;
import com.calvifen.marmiton.base.model.WS.response.TrendingSearchesResponse;
import com.calvifen.marmiton.base.model.WS.response.MarmitonResponse;
import com.calvifen.marmiton.base.model.database.DatabaseManager;
import com.calvifen.marmiton.base.model.entity.TrendingSearch;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import static com.calvifen.marmiton.base.helper.ErrorManager.*;

/**
 * Static helpers only; the ThreadManager base provides submitRunnable, submitOnUIThread and
 * submitThreadWithLowPriority, which move work off and back onto the UI thread.
 */
public class TrendingSearchManager extends ThreadManager {

    /**
     * ORed into every error code reported here, so a listener can tell a trending-search failure
     * from other request types.
     */
    private static final int ERROR_TYPE = ERROR_CODE_REQUEST_TYPE_TRENDING_SEARCH;
    /**
     * Volley tag shared by getTrendingSearches and cancelRequest, so cancelling by this tag drops
     * any pending trending request.
     */
    private static final String TAG_REQUEST_TRENDING_SEARCHES = "request_trending_searches_all";

    /**
     * Does nothing when listener is null. Only a weak reference is captured, so the background
     * work never keeps the listener alive, and a listener that has been collected simply gets no
     * callback.
     */
    public static void getTrendingSearches(final Context context, final TrendingSearchManagerListener listener) {
        if (listener != null) {
            final WeakReference<TrendingSearchManagerListener> weakReference = new WeakReference<>(listener);
            submitRunnable(new Runnable() {
                @Override
                public void run() {
                    // A null context ends the run without any callback to the listener.
                    if (context != null) {
                        TrendingSearchesResponse response = null;
                        final SharedPreferences prefs = context.getSharedPreferences("com.calvifen.marmiton.recipe", Context.MODE_PRIVATE);
                        // When the database holds no trending searches, response stays null, so
                        // the flow below either reports no connectivity or goes to the network.
                        if (DatabaseManager.getInstance(context).hasTrendingSearches()) {
                            switch (Connectivity.getConnectivityMode(context)) {
                                // Modes 0 and 1 use the stored copy with no age check, so a cached
                                // list is still served in mode 0, which otherwise reports the
                                // no-connectivity error below.
                                case 0:
                                case 1:
                                    response = TrendingSearchManager.getTrendingSearchesResponse(context);
                                    break;
                                case 2:
                                    // A missing key defaults to 0, so the difference equals the
                                    // current epoch time, which is far beyond the limit and forces
                                    // a fetch the first time.
                                    long last_update = prefs.getLong("trends_last_update", 0);

                                    Calendar cale = Calendar.getInstance();
                                    long timeNow = cale.getTimeInMillis();
                                    long diffTimestamp = timeNow - last_update;
                                    // The value is in milliseconds, 21 × 86,400,000 =
                                    // 1,814,400,000, which still fits in an int. A copy stored 10
                                    // days ago gives a difference of 864,000,000, which is below
                                    // the limit, so the database copy is used.
                                    long delaySeconds = 21 * 24 * 60 * 60 * 1000 ; // 3 Weeks

                                    if (diffTimestamp > delaySeconds) {
                                        response = null;
                                    } else {
                                        response = TrendingSearchManager.getTrendingSearchesResponse(context);
                                    }
                                    break;
                                case 3:
                                    long last_update_wifi = prefs.getLong("trends_last_update", 0);
                                    Calendar cale_wifi = Calendar.getInstance();
                                    long timeNow_wifi = cale_wifi.getTimeInMillis();
                                    long diffTimestamp_wifi = timeNow_wifi - last_update_wifi;
                                    // This limit is 345,600,000 ms. A copy 5 days old (432,000,000
                                    // ms) is refetched in mode 3, although mode 2 would still
                                    // serve it.
                                    long delaySeconds_wifi = 4 * 24 * 60 * 60 * 1000; // 4 days
                                    if (diffTimestamp_wifi > delaySeconds_wifi) {
                                        response = null;
                                    } else {
                                        response = TrendingSearchManager.getTrendingSearchesResponse(context);
                                    }
                                    break;
                            }
                        }

                        // A usable cached result is posted to the UI thread before the listener is
                        // called.
                        if (response != null) {
                            final TrendingSearchesResponse finalResponse = response;
                            submitOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (weakReference.get() != null) {
                                        weakReference.get().onLoadSuccess(finalResponse);
                                    }
                                }
                            });
                        } else if (Connectivity.getConnectivityMode(context) == 0) {
                            // Reached only when there is no usable cached copy and the mode is 0.
                            // The no-connectivity error is reported without sending any request.
                            submitOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (weakReference.get() != null) {
                                        weakReference.get().onLoadError(ERROR_CODE_REQUEST_METHOD_GET | ERROR_CODE_REQUEST_FAIL_NO_CONNECTIVITY | ERROR_TYPE);
                                    }
                                }
                            });
                        } else {
                            // Network path, taken when the stored copy is missing or too old and
                            // the mode is not 0.
                            String url = UrlBuilder.getTrendingSearches(context);
                            final TrendingSearchesJsonRequest request = new TrendingSearchesJsonRequest(Request.Method.GET, url, null, new Response.Listener<TrendingSearchesResponse>() {
                                @Override
                                public void onResponse(final TrendingSearchesResponse response) {
                                    // The timestamp is stamped only on success, so a failed
                                    // request leaves the old time in place and the next call tries
                                    // again.
                                    SharedPreferences.Editor editor = prefs.edit();
                                    Calendar cale = Calendar.getInstance();
                                    long timeNow = cale.getTimeInMillis();
                                    editor.putLong("trends_last_update", timeNow);
                                    editor.apply();
                                    if (weakReference.get() != null) {
                                        weakReference.get().onLoadSuccess(response);
                                    }
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // With no stored searches to fall back on, the error is
                                    // reported. A digits-only Volley message is parsed as a code
                                    // and ORed with the method and type flags. For example, "500"
                                    // becomes 500 | GET | TRENDING. Any other message maps to
                                    // ERROR_CODE_REQUEST_FAIL_UNKNOW.
                                    if (context == null || !DatabaseManager.getInstance(context).hasTrendingSearches()) {
                                        if (weakReference.get() != null) {
                                            if (!TextUtils.isEmpty(error.getMessage()) && TextUtils.isDigitsOnly(error.getMessage())) {
                                                int errorCode = Integer.parseInt(error.getMessage());
                                                weakReference.get().onLoadError(errorCode | ERROR_CODE_REQUEST_METHOD_GET | ERROR_TYPE);
                                            } else {
                                                weakReference.get().onLoadError(ERROR_CODE_REQUEST_METHOD_GET | ERROR_CODE_REQUEST_FAIL_UNKNOW | ERROR_TYPE);
                                            }
                                        }
                                    } else {
                                        // Stored searches exist, so the copy that was judged too
                                        // old is still delivered as a success rather than
                                        // surfacing the network error.
                                        TrendingSearchesResponse response = getTrendingSearchesResponse(context);
                                        if (response != null) {
                                            if (weakReference.get() != null) {
                                                weakReference.get().onLoadSuccess(response);
                                            }
                                        } else {
                                            if (weakReference.get() != null) {
                                                if (!TextUtils.isEmpty(error.getMessage()) && TextUtils.isDigitsOnly(error.getMessage())) {
                                                    int errorCode = Integer.parseInt(error.getMessage());
                                                    weakReference.get().onLoadError(errorCode | ERROR_CODE_REQUEST_METHOD_GET | ERROR_TYPE);
                                                } else {
                                                    weakReference.get().onLoadError(ERROR_CODE_REQUEST_METHOD_GET | ERROR_CODE_REQUEST_FAIL_UNKNOW | ERROR_TYPE);
                                                }
                                            }
                                        }
                                    }
                                }
                            });
                            if (context != null) {
                                // Cancelling first keeps at most one trending request pending
                                // under the tag, and the newest call wins.
                                VolleyManager.getInstance(context).cancelPendingRequests(TAG_REQUEST_TRENDING_SEARCHES);
                                VolleyManager.getInstance(context).addToRequestQueue(context, request, TAG_REQUEST_TRENDING_SEARCHES, true);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Wraps the database rows in a response marked RESPONSE_ORIGIN_DATABASE, so save ignores it.
     * The rows are copied into a new ArrayList. Returns null when context is null or the database
     * returns null.
     */
    private static TrendingSearchesResponse getTrendingSearchesResponse(Context context) {
        TrendingSearchesResponse response = null;
        if (context != null) {
            Collection<TrendingSearch> trendingSearches = DatabaseManager.getInstance(context).getTrendingSearches();
            if (trendingSearches != null) {
                response = new TrendingSearchesResponse(trendingSearches.size(), new ArrayList<TrendingSearch>(trendingSearches), MarmitonResponse.RESPONSE_ORIGIN_DATABASE);
            }
        }
        return response;
    }

    /**
     * Drops any pending trending request queued under the shared tag.
     */
    public static void cancelRequest(Context context) {
        if (context != null) {
            VolleyManager.getInstance(context).cancelPendingRequests(TAG_REQUEST_TRENDING_SEARCHES);
        }
    }

    /**
     * Only web-service responses are written, which keeps database-origin responses from being
     * rewritten onto themselves. The list is read on the calling thread. The low-priority thread
     * then replaces the whole table, deleting every row before inserting the new list, and logs
     * how long that took.
     */
    public static void save(final Context context, final TrendingSearchesResponse response) {
        if (response.getResponseOrigin() == MarmitonResponse.RESPONSE_ORIGIN_WEB_SERVICE) {
            final ArrayList<TrendingSearch> trendingSearches = response.getTrendingSearches();
            submitThreadWithLowPriority(new Thread(new Runnable() {
                @Override
                public void run() {
                    if (context != null) {
                        long startTime = System.currentTimeMillis();
                        DatabaseManager.getInstance(context).deleteAllTrendingSearches();
                        DatabaseManager.getInstance(context).createOrUpdateTrendingSearches(trendingSearches);
                        long endTime = System.currentTimeMillis();
                        Log.i("MarmitonThreadManager", "Save Trending Searches time : " + (float) (endTime - startTime) + " ms");
                    }
                }
            }));
        }
    }

    /**
     * onLoadError(int) comes from ErrorManagerListener and receives the ORed error codes built
     * above.
     */
    public interface TrendingSearchManagerListener extends ErrorManagerListener {
        void onLoadSuccess(TrendingSearchesResponse response);
    }
}
