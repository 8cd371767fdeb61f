/*
 * Keeps a signed-in user's cookbook in step between the server and the local database, and reports
 * outcomes through ThreadManager listeners. Listener loads first try the database through
 * readDBIfNeeded, whose freshness rule depends on the connectivity mode and a per-user,
 * per-category timestamp in preferences; on a miss a GET is queued, and its response updates each
 * recipe, answers the listener and hands the list to save, which writes recipes and then the
 * timestamp on a low-priority thread. Adds and deletes call the server first and change local rows
 * only after it answers. Loads share one Volley tag, edits use tags built from recipe ids, and all
 * tags start with the same prefix so cancelRequest can drop them together.
 */
package com.calvifen.marmiton.base.model.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calvifen.marmiton.base.Connectivity;
import com.calvifen.marmiton.androidApp.MarmitonApplication;
import com.calvifen.marmiton.base.helper.analytics.BatchHelper;
import com.calvifen.marmiton.base.model.WS.UrlBuilder;
import com.calvifen.marmiton.base.model.WS.VolleyManager;
import com.calvifen.marmiton.base.model.WS.request.BooleanJsonRequest;
import com.calvifen.marmiton.base.model.WS.request.RecipeJsonRequest;
import com.calvifen.marmiton.base.model.WS.response.BooleanResponse;
import com.calvifen.marmiton.base.model.WS.response.MarmitonResponse2;
import com.calvifen.marmiton.base.model.database.DatabaseManager;
import com.calvifen.marmiton.base.model.entity.Home;
import com.calvifen.marmiton.base.model.entity.Recipe;
import com.calvifen.marmiton.base.model.entity.User;
import com.calvifen.marmiton.base.model.entity.Video;
import com.batch.android.Batch;

import java.lang.ref.WeakReference;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import static com.calvifen.marmiton.base.helper.ErrorManager.*;

/**
 * Loads, refreshes, adds to and removes from the user's cookbook. Results go to callers through
 * listeners held by weak reference, so a pending request does not keep a screen reachable.
 * Downloaded recipes are mirrored into the database. Per-category timestamps in the
 * "com.calvifen.marmiton.user.request" preferences decide whether the stored copy can be served
 * instead of calling the server.
 */
public class CookbookManager extends ThreadManager {

    /**
     * Tag of every cookbook load and prefix of every edit tag; cancelRequest matches on this
     * prefix, so any new tag for this class must keep it.
     */
    private static final String TAG_REQUEST_COOKBOOK = "request_cookbook";
    /**
     * Cookbook request type. It is OR-ed with a method code such as ERROR_CODE_REQUEST_METHOD_GET
     * into the single code given to hasUser and hasConnectivity, and passed beside the method code
     * to the Volley error helpers.
     */
    private static final int ERROR_TYPE = ERROR_CODE_REQUEST_TYPE_COOKBOOK;
    /**
     * Suffix standing in for a null category in timestamp keys, and a category value that
     * getCookbookResponse treats as the whole cookbook.
     */
    private static final String PREFERENCES_KEY_COOKBOOK_CATEGORY_DEFAULT = "default";

    // RecipeManager holds its listener weakly, so the inner ones are kept here until they answer.
    private static final Set<ThreadManager.ManagerListener<Recipe>> pendingRecipeListeners = Collections.synchronizedSet(new HashSet<ThreadManager.ManagerListener<Recipe>>());

