/*
 * Turns a packed integer error code into feedback for the user. That feedback is a red snackbar
 * with an optional retry action, a switch of a screen's animation handler to its error or connect
 * state, or marking an adapter's last cell as failed. The view-based methods read the fail-reason
 * bits first and then the method bits (or, for login, the request-type byte) to pick a message
 * string and a retry callback on the listener they were given. Three of them first let
 * showErrorForNoUser claim the no-connected-user case. Adapter updates are posted to the main
 * looper and made while holding the adapter's monitor, and showErrorWithFieldType hands
 * field-validation codes to a FieldVerifier.
 */
package com.calvifen.marmiton.base.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.calvifen.marmiton.base.R;
import com.calvifen.marmiton.base.controller.home.listener.CookbookEditorCategoryListener;
import com.calvifen.marmiton.base.controller.home.listener.HomeCookbookListener;
import com.calvifen.marmiton.base.controller.home.listener.HomeVideoListener;
import com.calvifen.marmiton.base.controller.post.listener.AnnotationListener;
import com.calvifen.marmiton.base.controller.post.listener.ReviewListener;
import com.calvifen.marmiton.base.controller.recipe.listener.PictureListener;
import com.calvifen.marmiton.base.controller.user.listener.LoginListener;
import com.calvifen.marmiton.base.controller.user.listener.SignupListener;
import com.calvifen.marmiton.base.helper.animation.HomeCookbookAnimationHandler;
import com.calvifen.marmiton.base.helper.animation.HomeRecipeAnimationHandler;
import com.calvifen.marmiton.base.helper.animation.HomeVideoAnimationHandler;
import com.calvifen.marmiton.base.helper.animation.RecipeAnimationHandler;
import com.calvifen.marmiton.base.helper.animation.facade.HomeFridgetAnimationFacade;
import com.calvifen.marmiton.base.helper.error.ErrorableAdapter;
import com.calvifen.marmiton.base.model.entity.Recipe;
import com.calvifen.marmiton.base.model.entity.Video;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

public class ErrorManager {

    // An error code combines request type, fail reason, method and field bits, each read through its mask.
    public static final int ERROR_CODE_EMPTY = 0;

    /** Type of request */

    public static final int ERROR_CODE_REQUEST_TYPE_MASK = 0xFF;
    /**
     * Request types fill the low byte (mask 0xFF) and are compared by value, so up to 255 types
     * fit. A cookbook POST that failed for lack of network would be 0x2000 | 0x0100 | 4 = 0x2104:
     * masking with 0xFF gives 4, with 0x0F00 gives 0x0100 and with 0xF000 gives 0x2000.
     */
    public static final int ERROR_CODE_REQUEST_TYPE_RECIPE = 1;
    public static final int ERROR_CODE_REQUEST_TYPE_PICTURE = 2;
    public static final int ERROR_CODE_REQUEST_TYPE_REVIEW = 3;
    public static final int ERROR_CODE_REQUEST_TYPE_COOKBOOK = 4;
    public static final int ERROR_CODE_REQUEST_TYPE_USER_MARMITON = 5;
    public static final int ERROR_CODE_REQUEST_TYPE_USER_FACEBOOK = 6;
    public static final int ERROR_CODE_REQUEST_TYPE_USER_GOOGLE_PLUS = 7;
    public static final int ERROR_CODE_REQUEST_TYPE_USER_PASSWORD = 8;
    public static final int ERROR_CODE_REQUEST_TYPE_CATEGORY = 9;
    public static final int ERROR_CODE_REQUEST_TYPE_FILTERS = 10;
    public static final int ERROR_CODE_REQUEST_TYPE_FRIDGE = 11;
    public static final int ERROR_CODE_REQUEST_TYPE_VIDEO = 12;
    public static final int ERROR_CODE_REQUEST_TYPE_SAVED_SEARCH = 13;
    public static final int ERROR_CODE_REQUEST_TYPE_TRENDING_SEARCH = 14;
    public static final int ERROR_CODE_REQUEST_TYPE_HOME = 15;
    public static final int ERROR_CODE_REQUEST_TYPE_RECIPE_SEARCH = 16;
    public static final int ERROR_CODE_REQUEST_TYPE_DEAL = 17;
    public static final int ERROR_CODE_REQUEST_TYPE_ANNOTATION = 18;

