/*
 * Builds the request URLs for the app's JSON web service, a deal API, a Graph API video lookup, an
 * app-settings page and a video ad request, as static methods that return plain strings. Most
 * web-service methods follow one pattern: start from a service name plus SiteId=1, append the
 * shared version parameters from addAppVersion, addVersionNumber and addFeedVersionNumber, add the
 * call's own parameters (much of the user text through URLEncoder), then prefix the service root
 * in generateUrlForService. Most methods that encode text return null if encoding throws
 * UnsupportedEncodingException. The recipe search builder also rewrites the user's filter tag
 * collection through the Batch SDK, so it has a side effect beyond returning a string. The only
 * shared state is the set of root URLs, fixed when the class is initialised.
 */
package com.calvifen.marmiton.base.model.WS;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.calvifen.marmiton.androidApp.MarmitonApplication;
import com.calvifen.marmiton.base.helper.DeviceInfoHelper;
import com.calvifen.marmiton.base.helper.Log;
import com.calvifen.marmiton.base.helper.analytics.BatchHelper;
import com.calvifen.marmiton.base.model.entity.Filter;
import com.calvifen.marmiton.base.model.entity.FilterValue;
import com.calvifen.marmiton.base.model.entity.FridgeIngredient;
import com.calvifen.marmiton.base.model.entity.SavedSearch;
import com.batch.android.Batch;
import com.batch.android.BatchUserDataEditor;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

/**
 * UrlBuilder generate all URL to webservice call
 */
public class UrlBuilder {

    // Base of all call
    // The hosts can be pointed elsewhere (e.g. at a local stand-in server) with the system property api.host.
    private static final String URL_ROOT = host("https://m.marmiton.org") + "/webservices/json.svc/";
    /**
     * Uses the same api.host property as the service root, so setting that one property moves the
     * service root and both deal roots to a single host together while the paths stay fixed. The
     * deal methods append the app version right after the trailing slash.
     */
    private static final String DEAL_URL_ROOT = host("https://www.calvifen.com") + "/reloaded/api/deal/";
    /**
     * Root for the deal search endpoint, read only by getDealsFromId(int, long, boolean).
     */
    private static final String DEAL_SEARCH_URL_ROOT = host("https://www.calvifen.com") + "/reloaded/api/dealsearch/";

    /**
     * System.getProperty returns the default when api.host is unset. The value must hold a scheme
     * and host with no trailing slash, because every path appended to it starts with "/". It is
     * read only while the static fields initialise, so the property has to be set before this
     * class is first used; later changes have no effect.
     */
    private static String host(String defaultHost) {
        return System.getProperty("api.host", defaultHost);
    }

    /**
     * Ends with "?", which is why getDFPFullUrl appends its first parameter without a leading "&".
     */
    private static final String DFP_BASE_URL = "https://pubads.g.doubleclick.net/gampad/ads?";

    /**
     * Generate url to get all filters
     */
    public static String getFilters(Context context) {
        // SiteId=1 comes first because it carries the "?" that opens the query string, and each
        // helper's output starts with "&". With an application context the result is the service
        // root + "GetFilters?SiteId=1&appversion=" + app version + "&av=" + version name +
        // "&VersionNumber=1"; with a null context the av part is simply absent.
        String newUrl = "GetFilters?SiteId=1";
        newUrl = newUrl + addAppVersion();
        newUrl = newUrl + addVersionNumber(context);
        newUrl = newUrl + addFeedVersionNumber();
        // The root is added last, so everything built before this step is relative to the service
        // root.
        newUrl = generateUrlForService(newUrl);

        return newUrl;
    }

    /**
     * Generate url to get the HOME feed
     */
    public static String getHome(Context context) {
        String newUrl = "GetHome?SiteId=1";
        newUrl = newUrl + addAppVersion();
        newUrl = newUrl + addVersionNumber(context);
        newUrl = newUrl + addFeedVersionNumber();
        newUrl = generateUrlForService(newUrl);

        return newUrl;
    }

    /**
     * Generate url to get the HOME feed for a logged-in user
     */
    public static String getHome(Context context, String login, String password) {
        // Same URL as getHome(Context) plus credentials. A null login or password makes URLEncoder
        // throw NullPointerException out of the method, since only UnsupportedEncodingException is
        // caught.
        String newUrl = null;
        try {
            newUrl = "GetHome?SiteId=1";
            newUrl = newUrl + addAppVersion();
            newUrl = newUrl + addVersionNumber(context);
            newUrl = newUrl + addFeedVersionNumber();
            // URLEncoder turns spaces into "+" and reserved characters into %XX, so a login "a
            // b@c" is sent as "a+b%40c".
            newUrl = newUrl + "&UserLogin=" + URLEncoder.encode(login, StandardCharsets.UTF_8.name());
            newUrl = newUrl + "&UserPassword=" + URLEncoder.encode(password, StandardCharsets.UTF_8.name());
            newUrl = generateUrlForService(newUrl);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // UTF-8 is a charset every Java platform must support, so this null return is reached
            // only if the charset name is rejected.
            newUrl = null;
        }

        return newUrl;
    }

    /**
     * Generate url to get a recipe
     */
    public static String getRecipe(Context context, int id) {
        String newUrl = "GetRecipeById?SiteId=1";
        newUrl = newUrl + addAppVersion();
        newUrl = newUrl + addVersionNumber(context);
        newUrl = newUrl + addFeedVersionNumber();
        // The int id is appended as a plain decimal after the shared version parameters.
        newUrl = newUrl + "&RecipeId=" + id;
        newUrl = generateUrlForService(newUrl);

        return newUrl;
    }

    /**
     * Generate url to get a recipe for a logged-in user
     */
    public static String getRecipe(Context context, int id, String login, String password) {
        // Mirrors getRecipe(Context, int) and adds the encoded credentials after RecipeId.
        String newUrl = null;
        try {
            newUrl = "GetRecipeById?SiteId=1";
            newUrl = newUrl + addAppVersion();
            newUrl = newUrl + addVersionNumber(context);
            newUrl = newUrl + addFeedVersionNumber();
            newUrl = newUrl + "&RecipeId=" + id;
            newUrl = newUrl + "&UserLogin=" + URLEncoder.encode(login, StandardCharsets.UTF_8.name());
            newUrl = newUrl + "&UserPassword=" + URLEncoder.encode(password, StandardCharsets.UTF_8.name());
            newUrl = generateUrlForService(newUrl);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            newUrl = null;
        }

        return newUrl;
    }