    /**
     * Serves the default category from the database whenever a default-category timestamp was ever
     * stored, whatever its age, and otherwise falls through to the listener form of getCookbook
     * with no category. When no user is connected it does nothing and calls no listener.
     */
    public static void getCookbookDB(Context context, final ManagerListener<Recipe> listener) {
        if(UserManager.getInstance().isConnected()) {
            final User user = UserManager.getInstance().getUser();
            final WeakReference<ManagerListener<Recipe>> weakReferenceListener = new WeakReference<ManagerListener<Recipe>>(listener);

            // Runs on ThreadManager's executor, so the database read and the sort stay off the
            // calling thread.
            submitRunnable(new Runnable() {
                @Override
                public void run() {
                    // With a null context nothing happens and the listener is never called.
                    if(context != null){
                        String userId = user.getPseudo();
                        SharedPreferences request = context.getSharedPreferences("com.calvifen.marmiton.user.request", Context.MODE_PRIVATE);

                        // Reads the default-category timestamp; 0 means that category was never
                        // saved for this user.
                        long milliseconds = request.getLong("cookbook_last_update" + userId + PREFERENCES_KEY_COOKBOOK_CATEGORY_DEFAULT, 0);
                        if(milliseconds != 0) {
                            MarmitonResponse2<Recipe> result = getCookbookResponse(context, user, PREFERENCES_KEY_COOKBOOK_CATEGORY_DEFAULT, false);
                            if(result != null && result.getItems() != null) {
                                // Sorts by Recipe's natural order; the list is the one
                                // getCookbookResponse just built, so nothing stored is reordered.
                                Collections.sort(result.getItems());
                            }
                            // Called even when result is null, which happens if the database read
                            // threw SQLException.
                            callSuccess(weakReferenceListener, result);
                        }
                        else{
                            // No stored copy yet: getCookbook still checks the database through
                            // readDBIfNeeded, then goes to the server if connectivity allows.
                            getCookbook(context, listener, null, false);
                        }
                    }
                }
            });
        }
    }

    /**
     * Try to refresh cookbook
     */
    public static void getCookbook(final Context context) {
        if (context != null) {
            if (UserManager.getInstance().isConnected()) {
                final User user = UserManager.getInstance().getUser();
                final String userId = user.getPseudo();
                final SharedPreferences prefs = context.getSharedPreferences("com.calvifen.marmiton.user.request", Context.MODE_PRIVATE);

                // This key has no category suffix, so it is separate from the per-category keys
                // read by readDBIfNeeded; only this refresh reads and writes it.
                long milliseconds = prefs.getLong("cookbook_last_update" + userId, 0);
                long currentTime = Calendar.getInstance().getTimeInMillis();

                // Four hours is 4 * 3600000 = 14,400,000 ms. A last refresh five hours ago
                // (18,000,000 ms) passes, one three hours ago does not, and an absent key (0)
                // always passes.
                if (milliseconds <= 0 || currentTime - milliseconds > 4 * 3600000) { // 4 hours since last request
                    submitRunnable(new Runnable() {
                        @Override
                        public void run() {
                            String url = UrlBuilder.getCookbook(context, user.getPseudo(), user.getPassword());
                            // No error listener is passed, so a failed refresh reports to no
                            // caller and leaves the four-hour timestamp as it was, letting the
                            // next call retry.
                            RecipeJsonRequest recipeRequest = new RecipeJsonRequest(Request.Method.GET, url, null, new Response.Listener<MarmitonResponse2<Recipe>>() {
                                @Override
                                public void onResponse(final MarmitonResponse2<Recipe> response) {
                                    // The database work runs on a new thread rather than on the
                                    // thread delivering the Volley response.
                                    new Thread() {
                                        @Override
                                        public void run() {
                                            for (Recipe recipe : response.getItems()) {
                                                // Each recipe goes through
                                                // RecipeManager.updateRecipe and is tied to the
                                                // current user before save writes it.
                                                RecipeManager.updateRecipe(context, recipe);
                                                recipe.setUser(user);

                                                try {
                                                    if(context == null){
                                                        return;
                                                    }
                                                    // Videos and home entries linked to a cookbook
                                                    // recipe are marked favorite for this user, so those
                                                    // lists agree with the cookbook; a SQLException only
                                                    // skips that kind of entry for the current recipe.
                                                    Collection<Video> videos = DatabaseManager.getInstance(context).getVideoForRecipe(recipe);
                                                    if (videos != null && !videos.isEmpty()) {
                                                        for (Video video : videos) {
                                                            video.setFavorite(true);
                                                            video.setUser(user);
                                                            DatabaseManager.getInstance(context).createOrUpdateVideo(video);
                                                        }
                                                    }
                                                } catch (SQLException e) {
                                                    e.printStackTrace();
                                                }

                                                try {
                                                    // Same marking for home entries, in its own try so a
                                                    // video failure does not stop it.
                                                    Collection<Home> saveds = DatabaseManager.getInstance(context).getHomeForRecipe(recipe);
                                                    if (saveds != null && !saveds.isEmpty()) {
                                                        for (Home save : saveds) {
                                                            save.setFavorite(true);
                                                            save.setUser(user);
                                                            DatabaseManager.getInstance(context).createOrUpdateHome(save);
                                                        }
                                                    }
                                                } catch (SQLException e) {
                                                    e.printStackTrace();
                                                }
                                            }

                                            // save writes the recipes and the default-category
                                            // timestamp on its own low-priority thread, so both
                                            // may land after the four-hour timestamp written
                                            // below.
                                            save(context, response, userId, PREFERENCES_KEY_COOKBOOK_CATEGORY_DEFAULT);

                                            SharedPreferences.Editor editor = prefs.edit();
                                            editor.putLong("cookbook_last_update" + userId, Calendar.getInstance().getTimeInMillis());
                                            editor.apply();
                                        }
                                    }.start();
                                }
                            }, null);

                            // Cookbook loads share one tag: queuing one cancels the load still
                            // pending. Adds and deletes go under their recipes' own tags, which
                            // a load leaves alone.
                            VolleyManager.getInstance(context).cancelPendingRequests(TAG_REQUEST_COOKBOOK);
                            VolleyManager.getInstance(context).addToRequestQueue(context, recipeRequest, TAG_REQUEST_COOKBOOK, true);
                        }
                    });
                }
            }
        }
    }

