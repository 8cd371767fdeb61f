/*
 * Loads recipe videos either from the local database or from the web service, and keeps the two in
 * step. Both getVideo overloads do their work inside a task handed to submitRunnable. Each first
 * asks whether stored data can answer, and otherwise queues a Volley GET tagged TAG_REQUEST_VIDEO.
 * A successful response is enriched on a fresh thread with the stored video flag and the favourite
 * state of the linked recipe, handed to the listener, then persisted on a low-priority thread. On
 * a network error, stored videos are returned when any exist, else the error callback fires.
 * Per-recipe freshness is tracked with SharedPreferences timestamps.
 */
package com.calvifen.marmiton.base.model.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calvifen.marmiton.base.Connectivity;
import com.calvifen.marmiton.base.helper.CategoryGetter;
import com.calvifen.marmiton.base.model.WS.UrlBuilder;
import com.calvifen.marmiton.base.model.WS.VolleyManager;
import com.calvifen.marmiton.base.model.WS.request.VideoJsonRequest;
import com.calvifen.marmiton.base.model.WS.response.MarmitonResponse2;
import com.calvifen.marmiton.base.model.database.DatabaseManager;
import com.calvifen.marmiton.base.model.entity.Recipe;
import com.calvifen.marmiton.base.model.entity.Video;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import static com.calvifen.marmiton.base.helper.ErrorManager.*;

public class VideoManager extends ThreadManager {

    /**
     * Used twice, in two ways: it is OR-ed with the GET method code for the connectivity check,
     * but passed as a separate argument to callErrorFromVolley.
     */
    private static final int ERROR_TYPE = ERROR_CODE_REQUEST_TYPE_VIDEO;

    /**
     * Both getVideo overloads and cancelRequest share this tag. Queueing any video request
     * therefore cancels whichever one is still pending, and cancelRequest stops both kinds.
     */
    private static final String TAG_REQUEST_VIDEO = "request_video";

