/*
 * Loads recipes and seasonal suggestions for listeners, choosing between the local ORMLite
 * database and Volley web requests, and writes web results back to the database. Each public
 * loader returns at once if the listener is null, holds the listener only through a WeakReference,
 * and does its work in a Runnable handed to submitRunnable; results come back through
 * onLoadSuccess or onLoadError, with error codes built by OR-ing flags. For a single recipe and
 * for suggestions, a stored copy is used first when it is fresh enough for the current
 * connectivity mode, judged by timestamps read from the SharedPreferences file
 * com.calvifen.marmiton.recipe. Otherwise a request is queued under a tag after any pending
 * request with the same tag is cancelled, and a failed request falls back to a stored copy where
 * one exists. Web results for single recipes and lists reach the listener before they are queued
 * for low-priority saving, while suggestions are saved synchronously first.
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
import com.calvifen.marmiton.base.helper.CategoryGetter;
import com.calvifen.marmiton.base.model.WS.UrlBuilder;
import com.calvifen.marmiton.base.model.WS.VolleyManager;
import com.calvifen.marmiton.base.model.WS.request.RecipeJsonRequest;
import com.calvifen.marmiton.base.model.WS.response.MarmitonResponse2;
import com.calvifen.marmiton.base.model.WS.response.RecipeSearchResponse;
import com.calvifen.marmiton.base.model.WS.response.MarmitonResponse;
import com.calvifen.marmiton.base.model.database.DatabaseManager;
import com.calvifen.marmiton.base.model.entity.LastSeasonSuggestion;
import com.calvifen.marmiton.base.model.entity.Recipe;
import com.calvifen.marmiton.base.model.entity.User;
import com.j256.ormlite.dao.Dao;

import java.lang.ref.WeakReference;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import static com.calvifen.marmiton.base.helper.ErrorManager.*;

/**
 * All members are static and lean on the inherited ThreadManager helpers (submitRunnable,
 * submitOnUIThread, submitThreadWithLowPriority, callSuccess, callError, hasConnectivity,
 * callErrorFromVolley), so no instance is ever needed.
 */
public class RecipeManager extends ThreadManager {

    /**
     * OR-ed into every error code reported here, together with a request method flag and sometimes
     * a failure flag, e.g. ERROR_CODE_REQUEST_METHOD_GET | ERROR_TYPE.
     */
    private static final int ERROR_TYPE = ERROR_CODE_REQUEST_TYPE_RECIPE;

    /** TAGS **/
    private static final String TAG_REQUEST_RECIPE = "request_recipe_";
    /**
     * Volley tags for the network calls below. Tags ending in an underscore get an id or author
     * appended, so requests for different recipes can be cancelled independently, and each cancel
     * method must rebuild exactly the same tag string.
     */
    private static final String TAG_REQUEST_LAST_SEASON_SUGGESTION = "request_last_season_suggestion";
    private static final String TAG_REQUEST_RECIPE_SELECTION = "request_recipe_selection_";
    private static final String TAG_REQUEST_RECIPE_BY_AUTHOR = "request_recipe_pseudo_";
    private static final String TAG_REQUEST_RANDOM_RECIPE = "request_random_recipe";

