/*
 * Sends the current user's profile to Batch as user attributes and tracks searched-ingredient
 * events, using string keys held in public static fields. sendBatchUserData reads the user from
 * UserManager, writes the profile attributes and identifier through one editor save, then, if a
 * location permission is granted, asks for one network location fix on the main looper and
 * forwards it to Batch. sendSearchedIngredients splits a query on spaces and tracks each remaining
 * word after dropping French articles. getDiffYears and getCalendar compute a whole-year age from
 * a birthday.
 */
package com.calvifen.marmiton.base.helper.analytics;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;

import com.calvifen.marmiton.base.model.entity.User;
import com.calvifen.marmiton.base.model.manager.UserManager;
import com.batch.android.Batch;
import com.batch.android.BatchUserDataEditor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class BatchHelper {

    /**
     * Constants
     **/
        // AppsFyer Info
    public static String APPSFLYER_SOURCE = "appsflyer_source";
    /**
     * These attribution keys are also written by AppsFlyerHelper's conversion listener.
     */
    public static String APPSFLYER_CAMPAIGN = "appsflyer_campaign";

    // User Info
    public static String USER_FIRSTNAME = "user_firstname";
    public static String USER_GENDER = "user_gender";
    public static String USER_AGE = "user_age";
    public static String USER_BIRTHDAY = "user_birthday";
    public static String USER_ZIP = "user_zip";
    public static String IS_OPTIN_NEWSLETTER = "is_optin_newsletter";

    public static String NB_SAVED_RECIPES = "nb_saved_recipes";
    public static String HAS_FB_ACCOUNT = "has_fb_account";
    public static String USER_CHILDREN = "user_childrens";
    public static String INSTALLED_APPS = "installed_apps";

    // Recipes Infos
    public static String FILTERS = "filters";
    public static String FRIDGE_INGREDIENTS = "fridge_ingredients";
    public static String FRIDGE_LAST_SEARCH = "fridge_last_search";
    public static String OPEN_NOTIFICATION = "open_notification";

    // Events
    public static String READ_RECIPE_DISHTYPE = "read_recipe_dishtype";
    public static String READ_RECIPE_ID = "read_recipe_id";
    public static String READ_RECIPE_LEVEL = "read_recipe_level";
    public static String READ_RECIPE_BRAND = "read_recipe_brand";
    public static String WATCH_VIDEO = "watch_video";
    public static String COMMENTED_RECIPE = "commented_recipe";
    public static String SHARED_RECIPE = "shared_recipe";
    public static String STARTED_STEP_BY_STEP = "started_step_by_step";
    public static String READ_SELECTION = "read_selection";
    public static String READ_PEPITE = "read_pepite";
    public static String CLICKED_PEPITE = "clicked_pepite";
    public static String SAVED_RECIPE = "saved_recipe";
    public static String SEARCHED_INGREDIENT = "searched_ingredient";
    public static String USED_FRIDGE = "used_fridge";
    public static String SENT_FEEDBACK = "sent_feedback";
    public static String VISITED_STORE = "visited_store";

    // Les articles à ignorer
    private static String[] ARTICLES_TO_IGNORE = {"à", "avec", "des", "aux", "la", "un", "une", "des", "de", "les", "le", "du", "l'", "et", "en", "a", "sans", "au", "d'", "d", "l"};


    /** Methods **/


    /**
     * Send the data that will be stored in Batch
     * @param context
     */
    public static void sendBatchUserData(Context context){
        User user = UserManager.getInstance().getUser();

        // With no user, nothing is sent, not even the location.
        if (user != null) {
            // User Info
            BatchUserDataEditor editor = Batch.User.editor()
                    .setAttribute(USER_ZIP, user.getPostalCode())
                    .setAttribute(USER_FIRSTNAME, user.getFirstName())
                    .setAttribute(IS_OPTIN_NEWSLETTER, user.isOptin())
                    .setAttribute(USER_CHILDREN, user.getNbChildren())
                    .setAttribute(HAS_FB_ACCOUNT, (user.getIdFacebook() != 0));

            // Gender 1 is sent as "homme" and 2 as "femme"; any other value leaves the attribute
            // unset.
            if (user.getGender() == 1 || user.getGender() == 2){
                editor.setAttribute(USER_GENDER, user.getGender() == 1 ? "homme" : "femme");
            }

            if (user.getBirthday() != null){
                // The birthday is sent in Date.toString format, and the age is computed against
                // the current date.
                editor.setAttribute(USER_BIRTHDAY, user.getBirthday().toString());
                editor.setAttribute(USER_AGE, getDiffYears(user.getBirthday(), new Date()));
            }

            editor.setIdentifier(user.getUserIdHash());

            // The profile is saved before the location request, so it is stored whether or not a
            // permission is granted.
            editor.save();


            if (context != null) {
                // Either fine or coarse permission is enough, since only the network provider is
                // queried.
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
                    // Passing the main looper makes the callback run on the main thread, even when
                    // this method is called from another thread.
                    locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, new LocationListener() {
                        @Override
                        public void onLocationChanged(Location location) {
                            if(location != null){
                                Batch.User.trackLocation(location);
                            }
                        }

                        @Override
                        public void onStatusChanged(String provider, int status, Bundle extras) {

                        }

                        @Override
                        public void onProviderEnabled(String provider) {

                        }

                        @Override
                        public void onProviderDisabled(String provider) {

                        }
                    }, Looper.getMainLooper());
                }
            }


        }
    }

    public static void sendSearchedIngredients(String ingredients){

        // On commence par split l'input pour avoir individuellement les ingredients
        String[] tabIngredients = ingredients.split(" ");

        // Puis on assure une liste dynamique pour pouvoir faire un "contiens"
        ArrayList<String> arrayListIgredientsToIgnore = new ArrayList<String>();
        arrayListIgredientsToIgnore.addAll(Arrays.asList(ARTICLES_TO_IGNORE));

        // Enfin, On boucle sur chaque terme ingrédient et on l'envoi dans
        // la mesure ou il n'existe pas dans la liste de mot à ignorer
        for (String ingredient : tabIngredients){
            // Splitting on single spaces turns double spaces into empty tokens, which the length
            // check drops; for example "poulet avec  riz" tracks "poulet" and "riz" as two
            // separate events.
            if (!arrayListIgredientsToIgnore.contains(ingredient) && ingredient.length() > 0) {
                Batch.User.trackEvent(SEARCHED_INGREDIENT, ingredient);
            }
        }
    }


    /**
     * Counts whole years from first to last, removing one year when last falls earlier in the year
     * than first's month and day. For example, 15 June 2000 to 10 June 2024 gives 24 - 1 = 23. The
     * result is negative when first is after last.
     */
    public static int getDiffYears(Date first, Date last) {
        Calendar a = getCalendar(first);
        Calendar b = getCalendar(last);
        int diff = b.get(Calendar.YEAR) - a.get(Calendar.YEAR);
        if (a.get(Calendar.MONTH) > b.get(Calendar.MONTH) ||
                (a.get(Calendar.MONTH) == b.get(Calendar.MONTH) && a.get(Calendar.DATE) > b.get(Calendar.DATE))) {
            diff--;
        }
        return diff;
    }

    public static Calendar getCalendar(Date date) {
        // Uses the French locale with the device's default time zone, so the month and date fields
        // follow local time.
        Calendar cal = Calendar.getInstance(Locale.FRANCE);
        cal.setTime(date);
        return cal;
    }


}