    /**
     * Fetches the videos for one recipe. A null listener returns at once, before any database or
     * network work, since nothing could receive the result.
     */
    public static void getVideo(final Context context, final int recipeId, final ManagerListener<Video> l) {
        if (l == null) {
            return;
        }

        // The listener is held only weakly, so a queued request or background thread does not keep
        // the caller alive. The success and error paths each get their own reference to the same
        // listener.
        final WeakReference<ManagerListener<Video>> weakReference = new WeakReference<>(l);
        final WeakReference<ManagerListener<Video>> errorWeakReference = new WeakReference<>(l);

        submitRunnable(new Runnable() {
            @Override
            public void run() {
                // Si nous sommes en Low Connectivity, ou qu'on une mise à jour n'est pas nécessaire
                // En fonction de Connectivity.getConnectivityMode()
                // On récupère l'objet en base de données et on l'envoie sur le Listener
                final MarmitonResponse2<Video> videoResponse = readDBIfNeeded(context, recipeId);
                // A non-null result means readDBIfNeeded judged the stored copy fresh enough for
                // the current connectivity mode, so no request is made at all.
                if (videoResponse != null) {
                    callSuccess(weakReference, videoResponse);

                }
                // Si la requête est nécessaire
                else if (hasConnectivity(context, errorWeakReference, ERROR_CODE_REQUEST_METHOD_GET | ERROR_TYPE)) {
                    final String videoUrl = UrlBuilder.getVideo(context, recipeId);

                    VideoJsonRequest request = new VideoJsonRequest(
                            Request.Method.GET,
                            videoUrl,
                            null,
                            new Response.Listener<MarmitonResponse2<Video>>() {
                                @Override
                                public void onResponse(final MarmitonResponse2<Video> response) {
                                    // The per-item database lookups run on a new thread so they
                                    // stay off the thread that delivers Volley responses.
                                    Thread t = new Thread() {
                                        @Override
                                        public void run() {
                                            // Items with a nonzero recipe id get the stored flag
                                            // and the favourite state taken from the stored
                                            // recipe. A null or empty category id marks the video
                                            // not favourite and clears its user. Any non-empty id
                                            // marks it favourite and copies the recipe's user.
                                            // Items with recipe id 0 only receive addFlag.
                                            for (Video item : response.getItems()) {
                                                int idRecipe = item.getRecipeId();
                                                if (idRecipe != 0 && context != null) {

                                                    // Si la vidéo existe déjà en base de donnée
                                                    if (DatabaseManager.getInstance(context).hasVideoWithId(item.getVideoId())) {
                                                        // On la récupère pour récupérer son flag
                                                        Video video = DatabaseManager.getInstance(context).getVideoWithId(item.getVideoId());
                                                        // Copying the stored flag onto the incoming item
                                                        // keeps it when save later writes this item over the
                                                        // stored one.
                                                        item.setFlag(video.getFlag());
                                                    }

                                                    // Si La vidéo est a une recette stockée en base de donnée
                                                    if (DatabaseManager.getInstance(context).hasRecipeWithId(idRecipe)) {
                                                        //On Récupère la recette en base
                                                        Recipe recipe = DatabaseManager.getInstance(context).getRecipeWithId(idRecipe);
                                                        // Si la recette est dans "Ma Recapes" (donc a une catégorie associée)
                                                        if (TextUtils.isEmpty(recipe.getRecipeCategoryId())) {
                                                            // On affiche la vidéo comme "jamais sauvegardée"
                                                            item.setFavorite(false);
                                                            item.setUser(null);
                                                        } else {
                                                            // Sinon on affiche la vidéo comme "déja en Ma Recipe"
                                                            item.setFavorite(true);
                                                            item.setUser(recipe.getUser());
                                                        }
                                                    }
                                                }

                                                // Flag 0 is added here, while the list overload adds
                                                // a value chosen from orderBy.
                                                item.addFlag(0);
                                            }

                                            // The key is "video_last_update" plus the recipe id,
                                            // the same key readDBIfNeeded reads for its freshness
                                            // check. It is written before the listener is called.
                                            updateRequestTime(context, "video_last_update" + recipeId);
                                            // The listener receives the enriched items first.
                                            // Persistence follows on a low-priority thread, and
                                            // only if the response reports web-service origin.
                                            callSuccess(weakReference, response);
                                            save(context, response);

                                        }
                                    };
                                    t.start();
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // On a network error, the stored copy of this video is returned;
                                    // with none stored, the error callback fires.
                                    final MarmitonResponse2<Video> videoResponse = getVideoResponse(context, recipeId);
                                    if (videoResponse != null) {
                                        callSuccess(weakReference, videoResponse);
                                    } else {
                                        callErrorFromVolley(error, errorWeakReference, ERROR_CODE_REQUEST_METHOD_GET, ERROR_TYPE);
                                    }
                                }
                            }
                    );

                    // With a null context the request is built but never queued, so neither
                    // callback fires and the listener hears nothing.
                    if (context != null) {
                        // Any earlier video request, from either overload, is cancelled before
                        // this one is queued. A late response for an older query is then not
                        // delivered after a newer call.
                        VolleyManager.getInstance(context).cancelPendingRequests(TAG_REQUEST_VIDEO);
                        VolleyManager.getInstance(context).addToRequestQueue(context, request, TAG_REQUEST_VIDEO, true);
                    }
                }
            }
        });

    }


