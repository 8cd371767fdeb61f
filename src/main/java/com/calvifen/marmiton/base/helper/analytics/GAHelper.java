/*
 * Builds Google Analytics screen and event hits for recipes, videos, galleries, searches,
 * selections and deals, and hands them to GATracker, which finds the tracker through the
 * application context. Each screen method first checks its ids and titles. It then fills a
 * SparseArray whose keys become custom dimension indexes and whose values are formatted strings
 * such as "id - title - from-origin". An integer from argument picks the origin suffix, and values
 * that match no case fall back to a default chosen per method. Recipe and deal screens with a
 * non-empty OPS tag send a second screen view through the separate OPS tracker, and push-origin
 * video and deal screens also save a Batch user tag.
 */
package com.calvifen.marmiton.base.helper.analytics;

import android.content.Context;
import android.util.SparseArray;

import com.calvifen.marmiton.base.model.entity.Deal;
import com.calvifen.marmiton.base.model.entity.Recipe;
import com.batch.android.Batch;
import com.google.android.gms.analytics.Tracker;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Helper to send data to Google analytics (ga)
 */
public class GAHelper {

    /**
     * Forwards the arguments unchanged; a null screenName leaves the screen name the tracker
     * already holds, because GATracker.sendEvent only sets it when it is non-null.
     */
    public static void sendEvent(Context context, final String screenName, final String category, final String action, final String label){
        GATracker.sendEvent(context, screenName, category, action, label);
    }

    /**
     * Does exactly the same as sendEvent, forwarding every argument to GATracker.sendEvent.
     */
    public static void sendUnknowEvent(Context context, final String screenName, final String category, final String action, final String label){
        GATracker.sendEvent(context, screenName, category, action, label);
    }

    public static void sendScreen(Context context, final String screenName, final String label){
        GATracker.sendScreen(context, screenName, label);
    }

    /**
     * Sends nothing unless the recipe has a positive id and a non-empty title.
     */
    public static void sendRecipeScreen(Context context, final Recipe recipe, final int from, final String label) {
        if (recipe.getRecipeId() > 0 && recipe.getTitle() != null && !recipe.getTitle().isEmpty()) {

            final SparseArray<String> params = new SparseArray<>();
            // This is the default pattern for any from value not listed below, so case 4 and
            // unknown origins both report from-search-result.
            String titleValue = "%d - %s - from-search-result";
            switch (from) {
                case 1: titleValue = "%d - %s - from-home-cell"; break;
                case 13: titleValue = "%d - %s - from-home-item"; break;
                case 2: titleValue = "%d - %s - from-deal"; break;
                case 3: titleValue = "%d - %s - from-push"; break;
                case 4: titleValue = "%d - %s - from-search-result"; break;
                case 5: titleValue = "%d - %s - from-fridge-search-result"; break;
                case 6: titleValue = "%d - %s - from-more-recipes"; break;
                case 7: titleValue = "%d - %s - from-search-last-recipes"; break;
                case 8: titleValue = "%d - %s - from-search-trends"; break;
                case 9: titleValue = "%d - %s - from-autocomplete"; break;
                // Origin 14 clears the pattern, so the screen is sent without dimension 3.
                case 14: titleValue = null; break;
                case 10: titleValue = "%d - %s - from-video-recipesheet"; break;
                case 11: titleValue = "%d - %s - from-videoplayer"; break;
                case 12: titleValue = "%d - %s - from-cookbook"; break;
            }

            if (titleValue != null) {
                // Custom dimension 3 takes the id, then the title; for id 42, title Tarte and from
                // 1 the value is "42 - Tarte - from-home-cell".
                params.put(3, String.format(Locale.getDefault(), titleValue, recipe.getRecipeId(), recipe.getTitle()));
                GATracker.sendScreen(context, "recipe-sheet", params, label);
            }
            else{
                GATracker.sendScreen(context, "recipe-sheet", label);
            }

            // This runs apart from the main hit: a non-empty OPS tag adds a second screen view on
            // the OPS tracker, and it is skipped when that tracker cannot be obtained.
            if(recipe.getTagOps() != null && !recipe.getTagOps().isEmpty()){
                // We send a new screen with OPS custom dimentions
                final Tracker tracker = GATracker.getOPSTracker(context);
                if(tracker != null){
                    final SparseArray<String> params_ops = new SparseArray<>();
                    // Dimension 1 on the OPS tracker reads "<tagOps> - Recipe - <id>", for example
                    // "abc - Recipe - 42".
                    params_ops.put(1, recipe.getTagOps() + " - " + "Recipe" + " - " + recipe.getRecipeId());
                    GATracker.sendScreen(tracker, "recipe-sheet", params_ops, label);
                }
            }
        }
    }

