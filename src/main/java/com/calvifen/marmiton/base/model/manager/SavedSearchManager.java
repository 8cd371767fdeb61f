/*
 * Reads and writes saved searches on background threads and reports results to a listener on the
 * main thread. Lookups run on the shared pool from ThreadManager and build a response from the
 * database. They then post either onLoadSuccess or a saved-search not-found error through a weak
 * reference. One saved search is marked as the home search by keeping its id in shared
 * preferences. The last-searches list leaves that id out, and saveAsHomeSearch overwrites that row
 * instead of adding another.
 */
package com.calvifen.marmiton.base.model.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.calvifen.marmiton.base.model.WS.response.SavedSearchResponse;
import com.calvifen.marmiton.base.model.WS.response.MarmitonResponse;
import com.calvifen.marmiton.base.model.database.DatabaseManager;
import com.calvifen.marmiton.base.model.entity.SavedSearch;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import static com.calvifen.marmiton.base.helper.ErrorManager.*;

public class SavedSearchManager extends ThreadManager {

    /**
     * Callers get onLoadSuccess with a database-origin response, or onLoadError from the inherited
     * interface with an OR-combined error code.
     */
    public interface SavedSearchManagerListener extends ErrorManagerListener { void onLoadSuccess(SavedSearchResponse models); }
    /**
     * OR-ed into every error code from this class so the listener can tell the failure came from a
     * saved search request.
     */
    private static final int ERROR_TYPE = ERROR_CODE_REQUEST_TYPE_SAVED_SEARCH;
    /**
     * Sentinel returned when no home id is stored; any id greater than it counts as a real row id,
     * so 0 is valid.
     */
    private static final int NO_SAVED_SEARCH_ID = -1;

    /*********************************
     * SAVED SEARCH WITH ITS ID METHOD
     ********************************/

