/*
 * Loads the fridge shelves, with their ingredients, from the local database or from the web
 * service, and stores downloaded shelves and edited ingredients back to the database. getShelves
 * first asks readDBIfNeeded whether the stored copy is fresh enough for the current connectivity
 * mode. If not, it checks connectivity and queues a Volley request. A network result is merged
 * with the stored ingredients, handed to the listener, then saved, which records the
 * shelves_last_update time the freshness check reads. On a network error, any stored shelves are
 * returned whatever their age.
 */
package com.calvifen.marmiton.base.model.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calvifen.marmiton.base.Connectivity;
import com.calvifen.marmiton.base.model.WS.UrlBuilder;
import com.calvifen.marmiton.base.model.WS.VolleyManager;
import com.calvifen.marmiton.base.model.WS.request.ShelvesJsonRequest;
import com.calvifen.marmiton.base.model.WS.response.MarmitonResponse2;
import com.calvifen.marmiton.base.model.database.DatabaseManager;
import com.calvifen.marmiton.base.model.entity.FridgeIngredient;
import com.calvifen.marmiton.base.model.entity.Shelf;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import static com.calvifen.marmiton.base.helper.ErrorManager.*;

public class ShelfManager extends ThreadManager {

    /** REQUEST TAGS */
    private static final String TAG_REQUEST_SHELVES = "request_shelves_all";

    /**
     * OR-ed into every error code so listeners can tell the failure came from a fridge request.
     */
    private static final int ERROR_TYPE = ERROR_CODE_REQUEST_TYPE_FRIDGE;

