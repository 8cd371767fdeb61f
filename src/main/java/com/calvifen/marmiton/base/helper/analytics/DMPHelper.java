/*
 * Builds the attribute maps for the analytics data-management platform: one-time setup of the
 * Adobe Mobile `Config` with an application context, lifecycle collection start and pause, and one
 * method per screen that fills a `HashMap` with the app name, a section, and content taken from
 * recipes, deals, searches or the user. Every screen method first calls `init` through the shared
 * `dmpInitialized` flag, so any of them can be the first call. Each then starts from
 * `getDefaultScreenData` and adds only the keys whose source values are present.
 */
package com.calvifen.marmiton.base.helper.analytics;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.adobe.mobile.Config;
import com.appsflyer.AppsFlyerLib;
import com.calvifen.marmiton.base.R;
import com.calvifen.marmiton.base.helper.FilterHelper;
import com.calvifen.marmiton.base.model.entity.Deal;
import com.calvifen.marmiton.base.model.entity.Ingredient;
import com.calvifen.marmiton.base.model.entity.Recipe;
import com.calvifen.marmiton.base.model.entity.SavedSearch;
import com.calvifen.marmiton.base.model.entity.SubRecipe;
import com.calvifen.marmiton.base.model.entity.User;
import com.calvifen.marmiton.base.model.manager.UserManager;

import java.util.HashMap;
import java.util.Locale;

public class DMPHelper
{
    /**
     * Shared by every method here, so setup runs once per process; it is not synchronized, so two
     * threads calling `init` at once could both pass the check.
     */
    private static boolean dmpInitialized = false;
    /**
     * Section names passed to `getDefaultScreenData`; several are also reused as the content-type
     * value.
     */
    public static final String SCREEN_SEARCH_RESULTS = "resultats";
    public static final String SCREEN_SEARCH = "recherche";
    public static final String SCREEN_HOME = "home";
    public static final String SCREEN_RECIPE = "recette";
    public static final String SCREEN_DEAL = "pépite";
    public static final String SCREEN_GALLERY = "galerie_photo";
    public static final String SCREEN_VIDEO = "video";
    public static final String SCREEN_VIDEOS = "videos";
    public static final String SCREEN_FRIDGE = "frigo";
    public static final String SCREEN_COOKBOOK = "carnet";
    public static final String SCREEN_SELECTION = "selection";
    public static final String SCREEN_SIGN_UP = "sign_up";
    public static final String SCREEN_SIGN_IN = "sign_in";

    /**
     * Attribute keys for the maps; most follow a dotted "marmiton.<group>.<field>" layout grouped
     * by app, page, content and user info.
     */
    public static final String DATA_KEY_APP_NAME = "appName";
    public static final String DATA_KEY_APP_SECTION = "appSection";
    public static final String DATA_KEY_BUNDLE_ID = "marmiton.appinfo.bundleid";
    public static final String DATA_KEY_UAID = "marmiton.appinfo.uaid";
    public static final String DATA_KEY_LANGAGE = "marmiton.appinfo.langage";
    public static final String DATA_KEY_OS_VERSION = "marmiton.appinfo.osversion";
    public static final String DATA_KEY_OS_TYPE = "marmiton.appinfo.ostype";
    public static final String DATA_KEY_APP_VERSION = "marmiton.appinfo.appversion";
    public static final String DATA_KEY_DEVICE_MODEL = "marmiton.appinfo.devicemodel";
    public static final String DATA_KEY_DEVICE_TYPE = "marmiton.appinfo.devicetype";
    public static final String DATA_KEY_DEVICE_SCREEN = "marmiton.appinfo.devicescreen";
    public static final String DATA_KEY_CONTENT_TYPE = "marmiton.pageinfo.contenttype";
    public static final String DATA_KEY_FILTERS = "marmiton.userinfo.filters";
    public static final String DATA_KEY_RECIPE_TITLE = "marmiton.contentinfo.recipetitle";
    public static final String DATA_KEY_RECIPE_ID = "marmiton.contentInfo.recipeid";
    public static final String DATA_KEY_RECIPE_INGREDIENTS = "marmiton.contentinfo.recipeingredients";
    public static final String DATA_KEY_RECIPE_TYPE = "marmiton.contentinfo.recipetype";
    public static final String DATA_KEY_RECIPE_DIFFICULTY = "marmiton.contentinfo.recipedifficulty";
    public static final String DATA_KEY_RECIPE_BRAND = "marmiton.contentinfo.recipebrand";
    public static final String DATA_KEY_RECIPE_BRAND_ID = "marmiton.contentinfo.recipebrandid";
    public static final String DATA_KEY_SEARCH_QUERY = "marmiton.contentinfo.searchquery";
    public static final String DATA_KEY_RECIPE_PREPARATION_TIME = "marmiton.contentinfo.recipepreparationtime";
    public static final String DATA_KEY_RECIPE_COOKING_TIME = "marmiton.contentinfo.recipecookingtime";
    public static final String DATA_KEY_RECIPE_SERVING = "marmiton.contentinfo.recipeservings";

