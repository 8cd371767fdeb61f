/*
 * Sends a user's private annotation and category for one recipe to the web service, then brings
 * the locally known recipe in line with it. On a server answer, a background thread first tries
 * RecipeManager.updateRecipe; if that reports no update, it fetches the recipe through
 * RecipeManager.getRecipe and writes the category, annotation and user onto the first item
 * returned. The caller's callback is held only through weak references, and it hears success once
 * the server has answered, whether or not the local update worked. Requests are tagged per recipe
 * id, so a new post or cancelRequest drops the pending one for that recipe.
 */
package com.calvifen.marmiton.base.model.manager;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.calvifen.marmiton.base.model.WS.UrlBuilder;
import com.calvifen.marmiton.base.model.WS.VolleyManager;
import com.calvifen.marmiton.base.model.WS.request.BooleanJsonRequest;
import com.calvifen.marmiton.base.model.WS.response.BooleanResponse;
import com.calvifen.marmiton.base.model.WS.response.MarmitonResponse2;
import com.calvifen.marmiton.base.model.entity.Recipe;
import com.calvifen.marmiton.base.model.entity.User;

import java.lang.ref.WeakReference;
import static com.calvifen.marmiton.base.helper.ErrorManager.*;

public class AnnotationManager extends ThreadManager {

    /**
     * Combined with the recipe id, for example "request_annotation_42", so each recipe has its own
     * cancellable request.
     */
    private static final String TAG_REQUEST_ANNOTATION = "request_annotation_";

    /**
     * ORed with a request-method code to build the error codes passed to listeners.
     */
    private static final int ERROR_TYPE = ERROR_CODE_REQUEST_TYPE_ANNOTATION;

    // RecipeManager holds its listener weakly, so the inner one is kept here until it answers.
    private static ManagerListener<Recipe> listenerRecipe;

    /**
     * With a null callback nothing is sent at all; otherwise the request is sent only when
     * hasUserAndConnectivity returns true.
     */
    public static void postAnnotation(final Context context, final int recipeId, final String categoryGuid,
                                      final String annotation, BooleanManagerListener callback) {

        if (callback != null) {
            final WeakReference<BooleanManagerListener> weakCallback = new WeakReference<>(callback);
            if (hasUserAndConnectivity(context, weakCallback, ERROR_CODE_REQUEST_METHOD_POST | ERROR_TYPE)) {
                final User user = UserManager.getInstance().getUser();
                final WeakReference<BooleanManagerListener> weakReference = new WeakReference<>(callback);
                // The URL carries the user's pseudo, password, recipe id, category and annotation,
                // and the request below is sent with GET and no body.
                String url = UrlBuilder.postAnnotation(context, user.getPseudo(), user.getPassword(), recipeId,
                        categoryGuid, annotation);
                BooleanJsonRequest requestPost = new BooleanJsonRequest(Request.Method.GET, url, null, new Response.Listener<BooleanResponse>() {

                    @Override
                    public void onResponse(final BooleanResponse response) {
                        // The local update runs on its own thread, off the thread that delivers
                        // the response.
                        new Thread() {
                            @Override
                            public void run() {
                                boolean updated = RecipeManager.updateRecipe(context, recipeId, categoryGuid,
                                        annotation, user);
                                if (!updated) {
                                    listenerRecipe = new ManagerListener<Recipe>() {
                                        @Override
                                        public void onLoadSuccess(MarmitonResponse2<Recipe> items) {
                                            // Takes the first returned recipe and edits it in
                                            // place.
                                            Recipe recipeToUpdate = items.getItems().get(0);
                                            recipeToUpdate.setRecipeCategoryId(categoryGuid);
                                            recipeToUpdate.setPrivateComment(annotation);
                                            recipeToUpdate.setUser(user);
                                            // The post already succeeded on the server, so the
                                            // original response is reported as a success here and
                                            // also when the fetch fails.
                                            callSuccessBoolean(weakReference, response);
                                            // Clearing the slot lets the listener be collected
                                            // once it has answered.
                                            listenerRecipe = null;
                                        }

                                        @Override
                                        public void onLoadError(int errorType) {
                                            callSuccessBoolean(weakReference, response);
                                            listenerRecipe = null;
                                        }
                                    };
                                    RecipeManager.getRecipe(context, recipeId, user, listenerRecipe);
                                } else {
                                    callSuccessBoolean(weakReference, response);
                                }
                            }
                        }.start();
                    }
                }, getErrorListener(weakCallback, ERROR_CODE_REQUEST_METHOD_POST, ERROR_TYPE));
                // Add request to the volley
                if (context != null) {
                    // Cancelling first leaves only the newest annotation request queued for this
                    // recipe.
                    VolleyManager.getInstance(context).cancelPendingRequests(TAG_REQUEST_ANNOTATION + String.valueOf(recipeId));
                    VolleyManager.getInstance(context).addToRequestQueue(context, requestPost, TAG_REQUEST_ANNOTATION + String.valueOf(recipeId), false);
                }
            }
        }
    }


    /**
     * Drops any queued annotation request for this recipe; a response that has already arrived
     * still runs its thread.
     */
    public static void cancelRequest(Context context, int recipeId) {
        if (context != null) {
            VolleyManager.getInstance(context).cancelPendingRequests(TAG_REQUEST_ANNOTATION + String.valueOf(recipeId));
        }
    }


}