    /**
     * Delivers the cookbook, or one category of it, to the listener: a fresh enough database copy
     * if readDBIfNeeded finds one, else the server's answer, else after a server error a stored
     * copy when it can be believed. A null listener or context returns at once with no callback.
     */
    public static void getCookbook(final Context context, final ManagerListener<Recipe> listener, final String categoryGuid, final boolean isPrivate) {
        if (listener != null && context != null) {
            final WeakReference<ManagerListener<Recipe>> weakReferenceListener = new WeakReference<ManagerListener<Recipe>>(listener);
            if (hasUser(weakReferenceListener, ERROR_CODE_REQUEST_METHOD_GET | ERROR_TYPE)) {
                final User user = UserManager.getInstance().getUser();
                final WeakReference<ManagerListener<Recipe>> weakReference = new WeakReference<ManagerListener<Recipe>>(listener);

                submitRunnable(new Runnable() {
                    @Override
                    public void run() {
                        // Try to read from DB and get listener success
                        final MarmitonResponse2<Recipe> cachedResponse = readDBIfNeeded(context, user, categoryGuid, isPrivate);
                        if (cachedResponse != null) {
                            callSuccess(weakReference, cachedResponse);
                        }
                        // Try to get cookbook and get listener success
                        else if (hasConnectivity(context, weakReferenceListener, ERROR_CODE_REQUEST_METHOD_GET | ERROR_TYPE)) {
                            final String userId = user.getPseudo();
                            String url = UrlBuilder.getCookbook(context, user.getPseudo(), user.getPassword(), categoryGuid, isPrivate);
                            RecipeJsonRequest recipeRequest = new RecipeJsonRequest(Request.Method.GET, url, null, new Response.Listener<MarmitonResponse2<Recipe>>() {
                                @Override
                                public void onResponse(final MarmitonResponse2<Recipe> response) {
                                    new Thread() {
                                        @Override
                                        public void run() {
                                            for (Recipe recipe : response.getItems()) {
                                                RecipeManager.updateRecipe(context, recipe);
                                                recipe.setUser(user);
                                            }

                                            // The server's total item count becomes the shared
                                            // count and is pushed as a Batch user attribute.
                                            MarmitonApplication.cookbookRecipesCount = response.getTotalItems();
                                            Batch.User.editor().setAttribute(BatchHelper.NB_SAVED_RECIPES, MarmitonApplication.cookbookRecipesCount.intValue()).save();

                                            // The listener is answered before save runs, so it may
                                            // see the recipes before they reach the database or
                                            // the category timestamp is written.
                                            callSuccess(weakReference, response);
                                            // A null categoryGuid is stored under the default
                                            // suffix, matching the key readDBIfNeeded reads.
                                            save(context, response, userId, categoryGuid);
                                        }
                                    }.start();
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // Fall back to the cookbook stored in database
                                    if (context != null && DatabaseManager.getInstance(context).hasUserWithId(userId)) {
                                        final MarmitonResponse2<Recipe> cachedResponse = getCookbookResponse(context, user, categoryGuid, isPrivate);
                                        if (cachedResponse != null) {
                                            // A non-empty stored copy is served whatever its age.
                                            if (cachedResponse.getTotalItems() != 0) {
                                                callSuccess(weakReference, cachedResponse);
                                                return;
                                            } else {
                                                SharedPreferences prefs = context.getSharedPreferences("com.calvifen.marmiton.user.request", Context.MODE_PRIVATE);
                                                long milliseconds;
                                                String key;
                                                if (categoryGuid == null) {
                                                    key = "cookbook_last_update" + userId + PREFERENCES_KEY_COOKBOOK_CATEGORY_DEFAULT;
                                                    milliseconds = prefs.getLong(key, 0);
                                                } else {
                                                    key = "cookbook_last_update" + userId + categoryGuid;
                                                    milliseconds = prefs.getLong(key, 0);
                                                }

                                                // An empty copy is served only if this category was
                                                // downloaded before: a stored timestamp shows a
                                                // download once succeeded, so empty is a real
                                                // answer, while 0 means nothing was ever fetched and
                                                // the error is reported.
                                                if (milliseconds != 0) {
                                                    callSuccess(weakReference, cachedResponse);
                                                    return;
                                                }
                                            }
                                        }
                                    }

                                    // Reached for a null context, an unknown user, a null stored
                                    // response, or an empty one that was never downloaded.
                                    callErrorFromVolley(error, weakReferenceListener, ERROR_CODE_REQUEST_METHOD_GET, ERROR_TYPE);
                                }
                            });

                            if (context != null) {
                                // Queuing under the shared tag cancels any earlier load still
                                // pending, even one for another category.
                                VolleyManager.getInstance(context).cancelPendingRequests(TAG_REQUEST_COOKBOOK);
                                VolleyManager.getInstance(context).addToRequestQueue(context, recipeRequest, TAG_REQUEST_COOKBOOK, true);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Adds a recipe to the cookbook in the given category on the server, then records the category
     * and user on the local recipe, fetching the recipe first if the database lacks it. Nothing is
     * sent unless hasUserAndConnectivity passes.
     */
    public static void postRecipeToCookbook(final Context context, final int recipeId, final String categoryGuid, final ThreadManager.BooleanManagerListener listener) {
        if (listener != null) {
            final WeakReference<ThreadManager.BooleanManagerListener> weakReferenceListener = new WeakReference<ThreadManager.BooleanManagerListener>(listener);
            if (hasUserAndConnectivity(context, weakReferenceListener, ERROR_CODE_REQUEST_METHOD_POST | ERROR_TYPE)) {
                final User user = UserManager.getInstance().getUser();
                final WeakReference<ThreadManager.BooleanManagerListener> weakReference = new WeakReference<ThreadManager.BooleanManagerListener>(listener);

                String url = UrlBuilder.postRecipeToCookbook(context, user.getPseudo(), user.getPassword(), recipeId, categoryGuid);
                BooleanJsonRequest booleanJsonRequest = new BooleanJsonRequest(Request.Method.GET, url, null, new Response.Listener<BooleanResponse>() {
                    @Override
                    public void onResponse(final BooleanResponse response) {
                        new Thread(){
                            @Override
                            public void run() {
                                if(context != null) {
                                    // Known recipe: its category and owner are updated in place.
                                    if (DatabaseManager.getInstance(context).hasRecipeWithId(recipeId)) {
                                        Recipe recipe = DatabaseManager.getInstance(context).getRecipeWithId(recipeId);
                                        if (recipe != null) {
                                            recipe.setRecipeCategoryId(categoryGuid);
                                            recipe.setUser(user);
                                            DatabaseManager.getInstance(context).createOrUpdateRecipe(recipe);
                                            // Success is reported only after the local row is
                                            // written.
                                            callSuccessBoolean(weakReference, response);
                                        }
                                    } else {
                                        // Unknown recipe: fetch it through RecipeManager, then
                                        // store it with the category. The add already succeeded on
                                        // the server, so a failed fetch still reports success with
                                        // the server's response.
                                        final ThreadManager.ManagerListener<Recipe> fetchListener = new ThreadManager.ManagerListener<Recipe>() {
                                            @Override
                                            public void onLoadSuccess(MarmitonResponse2<Recipe> responses) {
                                                // Takes the first item as the requested recipe.
                                                Recipe recipe = responses.getItems().get(0);
                                                recipe.setRecipeCategoryId(categoryGuid);
                                                recipe.setUser(user);
                                                DatabaseManager.getInstance(context).createOrUpdateRecipe(recipe);
                                                callSuccessBoolean(weakReference, response);
                                                // Removing itself on either outcome releases the
                                                // strong reference taken before the fetch.
                                                pendingRecipeListeners.remove(this);
                                            }

                                            @Override
                                            public void onLoadError(int error) {
                                                callSuccessBoolean(weakReference, response);
                                                pendingRecipeListeners.remove(this);
                                            }
                                        };
                                        // Added before getRecipe is called: if the answer came
                                        // back during that call and remove ran before add, the
                                        // listener would stay in the set for good.
                                        pendingRecipeListeners.add(fetchListener);
                                        RecipeManager.getRecipe(context, recipeId, user, fetchListener);
                                    }
                                }
                            }
                        }.start();
                    }
                }, getErrorListener(weakReferenceListener, ERROR_CODE_REQUEST_METHOD_POST, ERROR_TYPE));

                if (context != null) {
                    // Tag example: recipe 42 gives "request_cookbook42", so a second add or delete
                    // for 42 cancels the first while it is pending and leaves other recipes and
                    // loads alone. intern makes equal tag strings one object, so tags compared by
                    // reference still match.
                    VolleyManager.getInstance(context).cancelPendingRequests((TAG_REQUEST_COOKBOOK + recipeId).intern());
                    VolleyManager.getInstance(context).addToRequestQueue(context, booleanJsonRequest, (TAG_REQUEST_COOKBOOK + recipeId).intern(), false);
                }
            }
        }
    }

    /**
     * Removes one recipe from the server cookbook, then detaches the local copy by clearing its
     * category, private comment and user; the row itself stays in the database.
     */
    public static void deleteRecipeToCookbook(final Context context, final int recipeId, final ThreadManager.BooleanManagerListener listener) {
        if (listener != null) {
            final WeakReference<ThreadManager.BooleanManagerListener> weakReferenceListener = new WeakReference<ThreadManager.BooleanManagerListener>(listener);
            if (hasUserAndConnectivity(context, weakReferenceListener, ERROR_CODE_REQUEST_METHOD_DELETE | ERROR_TYPE)) {
                final User user = UserManager.getInstance().getUser();
                final WeakReference<ThreadManager.BooleanManagerListener> weakReference = new WeakReference<ThreadManager.BooleanManagerListener>(listener);

                String url = UrlBuilder.deleteRecipeToCookbook(context, user.getPseudo(), user.getPassword(), recipeId);

                BooleanJsonRequest booleanJsonRequest = new BooleanJsonRequest(Request.Method.GET, url, null, new Response.Listener<BooleanResponse>() {
                    @Override
                    public void onResponse(final BooleanResponse response) {
                        new Thread(){
                            @Override
                            public void run() {
                                // A recipe absent from the database needs no local change; success
                                // is reported either way once the server has answered.
                                if(context != null && DatabaseManager.getInstance(context).hasRecipeWithId(recipeId)) {
                                    Recipe recipe = DatabaseManager.getInstance(context).getRecipeWithId(recipeId);

                                    if (recipe != null) {
                                        recipe.setRecipeCategoryId(null);
                                        recipe.setPrivateComment(null);
                                        recipe.setUser(null);

                                        DatabaseManager.getInstance(context).createOrUpdateRecipe(recipe);
                                    }
                                }

                                callSuccessBoolean(weakReference, response);
                            }
                        }.start();
                    }
                }, getErrorListener(weakReferenceListener, ERROR_CODE_REQUEST_METHOD_DELETE, ERROR_TYPE));

                if (context != null) {
                    VolleyManager.getInstance(context).cancelPendingRequests((TAG_REQUEST_COOKBOOK + recipeId).intern());
                    VolleyManager.getInstance(context).addToRequestQueue(context, booleanJsonRequest, (TAG_REQUEST_COOKBOOK + recipeId).intern(), false);
                }
            }
        }
    }

    /**
     * List form of the delete: one request for all ids, then the same local detach for each id
     * found in the database, and a single success call after the loop.
     */
    public static void deleteRecipeToCookbook(final Context context, final ArrayList<Integer> recipeIds, final ThreadManager.BooleanManagerListener listener) {
        if (listener != null) {
            final WeakReference<ThreadManager.BooleanManagerListener> weakReferenceListener = new WeakReference<ThreadManager.BooleanManagerListener>(listener);
            if (hasUserAndConnectivity(context, weakReferenceListener, ERROR_CODE_REQUEST_METHOD_DELETE | ERROR_TYPE)) {
                final User user = UserManager.getInstance().getUser();
                final WeakReference<ThreadManager.BooleanManagerListener> weakReference = new WeakReference<ThreadManager.BooleanManagerListener>(listener);

                String url = UrlBuilder.deleteRecipeToCookbook(context, user.getPseudo(), user.getPassword(), recipeIds);

                BooleanJsonRequest booleanJsonRequest = new BooleanJsonRequest(Request.Method.GET, url, null, new Response.Listener<BooleanResponse>() {
                    @Override
                    public void onResponse(final BooleanResponse response) {
                        new Thread(){
                            @Override
                            public void run() {
                                // An empty list skips the loop and goes straight to the success
                                // call.
                                for(int recipeId : recipeIds) {
                                    if(context != null && DatabaseManager.getInstance(context).hasRecipeWithId(recipeId)) {
                                        Recipe recipe = DatabaseManager.getInstance(context).getRecipeWithId(recipeId);

                                        if (recipe != null) {
                                            recipe.setRecipeCategoryId(null);
                                            recipe.setPrivateComment(null);
                                            recipe.setUser(null);

                                            DatabaseManager.getInstance(context).createOrUpdateRecipe(recipe);
                                        }
                                    }
                                }

                                callSuccessBoolean(weakReference, response);
                            }
                        }.start();
                    }
                }, getErrorListener(weakReferenceListener, ERROR_CODE_REQUEST_METHOD_DELETE, ERROR_TYPE));

                if (context != null) {
                    // The tag embeds the list's text, so ids [3, 7] give "request_cookbook[3, 7]";
                    // only a later list with the same ids in the same order shares it, and the
                    // prefix still lets cancelRequest find it.
                    VolleyManager.getInstance(context).cancelPendingRequests((TAG_REQUEST_COOKBOOK + recipeIds).intern());
                    VolleyManager.getInstance(context).addToRequestQueue(context, booleanJsonRequest, (TAG_REQUEST_COOKBOOK + recipeIds).intern(), false);
                }
            }
        }
    }

    /**
     * Returns the stored copy of a category when the current connectivity mode considers it fresh
     * enough, or null to send the caller to the server. Null also comes back for a null context, a
     * user not in the database, or a mode other than 0 to 3.
     */
    private static MarmitonResponse2<Recipe> readDBIfNeeded(final Context context, final User user, String categoryGuid, final boolean isPrivate) {
        MarmitonResponse2<Recipe> cachedResponse = null;

        if(context != null) {
            if (categoryGuid == null) {
                // Null and the default suffix name the same category, so both share one timestamp
                // key.
                categoryGuid = PREFERENCES_KEY_COOKBOOK_CATEGORY_DEFAULT;
            }

            SharedPreferences prefs = context.getSharedPreferences("com.calvifen.marmiton.user.request", Context.MODE_PRIVATE);
            String userId = user.getPseudo();

            if (DatabaseManager.getInstance(context).hasUserWithId(userId)) {
                long milliseconds;
                long currentTime;

                // Modes 0 and 1 ignore age; modes 2 and 3 allow at most 21 days and 4 days since
                // the last save.
                switch (Connectivity.getConnectivityMode(context)) {
                    case 0:
                    case 1:
                        milliseconds = prefs.getLong("cookbook_last_update" + userId + categoryGuid, 0);

                        // Any stored timestamp is enough; 0 means this category was never saved.
                        if (milliseconds != 0) {
                            cachedResponse = getCookbookResponse(context, user, categoryGuid, isPrivate);
                        }
                        break;
                    case 2:
                        milliseconds = prefs.getLong("cookbook_last_update" + userId + categoryGuid, 0);
                        currentTime = Calendar.getInstance().getTimeInMillis();

                        // 21 * 24 * 3600000 = 1,814,400,000 ms, which still fits an int. An absent
                        // timestamp (0) makes the difference the whole current epoch time, far
                        // over the limit, so a never-saved category is not served.
                        if (currentTime - milliseconds <= 21 * 24 * 3600000) { // 3 semaines => 21 jours
                            cachedResponse = getCookbookResponse(context, user, categoryGuid, isPrivate);
                        }
                        break;
                    case 3:
                        milliseconds = prefs.getLong("cookbook_last_update" + userId + categoryGuid, 0);
                        currentTime = Calendar.getInstance().getTimeInMillis();

                        // 4 * 24 * 3600000 = 345,600,000 ms; a save five days ago (432,000,000 ms)
                        // is too old and sends the caller to the server.
                        if (currentTime - milliseconds <= 4 * 24 * 3600000) { // 4 jours entre chaque mise à jour
                            cachedResponse = getCookbookResponse(context, user, categoryGuid, isPrivate);
                        }
                        break;
                }
            }
        }

        return cachedResponse;
    }

    /**
     * Builds a database-origin response from the recipes DatabaseManager returns, keeping all of
     * them for the default category and only those with a matching category id otherwise. The
     * total is the filtered count, so an empty result has total 0; null comes back only for a null
     * context or a SQLException.
     */
    private static MarmitonResponse2<Recipe> getCookbookResponse(Context context, final User user, String categoryGuid, final boolean isPrivate) {
        MarmitonResponse2<Recipe> cachedResponse = null;

        if(context != null) {
            try {
                Collection<Recipe> recipes = DatabaseManager.getInstance(context).getRecipesForUser();
                ArrayList<Recipe> filteredRecipes = new ArrayList<Recipe>();

                if (recipes != null) {
                    // Default recipe go to default category
                    if (categoryGuid == null || categoryGuid.equals(PREFERENCES_KEY_COOKBOOK_CATEGORY_DEFAULT)) {
                        filteredRecipes.addAll(recipes);
                    }
                    // Get recipe for category
                    else {
                        for (Recipe recipe : recipes) {
                            // Recipes with no category id appear only under the default category.
                            if (recipe.getRecipeCategoryId() != null && recipe.getRecipeCategoryId().equals(categoryGuid))
                                filteredRecipes.add(recipe);
                        }
                    }
                }

                // The database origin keeps save from writing this copy back or renewing its
                // timestamp.
                cachedResponse = new MarmitonResponse2<Recipe>(filteredRecipes.size(), filteredRecipes, MarmitonResponse2.ResponseOrigin.RESPONSE_ORIGIN_DATABASE);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        return cachedResponse;
    }

    /**
     * Cancels every pending cookbook request, whether it is a load (the shared tag) or an edit
     * (its recipes' tags).
     */
    public static void cancelRequest(Context context) {
        if(context != null) {
            // The filter is checked against each queued request; non-String tags are skipped
            // before the cast.
            VolleyManager.getInstance(context).getRequestQueue(context).cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    // startsWith covers the load tag itself as well as the per-recipe and list
                    // edit tags.
                    return request.getTag() instanceof String && ((String) request.getTag()).startsWith(TAG_REQUEST_COOKBOOK);
                }
            });
        }
    }

    /**
     * Writes downloaded recipes to the database and then stamps the category's last-update time,
     * on a low-priority thread so the caller is not held up. Responses from the database are
     * ignored, so a served cache never renews its own timestamp.
     */
    private static void save(final Context context, final MarmitonResponse2<Recipe> response, final String userId, final String categoryGuid) {
        if(context != null && response.getResponseOrigin() == MarmitonResponse2.ResponseOrigin.RESPONSE_ORIGIN_WEB_SERVICE) {
            final ArrayList<Recipe> recipes = response.getItems();

            submitThreadWithLowPriority(new Thread(new Runnable() {
                @Override
                public void run() {
                    if (context != null) {
                        long timeBegin = System.currentTimeMillis();

                        // mise à jour des recettes en base
                        for (Recipe recipe : recipes) {
                            // Recipes are written before the timestamp, so a timestamp read by
                            // readDBIfNeeded comes after the writes of this batch.
                            DatabaseManager.getInstance(context).createOrUpdateRecipe(recipe);
                        }

                        // Update last request on SharedPreferences
                        if (categoryGuid == null) {
                            // Key example: pseudo "cook1" with no category gives
                            // "cookbook_last_updatecook1default".
                            updateUserRequestTime(context, "cookbook_last_update" + userId + PREFERENCES_KEY_COOKBOOK_CATEGORY_DEFAULT);
                        } else {
                            updateUserRequestTime(context, "cookbook_last_update" + userId + categoryGuid);
                        }

                        long timeEnd = System.currentTimeMillis();
                        // The elapsed time feeds only the debug log line below.
                        float totalTime = (timeEnd - timeBegin);
                        Log.d("MarmitonThreadManager", "Save Cookbook time : " + totalTime + " ms");
                    }
                }
            }));
        }
    }
}