    /**
     * Sends nothing unless fromItem and videoId are positive and the video title is non-empty.
     */
    public static void sendVideoPlayerScreen(Context context, final int videoId, final String videoTitle,
                                             final int fromItem, final int from, final String label) {
        final SparseArray<String> params = new SparseArray<>();
        if (fromItem > 0 && videoId > 0 && videoTitle != null && !videoTitle.isEmpty()) {

            // Dimension 3 pairs fromItem, not videoId, with the title under the fixed
            // from-videoplayer suffix.
            params.put(3, String.format(Locale.getDefault(), "%d - %s - from-videoplayer", fromItem, videoTitle));

            // This is the default for from values not listed below, so origins outside 1 to 6 are
            // reported as from-deal.
            String fromValue = "%d - %s - from-deal";
            switch (from) {
                case 1: fromValue = "%d - %s - from-home-item"; break;
                case 2: fromValue = "%d - %s - from-deal"; break;
                case 3: {
                    // Tag the Batch user with the date the notification was opened
                    final Calendar cal = Calendar.getInstance();
                    // The pattern stores the current date as day, month and four-digit year with
                    // no separators.
                    final DateFormat dateFormat = new SimpleDateFormat("ddMMyyyy");
                    final String dateString = dateFormat.format(cal.getTime());
                    // The editor change only takes effect through save(), and it runs before the
                    // screen hit is built.
                    Batch.User.editor().addTag(BatchHelper.OPEN_NOTIFICATION, dateString).save();
                    fromValue = "%d - %s - from-push";
                } break;
                case 4: fromValue = "%d - %s - from-recipe-sheet-header"; break;
                case 5: fromValue = "%d - %s - from-recipe-sheet-thumbnail"; break;
                case 6: fromValue = "%d - %s - from-videos"; break;
            }
            // Dimension 8 carries videoId with the title and origin; video 7 titled Soupe with
            // from 6 gives "7 - Soupe - from-videos".
            params.put(8, String.format(Locale.getDefault(), fromValue, videoId, videoTitle));

            GATracker.sendScreen(context, "video-player", params, label);
        }
    }

    /**
     * Only positive deal ids are reported, and the id alone becomes dimension 3 on the diaporama
     * screen.
     */
    public static void sendGalleryScreen(Context context, final int dealId, final String label) {
        if (dealId > 0) {
            final SparseArray<String> params = new SparseArray<>();
            params.put(3, String.valueOf(dealId));
            GATracker.sendScreen(context, "diaporama", params, label);
        }
    }

    /*
     * Send Search Result Screen.
     */
    public static void sendSearchResultScreen(Context context, final String title, final int from, final String label) {

        // Empty titles send nothing, and the title goes into dimension 7 without formatting.
        if (!title.isEmpty()) {
            final SparseArray<String> params = new SparseArray<>();
            params.put(7, title);

            // Only from values 1 and 2 map to a screen name; any other value sends no hit.
            switch (from) {
                case 1:
                    GATracker.sendScreen(context, "search-results", params, label);
                    break;
                case 2:
                    GATracker.sendScreen(context, "fridge-search-results", params, label);
                    break;
            }
        }
    }

    /**
     * Picks the screen name from the origin code. For codes other than 1, 2 or 3 the name stays
     * null, so the event is credited to whatever screen the tracker last had.
     */
    public static void sendSearchResultEvent(Context context, final String category, final String action, final String label, final int from) {

        String currentScreen = null;

        switch (from){
            case 1:
                currentScreen = "search-results";
                break;
            case 2:
                currentScreen = "fridge-search-results";
                break;

            case 3:
                currentScreen = "brand-recipe-list";
                break;
        }

        sendEvent(context, currentScreen, category, action, label);
    }

    /**
     * Non-positive selection ids are ignored, and a valid id becomes dimension 2.
     */
    public static void sendSelectionScreen(Context context, final int selectionId, final String label) {
        if (selectionId > 0) {
            final SparseArray<String> params = new SparseArray<>();
            params.put(2, String.valueOf(selectionId));

            GATracker.sendScreen(context, "selection", params, label);
        }
    }

    /**
     * Reported only for a positive deal id with a non-empty title.
     */
    public static void sendDealScreen(Context context, final Deal deal, final int from, final String label) {
        if (deal.getDealID() > 0 && deal.getTitle() != null && !deal.getTitle().isEmpty()) {
            final SparseArray<String> params = new SparseArray<>();

            // This is the default for origins not listed below, and it matches case 2.
            String fromValue = "%d - %s - from-swipe";
            switch (from) {
                case 1: fromValue = "%d - %s - from-home-item"; break;
                case 2: fromValue = "%d - %s - from-swipe"; break;
                case 3: {
                    // Tag the Batch user with the date the notification was opened
                    final Calendar cal = Calendar.getInstance();
                    final DateFormat dateFormat = new SimpleDateFormat("ddMMyyyy");
                    final String dateString = dateFormat.format(cal.getTime());
                    Batch.User.editor().addTag(BatchHelper.OPEN_NOTIFICATION, dateString).save();
                    fromValue = "%d - %s - from-push";
                } break;
            }

            // Dimension 4 holds id, title and origin; deal 15 titled Promo with from 1 gives "15 -
            // Promo - from-home-item".
            params.put(4, String.format(Locale.getDefault(), fromValue, deal.getDealID(), String.valueOf(deal.getTitle())));
            GATracker.sendScreen(context, "daily-deal", params, label);

            // Mirrors the recipe OPS hit, but the dimension 1 value contains Deal and the screen
            // name is daily-deal.
            if(deal.getTagOps() != null && !deal.getTagOps().isEmpty()){
                // We send a new screen with OPS custom dimentions
                final Tracker tracker = GATracker.getOPSTracker(context);
                if(tracker != null){
                    final SparseArray<String> params_ops = new SparseArray<>();
                    params_ops.put(1, deal.getTagOps() + " - " + "Deal" + " - " + deal.getDealID());
                    GATracker.sendScreen(tracker, "daily-deal", params_ops, label);
                }

            }

        }

    }

}
