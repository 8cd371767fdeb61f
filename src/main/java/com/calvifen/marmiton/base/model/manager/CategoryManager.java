/*
 * Fetches and changes a user's recipe categories through Volley requests and mirrors the results
 * into the local database. getCategory works on a background task: readDBIfNeeded first decides,
 * from the connectivity mode and the last save time kept in shared preferences, whether the cached
 * categories are fresh enough. Only when they are not is the server asked, and stored categories
 * stand in when that request fails. The create, rename, move and delete calls need a connected
 * user and connectivity, pass the server result to the listener, and then update the matching
 * database rows on another thread. Every request shares one Volley tag, so a cancel by that tag
 * drops all pending category work at once.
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
import com.calvifen.marmiton.base.model.WS.request.BooleanJsonRequest;
import com.calvifen.marmiton.base.model.WS.request.CategoryJsonRequest;
import com.calvifen.marmiton.base.model.WS.response.BooleanResponse;
import com.calvifen.marmiton.base.model.WS.response.MarmitonResponse2;
import com.calvifen.marmiton.base.model.database.DatabaseManager;
import com.calvifen.marmiton.base.model.entity.Category;
import com.calvifen.marmiton.base.model.entity.Recipe;
import com.calvifen.marmiton.base.model.entity.User;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import static com.calvifen.marmiton.base.helper.ErrorManager.*;

/**
 * Every member is static, so callers use it without an instance.
 */
public class CategoryManager extends ThreadManager {

    /**
     * Shared by every request queued here, so cancelRequest and the cancel step in getCategory act
     * on all of them together.
     */
    private static final String TAG_REQUEST_CATEGORY = "request_category";

    /**
     * Category request type, ORed with an HTTP method code to build the error code passed to the
     * user and connectivity checks.
     */
    private static final int ERROR_TYPE = ERROR_CODE_REQUEST_TYPE_CATEGORY;

    /**
     * Get categories from the server or from the database
     * if NO internet Instantly
     * if SYNCHRONIZE on wifi after 21 days, on mobile after 4 days
     * <p/>
     * Read categories from DB and check if refresh is needed
     * <p/>
     * if refresh is needed we request the server
     * <p/>
     *
     * @param context
     * @param listener
     */
    public static void getCategory(final Context context, final ManagerListener<Category> listener) {
        // Without a listener there is no one to deliver to, so no database read, task or request
        // is started.
        if (listener == null) {
            return;
        }

        // The listener is held weakly so the queued task and the Volley callbacks do not keep it
        // reachable; success and error go through two separate references to the same listener.
        final WeakReference<ManagerListener<Category>> weakReference = new WeakReference<ManagerListener<Category>>(listener);
        final WeakReference<ManagerListener<Category>> errorWeakReference = new WeakReference<ManagerListener<Category>>(listener);


        // Runs on a worker because readDBIfNeeded may query the database before any request is
        // built.
        submitRunnable(new Runnable() {
            @Override
            public void run() {


                //If we need to read DB for synchro
                MarmitonResponse2<Category> response = readDBIfNeeded(context);

                // A non-null cached result means the stored categories are fresh enough for the
                // current connectivity mode, so the server is not contacted at all.
                if (response != null) {
                    callSuccess(weakReference, response);
                    //we have request data all ok
                } else if (hasConnectivity(context, errorWeakReference, ERROR_CODE_REQUEST_METHOD_GET | ERROR_TYPE)) {

                    // Reached only when the cache was missing or stale and hasConnectivity passed;
                    // that check is given the error reference and the GET|category code.
                    String url;
                    // A connected user's guid is put into the URL; without a user the plain
                    // category URL is used.
                    if (UserManager.getInstance().isConnected()) {
                        url = UrlBuilder.getCategory(context, UserManager.getInstance().getUser().getGuid());
                    } else {
                        url = UrlBuilder.getCategory(context);
                    }

                    CategoryJsonRequest request = new CategoryJsonRequest(Request.Method.GET, url, null, new Response.Listener<MarmitonResponse2<Category>>() {

                        @Override
                        public void onResponse(MarmitonResponse2<Category> response) {

                            // The listener is notified before saving, so it gets the server data
                            // without waiting for the database write.
                            callSuccess(weakReference, response);

                            //Save data
                            if (UserManager.getInstance().isConnected()) {
                                // Only a connected user's categories are persisted, so an
                                // anonymous fetch never refreshes the cache or its timestamp.
                                CategoryManager.save(context, response);
                            }
                        }

                    }, new Response.ErrorListener() {


                        @Override
                        public void onErrorResponse(VolleyError error) {
                            DatabaseManager databaseManager = DatabaseManager.getInstance(context);


                            //if categories are saved no error is called
                            //the user has the last data save
                            MarmitonResponse2<Category> response = null;
                            if (databaseManager.hasCategory()) {
                                response = getCategoryResponse(context);
                            }


                            // An error reaches the listener only when the database holds no
                            // categories or getCategoryResponse returns null.
                            if (response != null) {
                                callSuccess(weakReference, response);
                            } else {
                                // Method and type are passed as separate codes here, while
                                // hasConnectivity received them already combined.
                                callErrorFromVolley(error, errorWeakReference, ERROR_CODE_REQUEST_METHOD_GET, ERROR_TYPE);
                            }

                        }
                    });

                    if (context != null) {
                        // Cancelling by tag before adding keeps only the newest request with this
                        // tag queued, so rapid repeated calls collapse to the latest; it also
                        // drops any pending create, rename, move or delete request, since they
                        // share the tag.
                        VolleyManager.getInstance(context).cancelPendingRequests(TAG_REQUEST_CATEGORY);
                        VolleyManager.getInstance(context).addToRequestQueue(context, request, TAG_REQUEST_CATEGORY, true);
                    }
                }
            }
        });

    }