    /**
     * Generate url to add a picture to a recipe
     */
    public static String postPicture(Context context, String login, String password, int id, String fileName) {
        String newUrl = null;
        try {
            newUrl = "AddRecipePicture?SiteId=1";
            newUrl = newUrl + addAppVersion();
            newUrl = newUrl + addVersionNumber(context);
            newUrl = newUrl + addFeedVersionNumber();
            newUrl = newUrl + "&UserLogin=" + URLEncoder.encode(login, StandardCharsets.UTF_8.name());
            newUrl = newUrl + "&UserPassword=" + URLEncoder.encode(password, StandardCharsets.UTF_8.name());
            newUrl = newUrl + "&RecipeId=" + id;
            // Only the file name, login and password are encoded; the id is numeric and needs no
            // escaping.
            newUrl = newUrl + "&FileName=" + URLEncoder.encode(fileName, StandardCharsets.UTF_8.name());
            newUrl = generateUrlForService(newUrl);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            newUrl = null;
        }

        return newUrl;
    }

    /**
     * Generate url to get pictures from a recipe
     */
    public static String getPicture(Context context, int index, int id) {
        String newUrl = "GetRecipePicturesByRecipeId?SiteId=1";
        newUrl = newUrl + addAppVersion();
        newUrl = newUrl + addVersionNumber(context);
        newUrl = newUrl + addFeedVersionNumber();
        newUrl = newUrl + "&RecipeId=" + id;
        // addIndex(index) adds startindex and a fixed page size of 30; index goes through as
        // given, with no range check, so 31 yields "&startindex=31&itemsperpage=30".
        newUrl = newUrl + addIndex(index);
        newUrl = generateUrlForService(newUrl);

        return newUrl;
    }

    /**
     * Generate url to get review of a recipe
     */
    public static String getReview(Context context, int id, int index) {
        String newUrl = "GetLastRecipeReviews?SiteId=1";
        newUrl = newUrl + addAppVersion();
        newUrl = newUrl + addVersionNumber(context);
        newUrl = newUrl + addFeedVersionNumber();
        newUrl = newUrl + "&RecipeId=" + id;
        // Paging follows the same fixed 30-item page as getPicture, with RecipeId placed before
        // the paging pair.
        newUrl = newUrl + addIndex(index);
        newUrl = generateUrlForService(newUrl);

        return newUrl;
    }

    /**
     * Generate url to post a new review
     */
    public static String postReview(Context context, int id, int note, String comment, String login, String password) {
        String newUrl = null;
        try {
            // Unlike most builders, this URL carries no appversion, av or VersionNumber
            // parameters, only SiteId and the review fields.
            newUrl = "SetUserRecipeReview?SiteId=1";
            newUrl = newUrl + "&UserLogin=" + URLEncoder.encode(login, StandardCharsets.UTF_8.name());
            newUrl = newUrl + "&UserPassword=" + URLEncoder.encode(password, StandardCharsets.UTF_8.name());
            newUrl = newUrl + "&RecipeId=" + id;
            newUrl = newUrl + "&Rate=" + note;
            // The rate is appended as a raw int while the comment is encoded; an empty comment
            // produces "&Review=" with no value.
            newUrl = newUrl + "&Review=" + URLEncoder.encode(comment, StandardCharsets.UTF_8.name());
            newUrl = generateUrlForService(newUrl);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            newUrl = null;
        }

        return newUrl;
    }

    /**
     * Generate url to post annotation for recipe
     */
    public static String postAnnotation(Context context, String login, String password, int id, String idCategory, String annotation) {
        String newUrl = null;
        try {
            // Uses the same service as postRecipeToCookbook but adds an encoded Comment. The
            // category id is appended raw, so it must already be URL-safe.
            newUrl = "AddRecipeToCookbook?SiteId=1";
            newUrl = newUrl + addAppVersion();
            newUrl = newUrl + addVersionNumber(context);
            newUrl = newUrl + addFeedVersionNumber();
            newUrl = newUrl + "&UserLogin=" + URLEncoder.encode(login, StandardCharsets.UTF_8.name());
            newUrl = newUrl + "&UserPassword=" + URLEncoder.encode(password, StandardCharsets.UTF_8.name());
            newUrl = newUrl + "&RecipeId=" + id;
            newUrl = newUrl + "&Comment=" + URLEncoder.encode(annotation, StandardCharsets.UTF_8.name());
            newUrl = newUrl + "&CategoryGuid=" + idCategory;
            newUrl = generateUrlForService(newUrl);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            newUrl = null;
        }

        return newUrl;
    }

    /**
     * Generate url to report a recipe picture
     */
    public static String getReportPicture(Context context, String guid) {
        String newUrl = "ReportRecipePicture?SiteId=1";
        newUrl = newUrl + addAppVersion();
        newUrl = newUrl + addVersionNumber(context);
        newUrl = newUrl + addFeedVersionNumber();
        // The guid is appended without encoding.
        newUrl = newUrl + "&PictureGuid=" + guid;
        newUrl = generateUrlForService(newUrl);

        return newUrl;
    }

    /**
     * Generate url to get some Marmiton data of an user
     */
    public static String getMarmitonUser(Context context, String email, String password) {
        String newUrl = null;
        try {
            newUrl = "GetUser?SiteId=1";
            newUrl = newUrl + addAppVersion();
            newUrl = newUrl + addVersionNumber(context);
            newUrl = newUrl + addFeedVersionNumber();
            newUrl = newUrl + "&UserLogin=" + URLEncoder.encode(email, StandardCharsets.UTF_8.name());
            newUrl = newUrl + "&UserPassword=" + URLEncoder.encode(password, StandardCharsets.UTF_8.name());
            newUrl = generateUrlForService(newUrl);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            newUrl = null;
        }

        return newUrl;
    }

    /**
     * Generate url to get some Marmiton data of an user
     */
    public static String getMarmitonUserFromFacebook(Context context, long facebookId) {
        // The long id is appended as a decimal. getMarmitonUserFromGooglePlus builds the same
        // GetUser call with its id under a different parameter name.
        String newUrl = "GetUser?SiteId=1";
        newUrl = newUrl + addAppVersion();
        newUrl = newUrl + addVersionNumber(context);
        newUrl = newUrl + addFeedVersionNumber();
        newUrl = newUrl + "&FacebookId=" + facebookId;
        newUrl = generateUrlForService(newUrl);

        return newUrl;
    }