    public static final String DATA_KEY_DEAL_ID = "marmiton.contentinfo.dealid";
    public static final String DATA_KEY_DEAL_TITLE = "marmiton.contentinfo.dealtitle";


    public static final String DATA_KEY_USER_INFO_HASHED_USER_ID = "marmiton.userinfo.hasheduserid";
    public static final String DATA_KEY_USER_INFO_LOGGED = "marmiton.userinfo.logged";
    public static final String DATA_KEY_USER_INFO_NB_CHILDREN = "marmiton.userinfo.nbchildren";
    public static final String DATA_KEY_USER_INFO_PUSH_OPTIN = "marmiton.userinfo.pushoptin";
    public static final String DATA_KEY_USER_INFO_GEOLOCATION_OPTIN = "marmiton.userinfo.geolocationoptin";
    public static final String DATA_KEY_USER_INFO_ZIPCODE = "marmiton.userinfo.zipcode";
    public static final String DATA_KEY_USER_INFO_GENDER = "marmiton.userinfo.gender";
    public static final String DATA_KEY_USER_INFO_NB_RECIPES_IN_COOKBOOK = "marmiton.userinfo.nbrecipesincookbook";

    /**
     * Idempotent. Callers may pass an Activity or Application context; whatever is given is handed
     * to `Config.setContext` on the first call only, and debug logging is switched off at the same
     * time.
     */
    public static void init(Context context)
    {
        if (!dmpInitialized)
        {
            dmpInitialized = true;
            Config.setContext(context);
            Config.setDebugLogging(false);
        }
    }


    /**
     * Acts only when a user is present and has a non-empty hashed id; any exception from the
     * AppsFlyer call is caught and its message logged under the "AdvertisingIdClient" tag, so the
     * caller never sees a failure.
     */
    public static void setUserIdentifier(Context context)
    {
        User user = UserManager.getInstance().getUser();
        if (user != null)
        {
            // Reads the user from `UserManager` a second time rather than reusing `user`, so it
            // relies on the manager returning the same non-null user between the two calls.
            String userId = UserManager.getInstance().getUser().getUserIdHash();
            if ((userId != null) && !userId.isEmpty())
            {
                try
                {
                    AppsFlyerLib.getInstance().getAppsFlyerUID(context);
                }
                catch (Exception e)
                {
                    Log.d("AdvertisingIdClient", e.getMessage());
                }
            }
        }
    }

    /**
     * A null activity still starts collection via the context-free overload, without running
     * `init`.
     */
    public static void startCollectingLifecycleData(Activity activity)
    {
        if (activity == null)
        {
            Config.collectLifecycleData();
        }
        else
        {
            // Uses the application context so the one-time setup does not keep a reference to this
            // activity.
            if (!dmpInitialized)
            {
                DMPHelper.init(activity.getApplicationContext());
            }
            Config.collectLifecycleData(activity);
        }
    }

    /**
     * Pairs with `startCollectingLifecycleData`; the two are meant to be called around an
     * activity's visible period.
     */
    public static void pauseCollectingLifecycleData()
    {
        Config.pauseCollectingLifecycleData();
    }

    /**
     * Seeds every screen map with the fixed app name and the given section, e.g. "recette" gives
     * {appName=marmiton, appSection=recette}.
     */
    private static HashMap<String, Object> getDefaultScreenData(String app_section)
    {
        HashMap<String, Object> data = new HashMap<>();
        data.put(DATA_KEY_APP_NAME, "marmiton");
        data.put(DATA_KEY_APP_SECTION, app_section);

        return data;
    }

    public static void sendScreen(Context context, String screen)
    {
        if (!dmpInitialized)
        {
            DMPHelper.init(context);
        }

        HashMap<String, Object> data = getDefaultScreenData(screen);
    }