    /**
     * Fetches a video list for the given index and orderBy, which UrlBuilder turns into the
     * request URL. orderBy must be non-null, because the switch below throws NullPointerException
     * on a null String.
     */
    public static void getVideo(final Context context, final int index, final String orderBy, final ManagerListener<Video> l) {
        if (l == null) {
            return;
        }

        final WeakReference<ManagerListener<Video>> weakReference = new WeakReference<>(l);
        final WeakReference<ManagerListener<Video>> errorWeakReference = new WeakReference<>(l);

        submitRunnable(new Runnable() {
            @Override
            public void run() {
                // The no-argument readDBIfNeeded returns null. This overload therefore never
                // answers from stored data up front and always goes on to the connectivity check.
                final MarmitonResponse2<Video> videoResponse = readDBIfNeeded();
                if (videoResponse != null) {
                    callSuccess(weakReference, videoResponse);

                }
                // Si la requête est nécessaire
                else if (hasConnectivity(context, errorWeakReference, ERROR_CODE_REQUEST_METHOD_GET | ERROR_TYPE)) {
                    final String videoUrl = UrlBuilder.getVideo(context, index, orderBy);

                    VideoJsonRequest request = new VideoJsonRequest(
                            Request.Method.GET,
                            videoUrl,
                            null,
                            new Response.Listener<MarmitonResponse2<Video>>() {
                                @Override
                                public void onResponse(final MarmitonResponse2<Video> response) {
                                    Thread t = new Thread() {
                                        @Override
                                        public void run() {

                                            // Every item in this response gets the same added
                                            // flag, chosen from orderBy: "default" adds 1, "date"
                                            // 16, "views" 256 and "shares" 4096. Any other string
                                            // leaves 0.
                                            int flag = 0;

                                            switch (orderBy) {
                                                case "default":
                                                    flag = 1;
                                                    break;
                                                case "shares":
                                                    flag = 4096;
                                                    break;
                                                case "date":
                                                    flag = 16;
                                                    break;
                                                case "views":
                                                    flag = 256;
                                                    break;
                                            }

                                            // Same merge as the single-recipe path: the stored
                                            // flag and the recipe favourite state are copied in,
                                            // then the order flag is added. For example, orderBy
                                            // "views" adds 256 to each item.
                                            for (Video item : response.getItems()) {
                                                int idRecipe = item.getRecipeId();
                                                if (context != null && idRecipe != 0) {

                                                    // Si la vidéo existe déjà en base de donnée
                                                    if (DatabaseManager.getInstance(context).hasVideoWithId(item.getVideoId())) {
                                                        // On la récupère pour récupérer son flag
                                                        Video video = DatabaseManager.getInstance(context).getVideoWithId(item.getVideoId());
                                                        item.setFlag(video.getFlag());
                                                    }

                                                    // Si La vidéo est a une recette stockée en base de donnée
                                                    if (DatabaseManager.getInstance(context).hasRecipeWithId(idRecipe)) {
                                                        //On Récupère la recette en base
                                                        Recipe recipe = DatabaseManager.getInstance(context).getRecipeWithId(idRecipe);
                                                        // Si la recette est dans "Ma Recapes" (donc a une catégorie associée)
                                                        if (TextUtils.isEmpty(recipe.getRecipeCategoryId())) {
                                                            // On affiche la vidéo comme "jamais sauvegardée"
                                                            item.setFavorite(false);
                                                            item.setUser(null);
                                                        } else {
                                                            // Sinon on affiche la vidéo comme "déja en Ma Recipe"
                                                            item.setFavorite(true);
                                                            item.setUser(recipe.getUser());
                                                        }
                                                    }
                                                }

                                                item.addFlag(flag);
                                            }

                                            // Unlike the single-recipe path, no per-recipe
                                            // timestamp is written before the listener is called.
                                            // Only save records the general "video_last_update"
                                            // key.
                                            callSuccess(weakReference, response);
                                            save(context, response);

                                        }
                                    };
                                    t.start();
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // Falls back to every stored video, not only those matching
                                    // index or orderBy. An empty table still counts as a result,
                                    // so the error callback fires only when getVideos returns null
                                    // or context is null.
                                    final MarmitonResponse2<Video> videoResponse = getVideoResponse(context);
                                    if (videoResponse != null) {
                                        callSuccess(weakReference, videoResponse);
                                    } else {
                                        callErrorFromVolley(error, errorWeakReference, ERROR_CODE_REQUEST_METHOD_GET, ERROR_TYPE);
                                    }
                                }
                            }
                    );

                    if (context != null) {
                        VolleyManager.getInstance(context).cancelPendingRequests(TAG_REQUEST_VIDEO);
                        VolleyManager.getInstance(context).addToRequestQueue(context, request, TAG_REQUEST_VIDEO, true);
                    }
                }
            }
        });
    }