    /**
     * Generate url to get some Marmiton data of an user
     */
    public static String getMarmitonUserFromGooglePlus(Context context, long googleId) {
        String newUrl = "GetUser?SiteId=1";
        newUrl = newUrl + addAppVersion();
        newUrl = newUrl + addVersionNumber(context);
        newUrl = newUrl + addFeedVersionNumber();
        newUrl = newUrl + "&googlePlusId=" + googleId;
        newUrl = generateUrlForService(newUrl);

        return newUrl;
    }

    /**
     * Generate url to post a new Marmiton user and get some data
     */
    public static String postMarmitonUser(Context context, String login, String password, String email) {
        String newUrl = null;
        try {
            newUrl = "CreateUser?SiteId=1";
            newUrl = newUrl + addAppVersion();
            newUrl = newUrl + addVersionNumber(context);
            newUrl = newUrl + addFeedVersionNumber();
            newUrl = newUrl + "&UserLogin=" + URLEncoder.encode(login, StandardCharsets.UTF_8.name());
            newUrl = newUrl + "&UserPassword=" + URLEncoder.encode(password, StandardCharsets.UTF_8.name());
            // Login, password and email are all encoded; a null in any of them throws
            // NullPointerException out of the method.
            newUrl = newUrl + "&UserEmail=" + URLEncoder.encode(email, StandardCharsets.UTF_8.name());
            newUrl = generateUrlForService(newUrl);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            newUrl = null;
        }

        return newUrl;
    }

    /**
     * Generate url to post update Marmiton user
     */
    public static String putMarmitonUser(String login, String password, String email, int gender, String firstName,
                                         String lastName, String birthday, String address, String postalCode, String city,
                                         String country, String marmitonId, long facebookId, long googleId, int nbChildren, boolean optin) {
        String newUrl = null;
        try {
            // A zero id means no linked account and drops the parameter, so facebookId 0 with
            // googleId 42 yields only "&GooglePlusId=42". A null birthday is likewise left out.
            // Every other String argument is passed to URLEncoder and must be non-null.
            String googlePlusId = googleId == 0 ? "" : "&GooglePlusId=" + googleId;
            String resultFacebookId = facebookId == 0 ? "" : "&FacebookId=" + facebookId;
            String resultBirthday = birthday != null ? "&BirthDate=" + URLEncoder.encode(birthday, StandardCharsets.UTF_8.name()) : "";

            // This URL has no shared version parameters. Gender and NbChildren are appended as
            // ints, and Optin prints as "true" or "false".
            newUrl = "UpdateUser?SiteId=1&UserLogin=" + URLEncoder.encode(login, StandardCharsets.UTF_8.name()) + "&UserPassword=" + URLEncoder.encode(password, StandardCharsets.UTF_8.name()) +
                    "&UserEmail=" + URLEncoder.encode(email, StandardCharsets.UTF_8.name()) + "&Gender=" + gender + "&FirstName=" + URLEncoder.encode(firstName, StandardCharsets.UTF_8.name()) +
                    "&LastName=" + URLEncoder.encode(lastName, StandardCharsets.UTF_8.name()) + resultBirthday + "&Address=" +
                    URLEncoder.encode(address, StandardCharsets.UTF_8.name()) + "&City=" + URLEncoder.encode(city, StandardCharsets.UTF_8.name()) +
                    "&CountryCode=" + URLEncoder.encode(country, StandardCharsets.UTF_8.name()) + "&PostalCode=" + URLEncoder.encode(postalCode, StandardCharsets.UTF_8.name()) +
                    "&NbChildren=" + nbChildren + googlePlusId + resultFacebookId + "&UserId=" + URLEncoder.encode(marmitonId, StandardCharsets.UTF_8.name()) +
                    "&Optin=" + optin;

            newUrl = generateUrlForService(newUrl);
        } catch (UnsupportedEncodingException e) {
            // newUrl is not reset here, but an exception thrown inside the long expression leaves
            // the assignment undone, so the method still returns its initial null.
            e.printStackTrace();
        }

        return newUrl;
    }

    /**
     * Generate url to post new password for a Marmiton user
     */
    public static String getResetPassword(Context context, String email) {
        String newUrl = null;
        try {
            newUrl = "GetUserPassword?SiteId=1";
            newUrl = newUrl + addAppVersion();
            newUrl = newUrl + addVersionNumber(context);
            newUrl = newUrl + addFeedVersionNumber();
            // Only the email identifies the account for this call.
            newUrl = newUrl + "&UserEmail=" + URLEncoder.encode(email, StandardCharsets.UTF_8.name());
            newUrl = generateUrlForService(newUrl);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            newUrl = null;
        }

        return newUrl;
    }

    /**
     * Generate url to link a Facebook account to Marmiton account
     */
    public static String getLinkAccountToFacebook(Context context, String marmitonId, long facebookId) {
        String newUrl = "LinkAccountToFb?SiteId=1";
        newUrl = newUrl + addAppVersion();
        newUrl = newUrl + addVersionNumber(context);
        newUrl = newUrl + addFeedVersionNumber();
        // The user id goes in raw, unlike the encoded UserId in the category methods.
        newUrl = newUrl + "&UserId=" + marmitonId;
        newUrl = newUrl + "&FacebookId=" + facebookId;
        newUrl = generateUrlForService(newUrl);

        return newUrl;
    }

    /**
     * Generate url to unlink account to Facebook
     */
    public static String getUnlinkAccountToFacebook(Context context, String marmitonId) {
        String newUrl = "UnlinkAccountToFb?SiteId=1";
        newUrl = newUrl + addAppVersion();
        newUrl = newUrl + addVersionNumber(context);
        newUrl = newUrl + addFeedVersionNumber();
        newUrl = newUrl + "&UserId=" + marmitonId;
        newUrl = generateUrlForService(newUrl);

        return newUrl;
    }

    /**
     * Generate url to get a video
     */
    public static String getVideo(Context context, int id) {
        // Overloaded by parameter list with the paged video builders; this one addresses a single
        // video through a lower-case videoId parameter.
        String newUrl = "GetVideoByVideoId?SiteId=1";
        newUrl = newUrl + addAppVersion();
        newUrl = newUrl + addVersionNumber(context);
        newUrl = newUrl + addFeedVersionNumber();
        newUrl = newUrl + "&videoId=" + id;
        newUrl = generateUrlForService(newUrl);

        return newUrl;
    }

    /**
     * Generate url to get all video
     */
    public static String getVideo(Context context, int index, String orderBy) {
        String newUrl = "GetLastVideos?SiteId=1";
        newUrl = newUrl + addAppVersion();
        newUrl = newUrl + addVersionNumber(context);
        newUrl = newUrl + addFeedVersionNumber();
        // orderBy is appended as given, without encoding, before the paging pair.
        newUrl = newUrl + "&orderBy=" + orderBy;
        newUrl = newUrl + addIndex(index);
        newUrl = generateUrlForService(newUrl);

        return newUrl;
    }