    /**
     * Serves one recipe: a fresh enough stored copy first, then a GET request, then on network
     * failure any entirely loaded stored copy whatever its age.
     */
    public static void getRecipe(final Context context, final int recipeId, final User user, final ManagerListener<Recipe> listener) {
        if(listener == null) return;

        // Both references point to the same listener; the success path uses weakReference and the
        // error paths use errorReference, so a listener that has been garbage-collected simply
        // gets no callback.
        final WeakReference<ManagerListener<Recipe>> weakReference = new WeakReference<ManagerListener<Recipe>>(listener);
        final WeakReference<ManagerListener<Recipe>> errorReference = new WeakReference<ManagerListener<Recipe>>(listener);
        submitRunnable(new Runnable() {
            @Override
            public void run() {
                // Use the stored recipe while it is still fresh enough
                MarmitonResponse2<Recipe> response = readDBIfNeeded(context, recipeId);
                // A null here means the recipe is absent, stale for the current mode, or not
                // entirely loaded, and the network is tried instead.
                if (response != null) {
                    callSuccess(weakReference, response);
                }
                else {
                    // When hasConnectivity returns false nothing more is done in this method.
                    if (hasConnectivity(context, errorReference, ERROR_CODE_REQUEST_METHOD_GET | ERROR_TYPE)) {
                        String url;
                        // With a user, the pseudo and password go into the URL builder; without
                        // one, the anonymous URL is used.
                        if(user != null) {
                            url = UrlBuilder.getRecipe(context, recipeId, user.getPseudo(), user.getPassword());
                        } else {
                            url = UrlBuilder.getRecipe(context, recipeId);
                        }

                        RecipeJsonRequest jsonRequest = new RecipeJsonRequest(Request.Method.GET, url, null, new Response.Listener<MarmitonResponse2<Recipe>>() {
                            @Override
                            public void onResponse(MarmitonResponse2<Recipe> marmitonResponse3) {
                                // Only the first item is treated as the requested recipe. An empty
                                // or missing item list is reported as an error with no failure
                                // flag, and no database fallback is tried on this path.
                                if (marmitonResponse3.getItems() != null && marmitonResponse3.getItems().size() > 0) {
                                    // Marking it entirely loaded lets getRecipeFromDatabase serve
                                    // it later, since that method rejects light recipes.
                                    marmitonResponse3.getItems().get(0).setEntirelyLoaded(true);
                                    // The key is the same "recipe_last_update" + id that
                                    // readDBIfNeeded reads to decide freshness, so this restarts
                                    // the 21-day or 4-day window.
                                    updateRequestTime(context, "recipe_last_update"+recipeId);
                                    // The listener is told before the save is queued, so it does
                                    // not wait for the database write.
                                    callSuccess(weakReference, marmitonResponse3);
                                    // save requires at least one item, which the size check above
                                    // guarantees.
                                    save(context, marmitonResponse3);
                                } else {
                                    callError(errorReference, ERROR_CODE_REQUEST_METHOD_GET | ERROR_TYPE);
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                // Check if we have it in DataBase
                                if (context != null) {
                                    // This fallback skips the freshness test, so an old copy is
                                    // still preferred over an error once the request has failed.
                                    if(DatabaseManager.getInstance(context).hasRecipeWithId(recipeId)) {
                                        MarmitonResponse2<Recipe> response = RecipeManager.getRecipeFromDatabase(context, recipeId);
                                        if (response != null) {
                                            callSuccess(weakReference, response);
                                            return;
                                        }
                                    }
                                }
                                // Reached when there is no context, no stored recipe, or the
                                // stored one is only a light recipe.
                                callErrorFromVolley(volleyError, errorReference, ERROR_CODE_REQUEST_METHOD_GET, ERROR_TYPE);
                            }
                        });
                        if (context != null) {
                            // Cancelling first under the per-recipe tag keeps at most one queued
                            // request per recipe id, so a repeated call replaces the earlier
                            // request.
                            VolleyManager.getInstance(context).cancelPendingRequests(TAG_REQUEST_RECIPE + recipeId);
                            VolleyManager.getInstance(context).addToRequestQueue(context, jsonRequest, TAG_REQUEST_RECIPE + recipeId, true);
                        }
                    }
                }
            }
        });
    }

    /**
     * Searches stored titles only, synchronously on the calling thread. It returns up to 10 titles
     * starting with the query, then up to 10 containing it, each batch sorted by title, for at
     * most 20 results.
     */
    public static List<Recipe> getRecipeListFiltered(Context context, String query) {
        List<Recipe> recipes = new ArrayList<Recipe>();
        if (context != null) {
            Dao<Recipe, Integer> recipeDao = DatabaseManager.getInstance(context).getRecipeDao();
            try {
                // String.format turns "tar" into the pattern "tar%"; a null query is formatted as
                // the text null. Any % or _ in the query acts as a LIKE wildcard.
                List<Recipe> startingByRecipes = recipeDao.query(recipeDao.queryBuilder().limit(Long.valueOf(10L)).orderBy("title", true).where().like("title", String.format(Locale.ROOT, "%s%%", query)).prepare());
                if (startingByRecipes != null) {
                    recipes.addAll(startingByRecipes);
                }
                // The second pattern is "%tar%" for the same input, which also matches every title
                // already found by the prefix query.
                List<Recipe> containingRecipes = recipeDao.query(recipeDao.queryBuilder().limit(Long.valueOf(10L)).orderBy("title", true).where().like("title", String.format(Locale.ROOT, "%%%s%%", query)).prepare());
                if (containingRecipes != null) {
                    // Removing the recipes already collected relies on Recipe.equals, so that
                    // prefix matches appear once and stay ahead of the other matches.
                    containingRecipes.removeAll(recipes);
                    recipes.addAll(containingRecipes);
                }
            } catch (SQLException e) {
                // On a failed query the recipes gathered so far are still returned, e.g. the
                // prefix matches if only the second query fails.
                e.printStackTrace();
            }
        }
        return recipes;
    }

    /**
     * Returns a one-item response marked as coming from the database, or null when there is no
     * context, no stored row, or only a light recipe.
     */
    public static MarmitonResponse2<Recipe> getRecipeFromDatabase(Context context, int recipeId) {
        if (context != null) {
            Recipe databaseRecipeWithId = DatabaseManager.getInstance(context).getRecipeWithId(recipeId);
            if (databaseRecipeWithId != null && databaseRecipeWithId.isEntirelyLoaded()) {
                // These three getters are called before the recipe is wrapped; their return values
                // are not used here.
                databaseRecipeWithId.getReviews();
                databaseRecipeWithId.getSubRecipes();
                databaseRecipeWithId.getSteps();
                ArrayList<Recipe> list = new ArrayList<Recipe>();
                list.add(databaseRecipeWithId);
                return new MarmitonResponse2<Recipe>(1, list, MarmitonResponse2.ResponseOrigin.RESPONSE_ORIGIN_DATABASE);
            }
        }
        return null;
    }

    /**
     * Decides whether the stored recipe may be used without the network. Modes 0 and 1 accept it
     * at any age, mode 2 accepts it within 21 days (21 × 86,400,000 = 1,814,400,000 ms), mode 3
     * within 4 days (4 × 86,400,000 = 345,600,000 ms), and any other mode never does.
     */
    private static MarmitonResponse2<Recipe> readDBIfNeeded(Context context, int recipeId) {
        if (context != null && DatabaseManager.getInstance(context).hasRecipeWithId(recipeId)) {
            SharedPreferences mPreferences = context.getSharedPreferences("com.calvifen.marmiton.recipe", Context.MODE_PRIVATE);
            switch(Connectivity.getConnectivityMode(context)) {
                case 0:
                case 1:
                    return getRecipeFromDatabase(context, recipeId);
                case 2:
                    // When no timestamp was ever stored the default 0 makes now − 0 far larger
                    // than the limit, so the network is tried even though a row exists.
                    long lastUpdate = mPreferences.getLong("recipe_last_update"+recipeId, 0L);
                    // 21 days
                    if (Calendar.getInstance().getTimeInMillis()-lastUpdate <= 1814400000L) {
                        return getRecipeFromDatabase(context, recipeId);
                    }
                    // A stale entry falls through to return null, which sends getRecipe to the
                    // network.
                    break;
                case 3:
                    lastUpdate = mPreferences.getLong("recipe_last_update"+recipeId, 0L);
                    // 4 days
                    if (Calendar.getInstance().getTimeInMillis()-lastUpdate <= 345600000L) {
                        return getRecipeFromDatabase(context, recipeId);
                    }
                    break;
                default:
                    break;
            }
        }
        return null;
    }

    /**
     * Uses the same tag that getRecipe queued under, so only the request for this recipe id is
     * cancelled.
     */
    public static void cancelRecipeRequest(Context context, int recipeId) {
        if (context != null) {
            VolleyManager.getInstance(context).cancelPendingRequests(TAG_REQUEST_RECIPE + recipeId);
        }
    }

    /**
     * Writes only responses that came from the web service, so a response read from the database
     * is never written back. Only item 0 is saved, so the response must hold at least one item.
     */
    private static void save(final Context context, MarmitonResponse2<Recipe> response) {
        if (response.getResponseOrigin() == MarmitonResponse2.ResponseOrigin.RESPONSE_ORIGIN_WEB_SERVICE) {
            final Recipe recipe = response.getItems().get(0);
            // The write runs on a low-priority thread and the caller does not wait for it.
            submitThreadWithLowPriority(new Thread(new Runnable() {
                @Override
                public void run() {
                    if (context != null) {
                        long time = System.currentTimeMillis();
                        DatabaseManager.getInstance(context).createOrUpdateRecipe(recipe);
                        Log.i("MarmitonThreadManager", "Save Recipe time : " + (float)(System.currentTimeMillis() - time) + " ms");
                    }
                }
            }));
        }
    }

    /**
     * Unlike the response overload, this saves the given recipe whatever its origin.
     */
    public static void save(final Context context, final Recipe recipe) {
        submitThreadWithLowPriority(new Thread(new Runnable() {
            @Override
            public void run() {
                if (context != null) {
                    long time = System.currentTimeMillis();
                    DatabaseManager.getInstance(context).createOrUpdateRecipe(recipe);
                    Log.i("MarmitonThreadManager", "Save Recipe time : " + (float)(System.currentTimeMillis() - time) + " ms");
                }
            }
        }));
    }

    /**
     * Delivers the light recipes stored in the database, with no network access. An empty
     * collection is still a success with a count of 0; only a null result is reported as
     * NO_RECIPE_FOUND.
     */
    public static void getLocalRecipes(final Context context, final long limit, final ManagerListener<Recipe> listener) {
        if (listener == null) return;

        final WeakReference<ManagerListener<Recipe>> weakReference = new WeakReference<ManagerListener<Recipe>>(listener);
        submitRunnable(new Runnable() {
            @Override
            public void run() {
                // limit is passed through unchanged to DatabaseManager.getLightRecipes.
                final MarmitonResponse2<Recipe> response = getLocalRecipesResponse(context, limit);
                if (response != null) {
                    // Both outcomes are posted through submitOnUIThread, and the weak reference is
                    // checked again inside the posted Runnable because the listener may be
                    // collected before it runs.
                    submitOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            if (weakReference.get() != null) {
                                weakReference.get().onLoadSuccess(response);
                            }
                        }
                    });
                }
                else {
                    submitOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            if (weakReference.get() != null) {
                                weakReference.get().onLoadError(ERROR_CODE_REQUEST_METHOD_GET | ERROR_CODE_REQUEST_FAIL_NO_RECIPE_FOUND | ERROR_TYPE);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Copies the collection into a new ArrayList so the response owns a List of its own, and uses
     * the collection size as the count.
     */
    private static MarmitonResponse2<Recipe> getLocalRecipesResponse(Context context, long limitToCompare) {
        if (context != null) {
            Collection<Recipe> lightRecipes = DatabaseManager.getInstance(context).getLightRecipes(limitToCompare);
            if (lightRecipes != null) {
                MarmitonResponse2<Recipe> response = new MarmitonResponse2<Recipe>(lightRecipes.size(), new ArrayList<Recipe>(lightRecipes), MarmitonResponse2.ResponseOrigin.RESPONSE_ORIGIN_DATABASE);
                return response;
            }
        }
        return null;
    }

    /**
     * Serves last-season suggestions with the same freshness rules as readDBIfNeeded, but under
     * the single key last_season_suggestion_last_update. Mode 0 with nothing usable in the
     * database ends in a NO_CONNECTIVITY error instead of a request.
     */
    public static void getLastSeasonSuggestions(final Context context, final long limitToCompare, final ManagerListener<Recipe> listener) {
        if(listener == null) return;
        final WeakReference<ManagerListener<Recipe>> weakReference = new WeakReference<ManagerListener<Recipe>>(listener);

        submitRunnable(new Runnable() {
            @Override
            public void run() {
                if (context != null) {
                    // This preferences editor is also used later by the Volley success callback to
                    // record the download time.
                    final SharedPreferences mPreferences = context.getSharedPreferences("com.calvifen.marmiton.recipe", Context.MODE_PRIVATE);
                    long lastUpdate;
                    MarmitonResponse2<Recipe> dbResponse = null;
                    // When no suggestions are stored, dbResponse stays null and the code goes
                    // straight to the connectivity check.
                    if (DatabaseManager.getInstance(context).hasLastSeasonSuggestions()) {
                        switch(Connectivity.getConnectivityMode(context)) {
                            case 0:
                            case 1:
                                dbResponse = getLastSeasonSuggestionResponse(context, limitToCompare);
                                break;
                            case 2:
                                lastUpdate = mPreferences.getLong("last_season_suggestion_last_update", 0L);
                                if (Calendar.getInstance().getTimeInMillis()-lastUpdate <= 1814400000L) {
                                    dbResponse = getLastSeasonSuggestionResponse(context, limitToCompare);
                                }
                                break;
                            case 3:
                                lastUpdate = mPreferences.getLong("last_season_suggestion_last_update", 0L);
                                if (Calendar.getInstance().getTimeInMillis()-lastUpdate <= 345600000L) {
                                    dbResponse = getLastSeasonSuggestionResponse(context, limitToCompare);
                                }
                                break;
                            default:
                                break;
                        }
                    }

                    // The result is copied into a final local so the UI Runnable can capture it.
                    if (dbResponse != null) {
                        final MarmitonResponse2<Recipe> response = dbResponse;
                        submitOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                if (weakReference.get() != null) {
                                    weakReference.get().onLoadSuccess(response);
                                }
                            }
                        });
                    }
                    else if (Connectivity.getConnectivityMode(context) == 0) {
                        callError(weakReference, ERROR_CODE_REQUEST_METHOD_GET | ERROR_CODE_REQUEST_FAIL_NO_CONNECTIVITY | ERROR_TYPE);
                    }
                    else {
                        String url = UrlBuilder.getLastSeasonSuggestions(context);
                        RecipeJsonRequest request = new RecipeJsonRequest(Request.Method.GET, url, null, new Response.Listener<MarmitonResponse2<Recipe>>() {
                            @Override
                            public void onResponse(MarmitonResponse2<Recipe> response) {
                                // The timestamp is written before the save, so it marks when the
                                // download arrived rather than when the rows were stored.
                                SharedPreferences.Editor editor = mPreferences.edit();
                                editor.putLong("last_season_suggestion_last_update", Calendar.getInstance().getTimeInMillis());
                                editor.apply();

                                // Passing false runs the save on the current thread, so the read
                                // on the next line already sees the new rows and the old ones
                                // removed.
                                saveLastSeasonSuggestions(context, response, false);
                                // The listener receives the rows read back from the database,
                                // trimmed by limitToCompare, rather than the raw web response.
                                MarmitonResponse2<Recipe> response2 = getLastSeasonSuggestionResponse(context, limitToCompare);
                                if (weakReference.get() != null) {
                                    if (response2 == null) {
                                        // A null read-back after a successful download is reported
                                        // as an unknown failure.
                                        weakReference.get().onLoadError(ERROR_CODE_REQUEST_METHOD_GET | ERROR_CODE_REQUEST_FAIL_UNKNOW | ERROR_TYPE);
                                    } else {
                                        weakReference.get().onLoadSuccess(response2);
                                    }
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                // Like getRecipe, a failed request falls back to stored
                                // suggestions whatever their age.
                                if (context != null && DatabaseManager.getInstance(context).hasLastSeasonSuggestions()) {
                                    MarmitonResponse2<Recipe> response2 = getLastSeasonSuggestionResponse(context, limitToCompare);
                                    if (response2 != null) {
                                        if (weakReference.get() != null) {
                                            weakReference.get().onLoadSuccess(response2);
                                        }
                                        return;
                                    }
                                }

                                if (weakReference.get() != null) {
                                    // A message made only of digits is taken as a response code
                                    // and OR-ed into the error; for example a message "404" gives
                                    // 404 | ERROR_CODE_REQUEST_METHOD_GET | ERROR_TYPE. Any other
                                    // or empty message gives ERROR_CODE_REQUEST_FAIL_UNKNOW.
                                    if (!TextUtils.isEmpty(volleyError.getMessage()) && TextUtils.isDigitsOnly(volleyError.getMessage())) {
                                        int responseCode = Integer.parseInt(volleyError.getMessage());
                                        weakReference.get().onLoadError(responseCode | ERROR_CODE_REQUEST_METHOD_GET | ERROR_TYPE);
                                    } else {
                                        weakReference.get().onLoadError(ERROR_CODE_REQUEST_METHOD_GET | ERROR_CODE_REQUEST_FAIL_UNKNOW | ERROR_TYPE);
                                    }
                                }
                            }
                        });

                        if(context != null) {
                            // This tag has no suffix, so a new call cancels any pending suggestion
                            // request whatever its limit.
                            VolleyManager.getInstance(context).cancelPendingRequests(TAG_REQUEST_LAST_SEASON_SUGGESTION);
                            VolleyManager.getInstance(context).addToRequestQueue(context, request, TAG_REQUEST_LAST_SEASON_SUGGESTION, true);
                        }
                    }
                }
            }
        });
    }

    /**
     * Maps each stored suggestion to its recipe in the collection's order. An empty collection
     * yields a response with count 0, and only a null collection yields null.
     */
    private static MarmitonResponse2<Recipe> getLastSeasonSuggestionResponse(Context context, long limitToCompare) {
        if (context != null) {
            Collection<LastSeasonSuggestion> suggestions = DatabaseManager.getInstance(context).getLastSeasonSuggestions(limitToCompare);
            if (suggestions != null) {
                ArrayList<Recipe> recipes = new ArrayList<Recipe>();
                for(LastSeasonSuggestion suggestion : suggestions) {
                    recipes.add(suggestion.getRecipe());
                }
                MarmitonResponse2<Recipe> response = new MarmitonResponse2<Recipe>(recipes.size(), new ArrayList<Recipe>(recipes), MarmitonResponse2.ResponseOrigin.RESPONSE_ORIGIN_DATABASE);
                return response;
            }
        }
        return null;
    }

    /**
     * Reads the recipe history from the database only. A null result is reported through callError
     * with NO_RECIPE_FOUND, while success goes through submitOnUIThread.
     */
    public static void getRecipeHistory(final Context context, final long limitToCompare, final ManagerListener<Recipe> listener) {
        if (listener == null) return;

        final WeakReference<ManagerListener<Recipe>> weakReference = new WeakReference<ManagerListener<Recipe>>(listener);
        submitRunnable(new Runnable() {
            @Override
            public void run() {
                final MarmitonResponse2<Recipe> response = getRecipeHistoryResponse(context, limitToCompare);
                if (response != null) {
                    submitOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            if (weakReference.get() != null) {
                                weakReference.get().onLoadSuccess(response);
                            }
                        }
                    });
                }
                else {
                    callError(weakReference, ERROR_CODE_REQUEST_METHOD_GET | ERROR_CODE_REQUEST_FAIL_NO_RECIPE_FOUND | ERROR_TYPE);
                }
            }
        });
    }

    /**
     * Count and items both come from the collection the database returns, copied into a new list.
     */
    private static MarmitonResponse2<Recipe> getRecipeHistoryResponse(Context context, long limitToCompare) {
        if (context != null) {
            Collection<Recipe> results = DatabaseManager.getInstance(context).getRecipeHistory(limitToCompare);
            if (results != null) {
                MarmitonResponse2<Recipe> response = new MarmitonResponse2<Recipe>(results.size(), new ArrayList<Recipe>(results), MarmitonResponse2.ResponseOrigin.RESPONSE_ORIGIN_DATABASE);
                return response;
            }
        }
        return null;
    }

    /**
     * Network only: no stored copy is consulted before the request or after a failure. On success
     * the listener is called and then every returned recipe is queued for saving.
     */
    public static void getRecipeSelection(final Context context, final int thematicId, final ManagerListener<Recipe> listener) {
        if(listener == null) return;
        final WeakReference<ManagerListener<Recipe>> weakReference = new WeakReference<ManagerListener<Recipe>>(listener);
        final WeakReference<ManagerListener<Recipe>> errorReference = new WeakReference<ManagerListener<Recipe>>(listener);
        submitRunnable(new Runnable() {
            @Override
            public void run() {
                if (hasConnectivity(context, errorReference, ERROR_CODE_REQUEST_METHOD_GET | ERROR_TYPE)) {
                    String url = UrlBuilder.getRecipeSelection(context, thematicId);

                    RecipeJsonRequest request = new RecipeJsonRequest(Request.Method.GET, url, null, new Response.Listener<MarmitonResponse2<Recipe>>() {
                        @Override
                        public void onResponse(MarmitonResponse2<Recipe> marmitonResponse3) {
                            callSuccess(weakReference, marmitonResponse3);
                            // saveAll writes nothing unless the response came from the web
                            // service.
                            saveAll(context, marmitonResponse3);
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            callErrorFromVolley(volleyError, errorReference, ERROR_CODE_REQUEST_METHOD_GET, ERROR_TYPE);
                        }
                    });

                    if(context != null) {
                        // The thematic id in the tag means requests for different selections do
                        // not cancel each other.
                        VolleyManager.getInstance(context).cancelPendingRequests(TAG_REQUEST_RECIPE_SELECTION + thematicId);
                        VolleyManager.getInstance(context).addToRequestQueue(context, request, TAG_REQUEST_RECIPE_SELECTION + thematicId, true);
                    }
                }

            }
        });
    }

    /**
     * Network only, like getRecipeSelection, keyed by the author string; a null URL from the
     * builder is reported as an error with no failure flag and no request is made.
     */
    public static void getRecipeByAuthor(final Context context, final String author, final ManagerListener<Recipe> listener) {
        if(listener == null) return;

        final WeakReference<ManagerListener<Recipe>> weakReference = new WeakReference<ManagerListener<Recipe>>(listener);
        final WeakReference<ManagerListener<Recipe>> errorReference = new WeakReference<ManagerListener<Recipe>>(listener);

        submitRunnable(new Runnable() {
            @Override
            public void run() {
                if (hasConnectivity(context, errorReference, ERROR_CODE_REQUEST_METHOD_GET | ERROR_TYPE)) {
                    String url = UrlBuilder.getRecipeByPseudo(context, author);

                    if(url == null) {
                        callError(errorReference, ERROR_CODE_REQUEST_METHOD_GET | ERROR_TYPE);
                        return;
                    }

                    RecipeJsonRequest request = new RecipeJsonRequest(Request.Method.GET, url, null, new Response.Listener<MarmitonResponse2<Recipe>>() {
                        @Override
                        public void onResponse(MarmitonResponse2<Recipe> marmitonResponse3) {
                            callSuccess(weakReference, marmitonResponse3);
                            saveAll(context, marmitonResponse3);
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            callErrorFromVolley(volleyError, errorReference, ERROR_CODE_REQUEST_METHOD_GET, ERROR_TYPE);
                        }
                    });

                    if(context != null) {
                        // The author is appended as is, so a null author gives the tag
                        // request_recipe_pseudo_null, and cancelRecipeByAuthor must receive the
                        // same string.
                        VolleyManager.getInstance(context).cancelPendingRequests(TAG_REQUEST_RECIPE_BY_AUTHOR + author);
                        VolleyManager.getInstance(context).addToRequestQueue(context, request, TAG_REQUEST_RECIPE_BY_AUTHOR + author, true);
                    }
                }
            }
        });
    }

    /**
     * Network only; the single fixed tag means a new call cancels any random-recipe request still
     * pending.
     */
    public static void getRandomRecipe(final Context context, final ManagerListener<Recipe> listener) {
        if (listener == null) return;

        final WeakReference<ManagerListener<Recipe>> weakReference = new WeakReference<ManagerListener<Recipe>>(listener);
        final WeakReference<ManagerListener<Recipe>> errorReference = new WeakReference<ManagerListener<Recipe>>(listener);

        submitRunnable(new Runnable() {
            @Override
            public void run() {
                if  (hasConnectivity(context, errorReference, ERROR_CODE_REQUEST_METHOD_GET | ERROR_TYPE)) {
                    String url = UrlBuilder.getRandomRecipe(context);

                    RecipeJsonRequest request = new RecipeJsonRequest(Request.Method.GET, url, null, new Response.Listener<MarmitonResponse2<Recipe>>() {
                        @Override
                        public void onResponse(MarmitonResponse2<Recipe> marmitonResponse3) {
                            callSuccess(weakReference, marmitonResponse3);
                            saveAll(context, marmitonResponse3);
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            callErrorFromVolley(volleyError, errorReference, ERROR_CODE_REQUEST_METHOD_GET, ERROR_TYPE);
                        }
                    });

                    if(context != null) {
                        VolleyManager.getInstance(context).cancelPendingRequests(TAG_REQUEST_RANDOM_RECIPE);
                        VolleyManager.getInstance(context).addToRequestQueue(context, request, TAG_REQUEST_RANDOM_RECIPE, true);
                    }
                }
            }
        });
    }

    /**
     * A recipe counts as a favorite only when it is stored and its category id is non-empty; a
     * recipe missing from the database is never a favorite. This runs synchronously on the calling
     * thread.
     */
    public static boolean isFavorite(Context context, int recipeId) {
        if (context != null && DatabaseManager.getInstance(context).hasRecipeWithId(recipeId)) {
            Recipe recipe = DatabaseManager.getInstance(context).getRecipeWithId(recipeId);
            if (recipe != null && !TextUtils.isEmpty(recipe.getRecipeCategoryId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs on a new thread with no callback, so callers cannot tell when the change is written or
     * whether it happened; nothing is changed if the recipe is not stored.
     */
    public static void setFavorite(final Context context, final int recipeId, final boolean isFavorite) {
        new Thread() {
            @Override
            public void run() {
                if (context != null && DatabaseManager.getInstance(context).hasRecipeWithId(recipeId)) {
                    Recipe recipe = DatabaseManager.getInstance(context).getRecipeWithId(recipeId);
                    if (recipe != null) {
                        if (isFavorite) {
                            // Marking a favorite stores the category GUID returned for a null
                            // argument and the current user from UserManager.
                            recipe.setRecipeCategoryId(CategoryGetter.getCategoryGuid(null));
                            recipe.setUser(UserManager.getInstance().getUser());
                        }
                        else {
                            // Unmarking clears the category, the private comment and the user
                            // together, so isFavorite then returns false.
                            recipe.setRecipeCategoryId(null);
                            recipe.setPrivateComment(null);
                            recipe.setUser(null);
                        }
                        DatabaseManager.getInstance(context).createOrUpdateRecipe(recipe);
                    }
                }
            }
        }.start();
    }

    /**
     * Uses the single suggestions tag, so it cancels whichever suggestion request is pending.
     */
    public static void cancelLastSeasonSuggestionsRequest(Context context) {
        if (context != null) {
            VolleyManager.getInstance(context).cancelPendingRequests(TAG_REQUEST_LAST_SEASON_SUGGESTION);
        }
    }

    /**
     * The thematic id must match the one passed to getRecipeSelection, since it is part of the
     * tag.
     */
    public static void cancelRecipeSelectionRequest(Context context, int thematicId) {
        if (context != null) {
            VolleyManager.getInstance(context).cancelPendingRequests(TAG_REQUEST_RECIPE_SELECTION + thematicId);
        }
    }

    public static void cancelRecipeByAuthor(Context context, String author) {
        if (context != null) {
            VolleyManager.getInstance(context).cancelPendingRequests(TAG_REQUEST_RECIPE_BY_AUTHOR + author);
        }
    }

    public static void cancelRandomRecipeRequest(Context context) {
        if (context != null) {
            VolleyManager.getInstance(context).cancelPendingRequests(TAG_REQUEST_RANDOM_RECIPE);
        }
    }

    /**
     * Saves search results from the older RecipeSearchResponse type, comparing its origin with the
     * MarmitonResponse constant. Non-web results are skipped, and every recipe is written on one
     * low-priority thread.
     */
    public static void save(final Context context, RecipeSearchResponse recipeSearchResponse) {
        if (recipeSearchResponse.getResponseOrigin() == MarmitonResponse.RESPONSE_ORIGIN_WEB_SERVICE) {
            final ArrayList<Recipe> recipes = recipeSearchResponse.getRecipes();
            submitThreadWithLowPriority(new Thread(new Runnable() {
                @Override
                public void run() {
                    if (context != null) {
                        long time = System.currentTimeMillis();
                        for(Recipe recipe : recipes) {
                            DatabaseManager.getInstance(context).createOrUpdateRecipe(recipe);
                        }
                        Log.i("MarmitonThreadManager", "Save Search Recipe time : " + (float)(System.currentTimeMillis() - time) + " ms");
                    }
                }
            }));
        }
    }

    /**
     * Overwrites the category, private comment and user of a stored recipe with the values given,
     * including nulls, and saves it on the calling thread. Returns true only when the recipe was
     * found and rewritten.
     */
    public static boolean updateRecipe(Context mContext, int recipeId, String recipeCategoryId, String privateComment, User user) {
        boolean value = false;
        if (mContext != null && DatabaseManager.getInstance(mContext).hasRecipeWithId(recipeId)) {
            Recipe internalRecipe = DatabaseManager.getInstance(mContext).getRecipeWithId(recipeId);
            if (internalRecipe != null) {
                internalRecipe.setRecipeCategoryId(recipeCategoryId);
                internalRecipe.setPrivateComment(privateComment);
                internalRecipe.setUser(user);
                DatabaseManager.getInstance(mContext).createOrUpdateRecipe(internalRecipe);
                value = true;
            }
        }
        return value;
    }

    /**
     * Same as the three-argument form with checkUser false, so the category, comment and user on
     * fullRecipe are kept.
     */
    public static void updateRecipe(Context mContext, Recipe fullRecipe) {
        updateRecipe(mContext, fullRecipe, false);
    }

    /**
     * Fills fullRecipe in place from the stored copy and writes nothing to the database; when the
     * recipe is not stored, fullRecipe is left untouched.
     */
    public static void updateRecipe(Context mContext, Recipe fullRecipe, boolean checkUser) {
        if (mContext != null && fullRecipe != null && DatabaseManager.getInstance(mContext).hasRecipeWithId(fullRecipe.getRecipeId())) {
            Recipe internalRecipe = DatabaseManager.getInstance(mContext).getRecipeWithId(fullRecipe.getRecipeId());
            if (internalRecipe != null) {
                // History always comes from the stored copy, so a recipe from the network keeps
                // its history.
                fullRecipe.setHistory(internalRecipe.getHistory());
                // With checkUser true, the stored category, private comment and user replace
                // whatever fullRecipe carried.
                if (checkUser) {
                    fullRecipe.setRecipeCategoryId(internalRecipe.getRecipeCategoryId());
                    fullRecipe.setPrivateComment(internalRecipe.getPrivateComment());
                    fullRecipe.setUser(internalRecipe.getUser());
                }
                // Only a light incoming recipe is filled in, and only from a stored copy that is
                // entirely loaded. For example, a light search result for a recipe already fully
                // stored gets its servings, pictures count, preparation list and other details,
                // and is then itself marked entirely loaded.
                if (!fullRecipe.isEntirelyLoaded() && internalRecipe.isEntirelyLoaded()) {
                    /* Update some values only if we are a light recipe */
                    fullRecipe.setPicturesCount(internalRecipe.getPicturesCount());
                    fullRecipe.setServingsCount(internalRecipe.getServingsCount());
                    fullRecipe.setEntirelyLoaded(internalRecipe.isEntirelyLoaded());
                    fullRecipe.setServingsEnable(internalRecipe.isServingsEnable());
                    fullRecipe.setServingsType(internalRecipe.getServingsType());
                    fullRecipe.setPageURL(internalRecipe.getPageURL());
                    fullRecipe.setPreparationList(internalRecipe.getPreparationList());
                    fullRecipe.setAuthorComment(internalRecipe.getAuthorComment());
                    fullRecipe.setAssociatedRecipes(internalRecipe.getAssociatedRecipes());
                }
            }
        }
    }

    /**
     * Used by the list loaders. It writes every item of a web-service response on one low-priority
     * thread and skips responses from any other origin.
     */
    private static void saveAll(final Context context, MarmitonResponse2<Recipe> response) {
        if (response.getResponseOrigin() == MarmitonResponse2.ResponseOrigin.RESPONSE_ORIGIN_WEB_SERVICE) {
            final ArrayList<Recipe> recipes = response.getItems();
            submitThreadWithLowPriority(new Thread(new Runnable() {
                @Override
                public void run() {
                    if (context != null) {
                        long time = System.currentTimeMillis();
                        for(Recipe recipe : recipes) {
                            DatabaseManager.getInstance(context).createOrUpdateRecipe(recipe);
                        }
                        Log.i("MarmitonThreadManager", "Save All Recipe time : " + (float)(System.currentTimeMillis() - time) + " ms");
                    }
                }
            }));
        }
    }

    /**
     * Replaces stored suggestions with those in a web-service response; responses from any other
     * origin are ignored. With async false the work runs on the caller's thread, which
     * getLastSeasonSuggestions needs so that it can read the results back straight away.
     */
    public static void saveLastSeasonSuggestions(final Context context, MarmitonResponse2<Recipe> response, boolean async) {
        if (response.getResponseOrigin() == MarmitonResponse2.ResponseOrigin.RESPONSE_ORIGIN_WEB_SERVICE) {
            final ArrayList<Recipe> recipes = response.getItems();

            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    if (context != null) {
                        long time = System.currentTimeMillis();
                        ArrayList<LastSeasonSuggestion> suggestions = new ArrayList<LastSeasonSuggestion>();
                        // One Date is stamped on every new suggestion and then passed to
                        // deleteOldLastSeasonSuggestions, so the batch just written and the
                        // deletion share the same cut-off value.
                        Date date = new Date();
                        for(Recipe recipe : recipes) {
                            suggestions.add(new LastSeasonSuggestion(recipe, date));
                        }
                        // Creating or updating comes before the delete, so the new suggestions are
                        // stored before deleteOldLastSeasonSuggestions runs with the shared date.
                        DatabaseManager.getInstance(context).createOrUpdateLastSeasonSuggestions(suggestions);
                        DatabaseManager.getInstance(context).deleteOldLastSeasonSuggestions(date);
                        Log.i("MarmitonThreadManager", "Save Last Season Suggestions time : " + (float)(System.currentTimeMillis() - time) + " ms");
                    }
                }
            });
            
            if (async) {
                ThreadManager.submitThreadWithLowPriority(thread);
            }
            else {
                // Calling run directly executes the Runnable synchronously on the current thread;
                // the Thread object is never started.
                thread.run();
            }
        }
    }
}