    /**
     * Wraps every stored video in a database-origin response. Returns null when context is null or
     * getVideos returns null; an empty collection gives a response with zero items.
     */
    private static MarmitonResponse2<Video> getVideoResponse(Context context) {
        MarmitonResponse2<Video> videoMarmitonResponse = null;
        if (context != null) {
            Collection<Video> videos = DatabaseManager.getInstance(context).getVideos();
            if (videos != null) {
                ArrayList<Video> videoList = new ArrayList<>(videos);
                videoMarmitonResponse = new MarmitonResponse2<>(videoList.size(), videoList, MarmitonResponse2.ResponseOrigin.RESPONSE_ORIGIN_DATABASE);
            }
        }
        return videoMarmitonResponse;
    }

    /**
     * Looks up one stored video by passing recipeId to getVideoWithId, and wraps it in a
     * single-item, database-origin response. Returns null when context is null or nothing is
     * found.
     */
    private static MarmitonResponse2<Video> getVideoResponse(Context context, final int recipeId) {
        MarmitonResponse2<Video> videoMarmitonResponse = null;
        if (context != null) {
            Video video = DatabaseManager.getInstance(context).getVideoWithId(recipeId);
            if (video != null) {
                ArrayList<Video> videos = new ArrayList<>();
                videos.add(video);
                videoMarmitonResponse = new MarmitonResponse2<>(videos.size(), videos, MarmitonResponse2.ResponseOrigin.RESPONSE_ORIGIN_DATABASE);
            }
        }
        return videoMarmitonResponse;
    }