    /**
     * Generate url to get all video for a logged-in user
     */
    public static String getVideo(Context context, String login, String password, int index, String orderBy) {
        // Same as getVideo(Context, int, String) with encoded credentials placed between orderBy
        // and the paging pair.
        String newUrl = null;
        try {
            newUrl = "GetLastVideos?SiteId=1";
            newUrl = newUrl + addAppVersion();
            newUrl = newUrl + addVersionNumber(context);
            newUrl = newUrl + addFeedVersionNumber();
            newUrl = newUrl + "&orderBy=" + orderBy;
            newUrl = newUrl + "&UserLogin=" + URLEncoder.encode(login, StandardCharsets.UTF_8.name());
            newUrl = newUrl + "&UserPassword=" + URLEncoder.encode(password, StandardCharsets.UTF_8.name());
            newUrl = newUrl + addIndex(index);
            newUrl = generateUrlForService(newUrl);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            newUrl = null;
        }

        return newUrl;
    }

    /**
     * Generate url to get categories from Cookbook
     */
    public static String getCategory(Context context) {
        // No user parameter, so only the global categories are requested.
        String newUrl = "GetAllCategories?SiteId=1";
        newUrl = newUrl + addAppVersion();
        newUrl = newUrl + addVersionNumber(context);
        newUrl = newUrl + addFeedVersionNumber();
        newUrl = generateUrlForService(newUrl);

        return newUrl;
    }

    /**
     * Generate url to get categories from Cookbook for a specific user when the user is connected to account with Cookbook
     */
    public static String getCategory(Context context, String marmitonId) {
        String url;

        // TextUtils.isEmpty is true for both null and "", so either one falls back to the
        // global-only URL.
        if (TextUtils.isEmpty(marmitonId)) { // Get only global categories
            url = getCategory(context);
        } else { // Get global and user categories
            url = "GetAllCategories?SiteId=1";
            url = url + addAppVersion();
            url = url + addVersionNumber(context);
            url = url + addFeedVersionNumber();
            url = url + "&UserId=" + marmitonId;
            url = generateUrlForService(url);
        }

        return url;
    }

    /**
     * Generate url to get all recipes from Cookbook for a user when the user is connected to account with Cookbook
     */
    public static String getCookbook(Context context, String email, String password) {
        String url = null;
        try {
            url = "GetCookbookByUserLogin?SiteId=1";
            url = url + addAppVersion();
            url = url + addVersionNumber(context);
            url = url + addFeedVersionNumber();
            url = url + "&UserLogin=" + URLEncoder.encode(email, StandardCharsets.UTF_8.name());
            url = url + "&UserPassword=" + URLEncoder.encode(password, StandardCharsets.UTF_8.name());
            // One request with a page size of 9999 starting at 1, so the whole cookbook comes back
            // in a single page up to that count.
            url = url + addIndex(1, 9999);
            url = generateUrlForService(url);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            url = null;
        }

        return url;
    }

    /**
     * Generate url to get all recipes from Cookbook for a user when the user is connected to account with Cookbook
     */
    public static String getCookbook(Context context, String email, String password, String categoryId, boolean isPrivate) {
        String url = null;
        try {
            url = "GetCookbookByUserLogin?SiteId=1";
            url = url + addAppVersion();
            url = url + addVersionNumber(context);
            url = url + addFeedVersionNumber();
            url = url + "&UserLogin=" + URLEncoder.encode(email, StandardCharsets.UTF_8.name());
            url = url + "&UserPassword=" + URLEncoder.encode(password, StandardCharsets.UTF_8.name());

            // A null or empty categoryId omits RecipeCategoryId, while IsPrivate is always sent as
            // true or false.
            if (!TextUtils.isEmpty(categoryId)) {   // If categoryId is filled, we do a specific request
                url = url + "&RecipeCategoryId=" + URLEncoder.encode(categoryId, StandardCharsets.UTF_8.name());
            }

            url = url + "&IsPrivate=" + isPrivate;
            url = url + addIndex(1, 9999); // Retrieve all entries
            url = generateUrlForService(url);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            url = null;
        }

        return url;
    }

    /**
     * Generate url to add a new recipe in Cookbook
     */
    public static String postRecipeToCookbook(Context context, String email, String password, int recipeId, String categoryGuid) {
        String url = null;
        try {
            url = "AddRecipeToCookbook?SiteId=1";
            url = url + addAppVersion();
            url = url + addVersionNumber(context);
            url = url + addFeedVersionNumber();
            url = url + "&UserLogin=" + URLEncoder.encode(email, StandardCharsets.UTF_8.name());
            url = url + "&UserPassword=" + URLEncoder.encode(password, StandardCharsets.UTF_8.name());
            url = url + "&RecipeId=" + recipeId;
            // The category guid is appended without encoding.
            url = url + "&CategoryGuid=" + categoryGuid;
            url = generateUrlForService(url);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            url = null;
        }

        return url;
    }

    /**
     * Generate url to remove a recipe from Cookbook
     */
    public static String deleteRecipeToCookbook(Context context, String email, String password, int recipeId) {
        String url = null;
        try {
            url = "RemoveRecipeFromCookbook?SiteId=1";
            url = url + addAppVersion();
            url = url + addVersionNumber(context);
            url = url + addFeedVersionNumber();
            url = url + "&UserLogin=" + URLEncoder.encode(email, StandardCharsets.UTF_8.name());
            url = url + "&UserPassword=" + URLEncoder.encode(password, StandardCharsets.UTF_8.name());
            // Removes a single recipe; the list overload below targets a different service that
            // takes a comma-separated list.
            url = url + "&RecipeId=" + recipeId;
            url = generateUrlForService(url);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            url = null;
        }

        return url;
    }

    /**
     * Generate url to remove recipes from Cookbook
     */
    public static String deleteRecipeToCookbook(Context context, String email, String password, ArrayList<Integer> idRecipes) {
        String url = null;
        try {
            String recipeIds = null;

            // The accumulator starts as null, so the first id starts the string and later ones are
            // added after a comma: [3, 7, 12] becomes "3,7,12". An empty list leaves it null and
            // the URL carries "RecipeIds=null"; a null list throws from the loop, and that
            // exception is not caught.
            for (int id : idRecipes) { // Generate string of id recipes splited by comma
                if (TextUtils.isEmpty(recipeIds)) {
                    recipeIds = String.valueOf(id);
                } else {
                    recipeIds = recipeIds + "," + id;
                }
            }

            url = "RemoveMultipleRecipeFromCookbook?SiteId=1";
            url = url + addAppVersion();
            url = url + addVersionNumber(context);
            url = url + addFeedVersionNumber();
            url = url + "&UserLogin=" + URLEncoder.encode(email, StandardCharsets.UTF_8.name());
            url = url + "&UserPassword=" + URLEncoder.encode(password, StandardCharsets.UTF_8.name());
            url = url + "&RecipeIds=" + recipeIds;
            url = generateUrlForService(url);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            url = null;
        }

        return url;
    }

