/*
 * Process-wide singleton, built lazily by getInstance from the first Context it receives. It holds
 * cached app data (total recipe count, recipe categories, lists), the shared image loader with two
 * display presets, and promote-notification flags mirrored into the "promoteNotification"
 * preferences. It also opens a recipe identifier database, which freeInstance or finalize close
 * again. Static helpers read and write separate preference files for the shaker and its sound,
 * track whether the app went to the background and start activities with custom transitions.
 */
package com.calvifen.marmiton.old.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.calvifen.cookingApps.common.MSaver;
import com.calvifen.cookingApps.common.RecipeIdentifierDatabaseManager;
import com.calvifen.cookingApps.common_core.utils.ImageCropper;
import com.calvifen.cookingApps.datas.IngredientCategory;
import com.calvifen.cookingApps.datas.Recipe;
import com.calvifen.cookingApps.datas.RecipeCategory;
import com.calvifen.marmiton.activities.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MCommon {

    /**
     * Set to true by handleApplicationClosing when the top task belongs to another package;
     * finalize resets it only once no instance is registered.
     */
    public static boolean applicationOnBackground = false;

    /**
     * Created by getInstance and cleared by freeInstance, after which the next getInstance builds
     * a fresh object.
     */
    protected static MCommon instance = null;

    public static boolean homeHasBeenLoaded = false;

    /**
     * A null or 0 value makes getNBTotalRecipes reload the count from preferences or internal
     * data.
     */
    private Integer nbTotalRecipes = null;

    protected ArrayList<Recipe> homeRecipes = null;

    protected ArrayList<Recipe> myRecipes = null;

    protected ArrayList<IngredientCategory> myIngredients = null;
    protected IngredientCategory myPersonalIngredients = null;

    private ArrayList<String> lvlNames = null;
    private ArrayList<String> costNames = null;
    /**
     * Loaded lazily from "myCategories.txt"; getCategories hands out copies, never this list
     * itself.
     */
    private ArrayList<RecipeCategory> categories = null;

    protected RecipeIdentifierDatabaseManager rIdManager = null;

    protected DisplayImageOptions rectPictureOptions = null;
    protected DisplayImageOptions optionsFullSizePicture = null;
    protected ImageLoader imageLoader = null;
    /**
     * Defaults used when nothing is stored; the constructor and the two setters keep them in step
     * with the preference file.
     */
    protected boolean b_promoteNotification = true;
    protected boolean b_promoteNotificationLater = false;

    /**
     * Stays null when the constructor gets a null context, so the notification setters need an
     * instance built with a real context.
     */
    protected SharedPreferences settings = null;

    /**
     * Tolerates a null context for the preference steps, but the context is still passed on to the
     * identifier database manager.
     */
    protected MCommon(Context ctx) {
        Resources res = null;
        homeRecipes = new ArrayList<Recipe>();
        nbTotalRecipes = 0;
        lvlNames = new ArrayList<String>();
        costNames = new ArrayList<String>();
        myIngredients = new ArrayList<IngredientCategory>();
        // allow imageLoader to be use anywhere in app
        imageLoader = ImageLoader.getInstance();
        // The stub, empty-URI and failure cases all show the same drawable; RGB_565 uses 2 bytes
        // per pixel instead of ARGB_8888's 4.
        rectPictureOptions = new DisplayImageOptions.Builder().showStubImage(R.drawable.img_defaut_photo_rect)
                .showImageForEmptyUri(R.drawable.img_defaut_photo_rect).showImageOnFail(R.drawable.img_defaut_photo_rect).cacheInMemory()
                .cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();
        optionsFullSizePicture = new DisplayImageOptions.Builder().showStubImage(
                R.drawable.splash).showImageForEmptyUri(R.drawable.splash)
                .showImageOnFail(R.drawable.splash).cacheInMemory()
                .cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();
        if (ctx != null) {
            settings = (ctx != null) ? ctx.getSharedPreferences("promoteNotification", Context.MODE_PRIVATE) : null;
            // Reset the promote notification when the registered version matches the installed one
            boolean reinit = false;
            // When the stored version name equals the installed one (ignoring case), the flags are
            // reset; when none is stored, or it differs, the stored flags are read instead.
            try {
                PackageInfo pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
                String currentVersion = pInfo.versionName;
                String registeredVersion = settings.getString("promoteNotificationFromAppliVersion", null);
                if (registeredVersion != null) {
                    if (registeredVersion.equalsIgnoreCase(currentVersion) == true) {
                        reinit = true;
                    }
                    else {
                        reinit = false;
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            if (reinit == false) {
                b_promoteNotification = settings.getBoolean("promoteNotification", true);
                b_promoteNotificationLater = settings.getBoolean("promoteNotificationLater", false);
            }
            else {
                // These setters persist as well, so the reset writes true and false back to the
                // preference file.
                setIsPromoteNotificationEnable(true);
                setIsPromoteNotificationLater(false);
                SharedPreferences.Editor edit = settings.edit();
                // Storing null through a SharedPreferences editor removes the key.
                edit.putString("promotedNotificationIdentifier", null);
                edit.apply();
            }
        }
        res = (ctx != null) ? ctx.getResources() : null;

        if (res != null) {
            // Only marks the one-time migration key as done; no other migration step runs here.
            SharedPreferences prefs = ctx.getSharedPreferences("com.calvifen.marmiton", Context.MODE_PRIVATE);
            boolean b_compute = prefs.getBoolean("keyNotificationMigrationComputed", false);
            if (b_compute == false) {
                SharedPreferences.Editor prefsEditor = prefs.edit();
                prefsEditor.putBoolean("keyNotificationMigrationComputed",  true);
                prefsEditor.apply();
            }
        }
        // Opened once per instance; freeInstance and finalize are the only places that close it.
        rIdManager = new RecipeIdentifierDatabaseManager(ctx);
        rIdManager.open();
    }

    /**
     * Updates the field and writes it asynchronously through apply; needs a non-null settings.
     */
    public void setIsPromoteNotificationEnable(boolean b_value) {
        b_promoteNotification = b_value;
        SharedPreferences.Editor edit = settings.edit();
        edit.putBoolean("promoteNotification", b_promoteNotification);
        edit.apply();
    }

    public void setIsPromoteNotificationLater(boolean b_value) {
        b_promoteNotificationLater = b_value;
        SharedPreferences.Editor edit = settings.edit();
        edit.putBoolean("promoteNotificationLater", b_promoteNotificationLater);
        edit.apply();
    }

    /**
     * Needs an array of at least 7 entries and reads indexes 6, 5 and 2 as site, page and format
     * ids, e.g. "3", "1", "0" gives false because the format id is 0; non-numeric text throws
     * NumberFormatException.
     */
    public static boolean smartHackCondition(String[] s_ids) {
        boolean b_condition = false;
        if (s_ids != null && s_ids[6] != null && s_ids[5] != null && s_ids[2] != null) {
            int siteId = Integer.parseInt(s_ids[6]);
            int pageId = Integer.parseInt(s_ids[5]);
            int formatId = Integer.parseInt(s_ids[2]);
            b_condition = (siteId > 0 && pageId > 0 && formatId > 0);
        }
        return b_condition;
    }

    /**
     * The context counts only on the first call; later calls return the existing instance whatever
     * context they pass.
     */
    public static MCommon getInstance(Context ctx) {
        if (instance == null)
            instance = new MCommon(ctx);
        return instance;
    }

    /*
     * SHARED PREFERENCES
     */

    public static boolean isShakeable(Context ctx) {
        // Treats missing preferences as enabled; otherwise the stored "activate" value decides,
        // defaulting to false.
        SharedPreferences settings = ctx.getSharedPreferences("shaker", Context.MODE_PRIVATE);
        return (settings == null || settings.getBoolean("activate", false));
    }

    public static void setShakeable(Context ctx, boolean newValue) {
        SharedPreferences settings = ctx.getSharedPreferences("shaker", Context.MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putBoolean("activate", newValue);
                editor.apply();
            }
        }
    }

    /**
     * Registers the same default drawable with ImageCropper twice, once cropped to 130x130 and
     * once to 110x110.
     */
    public static void setThumbnailDefaultPicture(Context ctx) {
        ImageCropper.setCropPictureId(R.drawable.img_default,
                BitmapFactory.decodeResource(ctx.getResources(), R.drawable.img_default), 130, 130);
        ImageCropper.setCropPictureId(R.drawable.img_default,
                BitmapFactory.decodeResource(ctx.getResources(), R.drawable.img_default), 110, 110);
    }

    /*
     * INTEGERS
     */

    public Integer getNBTotalRecipes(Context ctx) {
        // Returns a cached positive count; otherwise it reads "amount", and a stored 0 falls back
        // to counting internal recipes, e.g. stored 250 is cached and returned directly.
        if (nbTotalRecipes != null && nbTotalRecipes > 0)
            return nbTotalRecipes;
        else {
            Integer nb = 0;
            SharedPreferences settings = ctx.getSharedPreferences("amountOfRecipes", Context.MODE_PRIVATE);
            nb = settings.getInt("amount", 0);
            if (nb == 0) {
                nbTotalRecipes = Recipe.getAmountOfRecipesFromInternal(ctx);
            }
            else {
                nbTotalRecipes = nb;
            }
            return nbTotalRecipes;
        }
    }

    /*
     * ARRAYS
     */

    public ArrayList<RecipeCategory> getCategories(Context ctx) {
        // Retried on every call while loading keeps yielding null.
        if (categories == null) {
            categories = RecipeCategory.getRecipeCategoryFromInternalJSON(
                    MSaver.getInstance(ctx).getJSONArray(ctx, "myCategories.txt"));
        }
        // A shallow copy: callers can add or remove entries without touching the cache, but the
        // category objects are shared.
        return (categories != null) ? new ArrayList<RecipeCategory>(categories) : null;
    }

    public static void handleApplicationClosing(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            // Looks only at the most recent task and compares its base activity's package with the
            // app's main package name.
            List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(1);
            if (taskList != null) {
                ActivityManager.RunningTaskInfo currentTask = taskList.get(0);
                if (currentTask != null) {
                    if (currentTask.baseActivity.getPackageName().contains(
                            context.getString(R.string.main_package_name)) == false) {
                        applicationOnBackground = true;
                    }
                }
            }
        }
    }

    /**
     * Clears and drops every cached collection and closes the database, so it must not run while
     * the instance is still in use.
     */
    @Override
    public void finalize() {
        if (homeRecipes != null)
            homeRecipes.clear();
        if (rIdManager != null) {
            rIdManager.close();
        }
        if (imageLoader != null) {
            imageLoader.clearMemoryCache();
        }
        rIdManager = null;
        homeRecipes = null;
        nbTotalRecipes = null;
        if (lvlNames != null)
            lvlNames.clear();
        lvlNames = null;
        if (costNames != null)
            costNames.clear();
        costNames = null;
        // The static flags are reset along with the instance state when no instance is live.
        if (instance == null) {
            homeHasBeenLoaded = false;
            applicationOnBackground = false;
        }
        nbTotalRecipes = null;
        if (myRecipes != null)
            myRecipes.clear();
        myRecipes = null;
        if (myIngredients != null)
            myIngredients.clear();
        myIngredients = null;
        myPersonalIngredients = null;
        if (categories != null)
            categories.clear();
        categories = null;
        try {
            super.finalize();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

	/*
	 * FREE THE INSTANCE
	 */

    public static void freeInstance() {
        // Closes the database before dropping the reference; the cached collections are released
        // only when finalize runs.
        if (instance != null && instance.rIdManager != null) {
            instance.rIdManager.close();
        }
        instance = null;
    }

    public static void setShakeSoundEnable(Context ctx, boolean b) {
        // Kept in its own "shakerSound" file, apart from the "shaker" activation flag.
        SharedPreferences.Editor edit = ctx.getSharedPreferences("shakerSound", Context.MODE_PRIVATE).edit();
        if (edit != null) {
            edit.putBoolean("displaySound", b);
            edit.apply();
        }
    }

    public static boolean isShakeSoundEnable(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences("shakerSound", Context.MODE_PRIVATE);
        boolean b = false;
        if (settings != null) {
            // Defaults to false when nothing has been stored.
            b = settings.getBoolean("displaySound", false);
        }
        return b;
    }

    /**
     * Returns the library-wide ImageLoader singleton fetched in the constructor.
     */
    public ImageLoader getGalleryImageLoader() {
        return imageLoader;
    }

    public DisplayImageOptions getRectSizePictureOptions() {
        return rectPictureOptions;
    }

    public DisplayImageOptions getFullSizePictureOptions() {
        return optionsFullSizePicture;
    }

    public static void pushIntentWithAnimation(Activity act, Intent intent, int inAnimation, int outAnimation) {
        // Does nothing for a null activity; the pending transition override applies the given
        // animations to the activity just started.
        if (act != null) {
            act.startActivity(intent);
            if (inAnimation==outAnimation && inAnimation==0)
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            act.overridePendingTransition(inAnimation, outAnimation);
        }
    }
}