    /**
     * Decides whether stored data may answer without a request. The connectivity mode is consulted
     * only when hasVideoWithId(recipeId) is true; otherwise the result stays null and the caller
     * goes to the network.
     */
    private static MarmitonResponse2<Video> readDBIfNeeded(Context context, int recipeId) {
        // Je verifie si je dois faire une requete
        MarmitonResponse2<Video> videoMarmitonResponse = null;
        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("com.calvifen.marmiton.recipe", Context.MODE_PRIVATE);
            // Je vérifie si l'objet est en base de données.
            if (DatabaseManager.getInstance(context).hasVideoWithId(recipeId)) {
                switch (Connectivity.getConnectivityMode(context)) {
                    case 0:
                        // Je ne fais rien, la requete n'a pas lieu et je renvoie le POJO en base de donnée.
                        videoMarmitonResponse = getVideoResponse(context, recipeId);
                        break;
                    // Si la connexion est Low, je renvoie toujours le POJO en base de donnée.
                    case 1:
                        videoMarmitonResponse = getVideoResponse(context, recipeId);
                        break;
                    // Si la connexion est Medium, je donne l'objet en base s'il a été crée (ou mis à jour)
                    // Il y a 3 semaines.
                    case 2:
                        // A missing timestamp reads as 0, so the age equals the whole current
                        // epoch time and far exceeds three weeks, forcing a request. An update 10
                        // days ago is within 21 days, so the stored copy is returned.
                        long updatetime = sharedPreferences.getLong("video_last_update" + recipeId, 0);
                        if ((Calendar.getInstance().getTimeInMillis() - updatetime) <= DateUtils.WEEK_IN_MILLIS * 3) {
                            videoMarmitonResponse = getVideoResponse(context, recipeId);
                        }
                        break;
                    // Si la connexion est Full, je donne l'objet en base s'il a été crée (ou mis à jour)
                    // Il y a 4 jours.
                    case 3:
                        // Example: an update 5 days ago gives an age of 5 × DAY_IN_MILLIS, above
                        // the 4-day limit. The result stays null and getVideo makes a request.
                        long updatetime1 = sharedPreferences.getLong("video_last_update" + recipeId, 0);
                        if ((Calendar.getInstance().getTimeInMillis() - updatetime1) <= DateUtils.DAY_IN_MILLIS * 4) {
                            videoMarmitonResponse = getVideoResponse(context, recipeId);
                        }
                        break;
                    // Any other mode value leaves the result null, which sends the caller to the
                    // network.
                    default:
                        break;
                }
            }
        }
        return videoMarmitonResponse;
    }

    /**
     * Always returns null, so the list overload of getVideo never skips its request.
     */
    private static MarmitonResponse2<Video> readDBIfNeeded() {
        return null;
    }

    // _______________ UTILS _________________//

    public static void cancelRequest(Context context) {
        // Cancels any pending request carrying TAG_REQUEST_VIDEO, whichever overload queued it; a
        // null context does nothing.
        if (context != null) {
            VolleyManager.getInstance(context).cancelPendingRequests(TAG_REQUEST_VIDEO);
        }
    }

    /**
     * Persists only responses whose origin is the web service, so the database-origin responses
     * built by the fallback paths are never written back. The item list is captured before the
     * thread runs, and each item is created or updated one by one.
     */
    private static void save(Context context, MarmitonResponse2<Video> videoMarmitonResponse) {
        if (videoMarmitonResponse.getResponseOrigin() == MarmitonResponse2.ResponseOrigin.RESPONSE_ORIGIN_WEB_SERVICE) {
            final ArrayList<Video> videos = videoMarmitonResponse.getItems();
            Thread r = new Thread(new Runnable() {
                @Override
                public void run() {
                    if (context != null) {
                        final long start = System.currentTimeMillis();

                        for (Video item : videos) {
                            DatabaseManager.getInstance(context).createOrUpdateVideo(item);
                        }

                        // Stamps the general "video_last_update" key, without a recipe id, after
                        // all items are written.
                        updateRequestTime(context, "video_last_update");

                        Log.i("MarmitonThreadManager", "Save Videos time : " + (float) (System.currentTimeMillis() - start) + " ms");
                    }
                }
            });
            // The thread goes through ThreadManager's low-priority submission instead of being
            // started directly.
            submitThreadWithLowPriority(r);
        }
    }

    /**
     * Saves the user's favourite choice for a video. If the video has a nonzero recipe id and that
     * recipe is stored, the recipe is updated first. The video itself is written in either case,
     * even when no recipe matches.
     */
    public static void save(final Context context, final Video video) {
        final Thread t1 = new Thread(new Runnable() {
            @Override
            public void run() {
                if (context != null) {
                    long start = System.currentTimeMillis();

                    final int recipeId = video.getRecipeId();
                    if (recipeId != 0 && DatabaseManager.getInstance(context).hasRecipeWithId(recipeId)) {
                        Recipe recipe = DatabaseManager.getInstance(context).getRecipeWithId(recipeId);

                        // Favourite sets the recipe's category to
                        // CategoryGetter.getCategoryGuid(null) and its user to the current
                        // UserManager user. Otherwise category, private comment and user are
                        // cleared. The getVideo paths treat a non-empty category id as favourite,
                        // so this is what flips that state on the next fetch.
                        if (video.isFavorite()) {
                            recipe.setRecipeCategoryId(CategoryGetter.getCategoryGuid(null));
                            recipe.setUser(UserManager.getInstance().getUser());
                        } else {
                            recipe.setRecipeCategoryId(null);
                            recipe.setPrivateComment(null);
                            recipe.setUser(null);
                        }

                        DatabaseManager.getInstance(context).createOrUpdateRecipe(recipe);
                    }

                    DatabaseManager.getInstance(context).createOrUpdateVideo(video);
                    Log.i("MarmitonThreadManager", "Save Home time : " + (float) (System.currentTimeMillis() - start) + " ms");

                }

            }
        });

        // The thread is handed to submitThreadWithLowPriority rather than started here.
        submitThreadWithLowPriority(t1);
    }

}