    /**
     * Generate url to put a recipe in a category
     */
    public static String putRecipeToCategory(Context context, String idUser, ArrayList<Integer> idRecipes, String categoryId) {
        String url = null;

        // Guards only against a null list; an empty list still builds a URL, with RecipeIds=null
        // as in deleteRecipeToCookbook.
        if (idRecipes == null) {
            return null;
        }

        try {
            String recipeIds = null;

            for (int id : idRecipes) { // Generate string of id recipes splited by comma
                if (TextUtils.isEmpty(recipeIds)) {
                    recipeIds = String.valueOf(id);
                } else {
                    recipeIds = recipeIds + "," + id;
                }
            }

            url = "ChangeRecipesCategoryFromCookbook?SiteId=1";
            url = url + addAppVersion();
            url = url + addVersionNumber(context);
            url = url + addFeedVersionNumber();
            // The user id is encoded but the category id and the joined recipe ids go in raw; the
            // ids only hold digits, commas and possibly a minus sign.
            url = url + "&UserId=" + URLEncoder.encode(idUser, StandardCharsets.UTF_8.name());
            url = url + "&CategoryId=" + categoryId;
            url = url + "&RecipeIds=" + recipeIds;
            url = generateUrlForService(url);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            url = null;
        }

        return url;
    }

    /**
     * Generate url to add a new category in Cookbook
     */
    public static String postCategoryToCookbook(Context context, String idUser, String label) {
        String url = null;
        try {
            // Same service as putCategoryToCookbook; the two URLs differ only in whether a
            // CategoryId is sent.
            url = "UpsertCategory?SiteId=1";
            url = url + addAppVersion();
            url = url + addVersionNumber(context);
            url = url + addFeedVersionNumber();
            url = url + "&UserId=" + URLEncoder.encode(idUser, StandardCharsets.UTF_8.name());
            url = url + "&Label=" + URLEncoder.encode(label, StandardCharsets.UTF_8.name());
            url = generateUrlForService(url);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            url = null;
        }

        return url;
    }

    /**
     * Generate url to update a category in Cookbook
     */
    public static String putCategoryToCookbook(Context context, String idUser, String idCategory, String label) {
        String url = null;
        try {
            url = "UpsertCategory?SiteId=1";
            url = url + addAppVersion();
            url = url + addVersionNumber(context);
            url = url + addFeedVersionNumber();
            url = url + "&UserId=" + URLEncoder.encode(idUser, StandardCharsets.UTF_8.name());
            url = url + "&CategoryId=" + URLEncoder.encode(idCategory, StandardCharsets.UTF_8.name());
            // Both the category id and the label are encoded here, unlike the raw CategoryId in
            // putRecipeToCategory.
            url = url + "&Label=" + URLEncoder.encode(label, StandardCharsets.UTF_8.name());
            url = generateUrlForService(url);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            url = null;
        }

        return url;
    }

    /**
     * Generate url to delete a category in Cookbook
     */
    public static String deleteCategoryToCookbook(Context context, String idUser, String idCategory) {
        String url = null;
        try {
            url = "DeleteCategory?SiteId=1";
            url = url + addAppVersion();
            url = url + addVersionNumber(context);
            url = url + addFeedVersionNumber();
            url = url + "&UserId=" + URLEncoder.encode(idUser, StandardCharsets.UTF_8.name());
            // The user and category ids are encoded before they are appended.
            url = url + "&CategoryId=" + URLEncoder.encode(idCategory, StandardCharsets.UTF_8.name());
            url = generateUrlForService(url);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            url = null;
        }

        return url;
    }

    /**
     * Generate url to get a video from the Facebook Graph API instead of the Marmiton API
     */
    public static String getVideoFacebook(String id) {
        // fields : list of required data
        String url = "https://graph.facebook.com/" + id;
        // The id is appended as a path segment without encoding, and fields limits the response to
        // the id and source values. No service root or version parameters apply to this URL.
        url = url + "?fields=id,source";

        return url;
    }

    /**
     * Generate url to get shelf
     */
    public static String getShelves(Context context) {
        String newUrl = "GetAllIngredients?SiteId=1";
        newUrl = newUrl + addAppVersion();
        newUrl = newUrl + addVersionNumber(context);
        newUrl = newUrl + addFeedVersionNumber();
        // A single page of up to 100 ingredients starting at index 1.
        newUrl = newUrl + addIndex(1, 100);
        newUrl = generateUrlForService(newUrl);

        return newUrl;
    }

    /**
     * Generate url to get trending searches
     */
    public static String getTrendingSearches(Context context) {
        String newUrl = "GetSearchTrends?SiteId=1";
        newUrl = newUrl + addAppVersion();
        newUrl = newUrl + addVersionNumber(context);
        newUrl = newUrl + addFeedVersionNumber();
        // Asks for at most five trends, starting at index 1.
        newUrl = newUrl + addIndex(1, 5);
        newUrl = generateUrlForService(newUrl);

        return newUrl;
    }

    /**
     * Generate url to get a recipe search
     */
    public static String getRecipeSearch(Context context, String login, String password, SavedSearch search, String urlSuffix) {
        // Always starts at the first index; paging goes through the full overload.
        return getRecipeSearch(context, login, password, 1, search, urlSuffix);
    }

    /**
     * Generate url to get a home recipe search for a logged-in user
     */
    public static String getHomeRecipeSearch(Context context, String login, String password, int index) {
        String newUrl = null;
        try {
            // The three fixed numbers are sent unchanged on every call; credentials come before
            // the paging pair.
            newUrl = "GetRecipeSearch?SiteId=1";
            newUrl = newUrl + addAppVersion();
            newUrl = newUrl + addVersionNumber(context);
            newUrl = newUrl + addFeedVersionNumber();
            newUrl = newUrl + "&UserLogin=" + URLEncoder.encode(login, StandardCharsets.UTF_8.name());
            newUrl = newUrl + "&UserPassword=" + URLEncoder.encode(password, StandardCharsets.UTF_8.name());
            newUrl = newUrl + "&SearchType=" + 5;
            newUrl = newUrl + "&PhotoStatus=" + 2;
            newUrl = newUrl + "&Rating=" + 4;
            newUrl = newUrl + addIndex(index);
            newUrl = generateUrlForService(newUrl);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            newUrl = null;
        }

        return newUrl;
    }

