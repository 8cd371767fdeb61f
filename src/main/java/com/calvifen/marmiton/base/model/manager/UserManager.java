/*
 * Keeps the signed-in user as a process-wide singleton and runs the account web calls: login by
 * credentials, Google Plus or Facebook id, sign-up, profile update, password reset and Facebook
 * link or unlink. Each login call sets the current user, persists it and then loads the cookbook;
 * only when that load finishes are the caller and the registered UserLogObserver objects notified.
 * init restores a user from SharedPreferences and the database. logout clears the stored
 * connection flag, detaches the user's data in the database on a separate thread and tells
 * observers. Callers and observers are held through weak references, so callbacks are skipped once
 * these objects are collected.
 */
package com.calvifen.marmiton.base.model.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calvifen.marmiton.base.helper.analytics.AppsFlyerHelper;
import com.calvifen.marmiton.base.helper.analytics.BatchHelper;
import com.calvifen.marmiton.base.model.WS.UrlBuilder;
import com.calvifen.marmiton.base.model.WS.VolleyManager;
import com.calvifen.marmiton.base.model.WS.request.BooleanJsonRequest;
import com.calvifen.marmiton.base.model.WS.request.UserJsonRequest;
import com.calvifen.marmiton.base.model.WS.response.BooleanResponse;
import com.calvifen.marmiton.base.model.WS.response.MarmitonResponse2;
import com.calvifen.marmiton.base.model.WS.response.UserResponse;
import com.calvifen.marmiton.base.model.database.DatabaseManager;
import com.calvifen.marmiton.base.model.entity.Home;
import com.calvifen.marmiton.base.model.entity.Recipe;
import com.calvifen.marmiton.base.model.entity.User;
import com.calvifen.marmiton.base.model.entity.Video;
import com.batch.android.Batch;

import java.lang.ref.WeakReference;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import static com.calvifen.marmiton.base.helper.ErrorManager.*;

/**
 * Extends ThreadManager for its background-thread helpers and for hasConnectivity,
 * getErrorListener, getSuccessListener and the callSuccess and callError helpers used below.
 */
public class UserManager extends ThreadManager {

    /**
     * Created lazily by getInstance and never reset, so every caller shares one user and one
     * observer list.
     */
    private static UserManager INSTANCE = null;
    private static final String TAG_REQUEST_LOGIN = "request_login";
    private static final String TAG_REQUEST_SIGNUP = "request_signup";
    private static final String TAG_REQUEST_RESET = "request_reset";
    private static final String TAG_REQUEST_FACEBOOK_LINK = "request_facebook_link";
    /**
     * Current user, or null after logout. isConnected additionally requires a non-empty guid.
     */
    private User user = null;
    /**
     * Observers are held weakly, and entries whose referent was collected stay in the list; the
     * loops below just skip them.
     */
    private ArrayList<WeakReference<UserLogObserver>> observers = new ArrayList<WeakReference<UserLogObserver>>();
    /**
     * Strong reference to the in-flight cookbook listener so it stays reachable until it fires. It
     * is cleared in both of its callbacks.
     */
    private ManagerListener<Recipe> listenerCookbook;

    private UserManager() {

    }