    public static void getShelves(final Context ctx, final ManagerListener<Shelf> listener) {
        if (listener != null) {
            final WeakReference<ManagerListener<Shelf>> weakReference = new WeakReference<>(listener);
            // A second weak reference typed as the error interface, for the helpers that take any
            // ErrorManagerListener; both references point to the same listener.
            final WeakReference<ErrorManagerListener> errorWeakReference = new WeakReference<>(listener);
            submitRunnable(new Runnable() {
                @Override
                public void run() {
                    // A fresh enough database copy ends the call here with no network use.
                    final MarmitonResponse2<Shelf> responseDB = readDBIfNeeded(ctx);
                    if (responseDB != null) {
                        callSuccess(weakReference, responseDB);
                        return;
                    }

                    // When this returns false, the helper has already reported the no-connectivity
                    // error, except with a null context, where the listener gets no callback at
                    // all.
                    if (hasConnectivity(ctx, errorWeakReference, ERROR_CODE_REQUEST_METHOD_GET | ERROR_TYPE)) {

                        String url = UrlBuilder.getShelves(ctx);

                        ShelvesJsonRequest request = new ShelvesJsonRequest(Request.Method.GET, url, null,
                                new Response.Listener<MarmitonResponse2<Shelf>>() {
                                    @Override
                                    public void onResponse(final MarmitonResponse2<Shelf> response) {
                                        // The merge and the save call are moved off the thread
                                        // that delivers the Volley response.
                                        new Thread() {
                                            @Override
                                            public void run() {
                                                // keep the local fields of ingredients already stored
                                                if (ctx != null && DatabaseManager.getInstance(ctx).hasShelves()) {
                                                    ArrayList<Shelf> previousShelves = new ArrayList<>(DatabaseManager.getInstance(ctx).getShelves());
                                                    for (Shelf shelf : response.getItems()) {
                                                        // Shelves and ingredients are matched with indexOf,
                                                        // so by their equals methods, not by list position.
                                                        int shelfIndex = previousShelves.indexOf(shelf);
                                                        if (shelfIndex > -1) {
                                                            Shelf previousShelf = previousShelves.get(shelfIndex);
                                                            ArrayList<FridgeIngredient> previousIngredients = new ArrayList<>(previousShelf.getIngredients());
                                                            for (FridgeIngredient ingredient : shelf.getIngredients()) {
                                                                int ingredientIndex = previousIngredients.indexOf(ingredient);
                                                                if (ingredientIndex > -1) {
                                                                    FridgeIngredient previousIngredient = previousIngredients.get(ingredientIndex);
                                                                    // Each incoming ingredient that matches a stored one
                                                                    // gets that stored copy before delivery, so both the
                                                                    // listener and the following save see the merged
                                                                    // objects.
                                                                    ingredient.updateLocalFields(previousIngredient);
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                                // The listener is notified on the main thread before
                                                // the save is queued, so it may see data that is not
                                                // yet in the database.
                                                callSuccess(weakReference, response);
                                                save(ctx, response);
                                            }
                                        }.start();
                                    }
                                }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // On a failed request, any stored shelves are returned without the
                                // age check of readDBIfNeeded, so the listener gets a success
                                // instead of an error.
                                if (ctx != null && DatabaseManager.getInstance(ctx).hasShelves()) {
                                    final MarmitonResponse2<Shelf> response = getShelvesResponse(ctx);
                                    if (response != null) {
                                        callSuccess(weakReference, response);
                                        return;
                                    }
                                }
                                callErrorFromVolley(error, errorWeakReference, ERROR_CODE_REQUEST_METHOD_GET, ERROR_TYPE);
                            }
                        });

                        if (ctx != null) {
                            // Cancelling first leaves at most one shelves request waiting under
                            // this tag.
                            VolleyManager.getInstance(ctx).cancelPendingRequests(TAG_REQUEST_SHELVES);
                            VolleyManager.getInstance(ctx).addToRequestQueue(ctx, request, TAG_REQUEST_SHELVES, true);
                        }
                    }
                }
            });
        }
    }

    private static MarmitonResponse2<Shelf> getShelvesResponse(Context ctx) {
        MarmitonResponse2<Shelf> response = null;

        if (ctx != null) {
            Collection<Shelf> shelves = DatabaseManager.getInstance(ctx).getShelves();
            if (shelves != null) {
                // The count is the size of the stored collection, and the origin is set to
                // database, which keeps save from writing these shelves back.
                response = new MarmitonResponse2<>(shelves.size(), new ArrayList<Shelf>(shelves), MarmitonResponse2.ResponseOrigin.RESPONSE_ORIGIN_DATABASE);
            }
        }

        return response;
    }

    private static MarmitonResponse2<Shelf> readDBIfNeeded(Context ctx) {
        MarmitonResponse2<Shelf> response = null;

        // Without stored shelves the method returns null at once, so the caller goes to the
        // network.
        if (ctx != null && DatabaseManager.getInstance(ctx).hasShelves()) {

            SharedPreferences shared = ctx.getSharedPreferences(
                    "com.calvifen.marmiton.recipe", Context.MODE_PRIVATE);


            Calendar calendar;
            long lastUpdate;
            long diff;
            // Mode 0, which hasConnectivity treats as offline, and mode 1 use the stored shelves
            // regardless of age. Modes 2 and 3 use them only inside a time window, and any other
            // mode returns null and forces a request.
            switch (Connectivity.getConnectivityMode(ctx)) {
                case 0:
                case 1:
                    response = getShelvesResponse(ctx);
                    break;
                case 2: // 3 weeks
                    calendar = Calendar.getInstance();
                    // A missing timestamp reads as 0, so the difference is the whole current epoch
                    // time, far beyond either window, which forces a request.
                    lastUpdate = shared.getLong("shelves_last_update", 0);
                    diff = calendar.getTimeInMillis() - lastUpdate;
                    // Window of 3 × 7 × 24 × 3600 × 1000 = 1,814,400,000 ms. A copy saved 20 days
                    // ago (1,728,000,000 ms) is still used; one saved 22 days ago (1,900,800,000
                    // ms) is not.
                    if (diff <= 3L * 7L * 24L * 3600L * 1000L) {
                        response = getShelvesResponse(ctx);
                    }
                    break;
                case 3: // 4 days
                    calendar = Calendar.getInstance();
                    lastUpdate = shared.getLong("shelves_last_update", 0);
                    diff = calendar.getTimeInMillis() - lastUpdate;
                    // Window of 4 × 24 × 3600 × 1000 = 345,600,000 ms, so a copy older than four
                    // full days triggers a request.
                    if (diff <= 4L * 24L * 3600L * 1000L) {
                        response = getShelvesResponse(ctx);
                    }
                    break;
            }
        }

        return response;
    }

    /*********************************************************
     * CANCELLER METHOD
     ********************************************************/

    public static void cancelRequest(Context ctx) {

        if (ctx != null) {
            // Affects only requests added with the shelves tag; other queued requests are left
            // alone.
            VolleyManager.getInstance(ctx).cancelPendingRequests(TAG_REQUEST_SHELVES);
        }
    }

    /**********************************************************
     * SAVE
     **********************************************************/

    private static void save(final Context ctx, final MarmitonResponse2<Shelf> response) {
        // Only web service responses are written, so shelves that came from the database are never
        // rewritten.
        if (response.getResponseOrigin() == MarmitonResponse2.ResponseOrigin.RESPONSE_ORIGIN_WEB_SERVICE) {
            final ArrayList<Shelf> shelves = response.getItems();
            submitThreadWithLowPriority(new Thread(new Runnable() {
                @Override
                public void run() {
                    if (ctx != null) {
                        long time = System.currentTimeMillis();
                        DatabaseManager.getInstance(ctx).createOrUpdateShelves(shelves);
                        // Stamped after the write, in the preferences file readDBIfNeeded reads,
                        // which restarts the freshness window.
                        updateRequestTime(ctx, "shelves_last_update");
                        time = System.currentTimeMillis() - time;

                        Log.i(TAG, "Save Shelf time : " + ((float) time) + " ms");
                    }
                }
            }));
        }
    }

    public static void saveIngredient(final Context ctx, final FridgeIngredient ingredient) {
        submitThreadWithLowPriority(new Thread(new Runnable() {
            @Override
            public void run() {
                // With a null context nothing is written and no time is logged.
                if (ctx != null) {

                    long time = System.currentTimeMillis();

                    DatabaseManager.getInstance(ctx).createOrUpdateFridgeIngredient(ingredient);

                    time = System.currentTimeMillis() - time;
                    Log.i(TAG, "Save Fridge Ingredient time : " + ((float) time) + " ms");
                }
            }
        }));
    }

    public static void saveIngredients(final Context ctx, final Collection<FridgeIngredient> ingredients) {
        submitThreadWithLowPriority(new Thread(new Runnable() {
            @Override
            public void run() {
                if (ctx != null) {
                    long time = System.currentTimeMillis();
                    // One database call per ingredient, in the collection's iteration order; an
                    // empty collection only logs the time.
                    for (FridgeIngredient ingredient : ingredients) {
                        DatabaseManager.getInstance(ctx).createOrUpdateFridgeIngredient(ingredient);
                    }
                    time = System.currentTimeMillis() - time;
                    Log.i(TAG, "Save Fridge Ingredients time : " + ((float) time) + " ms");
                }
            }
        }));
    }
}