    /**
     * Generate url to get a home recipe search
     */
    public static String getHomeRecipeSearch(Context context, int index) {
        // Anonymous version of the URL above, with the same fixed search values and no
        // credentials.
        String newUrl = "GetRecipeSearch?SiteId=1";
        newUrl = newUrl + addAppVersion();
        newUrl = newUrl + addVersionNumber(context);
        newUrl = newUrl + addFeedVersionNumber();
        newUrl = newUrl + "&SearchType=" + 5;
        newUrl = newUrl + "&PhotoStatus=" + 2;
        newUrl = newUrl + "&Rating=" + 4;
        newUrl = newUrl + addIndex(index);
        newUrl = generateUrlForService(newUrl);

        return newUrl;
    }

    /**
     * Generate url to get a recipe search
     */
    public static String getRecipeSearch(Context context, SavedSearch search, String urlSuffix) {
        // The null login and password fail the isEmpty check in the full overload, so no
        // credentials are sent.
        return getRecipeSearch(context, null, null, 1, search, urlSuffix);
    }

    /**
     * Generate url to get a recipe search
     */
    public static String getRecipeSearch(Context context, String login, String password, int index, SavedSearch search, String urlSuffix) {
        // Builds a search query from a suffix, the saved search's selected filters and its text
        // query, then wraps it with version, paging and optional credentials. Filter values can
        // land in three places: the keyword list, the filter's own query key, or a separate
        // parameter named by the value.
        String newUrl = null;
        try {
            // Generate value from filter selected for query search
            StringBuilder queryString = new StringBuilder();
            ArrayList<String> keywords = new ArrayList<>();

            // The suffix goes in first so the later indexOf checks can see its parameters; for
            // example "&SearchType=1" stops the default SearchType=5 from being added.
            if (urlSuffix != null) {
                queryString.append(urlSuffix);
            }

            if (search != null) {
                // Entries are keyed by filter id; keyAt gives that id so the matching ingredients
                // or values can be fetched from the search's parallel maps.
                SparseArray<Filter> filters = search.getSelectedFilters();

                // Register the filter's tags
                if (filters.size() > 0) {
                    BatchUserDataEditor editor = Batch.User.editor();
                    // The filters tag collection is cleared whenever at least one filter is
                    // selected, then rebuilt from this search and saved after the loop. With no
                    // selected filters it is neither cleared nor saved, so tags from an earlier
                    // search stay.
                    editor.clearTagCollection(BatchHelper.FILTERS);

                    for (int positionFilter = 0; positionFilter < filters.size(); positionFilter++) {
                        Filter filter = filters.valueAt(positionFilter);
                        String queryKey = filter.getQueryKey();
                        // Holds the values for the current filter only and is recreated for each
                        // one, so values never leak between filters.
                        ArrayList<String> values = new ArrayList<>();
                        boolean allowMultiSelection = filter.isAllowMultiSelection();

                        if (filter.getType() == 1) { // Ingredient filter
                            ArrayList<FridgeIngredient> fridgeIngredients = search.getFiltersIngredients().get(filters.keyAt(positionFilter));

                            // An ingredient filter contributes nothing unless its key is non-blank
                            // and it has at least one ingredient, and ingredient filters never add
                            // tags.
                            if (queryKey != null && fridgeIngredients != null && !queryKey.trim().isEmpty() && fridgeIngredients.size() > 0) {
                                // A key equal to "keyword" in any case sends the names to the
                                // keyword list with a leading "-", so "tomato" becomes "-tomato"
                                // in KeyWord; any other key collects the names under that key.
                                boolean isKeyWord = queryKey.toLowerCase().equals("keyword");
                                for (FridgeIngredient ingredient : fridgeIngredients) {
                                    if (isKeyWord) {
                                        keywords.add("-" + ingredient.getName());
                                    } else {
                                        values.add(ingredient.getName());
                                    }

                                    // Only the first item is registered when we not allow multiple selection
                                    if (!allowMultiSelection) {
                                        // With multi-selection off, the loop stops after the first
                                        // ingredient, so only that one is used.
                                        break;
                                    }
                                }
                            }
                        } else {
                            // Non-ingredient filters read their chosen values from the search's
                            // value map under the same filter id.
                            ArrayList<FilterValue> filterValues = search.getFiltersValues().get(filters.keyAt(positionFilter));

                            if (filterValues != null && !filterValues.isEmpty()) {
                                for (FilterValue filterValue : filterValues) {
                                    String value = filterValue.getQueryValue();

                                    // A value with a null query value is skipped entirely, with no
                                    // parameter and no tag.
                                    if (value != null) {
                                        String valueQueryKey = filterValue.getQueryKey();

                                        // The value is added as its own parameter when a valueQueryKey is defined
                                        if (valueQueryKey == null || valueQueryKey.trim().isEmpty()) {
                                            // Only the first item is registered when we not allow multiple selection
                                            if (allowMultiSelection || values.size() <= 0) {
                                                // The size check keeps only the first value when
                                                // multi-selection is off: choices "1" and "2" send
                                                // only "1". A tag is still added for every value,
                                                // because the tag step sits outside this check.
                                                values.add(value);
                                            }

                                            if (queryKey != null) {
                                                // Spaces and apostrophes become underscores and the
                                                // result is lower-cased with the default locale, so
                                                // key "Dish Type" with value "Main's" gives the tag
                                                // "dish_type_main_s".
                                                editor.addTag(BatchHelper.FILTERS, String.format(Locale.getDefault(), "%s_%s", queryKey.replace(" ", "_").replace("'", "_").toLowerCase(), value.replace(" ", "_").replace("'", "_").toLowerCase()));
                                            }
                                        } else {
                                            // A value with its own key becomes a separate
                                            // parameter, such as "&Cost=3". Multi-selection is not
                                            // applied on this path, and only the value is encoded,
                                            // not the key.
                                            queryString.append("&");
                                            queryString.append(valueQueryKey);
                                            queryString.append("=");
                                            queryString.append(URLEncoder.encode(value, StandardCharsets.UTF_8.name()));

                                            // The tag uses the value's own key; that key is known
                                            // to be non-null here, so no null check is needed.
                                            editor.addTag(BatchHelper.FILTERS, String.format(Locale.getDefault(), "%s_%s", valueQueryKey.replace(" ", "_").replace("'", "_").toLowerCase(), value.replace(" ", "_").replace("'", "_").toLowerCase()));
                                        }
                                    }
                                }
                            }
                        }

                        // We add the filter value when a queryKey is defined
                        if (values.size() > 0 && queryKey != null && !queryKey.trim().isEmpty()) {
                            // Values are joined with spaces and then encoded, so ["a", "b c"]
                            // under key Type becomes "&Type=a+b+c". Values collected for a filter
                            // with a blank key are dropped.
                            queryString.append("&").append(queryKey).append("=");
                            queryString.append(URLEncoder.encode(TextUtils.join(" ", values), StandardCharsets.UTF_8.name()));
                        }
                    }

                    // Commits the cleared and rebuilt tag collection in one save, after every
                    // filter has been processed.
                    editor.save();
                }

                // Keyword of text search
                keywords.add(search.getQuery());

                // The text query is always added to the keyword list, but KeyWord is written only
                // if no parameter spelled exactly "&KeyWord=" is already present; in that case the
                // typed query and any excluded ingredients are dropped. Keywords ["-tomato",
                // "pasta"] become "&KeyWord=-tomato+pasta", and with a null search no KeyWord is
                // written at all.
                if (queryString.indexOf("&KeyWord=") == -1) {
                    queryString.append("&KeyWord=");
                    queryString.append(URLEncoder.encode(TextUtils.join(" ", keywords), StandardCharsets.UTF_8.name()));
                }
            }

            if (queryString.indexOf("&Cost=") == -1) {
                queryString.append("");
            }

            if (queryString.indexOf("&Difficulty=") == -1) {
                queryString.append("");
            }

            if (queryString.indexOf("&DishType=") == -1) {
                queryString.append("");
            }

            // Adds 5 only when neither the suffix nor a filter supplied a SearchType.
            if (queryString.indexOf("&SearchType=") == -1) { // Default search type when none is given
                queryString.append("&SearchType=5");
            }

            // The search parameters sit directly after SiteId=1 and before the version parameters,
            // and the page size is fixed at 30 for every search.
            newUrl = "GetRecipeSearch?SiteId=1" + queryString.toString();
            newUrl += addAppVersion();
            newUrl += addVersionNumber(context);
            newUrl += addFeedVersionNumber();
            newUrl += addIndex(index, 30);

            // Add the user's credentials when both are given
            if (!TextUtils.isEmpty(login) && !TextUtils.isEmpty(password)) {
                // Credentials are added only when both are non-empty, so one missing value sends
                // neither.
                newUrl = newUrl + "&UserLogin=" + URLEncoder.encode(login, StandardCharsets.UTF_8.name());
                newUrl = newUrl + "&UserPassword=" + URLEncoder.encode(password, StandardCharsets.UTF_8.name());
            }

            newUrl = generateUrlForService(newUrl);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            newUrl = null;
        }

        return newUrl;
    }