    /**
     * Adds device and app facts on top of the base entries; `context` must be non-null because it
     * is read for the tracking id, the configuration and the window service.
     */
    public static void sendHomeScreen(Context context, SavedSearch savedSearch)
    {
        if (!dmpInitialized)
        {
            DMPHelper.init(context);
        }

        HashMap<String, Object> data = getDefaultScreenData(SCREEN_HOME);


        data.put(DATA_KEY_BUNDLE_ID, "com.calvifen.marmiton.base");
        data.put(DATA_KEY_UAID, context.getString(R.string.ga_trackingId));
        data.put(DATA_KEY_LANGAGE, Locale.getDefault().getLanguage());
        data.put(DATA_KEY_OS_VERSION, Build.VERSION.RELEASE);
        data.put(DATA_KEY_APP_VERSION, "5.1.25");
        data.put(DATA_KEY_OS_TYPE, "Android");
        data.put(DATA_KEY_DEVICE_MODEL, Build.MANUFACTURER + " " + Build.MODEL);

        // Screen-size buckets LARGE and XLARGE count as "tablet"; SMALL, NORMAL and UNDEFINED
        // count as "phone".
        boolean isTablet = (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;

        data.put(DATA_KEY_DEVICE_TYPE, isTablet ? "tablet" : "phone");
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        // `getSize` fills the display size in pixels, which is recorded as width then height, e.g.
        // 1080 by 1920 becomes "1080x1920".
        display.getSize(size);
        data.put(DATA_KEY_DEVICE_SCREEN, size.x + "x" + size.y);
        data.put(DATA_KEY_CONTENT_TYPE, "home");

        // Filters are recorded only when a saved search is given and `FilterHelper` returns a
        // non-null description.
        if (savedSearch != null)
        {
            String filters = FilterHelper.getFilterDescriptionList(savedSearch);

            if (filters != null)
            {
                data.put(DATA_KEY_FILTERS, filters);
            }
        }

    }

    /**
     * Content type is set even when `recipe` is null; every recipe-specific key is skipped in that
     * case.
     */
    public static void sendRecipeScreen(Context context, Recipe recipe)
    {
        if (!dmpInitialized)
        {
            DMPHelper.init(context);
        }

        HashMap<String, Object> data = getDefaultScreenData(SCREEN_RECIPE);
        data.put(DATA_KEY_CONTENT_TYPE, SCREEN_RECIPE);

        if (recipe != null)
        {
            if (recipe.getTitle() != null)
            {
                data.put(DATA_KEY_RECIPE_TITLE, recipe.getTitle());
            }
            data.put(DATA_KEY_RECIPE_ID, recipe.getRecipeId());

            // Every non-null ingredient name is followed by a comma, and the last one is then cut
            // off: names "sel" and "farine" give "sel,farine," and then "sel,farine".
            // `getSubRecipes()` must not return null, or the loop throws.
            String ingredientsNames = "";
            for (SubRecipe subRecipe : recipe.getSubRecipes())
            {
                if (subRecipe.getIngredients() != null && !subRecipe.getIngredients().isEmpty())
                {
                    for (Ingredient ingredient : subRecipe.getIngredients())
                    {
                        if (ingredient.getName() != null)
                        {
                            ingredientsNames += ingredient.getName() + ",";
                        }
                    }
                }
            }
            if (!ingredientsNames.isEmpty())
            {
                data.put(DATA_KEY_RECIPE_INGREDIENTS, ingredientsNames.substring(0, ingredientsNames.length() - 1));
            }

            if (recipe.getDishType() != null && recipe.getDishType().getLabel() != null)
            {
                data.put(DATA_KEY_RECIPE_TYPE, recipe.getDishType().getLabel());
            }
            // Difficulty is 1-based against the resource array: difficulty 1 picks the first
            // label, and a difficulty beyond the array length adds no key.
            String[] difficulties = context.getResources().getStringArray(R.array.recipe_difficulty);
            if (recipe.getDifficulty() - 1 < difficulties.length)
            {
                data.put(DATA_KEY_RECIPE_DIFFICULTY, difficulties[recipe.getDifficulty() - 1]);
            }
            if (recipe.getBrand() != null && recipe.getBrand().getName() != null)
            {
                data.put(DATA_KEY_RECIPE_BRAND, recipe.getBrand().getName());
            }
            // Brand id is stored as a string and only when positive, so an id of 0 adds no key.
            if (recipe.getBrand() != null && recipe.getBrand().getId() > 0)
            {
                data.put(DATA_KEY_RECIPE_BRAND_ID, "" + recipe.getBrand().getId());
            }
            // Times and servings are stored as returned by `Recipe`, without the null or range
            // checks used for the other fields.
            data.put(DATA_KEY_RECIPE_PREPARATION_TIME, recipe.getPreparationTime());
            data.put(DATA_KEY_RECIPE_COOKING_TIME, recipe.getCookingTime());
            data.put(DATA_KEY_RECIPE_SERVING, recipe.getServingsCount());
        }
    }

    public static void sendGalleryScreen(Context context)
    {
        if (!dmpInitialized)
        {
            DMPHelper.init(context);
        }

        HashMap<String, Object> data = getDefaultScreenData(SCREEN_GALLERY);
    }

    public static void sendSelectionScreen(Context context, int selectionId)
    {
        if (!dmpInitialized)
        {
            DMPHelper.init(context);
        }

        HashMap<String, Object> data = getDefaultScreenData(SCREEN_SELECTION);
    }

    /**
     * `deal` is dereferenced without a check, so callers must pass a non-null deal.
     */
    public static void sendDealScreen(Context context, Deal deal)
    {
        if (!dmpInitialized)
        {
            DMPHelper.init(context);
        }

        HashMap<String, Object> data = getDefaultScreenData(SCREEN_DEAL);

        data.put(DATA_KEY_CONTENT_TYPE, SCREEN_DEAL);

        // The id is stored as a string only when positive; the title only when non-empty.
        if (deal.getDealID() > 0)
        {
            data.put(DATA_KEY_DEAL_ID, "" + deal.getDealID());
        }
        if (deal.getTitle() != null && !deal.getTitle().isEmpty())
        {
            data.put(DATA_KEY_DEAL_TITLE, deal.getTitle());
        }
    }

    /**
     * Query and filters are optional; a null search yields only the base entries plus the content
     * type.
     */
    public static void sendSearchResultScreen(Context context, SavedSearch search)
    {
        if (!dmpInitialized)
        {
            DMPHelper.init(context);
        }

        HashMap<String, Object> data = getDefaultScreenData(SCREEN_SEARCH_RESULTS);

        data.put(DATA_KEY_CONTENT_TYPE, SCREEN_SEARCH_RESULTS);

        if (search != null)
        {
            if (search.getQuery() != null && !search.getQuery().isEmpty())
            {
                data.put(DATA_KEY_SEARCH_QUERY, search.getQuery());
            }

            String filters = FilterHelper.getFilterDescriptionList(search);
            if (filters != null)
            {
                data.put(DATA_KEY_FILTERS, filters);
            }
        }
    }


    /**
     * Records the profile under the sign-in section; a null user returns after the base and
     * content-type entries only. A negative `nbRecipeInCookbook` leaves out the cookbook count, so
     * callers can pass -1 when it is unknown.
     */
    public static void sendUserInfo(Context context, User user, int nbRecipeInCookbook)
    {
        if (!dmpInitialized)
        {
            DMPHelper.init(context);
        }

        HashMap<String, Object> data = getDefaultScreenData(SCREEN_SIGN_IN);
        data.put(DATA_KEY_CONTENT_TYPE, SCREEN_SIGN_IN);

        if (user == null)
        {
            return;
        }

        if (nbRecipeInCookbook >= 0)
        {
            data.put(DATA_KEY_USER_INFO_NB_RECIPES_IN_COOKBOOK, String.format(Locale.getDefault(), "%d", nbRecipeInCookbook));
        }

        // Push opt-in reflects the system notification setting for this app, encoded as "1" or
        // "0".
        boolean isPushEnable = NotificationManagerCompat.from(context).areNotificationsEnabled();
        data.put(DATA_KEY_USER_INFO_PUSH_OPTIN, isPushEnable ? "1" : "0");

        boolean geolocationOptin = false;

        int hasFineLocationPermisson = ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        int hasCoarseLocationPermission = ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Either fine or coarse location permission is enough to count as geolocation opt-in.
        if (hasFineLocationPermisson == PackageManager.PERMISSION_GRANTED || hasCoarseLocationPermission == PackageManager.PERMISSION_GRANTED)
        {
            geolocationOptin = true;
        }
        data.put(DATA_KEY_USER_INFO_GEOLOCATION_OPTIN, geolocationOptin ? "1" : "0");
        data.put(DATA_KEY_USER_INFO_NB_CHILDREN, String.format(Locale.getDefault(), "%d", user.getNbChildren()));

        if (user.getPostalCode() != null && !user.getPostalCode().isEmpty())
        {
            data.put(DATA_KEY_USER_INFO_ZIPCODE, user.getPostalCode());
        }
        // Gender value 1 maps to "homme" and any other value, including 0, maps to "femme".
        data.put(DATA_KEY_USER_INFO_GENDER, user.getGender() == 1 ? "homme" : "femme");
        // Login state comes from `UserManager`, not from the `user` argument, so it can differ
        // from the profile being described.
        data.put(DATA_KEY_USER_INFO_LOGGED, UserManager.getInstance().isConnected() ? "1" : "0");

        String userIdHash = user.getUserIdHash();
        if ((userIdHash != null) && !userIdHash.isEmpty())
        {
            data.put(DATA_KEY_USER_INFO_HASHED_USER_ID, userIdHash);
        }
    }
    
}