    /**
     * Post a new category on cookbook
     *
     * @param context
     * @param listener
     */
    public static void postCategory(final Context context, final String categoryName, final ManagerListener<Category> listener) {
        if (listener == null) {
            return;
        }

        // Created before the check so a missing user or connection can be reported to the
        // listener; the success reference is made only once a request will be sent.
        WeakReference<ManagerListener<Category>> errorWeakReference = new WeakReference<ManagerListener<Category>>(listener);

        // Requires both a logged-in user and connectivity; the POST|category code identifies the
        // failing operation.
        if (hasUserAndConnectivity(context, errorWeakReference, ERROR_CODE_REQUEST_METHOD_POST | ERROR_TYPE)) {
            User user = UserManager.getInstance().getUser();
            final WeakReference<ManagerListener<Category>> weakReference = new WeakReference<ManagerListener<Category>>(listener);

            // The new category's name is carried in the URL together with the user's guid.
            String url = UrlBuilder.postCategoryToCookbook(context,user.getGuid(),categoryName);
            CategoryJsonRequest request = new CategoryJsonRequest(Request.Method.GET, url, null, new Response.Listener<MarmitonResponse2<Category>>() {

                @Override
                public void onResponse(MarmitonResponse2<Category> response) {

                    callSuccess(weakReference, response);



                    // Only the first returned item is cached, taken as the newly created category;
                    // an empty or null list leaves the database untouched.
                    if (response.getItems() != null && response.getItems().size() > 0) {
                        final Category category = response.getItems().get(0);
                        // The database write runs on a low-priority thread, after the listener
                        // already has the response.
                        submitThreadWithLowPriority(new Thread() {

                            @Override
                            public void run() {
                                if (context != null) {
                                    DatabaseManager.getInstance(context).createOrUpdateCategory(category);
                                }
                            }
                        });
                    }
                }
            }, getErrorListener(errorWeakReference, ERROR_CODE_REQUEST_METHOD_POST, ERROR_TYPE));

            if (context != null) {
                VolleyManager.getInstance(context).addToRequestQueue(context, request, TAG_REQUEST_CATEGORY, false);
            }
        }
    }