    /**
     * Generate url to get a recipe search by ingredients
     */
    public static String getRecipeSearchByIngredients(Context context, String login, String password, int index, SavedSearch search) {
        // The suffix sets SearchType=1, which stops the default SearchType=5 in getRecipeSearch
        // from being added.
        return getRecipeSearch(context, login, password, index, search, "&SearchType=1");
    }

    /**
     * Generate url to get last seasons selections
     */
    public static String getLastSeasonSuggestions(Context context) {
        // Mode, Order and Filter are fixed in the base string; 100 items are requested from index
        // 1.
        String newUrl = "GetLastSeasonSuggestion?SiteId=1&Mode=IPadHome&Order=popularity&Filter=all";
        newUrl = newUrl + addAppVersion();
        newUrl = newUrl + addVersionNumber(context);
        newUrl = newUrl + addFeedVersionNumber();
        newUrl = newUrl + addIndex(1, 100);
        newUrl = generateUrlForService(newUrl);

        return newUrl;
    }

    /**
     * Generate url to get a recipe selection
     */
    public static String getRecipeSelection(Context context, int id) {
        String newUrl = "GetRecipeListBySelectionIdAndRecipeType?SiteId=1";
        // SelectionId goes before the version parameters, and this call has no paging pair.
        newUrl += "&SelectionId=" + id;
        newUrl += addAppVersion();
        newUrl += addVersionNumber(context);
        newUrl += addFeedVersionNumber();
        newUrl = generateUrlForService(newUrl);

        return newUrl;
    }

    /**
     * Generate url to get all recipe of an user
     */
    public static String getRecipeByPseudo(Context context, String pseudo) {
        String url = null;
        try {
            url = "GetRecipeListByPseudo?SiteId=1";
            // The pseudo is encoded; a null pseudo throws NullPointerException out of the method.
            url = url + "&Pseudo=" + URLEncoder.encode(pseudo, StandardCharsets.UTF_8.name());
            url = url + addAppVersion();
            url = url + addVersionNumber(context);
            url = url + addFeedVersionNumber();
            url = generateUrlForService(url);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            url = null;
        }

        return url;
    }

    /**
     * Generate url to get a random recipe
     */
    public static String getRandomRecipe(Context context) {
        String newUrl = "GetRecipeById?SiteId=1";
        newUrl += addAppVersion();
        newUrl += addVersionNumber(context);
        newUrl += addFeedVersionNumber();
        // Same service as getRecipe, but with no RecipeId and Random=true instead.
        newUrl += "&Random=true";
        newUrl = generateUrlForService(newUrl);

        return newUrl;
    }

    /**
     * Generate url used for Nielsen analytics
     */
    public static String getNielsen() {
        // The root followed directly by the app version, with no service name and no query string.
        return URL_ROOT + getAppVersion();
    }

    /**
     * Generate url to get a list of deals
     */
    public static String getDeals(int page, long itemsPerPage, boolean preview) {
        // The page is always sent, the item count only when it is positive, and the preview flag
        // only when set. Page 2, 20 items and preview on give the deal root + version +
        // "?page=2&itemsperpage=20&showpreview=true".
        StringBuilder url = new StringBuilder(DEAL_URL_ROOT);
        url.append(getAppVersion());

        url.append("?page=");
        url.append(page);

        if (itemsPerPage > 0) {
            url.append("&itemsperpage=");
            url.append(itemsPerPage);
        }
        if (preview) {
            url.append("&showpreview=true");
        }

        return url.toString();
    }

