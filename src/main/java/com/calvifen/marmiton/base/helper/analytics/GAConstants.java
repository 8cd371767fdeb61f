/*
 * Groups the fixed strings and numbers used for Google Analytics-style tracking: screen names, a
 * category, event labels, actions and custom-dimension indices. Each group is a nested annotation
 * type whose members act as constants; annotations with SOURCE retention leave nothing in the
 * compiled class files. Many labels are format patterns meant for `String.format`, pairing an id
 * with a title and a source suffix.
 */
package com.calvifen.marmiton.base.helper.analytics;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Only holds the nested constant groups.
 */
public class GAConstants
{
    /**
     * Screen names as reported to analytics; most are fixed strings, and the notification entries
     * are templates.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ScreenName
    {
        String HOME = "home";
        String SEARCH = "search";
        String RECIPE_SHEET = "recipe-sheet";
        String VIDEO_RECIPESHEET = "video-recipesheet";
        String STEP_BY_STEP = "step-by-step";
        String TIMER = "timer";
        String ADD_REVIEW = "add-review";
        String ADD_PHOTO_PREVIEW = "add-photo-preview";
        String ADD_ANNOTATION = "add-annotation";
        String APPIRATER_MAIL = "appirater-mail";
        String APPIRATER_HOME = "appirater-home";
        String APPIRATER_NOTE = "appirater-note";
        String SELECTION = "selection";
        String SELECTION_WEBVIEW = "selection-webview";
        String VIDEO_PLAYER = "video-player";
        String VIDEOS = "videos";
        String DRAWER = "menu";
        String ADVANCED_SEARCH = "advanced-search";
        String FRIDGE = "fridge";
        String CREATE_ACCOUNT = "create-account";
        String EDIT_ACCOUNT = "edit-account";
        String AUTHENTICATION = "authentication";
        String TUTORIAL = "tutorial";
        String COOKBOOK = "cookbook";
        String SEARCH_RESULTS = "search-results";
        String FRIDGE_SEARCH_RESULTS = "fridge-search-results";
        String CONTACT_US = "contact-us";
        String GALLERY = "diaporama";
        String ADD_TO_COOKBOOK = "add-to-cookbook";
        String USER_RECIPES = "user-recipes-list";
        String INGREDIENT = "ingredient";
        String BRAND_RECIPE_LIST = "brand-recipe-list";
        String DAILY_DEAL = "daily-deal";
        /**
         * Uses the positional `%1$s`, so `String.format` with "42" gives
         * "recipe-com.calvifen.marmiton.home.view-from-notif-42".
         */
        String RECIPE_VIEW_FROM_NOTIF = "recipe-com.calvifen.marmiton.home.view-from-notif-%1$s";
        String VIDEO_VIEW_FROM_NOTIF = "video-com.calvifen.marmiton.home.view-from-notif-%1$s";
        String DEAL_VIEW_FROM_NOTIF = "deal-com.calvifen.marmiton.home.view-from-notif-%1$s";
    }

    /**
     * The only category defined is "statistics".
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Category
    {
        String STATISTICS = "statistics";
    }

    public @interface Label
    {
        String WITHOUT_FILTER_LABEL = "without_filter";

        /**
         * Format with one string, e.g. "vegan" gives "with_filter-vegan"; `WITHOUT_FILTER_LABEL`
         * covers the case with no filter.
         */
        String WITH_FILTER_LABEL = "with_filter-%s";

        String ITEM_NAME = "%s";

        /**
         * Argument order is string, integer, string; a non-integer for `%d` makes `String.format`
         * throw `IllegalFormatConversionException`.
         */
        String AUTHOR_NAME_RECIPE_ID_RECIPE_TITLE = "%s - %d - %s";

        /**
         * Both forms take two strings and differ only in separator: "a","b" gives "a_b" here and
         * "a - b" in `FILTER_TITLE_VALUE`.
         */
        String BATCH_FILTER_TITLE_VALUE = "%s_%s";

        String FILTER_TITLE_VALUE = "%s - %s";

        String RECIPE_ACTION_SOURCE_FROM_SHEET = "from-sheet";

        String RECIPE_ACTION_SOURCE_FROM_FAB = "from-fab";

        String RECIPE_SECTION_INGREDIENTS = "ingredients";

        String INGREDIENT_LIST = "ingredient-list";

        String RECIPE_SECTION_PREPARATION = "preparation";

        String VOICE_OVER = "text-to-speech";

        String RECIPE_SECTION_COMMENTS = "comments";

        /**
         * Takes an integer id, e.g. 7 gives "deal-action-7".
         */
        String DEAL_ACTION_DEALID = "deal-action-%d";

        String FACEBOOK = "facebook";

        String MARMITON = "marmiton";

        String HISTORY = "history";

        String LAST_RECIPES = "last_recipes";

        /**
         * Integer seconds only, e.g. 90 gives "90".
         */
        String DURATION_IN_SECOND = "%d";

        // SEARCHBAR
        String FROM_HOME_SEARCH_BAR = "from-home-searchbar";
        String WITH_VISUAL_SELECTOR = "with-visual-selector";
        String WITH_SEARCHBAR = "with-searchbar";
        String SEARCHBAR = "searchbar";
        String SUGGESTIONS = "trends";
        String AUTOCOMPLETE = "autocomplete";
        String COMPLETE = "complete";
        String INCOMPLETE = "incomplete";

        String TRUE = "true";

        String FROM_HOME = "from-tabbar";
        /**
         * The id-title-source patterns all take an integer then a string: 42 and "Tarte" give "42
         * - Tarte - from-home-item". Several patterns share the same text (home item for recipes,
         * deals and videos), so the label alone does not tell the content kind apart.
         */
        String RECIPE_ID_TITLE_SOURCE_HOME_ITEM = "%d - %s - from-home-item";
        String RECIPE_ID_TITLE_SOURCE_HOME_CELL = "%d - %s - from-home-cell";
        String DEAL_ID_DEAL_TITLE_FROM_HOME = "%d - %s - from-home-item";

        String RECIPE_ID_TITLE_SOURCE_COOKBOOK = "%d - %s - from-cookbook";

        String RECIPE_ID_TITLE_SOURCE_MORE_RECIPE = "%d - %s - from-more-recipes";

        String RECIPE_ID_TITLE_SOURCE_PUSH = "%d - %s - from-push";
        String DEAL_ID_DEAL_TITLE_FROM_PUSH = "%d - %s - from-push";

        String RECIPE_ID_TITLE_SOURCE_DEAL = "%d - %s - from-deal";
        String VIDEO_ID_TITLE_SOURCE_DEAL = "%d - %s - from-deal";

        String RECIPE_ID_TITLE_SOURCE_AUTOCOMPLETE = "%d - %s - from-autocomplete";
        String RECIPE_ID_TITLE_SOURCE_SEARCH_RESULT = "%d - %s - from-search-result";
        String RECIPE_ID_TITLE_SOURCE_FRIDGE_SEARCH_RESULT = "%d - %s - from-fridge-search-result";
        String RECIPE_ID_TITLE_SOURCE_SEARCH_TRENDS = "%d - %s - from-search-trends";
        String RECIPE_ID_TITLE_SOURCE_SEARCH_LAST_RECIPE = "%d - %s - from-search-last-recipes";
        String RECIPE_ID_TITLE_SOURCE_VIDEO_PLAYER = "%d - %s - from-videoplayer";
        String RECIPE_ID_TITLE_SOURCE_VIDEO_RECIPE_SHEET = "%d - %s - from-video-recipesheet";

        String DEAL_ID_DEAL_TITLE_FROM_SWIPE = "%d - %s - from-swipe";

        String VIDEO_ID_TITLE_SOURCE_HOME_ITEM = "%d - %s - from-home-item";
        String VIDEO_ID_TITLE_SOURCE_PUSH = "%d - %s - from-push";
        String VIDEO_ID_TITLE_SOURCE_RECIPE_SHEET_HEADER = "%d - %s - from-recipe-sheet-header";
        String VIDEO_ID_TITLE_SOURCE_RECIPE_SHEET_THUMBNAIL = "%d - %s - from-recipe-sheet-thumbnail";
        String VIDEO_ID_TITLE_SOURCE_VIDEOS = "%d - %s - from-videos";

        /**
         * One integer, e.g. 3 gives "to-page-3"; `TO_PAGE_X_OVER_Y` takes two, e.g. 2 and 5 give
         * "to-page-2-over-5".
         */
        String TO_PAGE_X = "to-page-%d";
        String TO_PAGE_X_OVER_Y = "to-page-%d-over-%d";
    }

    /**
     * Event action names, all plain strings with no format placeholders.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Action
    {
        String DID_CLICK_TIMER_ON_FAB = "did-click-timer-on-fab";
        String DID_ACTIVATE_TIMER = "did-activate-timer";

        String DID_SCROLL_TO = "did-scroll-to";
        String DID_SELECT_MENU_ITEM = "did-select-menu-item";

        String DID_TRY_TO_SHARE_RECIPE = "did-try-to-share-recipe";

        String DID_USE_FILTERS = "did-use-filters";
        String DID_USE_FILTERS_FROM = "did-use-filters-from";
        String ORIGIN = "origin";

        String IS_PLAYING_AUTOPLAY_VIDEO = "is-playing-autoplay-video";

        String DAILY_DEAL_ACTION = "daily-deal-action";
        String SELECTION_ID = "selection-id";

        String DID_EDIT_ACCOUNT = "did-edit-account";

        String DID_CREATE_ACCOUNT_WITH_METHOD = "did-create-account-with-method";
        String DID_CONNECT_WITH_METHOD = "did-connect-with-method";

        String DID_SEND_PICTURE = "did-send-picture";

        String DID_ADD_TO_FAVORITES = "did-add-to-favorites";

        String DID_SEARCH = "did-search";

        String DID_SEARCH_INGREDIENTS = "did-search-ingredients";

        String DID_CLICK_STEP_BY_STEP = "did-click-step-by-step";

        String DID_SCROLL_CONTENT = "did-scroll-content";

        String CLICK_BRAND_CONTENT = "click-brand-content";
        String DISPLAY_BRAND_CONTENT = "display-brand-content";

        String IS_CONNECTED = "is-connected";
        String TIME_SPENT = "time-spent";
        String DID_FAIL_TO_CONNECT = "did-fail-to-connect";

        // shortcut bar
        String DID_CLICK_SHORTCUT_BAR = "did-click-shortcut-bar";

        String DID_CLICK_HOME_ITEM = "did-click-home-item";

        String IS_GEOLOCALIZED = "is-geolocalized";

        String DID_SCROLL_MEDIUM_SWIPE_CELL = "did-scroll-medium-swipe-cell";
        String DID_SCROLL_LARGE_SWIPE_CELL = "did-scroll-large-swipe-cell";
        String DID_CLICK_MEDIUM_SWIPE_CELL_ITEM = "did-click-medium-swipe-cell-item";
        String DID_CLICK_LARGE_SWIPE_CELL_ITEM = "did-click-large-swipe-cell-item";

        String BRAND_NAME = "brand-name";
        String DID_CLICK_ON = "did-click-on";
    }

    /**
     * Integer dimension indices from 1 to 8, each distinct, used as numeric keys rather than text.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface CustomDimension
    {
        int DELIVERED_ID = 1;
        int OPENED_ID = 2;
        int RECIPE_ID = 3;
        int DEAL_ID = 4;
        int DELIVERED_OLD_ID = 5;
        int BRAND_NAME_RECIPE_ID_RECIPE_TITLE = 6;
        int SEARCH_QUERY = 7;
        int VIDEO_ID = 8;
    }

    /**
     * A separate index set whose only entry, 1, overlaps `CustomDimension.DELIVERED_ID` by value,
     * so the two groups must not be mixed.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface CustomDimensionOPS
    {
        int OPS_NAME = 1;
    }
}