    /**
     * Rename a category on cookbook
     *
     * @param context
     * @param listener
     */
    public static void putCategory(final Context context, final String id, final String categoryName, final BooleanManagerListener listener) {
        if (listener == null) {
            return;
        }

        WeakReference<BooleanManagerListener> errorWeakReference = new WeakReference<BooleanManagerListener>(listener);

        if (hasUserAndConnectivity(context, errorWeakReference, ERROR_CODE_REQUEST_METHOD_PUT | ERROR_TYPE)) {
            User user = UserManager.getInstance().getUser();
            final WeakReference<BooleanManagerListener> weakReference = new WeakReference<BooleanManagerListener>(listener);

            String url = UrlBuilder.putCategoryToCookbook(context, user.getGuid(), id, categoryName);

            BooleanJsonRequest request = new BooleanJsonRequest(Request.Method.GET, url, null, new Response.Listener<BooleanResponse>() {
                @Override
                public void onResponse(BooleanResponse response) {
                    callSuccessBoolean(weakReference, response);

                    // Runs after the listener is called; when the id is not in the database,
                    // nothing is written, so only categories already cached get the new label.
                    submitThreadWithLowPriority(new Thread() {

                        @Override
                        public void run() {
                            if (context != null && DatabaseManager.getInstance(context).hasCategoryWithId(id)) {
                                Category category = DatabaseManager.getInstance(context).getCategoryWithId(id);
                                if (category != null) {
                                    category.setLabel(categoryName);
                                    DatabaseManager.getInstance(context).createOrUpdateCategory(category);
                                }
                            }
                        }
                    });
                }
            }, getErrorListener(errorWeakReference, ERROR_CODE_REQUEST_METHOD_PUT, ERROR_TYPE));

            if (context != null) {
                VolleyManager.getInstance(context).addToRequestQueue(context, request, TAG_REQUEST_CATEGORY, false);
            }
        }
    }

    /**
     * Move recipes to a category
     *
     * @param context
     * @param listener
     */
    public static void putRecipeToCategory(final Context context, final ArrayList<Integer> id, final String categoryId, final BooleanManagerListener listener) {
        if (listener == null) {
            return;
        }

        WeakReference<BooleanManagerListener> errorWeakReference = new WeakReference<BooleanManagerListener>(listener);

        if (hasUserAndConnectivity(context, errorWeakReference, ERROR_CODE_REQUEST_METHOD_PUT | ERROR_TYPE)) {
            final User user = UserManager.getInstance().getUser();
            final WeakReference<BooleanManagerListener> weakReference = new WeakReference<BooleanManagerListener>(listener);

            // The whole list of recipe ids goes into one URL together with the target category id.
            String url = UrlBuilder.putRecipeToCategory(context, user.getGuid(),id,categoryId);
            BooleanJsonRequest request = new BooleanJsonRequest(Request.Method.GET, url, null, new Response.Listener<BooleanResponse>() {
                @Override
                public void onResponse(final BooleanResponse response) {

                    // Unlike the other operations, the listener is notified only after every local
                    // recipe row has been handled, and callSuccessBoolean is called from this new
                    // thread rather than from the response callback.
                    new Thread(){
                        @Override
                        public void run(){
                            // Ids missing from the database are skipped, and each recipe found
                            // gets the new category id and the user before being written back. For
                            // ids [3, 7] with only 7 cached, one row is updated and then the
                            // listener is notified.
                            for (Integer  recipeid : id){
                                if (context != null && DatabaseManager.getInstance(context).hasRecipeWithId(recipeid)) {
                                    Recipe recipe = DatabaseManager.getInstance(context).getRecipeWithId(recipeid);
                                    if (recipe != null) {
                                        recipe.setRecipeCategoryId(categoryId);
                                        // user was captured when the move was requested, so that
                                        // user is stored on each moved recipe even if the login
                                        // changes before the response.
                                        recipe.setUser(user);
                                        DatabaseManager.getInstance(context).createOrUpdateRecipe(recipe);
                                    }
                                }
                            }
                            callSuccessBoolean(weakReference, response);
                        }
                    }.start();

                }
            }, getErrorListener(errorWeakReference, ERROR_CODE_REQUEST_METHOD_PUT, ERROR_TYPE));

            if (context != null) {
                VolleyManager.getInstance(context).addToRequestQueue(context, request, TAG_REQUEST_CATEGORY, false);
            }
        }
    }

    /**
     * Delete a category on cookbook
     *
     * @param context
     * @param listener
     */
    public static void deleteCategory(final Context context, final String categoryId, final BooleanManagerListener listener) {
        if (listener == null) {
            return;
        }

        WeakReference<BooleanManagerListener> errorWeakReference = new WeakReference<BooleanManagerListener>(listener);

        if (hasUserAndConnectivity(context, errorWeakReference, ERROR_CODE_REQUEST_METHOD_DELETE | ERROR_TYPE)) {
            User user = UserManager.getInstance().getUser();
            final WeakReference<BooleanManagerListener> weakReference = new WeakReference<BooleanManagerListener>(listener);
            String url = UrlBuilder.deleteCategoryToCookbook(context,user.getGuid(), categoryId);
            BooleanJsonRequest request = new BooleanJsonRequest(Request.Method.GET, url, null, new Response.Listener<BooleanResponse>() {
                @Override
                public void onResponse(BooleanResponse response) {
                    // The listener is told first, and the local category row is then removed on a
                    // low-priority thread.
                    callSuccessBoolean(weakReference, response);

                    submitThreadWithLowPriority(new Thread() {

                        @Override
                        public void run() {
                            if (context != null) {
                                DatabaseManager.getInstance(context).deleteCategory(categoryId);
                            }
                        }
                    });
                }
            }, getErrorListener(errorWeakReference, ERROR_CODE_REQUEST_METHOD_DELETE, ERROR_TYPE));

            if (context != null) {
                VolleyManager.getInstance(context).addToRequestQueue(context, request, TAG_REQUEST_CATEGORY, false);
            }
        }
    }