    /**
     * Generate url to get a deal
     */
    public static String getDealsFromId(int id, long itemsPerPage, boolean preview) {
        // Queries the deal search root by dealID; the optional parameters follow the same rules as
        // in getDeals.
        StringBuilder url = new StringBuilder(DEAL_SEARCH_URL_ROOT);
        url.append(getAppVersion());

        url.append("?dealID=");
        url.append(id);

        if (itemsPerPage > 0) {
            url.append("&itemsperpage=");
            url.append(itemsPerPage);
        }
        if (preview) {
            url.append("&showpreview=true");
        }

        return url.toString();
    }

    /**
     * Generate url to get a list of deals
     */
    public static String getDealsFromId(long itemsPerPage, boolean preview) {
        // With no page or id, the query string may start with either optional parameter or be
        // absent: (0, false) adds nothing after the version, and (0, true) adds
        // "?showpreview=true".
        StringBuilder url = new StringBuilder(DEAL_URL_ROOT);
        url.append(getAppVersion());

        if (itemsPerPage > 0) {
            url.append("?itemsperpage=");
            url.append(itemsPerPage);
        }
        if (preview) {
            // Start the query string here when no item count was added
            url.append(itemsPerPage > 0 ? "&showpreview=true" : "?showpreview=true");
        }

        return url.toString();
    }

    /**
     * Generate URL's Marmiton Service
     *
     * @param serviceName name of Marmiton service
     */
    private static String generateUrlForService(String serviceName) {
        // Plain concatenation with no separator added, so serviceName must start with the service
        // name, since the root already ends in "/".
        return URL_ROOT + serviceName;
    }

    /**
     * Get application version
     */
    private static String getAppVersion() {
        // One fixed token shared by the service, deal, root and ad URLs; changing it changes all
        // of them.
        return "mmtandallsas";
    }

    /**
     * Get Application version
     */
    private static String addAppVersion() {
        return "&appversion=" + getAppVersion();
    }

    /**
     * Get version number application
     */
    private static String addVersionNumber(Context context) {
        // Returns an empty string unless the application context is the app's own Application
        // subclass, so a null context or one from another application adds no av parameter.
        String version = "";

        if (context != null
                && context.getApplicationContext() != null
                && context.getApplicationContext() instanceof MarmitonApplication) {
            version = "&av=" + ((MarmitonApplication) context.getApplicationContext()).getVersionName();
        }

        return version;
    }

    /**
     * Get feed version number
     */
    private static String addFeedVersionNumber() {
        return "&VersionNumber=1";
    }

    /**
     * Get index for pagination
     */
    private static String addIndex(int index) {
        // Uses the same format as addIndex(int, int) with the page size fixed at 30.
        return "&startindex=" + index + "&itemsperpage=30"; // 30 results per page
    }

    private static String addIndex(int index, int max) {
        // max is sent as itemsperpage, so callers set the page size, such as 100 for shelves or
        // 9999 for the whole cookbook.
        return "&startindex=" + index + "&itemsperpage=" + max;
    }

    /**
     * Get App Settings's url for all platform
     */
    public static String getAppSettings(Context context) {
        // The host here is written out rather than taken from host(), so api.host does not
        // redirect this URL; the version name comes from DeviceInfoHelper.
        return "https://www.calvifen.com/world/mobile/appsettings.asp?appversion=MARMITON&av=" + DeviceInfoHelper.getVersionName(context);
    }

    /**
     * Get full DFP's url
     */
    public static String getDFPFullUrl(Context context, String iu, String cust_params, String description_url, String rdid) {
        // Builds a VAST video ad request, with plain key=value pairs appended directly after the
        // base that already ends in "?".
        StringBuilder strBuilder = new StringBuilder(DFP_BASE_URL);

        strBuilder.append("an=marmiton_android");
        strBuilder.append("&ciu_szs=320x53");
        // The correlator is the current time in whole seconds, so two calls within the same second
        // share one value.
        strBuilder.append("&correlator=" + System.currentTimeMillis() / 1000L);

        // Start custom params
        strBuilder.append("&custom_params=");
        // The custom pairs are collected as plain text first and escaped as a whole later, so they
        // travel inside the single custom_params value.
        String custom_params = cust_params;
        custom_params += "&appname=marmiton_android"; // Add App name
        custom_params += "&appversion=" + getAppVersion(); // Add App version
        custom_params += "&appbundle=" + context.getPackageName(); // Add Bundle id

        // The version number is added only when the application context is the app's Application
        // subclass, as in addVersionNumber.
        if (context != null
                && context.getApplicationContext() != null
                && context.getApplicationContext() instanceof MarmitonApplication) {
            // Add version number
            custom_params += "&appversionnumber=" + ((MarmitonApplication) context.getApplicationContext()).getVersionName();
        }

        // Strip accents and other non-ASCII chars
        custom_params = Normalizer.normalize(custom_params, Normalizer.Form.NFD);
        // NFD splits accented letters into a base letter and a combining mark, and the regex then
        // removes every non-ASCII character: "crème" becomes "creme", while a character with no
        // ASCII base, such as "œ", is dropped entirely.
        custom_params = custom_params.replaceAll("[^\\p{ASCII}]", "");


        // Replace specials chars
        custom_params = custom_params.replace(";", "&");             // Replace ; by &
        custom_params = custom_params.replace("=", "%3D");         // Replace = by %3D
        custom_params = custom_params.replace("&", "%26");        // Replace & by %26
        custom_params = custom_params.replace(",", "%2C");          // Replace , by %2C

        // Append base and specific params to str Builder
        strBuilder.append(custom_params);

        // Add description_url
        try {
            // If encoding fails, the description_url parameter is left out and the rest of the URL
            // is still built.
            strBuilder.append("&description_url=" + URLEncoder.encode(description_url, "UTF-8").toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        strBuilder.append("&env=vp");
        strBuilder.append("&gdfp_req=1");
        strBuilder.append("&hl=fr");
        strBuilder.append("&idtype=adid");
        strBuilder.append("&impl=s");
        strBuilder.append("&is_lat=");
        // iu and rdid are appended as given, without encoding, while msid and url both carry the
        // package name.
        strBuilder.append("&iu=" + iu);
        strBuilder.append("&msid=" + context.getPackageName());
        strBuilder.append("&output=vast");
        strBuilder.append("&rdid=" + rdid);
        strBuilder.append("&sz=640x480");
        strBuilder.append("&unviewed_position_start=1");
        strBuilder.append("&url=" + context.getPackageName());

        // The finished URL is written at verbose level through the app's Log helper before it is
        // returned.
        Log.v("THIS APP", strBuilder.toString());

        return strBuilder.toString();
    }
}