    public static void getSavedSearch(final Context ctx, final int savedSearchId, final SavedSearchManagerListener listener) {
        // A null listener skips the whole call, including the database read. The listener is held
        // weakly so the queued task does not keep it alive; if it is collected before the
        // main-thread post runs, the result is dropped without a callback.
        if (listener != null) {
            final WeakReference<SavedSearchManagerListener> weakReference = new WeakReference<>(listener);
            submitRunnable(new Runnable() {
                @Override
                public void run() {

                    // Runs on a pool thread; a null result means either no context or no row with
                    // that id, and both surface as the same not-found error.
                    final SavedSearchResponse response = getSavedSearchResponse(ctx, savedSearchId);
                    if (response != null) {
                        submitOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                if (weakReference.get() != null) {
                                    weakReference.get().onLoadSuccess(response);
                                }
                            }
                        });
                    } else {
                        submitOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                if (weakReference.get() != null) {
                                    weakReference.get().onLoadError(ERROR_CODE_REQUEST_METHOD_GET | ERROR_CODE_REQUEST_FAIL_SAVED_SEARCH_NOT_FOUND | ERROR_TYPE);
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    private static SavedSearchResponse getSavedSearchResponse(Context ctx, int savedSearchId) {
        SavedSearchResponse response = null;

        if (ctx != null) {
            SavedSearch savedSearch = DatabaseManager.getInstance(ctx).getSavedSearchWithId(savedSearchId);
            if (savedSearch != null) {
                ArrayList<SavedSearch> items = new ArrayList<>();
                items.add(savedSearch);
                // A single lookup always yields a count of 1 and a one-item list.
                response = new SavedSearchResponse(1, items, MarmitonResponse.RESPONSE_ORIGIN_DATABASE);
            }
        }

        return response;
    }

    /*****************************************
     * LAST SAVED SEARCHES
     ****************************************/

    public static void getLastSavedSearches(final Context ctx, final long limit, final SavedSearchManagerListener listener) {
        if (listener != null) {
            final WeakReference<SavedSearchManagerListener> weakReference = new WeakReference<>(listener);
            submitRunnable(new Runnable() {

                @Override
                public void run() {
                    final SavedSearchResponse response = getLastSavedSearchesResponse(ctx, limit);
                    if (response != null) {
                        submitOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                if (weakReference.get() != null) {
                                    weakReference.get().onLoadSuccess(response);
                                }
                            }
                        });
                    } else {
                        // callError posts to the main thread and checks the weak reference there,
                        // like the inline post in getSavedSearch.
                        callError(weakReference, ERROR_CODE_REQUEST_METHOD_GET | ERROR_CODE_REQUEST_FAIL_SAVED_SEARCH_NOT_FOUND | ERROR_TYPE);
                    }
                }
            });
        }
    }

    private static SavedSearchResponse getLastSavedSearchesResponse(Context ctx, long limit) {
        SavedSearchResponse response = null;

        // the home saved search is left out of the list
        ArrayList<Integer> ids = new ArrayList<>();
        // If no home search is stored, the exclusion list holds the sentinel -1 instead of a real
        // id.
        ids.add(getHomeSavedSearchId(ctx));
        Collection<SavedSearch> savedSearches = DatabaseManager.getInstance(ctx).getLastSavedSearches(limit, ids);

        // Only a null collection leads to an error; an empty one becomes a success with a count of
        // 0.
        if (savedSearches != null) {
            response = new SavedSearchResponse(savedSearches.size(), new ArrayList<>(savedSearches), MarmitonResponse.RESPONSE_ORIGIN_DATABASE);
        }

        return response;
    }

    /*****************************************
     * GET HOME SAVED SEARCHES
     ****************************************/

    public static void getHomeSavedSearch(final Context ctx, final SavedSearchManagerListener listener) {

        if (listener != null) {
            // Read on the caller's thread, before any work is queued.
            int id = getHomeSavedSearchId(ctx);
            if (id > NO_SAVED_SEARCH_ID) {
                getSavedSearch(ctx, id, listener);
            } else {
                // Reported synchronously on the caller's thread, unlike the other errors in this
                // class, which are posted to the main thread.
                listener.onLoadError(ERROR_CODE_REQUEST_METHOD_GET | ERROR_CODE_REQUEST_FAIL_SAVED_SEARCH_NOT_FOUND | ERROR_TYPE);
            }
        }
    }

    /*****************************************
     * SAVE SAVED SEARCH
     ****************************************/

    public static void save(final Context ctx, final SavedSearch savedSearch) {

        submitThreadWithLowPriority(new Thread(new Runnable() {
            @Override
            public void run() {
                // Nothing is read or written when the context is null.
                if (ctx != null) {
                    long time = System.currentTimeMillis();
                    // Searches are deduplicated by query text. When a row with the same query
                    // exists, its id is copied onto the passed object, so the write updates that
                    // row instead of adding a new one. The caller's object is changed in place.
                    SavedSearch previousSavedSearch = DatabaseManager.getInstance(ctx).getSavedSearchWithQuery(savedSearch.getQuery());
                    if (previousSavedSearch != null) {
                        savedSearch.setSavedSearchId(previousSavedSearch.getSavedSearchId());
                    }
                    DatabaseManager.getInstance(ctx).createOrUpdateSavedSearch(savedSearch);
                    time = System.currentTimeMillis() - time;

                    Log.i(TAG, "Save SavedSearch time : " + ((float) time) + " ms");
                }
            }
        }));
    }

    /*****************************************
     * SAVE SAVED SEARCH AS HOME SAVED SEARCH
     ****************************************/

    public static void saveAsHomeSearch(final Context ctx, final SavedSearch savedSearch) {

        submitThreadWithLowPriority(new Thread(new Runnable() {
            @Override
            public void run() {
                long time = System.currentTimeMillis();

                // Example: the first call finds no stored id (-1), so the object keeps its own id
                // and is written. Later calls find the stored id and overwrite that same row.
                int homeSearchId = getHomeSavedSearchId(ctx);
                if (homeSearchId > NO_SAVED_SEARCH_ID) {
                    savedSearch.setSavedSearchId(homeSearchId);
                }

                DatabaseManager.getInstance(ctx).createOrUpdateSavedSearch(savedSearch);

                // Only the first home save records an id. The id is read from the object after the
                // write, so it is whatever createOrUpdateSavedSearch left there.
                if (ctx != null && homeSearchId == NO_SAVED_SEARCH_ID) {
                    setHomeSavedSearchId(ctx, savedSearch.getSavedSearchId());
                }

                time = System.currentTimeMillis() - time;

                Log.i(TAG, "Save home SavedSearch time : " + ((float) time) + " ms");

            }
        }));
    }

    /*****************************************
     * USE SHARED PREFERENCES FOR HOME SAVED SEARCH
     ****************************************/

    private static int getHomeSavedSearchId(Context ctx) {

        // Both accessors use the same private preferences file and the key home_search_id, the
        // only place the home search link is kept.
        SharedPreferences prefs = ctx.getSharedPreferences(
                "com.calvifen.marmiton", Context.MODE_PRIVATE);

        return prefs.getInt("home_search_id", NO_SAVED_SEARCH_ID);
    }

    private static void setHomeSavedSearchId(Context ctx, int id) {
        SharedPreferences prefs = ctx.getSharedPreferences(
                "com.calvifen.marmiton", Context.MODE_PRIVATE);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a following getHomeSavedSearchId already sees the new id.
        prefs.edit().putInt("home_search_id", id).apply();
    }
}