    /**
     * Synchronized so that concurrent first calls cannot create two instances.
     */
    public synchronized static UserManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new UserManager();
        }
        return INSTANCE;
    }

    /**
     * Restores a user only when every check passes: the 'user_pseudo' key exists, 'user_connected'
     * is true, the pseudo is non-empty and known to the database, and the stored user has a
     * pseudo, password and guid. If any check fails, user stays null.
     */
    public void init(Context context) {
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences("com.calvifen.marmiton.user", Context.MODE_PRIVATE);
            if (preferences.contains("user_pseudo")) {
                String pseudo = preferences.getString("user_pseudo", "");
                boolean connected = preferences.getBoolean("user_connected", false);
                if (connected && !TextUtils.isEmpty(pseudo) && DatabaseManager.getInstance(context).hasUserWithId(pseudo)) {
                    User savedUser = DatabaseManager.getInstance(context).getUserWithId(pseudo);
                    if (savedUser != null && !TextUtils.isEmpty(savedUser.getPseudo()) && !TextUtils.isEmpty(savedUser.getPassword()) && !TextUtils.isEmpty(savedUser.getGuid())) {
                        setUser(context, savedUser);
                        // Starts a cookbook load for the restored user. No listener is passed, so
                        // observers receive no onLogin from this path.
                        CookbookManager.getCookbook(context);
                    }
                }
            }

        }
    }

    /**
     * Adds without a duplicate check, so registering twice makes the observer receive each event
     * twice.
     */
    public void register(UserLogObserver observer) {
        if (observers != null) {
            observers.add(new WeakReference<UserLogObserver>(observer));
        }
    }
    /**
     * Matches by identity and removes only the first match. Returning right after remove is
     * required, because continuing the for-each after modifying the list would throw
     * ConcurrentModificationException.
     */
    public void unregister(UserLogObserver observer) {
        if (observers != null) {
            for (WeakReference<UserLogObserver> observerWeakReference : observers) {
                UserLogObserver userLogObserver = observerWeakReference.get();
                if (userLogObserver != null && userLogObserver == observer) {
                    observers.remove(observerWeakReference);
                    return;
                }
            }
        }
    }

    /**
     * Credential login. On success the user is held in memory, saved on a background thread, and
     * then the cookbook is requested. The caller's listener is answered from requestCookbook, not
     * from this response.
     */
    public void getUser(final Context context, String pseudo, String password, ManagerListener<Recipe> managerListener) {
        WeakReference<ManagerListener<Recipe>> weakReference = new WeakReference<ManagerListener<Recipe>>(managerListener);
        if (hasConnectivity(context, weakReference, ERROR_CODE_REQUEST_METHOD_GET | ERROR_CODE_REQUEST_TYPE_USER_MARMITON)) {
            final WeakReference<ManagerListener<Recipe>> successReference = new WeakReference<ManagerListener<Recipe>>(managerListener);
            String url = UrlBuilder.getMarmitonUser(context, pseudo, password);
            final UserJsonRequest request = new UserJsonRequest(context, Request.Method.GET, url, null, new Response.Listener<UserResponse>() {
                @Override
                public void onResponse(UserResponse response) {
                    UserManager.getInstance().setUser(context, response.getUser());
                    save(context, response);
                    requestCookbook(context, successReference);
                }
            }, getErrorListener(weakReference, ERROR_CODE_REQUEST_METHOD_GET, ERROR_CODE_REQUEST_TYPE_USER_MARMITON));
            if (context != null) {
                // All three login variants share TAG_REQUEST_LOGIN, so starting any login cancels
                // a pending login of any kind.
                VolleyManager.getInstance(context).cancelPendingRequests(TAG_REQUEST_LOGIN);
                VolleyManager.getInstance(context).addToRequestQueue(context, request, TAG_REQUEST_LOGIN, true);
            }
        }
    }

    /**
     * Same flow as getUser, keyed by Google Plus id. A null listener makes the whole call a no-op.
     */
    public void getUserFromGooglePlus(final Context context, long googleId, ManagerListener<Recipe> managerListener) {
        if (managerListener != null) {
            WeakReference<ManagerListener<Recipe>> weakReference = new WeakReference<ManagerListener<Recipe>>(managerListener);
            if (hasConnectivity(context, weakReference, ERROR_CODE_REQUEST_METHOD_GET | ERROR_CODE_REQUEST_TYPE_USER_GOOGLE_PLUS)) {
                final WeakReference<ManagerListener<Recipe>> successReference = new WeakReference<ManagerListener<Recipe>>(managerListener);
                String url = UrlBuilder.getMarmitonUserFromGooglePlus(context, googleId);
                final UserJsonRequest request = new UserJsonRequest(context, Request.Method.GET, url, null, new Response.Listener<UserResponse>() {
                    @Override
                    public void onResponse(UserResponse response) {
                        UserManager.getInstance().setUser(context, response.getUser());
                        save(context, response);
                        requestCookbook(context, successReference);
                    }
                }, getErrorListener(weakReference, ERROR_CODE_REQUEST_METHOD_GET, ERROR_CODE_REQUEST_TYPE_USER_GOOGLE_PLUS));
                if (context != null) {
                    VolleyManager.getInstance(context).cancelPendingRequests(TAG_REQUEST_LOGIN);
                    VolleyManager.getInstance(context).addToRequestQueue(context, request, TAG_REQUEST_LOGIN, true);
                }
            }
        }
    }

    /**
     * Same flow as getUser, keyed by Facebook id. A null listener makes the whole call a no-op.
     */
    public void getUserFromFacebook(final Context context, long facebookId, ManagerListener<Recipe> managerListener) {
        if (managerListener != null) {
            WeakReference<ManagerListener<Recipe>> weakReference = new WeakReference<ManagerListener<Recipe>>(managerListener);
            if (hasConnectivity(context, weakReference, ERROR_CODE_REQUEST_METHOD_GET | ERROR_CODE_REQUEST_TYPE_USER_FACEBOOK)) {
                final WeakReference<ManagerListener<Recipe>> successReference = new WeakReference<ManagerListener<Recipe>>(managerListener);
                String url = UrlBuilder.getMarmitonUserFromFacebook(context, facebookId);
                final UserJsonRequest request = new UserJsonRequest(context, Request.Method.GET, url, null, new Response.Listener<UserResponse>() {
                    @Override
                    public void onResponse(UserResponse response) {
                        UserManager.getInstance().setUser(context, response.getUser());
                        save(context, response);
                        requestCookbook(context, successReference);
                    }
                }, getErrorListener(weakReference, ERROR_CODE_REQUEST_METHOD_GET, ERROR_CODE_REQUEST_TYPE_USER_FACEBOOK));
                if (context != null) {
                    VolleyManager.getInstance(context).cancelPendingRequests(TAG_REQUEST_LOGIN);
                    VolleyManager.getInstance(context).addToRequestQueue(context, request, TAG_REQUEST_LOGIN, true);
                }
            }
        }
    }

    /**
     * Sign-up. Unlike the login calls, success passes the UserResponse straight to the listener
     * and neither sets nor saves the user.
     */
    public void postUser(final Context context, String pseudo, String email, String password, UserManagerListener managerListener) {
        if (managerListener != null) {
            final WeakReference<UserManagerListener> errorWeakReference = new WeakReference<UserManagerListener>(managerListener);
            if (hasConnectivity(context, errorWeakReference, ERROR_CODE_REQUEST_METHOD_POST | ERROR_CODE_REQUEST_TYPE_USER_MARMITON)) {
                final WeakReference<UserManagerListener> weakReference = new WeakReference<UserManagerListener>(managerListener);
                String url = UrlBuilder.postMarmitonUser(context, pseudo, email, password);
                final UserJsonRequest request = new UserJsonRequest(context, Request.Method.GET, url, null, new Response.Listener<UserResponse>() {
                    @Override
                    public void onResponse(UserResponse response) {
                        if (weakReference.get() != null) {
                            weakReference.get().onLoadSuccess(response);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Turns the Volley error into a listener error code that carries the POST
                        // and user-type flags.
                        callErrorFromVolley(error, errorWeakReference, ERROR_CODE_REQUEST_METHOD_POST, ERROR_CODE_REQUEST_TYPE_USER_MARMITON);
                    }
                });
                if (context != null) {
                    VolleyManager.getInstance(context).cancelPendingRequests(TAG_REQUEST_SIGNUP);
                    VolleyManager.getInstance(context).addToRequestQueue(context, request, TAG_REQUEST_SIGNUP, true);
                }
            }
        }
    }

    /**
     * Profile update answered with a BooleanResponse. It shares TAG_REQUEST_SIGNUP with postUser,
     * so starting either one cancels a pending request of the other.
     */
    public void putUser(final Context context, String pseudo, String password, String email, int gender, String firstName, String lastName, String birthday, String adress, String postal, String city, String country, String guid, long facebookId, long googleId, int nbChildren, boolean optin, BooleanManagerListener managerListener) {
        if (managerListener != null) {
            final WeakReference<BooleanManagerListener> errorWeakReference = new WeakReference<BooleanManagerListener>(managerListener);
            if (hasConnectivity(context, errorWeakReference, ERROR_CODE_REQUEST_METHOD_PUT | ERROR_CODE_REQUEST_TYPE_USER_MARMITON)) {
                final WeakReference<BooleanManagerListener> weakReference = new WeakReference<BooleanManagerListener>(managerListener);
                String url = UrlBuilder.putMarmitonUser(pseudo, password, email, gender, firstName, lastName, birthday, adress, postal, city, country, guid, facebookId, googleId, nbChildren, optin);
                final BooleanJsonRequest request = new BooleanJsonRequest(Request.Method.GET, url, null, new Response.Listener<BooleanResponse>() {
                    @Override
                    public void onResponse(BooleanResponse response) {
                        callSuccessBoolean(weakReference, response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        callErrorFromVolley(error, errorWeakReference, ERROR_CODE_REQUEST_METHOD_PUT, ERROR_CODE_REQUEST_TYPE_USER_MARMITON);
                    }
                });
                if (context != null) {
                    VolleyManager.getInstance(context).cancelPendingRequests(TAG_REQUEST_SIGNUP);
                    VolleyManager.getInstance(context).addToRequestQueue(context, request, TAG_REQUEST_SIGNUP, true);
                }
            }
        }
    }

    /**
     * Password reset. A success or failure goes through the shared boolean success listener and
     * error listener.
     */
    public void getResetPassword(Context context, String username, BooleanManagerListener managerListener) {
        if (managerListener != null) {
            WeakReference<BooleanManagerListener> weakReference = new WeakReference<BooleanManagerListener>(managerListener);
            if (hasConnectivity(context, weakReference, ERROR_CODE_REQUEST_METHOD_GET | ERROR_CODE_REQUEST_TYPE_USER_PASSWORD)) {
                final WeakReference<BooleanManagerListener> successReference = new WeakReference<BooleanManagerListener>(managerListener);
                String url = UrlBuilder.getResetPassword(context, username);
                final BooleanJsonRequest request = new BooleanJsonRequest(Request.Method.GET, url, null, getSuccessListener(successReference), getErrorListener(weakReference, ERROR_CODE_REQUEST_METHOD_GET, ERROR_CODE_REQUEST_TYPE_USER_PASSWORD));
                if (context != null) {
                    VolleyManager.getInstance(context).cancelPendingRequests(TAG_REQUEST_RESET);
                    VolleyManager.getInstance(context).addToRequestQueue(context, request, TAG_REQUEST_RESET, false);
                }
            }
        }
    }

    /**
     * Links the account to a Facebook id. Link and unlink share one tag, so a new request of
     * either kind cancels a pending one of the other.
     */
    public void getLinkFacebook(final Context context, String guid, long facebookId, BooleanManagerListener managerListener) {
        if (managerListener != null) {
            WeakReference<BooleanManagerListener> weakReference = new WeakReference<BooleanManagerListener>(managerListener);
            if (hasConnectivity(context, weakReference, ERROR_CODE_REQUEST_METHOD_GET | ERROR_CODE_REQUEST_TYPE_USER_MARMITON)) {
                final WeakReference<BooleanManagerListener> successReference = new WeakReference<BooleanManagerListener>(managerListener);
                String url = UrlBuilder.getLinkAccountToFacebook(context, guid, facebookId);
                final BooleanJsonRequest request = new BooleanJsonRequest(Request.Method.GET, url, null, getSuccessListener(successReference), getErrorListener(weakReference, ERROR_CODE_REQUEST_METHOD_GET, ERROR_CODE_REQUEST_TYPE_USER_MARMITON));
                if (context != null) {
                    VolleyManager.getInstance(context).cancelPendingRequests(TAG_REQUEST_FACEBOOK_LINK);
                    VolleyManager.getInstance(context).addToRequestQueue(context, request, TAG_REQUEST_FACEBOOK_LINK, false);
                }
            }
        }
    }

    public void getUnlinkFacebook(final Context context, String guid, BooleanManagerListener managerListener) {
        if (managerListener != null) {
            WeakReference<BooleanManagerListener> weakReference = new WeakReference<BooleanManagerListener>(managerListener);
            if (hasConnectivity(context, weakReference, ERROR_CODE_REQUEST_METHOD_GET | ERROR_CODE_REQUEST_TYPE_USER_MARMITON)) {
                final WeakReference<BooleanManagerListener> successReference = new WeakReference<BooleanManagerListener>(managerListener);
                String url = UrlBuilder.getUnlinkAccountToFacebook(context, guid);
                final BooleanJsonRequest request = new BooleanJsonRequest(Request.Method.GET, url, null, getSuccessListener(successReference), getErrorListener(weakReference, ERROR_CODE_REQUEST_METHOD_GET, ERROR_CODE_REQUEST_TYPE_USER_MARMITON));
                if (context != null) {
                    VolleyManager.getInstance(context).cancelPendingRequests(TAG_REQUEST_FACEBOOK_LINK);
                    VolleyManager.getInstance(context).addToRequestQueue(context, request, TAG_REQUEST_FACEBOOK_LINK, false);
                }
            }
        }
    }

    /**
     * Both outcomes end in callSuccess: an error delivers null recipes, so login still completes
     * for the caller and observers get onLogin(null). Calling this again before the earlier
     * listener fires replaces the field.
     */
    private void requestCookbook(Context context, final WeakReference<ManagerListener<Recipe>> weakReference) {
        listenerCookbook = new ManagerListener<Recipe>() {
            @Override
            public void onLoadSuccess(MarmitonResponse2<Recipe> recipes) {
                callSuccess(weakReference, recipes);
                UserManager.this.login(recipes);
                listenerCookbook = null;
            }

            @Override
            public void onLoadError(int error) {
                callSuccess(weakReference, null);
                UserManager.this.login(null);
                listenerCookbook = null;
            }
        };
        CookbookManager.getCookbook(context, listenerCookbook, null, false);
    }

    /**
     * Broadcasts the login, with recipes possibly null, to every observer that has not been
     * collected.
     */
    private void login(MarmitonResponse2<Recipe> recipes) {
        if (observers != null) {
            for (WeakReference<UserLogObserver> observerWeakReference : observers) {
                UserLogObserver observer = observerWeakReference.get();
                if (observer != null) {
                    observer.onLogin(recipes);
                }
            }
        }
    }

    /**
     * Does nothing when context is null.
     */
    public void logout(final Context context) {
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences("com.calvifen.marmiton.user", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            // Removing the password and clearing 'user_connected' makes the next init skip the
            // restore.
            editor.remove("user_password");
            editor.putBoolean("user_connected", false);
            editor.apply();

            // Captured before user is nulled below, because the thread reads it later.
            final User userToRemove = user;

            new Thread(){
                @Override
                public void run() {
                    // Each entity kind has its own try block, so an SQLException on recipes does
                    // not stop homes, videos or the category deletion.
                    try {
                        if (context == null) return;
                        Collection<Recipe> recipes = DatabaseManager.getInstance(context).getRecipesForUser();
                        if (recipes != null) {
                            for (Recipe recipe : recipes) {
                                // Recipes are kept in the database but lose their category,
                                // private comment and user link.
                                recipe.setRecipeCategoryId(null);
                                recipe.setPrivateComment(null);
                                recipe.setUser(null);
                                DatabaseManager.getInstance(context).createOrUpdateRecipe(recipe);
                            }
                        }
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    try {
                        Collection<Home> homes = DatabaseManager.getInstance(context).getHomesForUser(userToRemove);
                        if (homes != null) {
                            for (Home home : homes) {
                                home.setFavorite(false);
                                home.setUser(null);
                                DatabaseManager.getInstance(context).createOrUpdateHome(home);
                            }
                        }
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    try {
                        Collection<Video> videos = DatabaseManager.getInstance(context).getVideosForUser(userToRemove);
                        if (videos != null) {
                            for (Video video : videos) {
                                video.setFavorite(false);
                                video.setUser(null);
                                DatabaseManager.getInstance(context).createOrUpdateVideo(video);
                            }
                        }
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    // Runs outside any try block, after all three detach passes.
                    DatabaseManager.getInstance(context).deleteAllCategories();
                }
            }.start();

            // Wipes every stored request preference for the user.
            SharedPreferences preferencesUserRequest = context.getSharedPreferences("com.calvifen.marmiton.user.request", Context.MODE_PRIVATE);
            SharedPreferences.Editor editorUserRequest = preferencesUserRequest.edit();
            editorUserRequest.clear();
            editorUserRequest.apply();

            // The database thread runs concurrently with this point, so observers may get onLogout
            // before the database cleanup has finished.
            user = null;
            if (observers != null) {
                for (WeakReference<UserLogObserver> observerWeakReference : observers) {
                    UserLogObserver observer = observerWeakReference.get();
                    if (observer != null) {
                        observer.onLogout();
                    }
                }
            }
            // Performs the same analytics reset as setUser(null), but without keeping the picture
            // URI or calling setUser.
            AppsFlyerHelper.onUserUpdate(null);
            Batch.User.editor().setIdentifier(null).clearAttributes().save();
        }
    }

    /**
     * Cancels every request tag this class uses, including sign-up, profile update, reset and
     * Facebook link or unlink.
     */
    public static void cancelRequest(Context context) {
        if (context != null) {
            VolleyManager.getInstance(context).cancelPendingRequests(TAG_REQUEST_LOGIN);
            VolleyManager.getInstance(context).cancelPendingRequests(TAG_REQUEST_SIGNUP);
            VolleyManager.getInstance(context).cancelPendingRequests(TAG_REQUEST_RESET);
            VolleyManager.getInstance(context).cancelPendingRequests(TAG_REQUEST_FACEBOOK_LINK);
        }
    }

    /**
     * The user is read from the response on the calling thread. The insert or update then runs on
     * a low-priority thread and logs its duration.
     */
    public static void save(final Context context, UserResponse response) {
        final User user = response.getUser();
        submitThreadWithLowPriority(new Thread(new Runnable() {
            @Override
            public void run() {
                if (context != null) {
                    long startTime = System.currentTimeMillis();
                    DatabaseManager.getInstance(context).createOrUpdateUser(user);
                    long endTime = System.currentTimeMillis();
                    Log.i("MarmitonThreadManager", "Save User time : " + ((float)(endTime - startTime)) + " ms");
                }
            }
        }));
    }

    /**
     * Same as the UserResponse overload, for a user the caller already holds.
     */
    public static void save(final Context context, final User user) {
        submitThreadWithLowPriority(new Thread(new Runnable() {
            @Override
            public void run() {
                if (context != null) {
                    long startTime = System.currentTimeMillis();
                    DatabaseManager.getInstance(context).createOrUpdateUser(user);
                    long endTime = System.currentTimeMillis();
                    Log.i("MarmitonThreadManager", "Save User time : " + ((float)(endTime - startTime)) + " ms");
                }
            }
        }));
    }

    /**
     * Both conditions are required: a user without a guid counts as signed out. This matches init,
     * which restores only users that have a guid.
     */
    public boolean isConnected() {
        return user != null && !TextUtils.isEmpty(user.getGuid());
    }

    /**
     * Same rule as the instance method, applied to any given user.
     */
    public static boolean isConnected(User user) {
        return user != null && !TextUtils.isEmpty(user.getGuid());
    }

    public User getUser() {
        return user;
    }

    /**
     * When both the old and new users are non-null, the new one always takes the old picture URI,
     * overwriting its own. For example, replacing user A with user B gives B A's picture. The
     * analytics identity is then updated, or cleared when user is null.
     */
    public void setUser(Context context, User user) {
        if (this.user != null && user != null) {
            user.setPictureUri(this.user.getPictureUri());
        }
        this.user = user;
        if (this.user != null) {
            AppsFlyerHelper.onUserUpdate(this.user.getPseudo(), this.user.getEmail());
            BatchHelper.sendBatchUserData(context);
        } else {
            AppsFlyerHelper.onUserUpdate(null);
            Batch.User.editor().setIdentifier(null).clearAttributes().save();
        }
    }

    /**
     * Used by postUser to receive the sign-up response. Error codes arrive through
     * ErrorManagerListener.
     */
    public interface UserManagerListener extends ErrorManagerListener {
        void onLoadSuccess(UserResponse response);
    }

    /**
     * onLogin is called after each login's cookbook load ends, with null recipes if the load
     * failed. onLogout is called from logout.
     */
    public interface UserLogObserver {
        void onLogin(MarmitonResponse2<Recipe> recipes);
        void onLogout();
    }
}