    /**
     * Builds a database-origin response whose count equals the number of stored categories, copied
     * into a new ArrayList; returns null when the context or the database result is null, which
     * callers treat as no cached data.
     */
    private static MarmitonResponse2<Category> getCategoryResponse(Context context) {

        Collection<Category> categories;
        if (context != null && (categories = DatabaseManager.getInstance(context).getCategories()) != null) {
            // 16: response read from the local database
            return new MarmitonResponse2<Category>(categories.size(), new ArrayList<Category>(categories), MarmitonResponse2.ResponseOrigin.RESPONSE_ORIGIN_DATABASE);
        }
        return null;
    }


    /**
     * Returns cached categories only when the database has some and they are fresh for the current
     * connectivity mode; null tells getCategory to ask the server.
     */
    private static MarmitonResponse2<Category> readDBIfNeeded(Context context) {
        if (context != null && DatabaseManager.getInstance(context).hasCategory()) {
            // The time of the last save is read from this preferences file; save passes the same
            // key name to updateUserRequestTime.
            SharedPreferences prefs = context.getSharedPreferences("com.calvifen.marmiton.user.request", Context.MODE_PRIVATE);

            switch (Connectivity.getConnectivityMode(context)) {
                // Modes 0 and 1 return the cache whatever its age.
                case 0:
                case 1:
                    return getCategoryResponse(context);
                case 2:
                    // A missing timestamp defaults to 0, so the age equals the current epoch time
                    // and the cache counts as stale. A save made 10 days ago gives an age of
                    // 864000000 ms, under the limit here, so the cache is used.
                    long last_update = prefs.getLong("category_last_update", 0);

                    // 21 days
                    if ((Calendar.getInstance().getTimeInMillis() - last_update) <= 1814400000L) {
                        return getCategoryResponse(context);
                    } else {
                        return null;
                    }

                case 3:
                    // Same check with the shorter limit: that 10-day-old save exceeds 345600000
                    // ms, so null is returned and the server is asked.
                    last_update = prefs.getLong("category_last_update", 0);

                    // 4 days
                    if ((Calendar.getInstance().getTimeInMillis() - last_update) <= 345600000L) {
                        return getCategoryResponse(context);
                    } else
                        return null;
                // Any other mode falls through to null, so the server is tried.
                default:
                    break;

            }
        }
        return null;
    }

    /**
     * Cancels every pending request with the shared tag, including create, rename, move and delete
     * calls, not only fetches.
     */
    public static void cancelRequest(Context context) {
        if (context != null) {
            VolleyManager.getInstance(context).cancelPendingRequests(TAG_REQUEST_CATEGORY);
        }
    }

    /**
     * Writes categories into the database and records the save time only for server responses, so
     * serving the cache never refreshes the timestamp.
     */
    private static void save(final Context context, final MarmitonResponse2<Category> response) {
        // 0: response received from the server
        if (response.getResponseOrigin() == MarmitonResponse2.ResponseOrigin.RESPONSE_ORIGIN_WEB_SERVICE) {


            final ArrayList<Category> categories = response.getItems();
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    if (context != null) {
                        // Start time used only for the log line that reports how long the save
                        // took.
                        long time = System.currentTimeMillis();
                        for (Category category : categories) {
                            DatabaseManager.getInstance(context).createOrUpdateCategory(category);
                        }

                        // The timestamp is written only after all categories, so readDBIfNeeded
                        // measures freshness from the end of a complete save.
                        updateUserRequestTime(context, "category_last_update");
                        Log.i("MarmitonThreadManager", "Save Category time : " + (float) (System.currentTimeMillis() - time) + " ms");
                    }
                }
            });
            submitThreadWithLowPriority(t);

        }

    }
}