    @IntDef({ERROR_CODE_REQUEST_TYPE_RECIPE,
            ERROR_CODE_REQUEST_TYPE_PICTURE,
            ERROR_CODE_REQUEST_TYPE_REVIEW,
            ERROR_CODE_REQUEST_TYPE_COOKBOOK,
            ERROR_CODE_REQUEST_TYPE_USER_MARMITON,
            ERROR_CODE_REQUEST_TYPE_USER_FACEBOOK,
            ERROR_CODE_REQUEST_TYPE_USER_GOOGLE_PLUS,
            ERROR_CODE_REQUEST_TYPE_USER_PASSWORD,
            ERROR_CODE_REQUEST_TYPE_CATEGORY,
            ERROR_CODE_REQUEST_TYPE_FILTERS,
            ERROR_CODE_REQUEST_TYPE_FRIDGE,
            ERROR_CODE_REQUEST_TYPE_VIDEO,
            ERROR_CODE_REQUEST_TYPE_SAVED_SEARCH,
            ERROR_CODE_REQUEST_TYPE_TRENDING_SEARCH,
            ERROR_CODE_REQUEST_TYPE_HOME,
            ERROR_CODE_REQUEST_TYPE_RECIPE_SEARCH,
            ERROR_CODE_REQUEST_TYPE_DEAL,
            ERROR_CODE_REQUEST_TYPE_ANNOTATION
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {
    }

    /** Request fail reason */

    public static final int ERROR_CODE_REQUEST_FAIL_MASK = 0x0F00;
    /**
     * Fail reasons use bits 8 to 11 (mask 0x0F00) and are whole values compared with ==, not
     * flags. So 0x0300 is its own reason, not NO_CONNECTIVITY plus NO_CONNECTED_USER, and at most
     * sixteen reasons fit.
     */
    public static final int ERROR_CODE_REQUEST_FAIL_NO_CONNECTIVITY = 0x0100;
    public static final int ERROR_CODE_REQUEST_FAIL_NO_CONNECTED_USER = 0x0200;
    public static final int ERROR_CODE_REQUEST_FAIL_NO_ACTIVITY = 0x0300;
    public static final int ERROR_CODE_REQUEST_FAIL_UNKNOW = 0x0400;
    /**
     * The values here are not in numeric order (ALREADY_EXIST is 0x0600, NO_USER_FOUND is 0x0500).
     * A new reason must take a nibble not yet used in 0x0000 to 0x0F00.
     */
    public static final int ERROR_CODE_REQUEST_FAIL_ALREADY_EXIST = 0x0600;
    public static final int ERROR_CODE_REQUEST_FAIL_NO_USER_FOUND = 0x0500;
    public static final int ERROR_CODE_REQUEST_FAIL_CANCEL = 0x0700;
    public static final int ERROR_CODE_REQUEST_FAIL_INVALID = 0x0A00;
    public static final int ERROR_CODE_REQUEST_FAIL_SAVED_SEARCH_NOT_FOUND = 0x0800;
    public static final int ERROR_CODE_REQUEST_FAIL_NO_RECIPE_FOUND = 0x0900;

    /**
     * Lint-checked set for the fail-reason bits. It must list the same values as the constants
     * above, or annotated parameters will flag valid codes.
     */
    @IntDef({ERROR_CODE_REQUEST_FAIL_NO_CONNECTIVITY,
            ERROR_CODE_REQUEST_FAIL_NO_CONNECTED_USER,
            ERROR_CODE_REQUEST_FAIL_NO_ACTIVITY,
            ERROR_CODE_REQUEST_FAIL_UNKNOW,
            ERROR_CODE_REQUEST_FAIL_ALREADY_EXIST,
            ERROR_CODE_REQUEST_FAIL_NO_USER_FOUND,
            ERROR_CODE_REQUEST_FAIL_CANCEL,
            ERROR_CODE_REQUEST_FAIL_INVALID,
            ERROR_CODE_REQUEST_FAIL_SAVED_SEARCH_NOT_FOUND,
            ERROR_CODE_REQUEST_FAIL_NO_RECIPE_FOUND
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface Fail {
    }

    /** Method */

    public static final int ERROR_CODE_REQUEST_METHOD_MASK = 0xF000;
    /**
     * Methods take bits 12 to 15 (mask 0xF000) and are compared by value like fail reasons. DELETE
     * is 0x3000, and a switch on the masked value treats it as distinct from GET (0x1000) and POST
     * (0x2000) even though its bits overlap both.
     */
    public static final int ERROR_CODE_REQUEST_METHOD_GET = 0x1000;
    public static final int ERROR_CODE_REQUEST_METHOD_POST = 0x2000;
    public static final int ERROR_CODE_REQUEST_METHOD_PUT = 0x4000;
    public static final int ERROR_CODE_REQUEST_METHOD_DELETE = 0x3000;

    /**
     * Lint-checked set for the method bits, kept in step with the four constants above.
     */
    @IntDef({ERROR_CODE_REQUEST_METHOD_GET,
            ERROR_CODE_REQUEST_METHOD_POST,
            ERROR_CODE_REQUEST_METHOD_PUT,
            ERROR_CODE_REQUEST_METHOD_DELETE
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface Method {

    }


    public static final int ERROR_CODE_BOOLEAN_FALSE = -4;

    /**
     * Lets a component receive a raw packed code and decide for itself how to present it.
     */
    public interface ErrorListener {
        void showErrorWithCode(int code);
    }

    /** Type of field */

    public static final int ERROR_CODE_FIELD_TYPE_MASK = 0x00F00000;
    /**
     * Field types sit in bits 20 to 23 (mask 0x00F00000) and are compared by value. Together with
     * the check reasons below they form the validation part of a code, above the request bits,
     * which stay under 0x10000.
     */
    public static final int ERROR_CODE_FIELD_TYPE_PSEUDO = 0x100000;
    public static final int ERROR_CODE_FIELD_TYPE_EMAIL = 0x200000;
    public static final int ERROR_CODE_FIELD_TYPE_PASSWORD = 0x500000;
    public static final int ERROR_CODE_FIELD_TYPE_FIRST_NAME = 0x600000;
    public static final int ERROR_CODE_FIELD_TYPE_POSTAL_CODE = 0x700000;
    public static final int ERROR_CODE_FIELD_TYPE_BIRTHDATE = 0x800000;
    public static final int ERROR_CODE_FIELD_TYPE_RATING = 0x300000;
    public static final int ERROR_CODE_FIELD_TYPE_REVIEW = 0x400000;
    public static final int ERROR_CODE_FIELD_TYPE_CATEGORY = 0x900000;
    public static final int ERROR_CODE_FIELD_TYPE_ANNOTATION = 0xA00000;


    /** Fail reason */

    public static final int ERROR_CODE_FIELD_CHECK_MASK = 0x000F0000;
    /**
     * Field check reasons take bits 16 to 19 (mask 0x000F0000). An invalid email is 0x200000 |
     * 0x030000 = 0x230000: masking with 0x00F00000 yields 0x200000 (email) and with 0x000F0000
     * yields 0x030000 (invalid).
     */
    public static final int ERROR_CODE_FIELD_CHECK_EMPTY = 0x00040000;
    public static final int ERROR_CODE_FIELD_CHECK_INVALID = 0x00030000;
    public static final int ERROR_CODE_FIELD_CHECK_CHAR_NOT_VALID = 0x00010000;
    public static final int ERROR_CODE_FIELD_CHECK_CHAR_SHORT_LONG = 0x00020000;
    public static final int ERROR_CODE_FIELD_CHECK_CHAR_NOT_SECURE = 0x00050000;

    /**
     * The code is never read: any recipe request error moves the recipe screen to its error state.
     */
    public static void showErrorWithRequestTypeRecipe(@NonNull Context context, int code, @NonNull RecipeAnimationHandler animationHandler) {
        animationHandler.switchToState(context, RecipeAnimationHandler.RecipeState.RECIPE_STATE_ERROR);
    }

    /**
     * Acts only on GET failures; any other method reaches the outer default and nothing changes.
     * The animation state switches only when no recipes are loaded, so loaded recipes stay on
     * screen and only the trailing cell of the adapter becomes an error cell.
     */
    public static <T extends RecyclerView.Adapter & ErrorableAdapter>
    void showErrorWithRequestTypeCookbook(@NonNull Context context, int code, @Nullable ArrayList<Recipe> recipes,
                                          @NonNull HomeCookbookAnimationHandler animationHandler, final T cookbookHolderAdapter) {
        switch (ERROR_CODE_REQUEST_METHOD_MASK & code) {
            case ERROR_CODE_REQUEST_METHOD_GET:
                switch (ERROR_CODE_REQUEST_FAIL_MASK & code) {
                    // A missing user with nothing to show gets the connect prompt instead of the
                    // generic error view; with recipes already listed the screen state is left
                    // alone.
                    case ERROR_CODE_REQUEST_FAIL_NO_CONNECTED_USER:
                        if (recipes == null || recipes.isEmpty()) {
                            animationHandler.switchToState(context, HomeCookbookAnimationHandler.CookbookState.COOKBOOK_STATE_INFO_CONNECT);
                        }
                        break;

                    default:
                        // Every other fail reason, including 0, shows the error state, again only
                        // when the list is null or empty.
                        if (recipes == null || recipes.isEmpty()) {
                            animationHandler.switchToState(context, HomeCookbookAnimationHandler.CookbookState.COOKBOOK_STATE_ERROR);
                        }
                        if (recipes == null || recipes.isEmpty()) {
                            animationHandler.switchToState(context, HomeCookbookAnimationHandler.CookbookState.COOKBOOK_STATE_ERROR);
                        }
                        break;
                }
                // Posting to a Handler on the main looper makes the adapter update run on the UI
                // thread, whichever thread calls this method. RecyclerView requires adapter
                // notifications to happen there.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // When no adapter is given, the posted task does nothing and only the
                        // animation state above may have changed.
                        if (cookbookHolderAdapter != null) {
                            // Both steps run while holding the adapter's monitor, so they don't
                            // interleave with other blocks synchronized on the same adapter
                            // object.
                            synchronized (cookbookHolderAdapter) {
                                // The trailing cell is at getItemCount() - 1; with five items that
                                // is position 4. It is redrawn here and then given the LOAD_ERROR
                                // state.
                                cookbookHolderAdapter.notifyItemChanged(cookbookHolderAdapter.getItemCount() - 1);
                                cookbookHolderAdapter.setLastCellState(LoadManager.LOAD_ERROR);
                            }
                        }
                    }
                });

                break;
            default:
                break;
        }
    }

    /**
     * As with recipes, the code is not inspected: every failure shows the fridge error state.
     */
    public static void showErrorWithRequestTypeFridge(@NonNull Context context, int code, @NonNull HomeFridgetAnimationFacade animationHandler) {
        animationHandler.switchToState(context, HomeFridgetAnimationFacade.FridgeState.FRIDGE_STATE_ERROR);
    }

    /**
     * The code is not read: any review request failure marks the last review cell LOAD_ERROR and
     * refreshes that cell, on the main thread and while holding the adapter's monitor.
     */
    public static <T extends RecyclerView.Adapter & ErrorableAdapter> void showErrorWithRequestTypeReview(int code, final T reviewHolderAdapter) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (reviewHolderAdapter != null) {
                    synchronized (reviewHolderAdapter) {
                        // The state is set before notifyItemChanged, so the refreshed cell binds
                        // with LOAD_ERROR already in place.
                        reviewHolderAdapter.setLastCellState(LoadManager.LOAD_ERROR);
                        reviewHolderAdapter.notifyItemChanged(reviewHolderAdapter.getItemCount() - 1);
                    }
                }
            }
        });
    }

    /**
     * Same pattern as reviews, for a list of recipe search results: the code is ignored and only
     * the trailing cell changes.
     */
    public static <T extends RecyclerView.Adapter & ErrorableAdapter> void showErrorWithRequestTypeSearch(int code, final T recipeHolderAdapter) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (recipeHolderAdapter != null) {
                    synchronized (recipeHolderAdapter) {
                        recipeHolderAdapter.setLastCellState(LoadManager.LOAD_ERROR);
                        recipeHolderAdapter.notifyItemChanged(recipeHolderAdapter.getItemCount() - 1);
                    }
                }
            }
        });
    }

    /**
     * Both branches offer a retry that calls pictureListener.requestPicture; only the message
     * differs between no connection and any other reason.
     */
    public static void showErrorWithRequestTypePicture(int code, @NonNull View root, @NonNull final PictureListener pictureListener) {
        // Without a root view or its context nothing can be shown, so the method returns silently.
        if (root != null && root.getContext() != null) {
            final Context context = root.getContext();
            // Only the fail-reason bits matter here; request type and method are ignored.
            switch (ERROR_CODE_REQUEST_FAIL_MASK & code) {
                case ERROR_CODE_REQUEST_FAIL_NO_CONNECTIVITY:
                    SnackHelper.snackRed(context, root, R.string.error_no_connection, R.string.retry, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (pictureListener != null) {
                                pictureListener.requestPicture();
                            }
                        }
                    });
                    break;

                default:
                    SnackHelper.snackRed(context, root, R.string.error_unknow_error, R.string.retry, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (pictureListener != null) {
                                pictureListener.requestPicture();
                            }
                        }
                    });
                    break;
            }
        }
    }


    /**
     * Returns true when the fail reason is NO_CONNECTED_USER, even if root is null and no snackbar
     * appears, so callers treat the case as handled and skip their own message. The snackbar
     * action calls ActivityStarter.startUserActivity with the fragment, request code and page the
     * caller passed. Any other reason returns false and shows nothing.
     */
    private static boolean showErrorForNoUser(int code, @Nullable final Fragment fragment, @NonNull View root, final int codeActivityWithResult, final int pageToOpen) {
        switch (ERROR_CODE_REQUEST_FAIL_MASK & code) {
            case ERROR_CODE_REQUEST_FAIL_NO_CONNECTED_USER:
                if (root != null) {
                    SnackHelper.snackRed(root.getContext(), root, R.string.error_no_user, R.string.i_connect_me, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ActivityStarter.startUserActivity(fragment, codeActivityWithResult, pageToOpen);
                        }
                    });
                }
                return true;
        }
        return false;
    }

    public static void showErrorWithRequestTypePostReview(int code, @NonNull View root, @Nullable final Fragment fragment, @NonNull final ReviewListener reviewListener) {
        // The no-user handler runs first with this method's own request code and page (13 and 3).
        // A network or generic message follows only when that handler declines the code.
        if (!showErrorForNoUser(code, fragment, root, 13, 3)) {
            if (root.getContext() != null) {
                final Context context = root.getContext();
                String message;
                // A missing connection and every other reason both get a retry; only the message
                // text differs.
                switch (ERROR_CODE_REQUEST_FAIL_MASK & code) {
                    case ERROR_CODE_REQUEST_FAIL_NO_CONNECTIVITY:
                        message = context.getString(R.string.error_no_connection);
                        break;

                    default:
                        message = context.getString(R.string.error_unknow);
                        break;
                }
                // The retry calls requestReview on the listener, whichever message was picked.
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        reviewListener.requestReview();
                    }
                };
                if (!TextUtils.isEmpty(message)) {
                    SnackHelper.snackRed(context, root, message, R.string.retry, listener);
                }
            }
        }
    }

    public static void showErrorWithRequestTypePostAnnotation(int code, @NonNull View root, @Nullable final Fragment fragment, @NonNull final AnnotationListener annotationListener) {
        // Same flow as the review variant, but passes 14 and 4 to the no-user handler and retries
        // through requestAnnotation.
        if (!showErrorForNoUser(code, fragment, root, 14, 4)) {
            if (root.getContext() != null) {
                final Context context = root.getContext();
                String message;
                switch (ERROR_CODE_REQUEST_FAIL_MASK & code) {
                    case ERROR_CODE_REQUEST_FAIL_NO_CONNECTIVITY:
                        message = context.getString(R.string.error_no_connection);
                        break;

                    default:
                        message = context.getString(R.string.error_unknow);
                        break;
                }
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        annotationListener.requestAnnotation();
                    }
                };
                if (!TextUtils.isEmpty(message)) {
                    SnackHelper.snackRed(context, root, message, R.string.retry, listener);
                }
            }
        }
    }

    public static void showErrorWithRequestTypeCookbook(int code, @NonNull View root, @Nullable final Fragment fragment,
                                                 @Nullable final HomeCookbookListener cookbookCheckListener) {
        // After the no-user check (12 and 2), a missing connection gets a plain snackbar with no
        // retry. Any other reason picks its message from the method bits.
        if (!showErrorForNoUser(code, fragment, root, 12, 2)) {
            if (root.getContext() != null) {
                final Context context = root.getContext();
                String message;
                View.OnClickListener listener = null;
                // The message variable is assigned only in the default branch, the one path that
                // uses it.
                switch (ERROR_CODE_REQUEST_FAIL_MASK & code) {
                    case ERROR_CODE_REQUEST_FAIL_NO_CONNECTIVITY:
                        SnackHelper.snackRed(context, root, R.string.error_no_connection);
                        break;

                    default:
                        switch (ERROR_CODE_REQUEST_METHOD_MASK & code) {
                            // A failed POST offers to add the recipe to the cookbook again and a
                            // failed DELETE to remove it again. The retry listener is built only
                            // when cookbookCheckListener is present.
                            case ERROR_CODE_REQUEST_METHOD_POST:
                                message = context.getString(R.string.error_post_recipe_cookbook);
                                if (cookbookCheckListener != null) {
                                    listener = new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            cookbookCheckListener.requestAddCookbook();
                                        }
                                    };
                                }
                                break;

                            case ERROR_CODE_REQUEST_METHOD_DELETE:
                                message = context.getString(R.string.error_delete_recipe_cookbook);
                                if (cookbookCheckListener != null) {
                                    listener = new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            cookbookCheckListener.requestRemoveCookbook();
                                        }
                                    };
                                }
                                break;
                            // Any other method, including GET, gets the generic message with no
                            // retry listener.
                            default:
                                message = context.getString(R.string.error_unknow);

                                break;
                        }
                        SnackHelper.snackRed(context, root, message, R.string.retry, listener);
                        break;
                }
            }

        }
    }

    public static void showErrorWithRequestTypeCategory(int code, @NonNull View root, @Nullable final Fragment fragment,
                                                 @Nullable final CookbookEditorCategoryListener cookbookEditorCategoryCheckListener) {
        // No no-user check here. The method bits alone choose between the get, modify, add and
        // remove messages and the matching request on the listener. For example, 0x4000 (PUT)
        // leads to requestModifyCategory.
        if (root.getContext() != null) {
            final Context context = root.getContext();
            String message;
            View.OnClickListener listener = null;
            switch (ERROR_CODE_REQUEST_FAIL_MASK & code) {
                case ERROR_CODE_REQUEST_FAIL_NO_CONNECTIVITY:
                    SnackHelper.snackRed(context, root, R.string.error_no_connection);
                    break;

                default:
                    switch (ERROR_CODE_REQUEST_METHOD_MASK & code) {
                        case ERROR_CODE_REQUEST_METHOD_GET:
                            message = context.getString(R.string.error_get_category_cookbook);
                            if (cookbookEditorCategoryCheckListener != null) {
                                listener = new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        cookbookEditorCategoryCheckListener.requestCategory();
                                    }
                                };
                            }
                            break;
                        case ERROR_CODE_REQUEST_METHOD_PUT:
                            message = context.getString(R.string.error_put_category_cookbook);
                            if (cookbookEditorCategoryCheckListener != null) {
                                listener = new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        cookbookEditorCategoryCheckListener.requestModifyCategory();
                                    }
                                };
                            }
                            break;
                        case ERROR_CODE_REQUEST_METHOD_POST:
                            message = context.getString(R.string.error_post_category_cookbook);
                            if (cookbookEditorCategoryCheckListener != null) {
                                listener = new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        cookbookEditorCategoryCheckListener.requestAddCategory();
                                    }
                                };
                            }
                            break;

                        case ERROR_CODE_REQUEST_METHOD_DELETE:
                            message = context.getString(R.string.error_delete_category_cookbook);
                            if (cookbookEditorCategoryCheckListener != null) {
                                listener = new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        cookbookEditorCategoryCheckListener.requestRemoveCategory();
                                    }
                                };
                            }
                            break;
                        // Codes with no method bits, or with a value not listed, show the generic
                        // message and build no retry listener.
                        default:
                            message = context.getString(R.string.error_unknow);

                            break;
                    }
                    SnackHelper.snackRed(context, root, message, R.string.retry, listener);
                    break;
            }
        }

    }

    /**
     * Only a GET failure gets a specific message and a requestSignup retry. No connection gives a
     * plain snackbar, and any other method the generic message.
     */
    public static void showErrorWithRequestTypeSignup(int code, @NonNull View root, @Nullable final SignupListener signupListener) {

        if (root.getContext() != null) {
            final Context context = root.getContext();
            String message;
            View.OnClickListener listener = null;
            switch (ERROR_CODE_REQUEST_FAIL_MASK & code) {
                case ERROR_CODE_REQUEST_FAIL_NO_CONNECTIVITY:
                    SnackHelper.snackRed(context, root, R.string.error_no_connection);
                    break;

                default:
                    switch (ERROR_CODE_REQUEST_METHOD_MASK & code) {
                        case ERROR_CODE_REQUEST_METHOD_GET:
                            message = context.getString(R.string.error_get_signup_cookbook);
                            if (signupListener != null) {
                                listener = new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        signupListener.requestSignup();
                                    }
                                };
                            }
                            break;
                        default:
                            message = context.getString(R.string.error_unknow);

                            break;
                    }
                    SnackHelper.snackRed(context, root, message, R.string.retry, listener);
                    break;
            }
        }

    }

    /**
     * Returns the message it displays, or an empty string when root has no context and nothing is
     * shown.
     */
    public static String showErrorWithRequestTypeLogin(int code, @NonNull View root, @Nullable final LoginListener loginListener) {
        if (root.getContext() == null) {
            return "";
        }

        final Context context = root.getContext();
        String message;
        View.OnClickListener listener = null;
        switch (ERROR_CODE_REQUEST_FAIL_MASK & code) {
            case ERROR_CODE_REQUEST_FAIL_NO_CONNECTIVITY:
                message = context.getString(R.string.error_no_connection);
                break;

            // When the request found no activity to handle it, the app_email string is put into
            // the error_app_no_activity format. The result is shown without a retry and returned
            // at once, skipping the retry selection below.
            case ERROR_CODE_REQUEST_FAIL_NO_ACTIVITY:
                message = String.format(context.getString(R.string.error_app_no_activity), context.getString(R.string.app_email));
                SnackHelper.snackRed(context, root, message);
                return message;

            case ERROR_CODE_BOOLEAN_FALSE:
            default:
                message = context.getString(R.string.error_unknow);
                break;
        }
        // The retry action depends on the request-type byte, not on the fail reason, and each user
        // type maps to its own request on the listener. A null listener, or a type not listed such
        // as 0, leaves the retry listener null. The unbraced if governs the whole switch.
        if (loginListener != null)
        switch (ERROR_CODE_REQUEST_TYPE_MASK & code) {
            case ERROR_CODE_REQUEST_TYPE_USER_FACEBOOK:
                listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loginListener.requestFacebookLogin();
                    }
                };
                break;
            case ERROR_CODE_REQUEST_TYPE_USER_GOOGLE_PLUS:
                listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loginListener.requestGooglePlusLogin();
                    }
                };
                break;
            case ERROR_CODE_REQUEST_TYPE_USER_PASSWORD:
                listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loginListener.requestResetPassword();
                    }
                };
                break;

            case ERROR_CODE_REQUEST_TYPE_USER_MARMITON:
                listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loginListener.requestLogin();
                    }
                };
                break;
        }

        // The message always comes from a resource string here, so the snackbar is shown unless
        // that resource is empty.
        if (!TextUtils.isEmpty(message)) {
            SnackHelper.snackRed(context, root, message, R.string.retry, listener);
        }

        // The same text is returned so the caller has what was displayed.
        return message;
    }

    /**
     * Works like the signup variant: no connection gives a plain snackbar, a GET failure offers a
     * requestVideo retry, and other methods get the generic message.
     */
    public static void showErrorWithRequestTypeVideo(int code, @NonNull View root, @Nullable final HomeVideoListener cookbookVideoCheckListener) {

        if (root.getContext() != null) {
            final Context context = root.getContext();
            String message;
            View.OnClickListener listener = null;
            switch (ERROR_CODE_REQUEST_FAIL_MASK & code) {
                case ERROR_CODE_REQUEST_FAIL_NO_CONNECTIVITY:
                    SnackHelper.snackRed(context, root, R.string.error_no_connection);
                    break;

                default:
                    switch (ERROR_CODE_REQUEST_METHOD_MASK & code) {
                        case ERROR_CODE_REQUEST_METHOD_GET:
                            message = context.getString(R.string.error_get_category_cookbook);
                            if (cookbookVideoCheckListener != null) {
                                listener = new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        cookbookVideoCheckListener.requestVideo();
                                    }
                                };
                            }
                            break;
                        default:
                            message = context.getString(R.string.error_unknow);
                            break;
                    }
                    SnackHelper.snackRed(context, root, message, R.string.retry, listener);
                    break;
            }
        }


    }

    /**
     * Overload for a video list with its own animation handler. It switches to the error state
     * only when no videos are loaded, then always marks the trailing cell LOAD_ERROR on the main
     * thread. The code is not read.
     */
    public static <T extends RecyclerView.Adapter & ErrorableAdapter> void showErrorWithRequestTypeVideo(@NonNull Context context, int code,
                                                                                                  @NonNull HomeVideoAnimationHandler animationHandler, ArrayList<Video> videos, final T videoHolderAdapter) {
        if (videos == null || videos.isEmpty()) {
            animationHandler.switchToState(context, HomeVideoAnimationHandler.HomeVideoState.HOME_VIDEO_STATE_ERROR);
        }
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (videoHolderAdapter != null) {
                    synchronized (videoHolderAdapter) {
                        videoHolderAdapter.setLastCellState(LoadManager.LOAD_ERROR);
                        videoHolderAdapter.notifyItemChanged(videoHolderAdapter.getItemCount() - 1);
                    }
                }
            }
        });

    }

    /**
     * Uses the adapter's presence, not the code, to choose the reaction. With no adapter the home
     * screen switches to its error state and the posted task does nothing. With an adapter only
     * its last cell is marked LOAD_ERROR.
     */
    public static <T extends RecyclerView.Adapter & ErrorableAdapter> void showErrorWithRequestTypeHome(@NonNull Context context, int code,
                                                                                                 @NonNull HomeRecipeAnimationHandler animationHandler,
                                                                                                 final T homeHolderAdapter) {
        if (homeHolderAdapter == null) {
            animationHandler.switchToState(context, HomeRecipeAnimationHandler.HomeRecipeState.HOME_RECIPE_STATE_ERROR);
        }
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (homeHolderAdapter != null) {
                    synchronized (homeHolderAdapter) {
                        homeHolderAdapter.setLastCellState(LoadManager.LOAD_ERROR);
                        homeHolderAdapter.notifyItemChanged(homeHolderAdapter.getItemCount() - 1);
                    }
                }
            }
        });
    }

    /**
     * Dispatches on the field-type bits to the verifier method for that field, passing the full
     * code so the verifier can read the check-reason bits itself. For 0x230000 the masked value is
     * 0x200000 and showErrorWithCodeEmail is called. A field type without a case here, such as
     * CATEGORY (0x900000), leaves the result null.
     */
    public static String showErrorWithFieldType(@NonNull Context context, int code, @NonNull FieldVerifier verifier) {
        String errorMessage = null;
        switch (code & ERROR_CODE_FIELD_TYPE_MASK) {
            case ERROR_CODE_FIELD_TYPE_RATING:
                errorMessage = verifier.showErrorWithCodeRating(context, code);
                break;
            case ERROR_CODE_FIELD_TYPE_REVIEW:
                errorMessage = verifier.showErrorWithCodeReview(context, code);
                break;
            case ERROR_CODE_FIELD_TYPE_EMAIL:
                errorMessage = verifier.showErrorWithCodeEmail(context, code);
                break;
            case ERROR_CODE_FIELD_TYPE_FIRST_NAME:
                errorMessage = verifier.showErrorWithCodeFirstName(context, code);
                break;
            case ERROR_CODE_FIELD_TYPE_BIRTHDATE:
                errorMessage = verifier.showErrorWithCodeBirthdate(context, code);
                break;
            case ERROR_CODE_FIELD_TYPE_POSTAL_CODE:
                errorMessage = verifier.showErrorWithCodePostalCode(context, code);
                break;
            case ERROR_CODE_FIELD_TYPE_PASSWORD:
                errorMessage = verifier.showErrorWithCodePassword(context, code);
                break;
            case ERROR_CODE_FIELD_TYPE_PSEUDO:
                errorMessage = verifier.showErrorWithCodePseudo(context, code);
                break;
            case ERROR_CODE_FIELD_TYPE_ANNOTATION:
                errorMessage = verifier.showErrorWithCodeAnnotation(context, code);
                break;
        }
        return errorMessage;
    }


}
