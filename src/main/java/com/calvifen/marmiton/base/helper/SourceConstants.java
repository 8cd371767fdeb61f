/*
 * Holds integer codes telling which screen or entry point opened a recipe, deal, video or
 * search-result fragment, and turns raw ints and strings back into those codes. The codes are
 * fields of source-retention annotation types, so they are compile-time constants usable as switch
 * labels, while the annotations leave no trace at run time. Each from-int method returns a known
 * code unchanged and a fixed fallback otherwise; the string methods match by substring.
 */
package com.calvifen.marmiton.base.helper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class SourceConstants {

    /**
     * Interface fields are implicitly public static final; codes 1 to 14 are distinct only within
     * this set, since the other sets reuse 1, 2 and 3.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface RecipeFragmentSource {

        int HOME_CELL = 1;
        int DEAL = 2;
        int PUSH = 3;
        int SEARCH_RESULT = 4;
        int FRIDGE_SEARCH_RESULT = 5;
        int MORE_RECIPE = 6;
        int SEARCH_LAST_RECIPE = 7;
        int SEARCH_TRENDS = 8;
        int AUTOCOMPLETE = 9;
        int VIDEO_RECIPE_SHEET = 10;
        int VIDEO_PLAYER = 11;
        int COOKBOOK = 12;
        int HOME_ITEM = 13;
        int NONE = 14;

    }

    /**
     * Deal codes overlap numerically with the video and recipe sets, so a raw int only means
     * something alongside the set it came from.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface DealFragmentSource {
        int HOME_ITEM = 1;
        int SWIPE = 2;
        int PUSH = 3;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface VideoFragmentSource {
        int HOME_ITEM = 1;
        int DEAL = 2;
        int PUSH = 3;
        int RECIPE_SHEET_HEADER = 4;
        int RECIPE_SHEET_THUMBNAIL = 5;
        int VIDEOS = 6;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface SearchResultFragmentSource {
        int START_SOURCE_SEARCH = 1;
        int START_SOURCE_FRIDGE = 2;
        int START_SOURCE_BRAND = 3;
    }


    /**
     * Known recipe codes pass through unchanged; SEARCH_RESULT shares the default branch, so 4 and
     * any unknown value such as 0 or 99 return 4.
     */
    public static int getRecipeSourceFromInt(int value) {
        int result;
        switch (value) {
            case RecipeFragmentSource.HOME_CELL:
                result = RecipeFragmentSource.HOME_CELL;
                break;
            case RecipeFragmentSource.DEAL:
                result = RecipeFragmentSource.DEAL;
                break;
            case RecipeFragmentSource.PUSH:
                result = RecipeFragmentSource.PUSH;
                break;
            case RecipeFragmentSource.FRIDGE_SEARCH_RESULT:
                result = RecipeFragmentSource.FRIDGE_SEARCH_RESULT;
                break;
            case RecipeFragmentSource.MORE_RECIPE:
                result = RecipeFragmentSource.MORE_RECIPE;
                break;
            case RecipeFragmentSource.SEARCH_LAST_RECIPE:
                result = RecipeFragmentSource.SEARCH_LAST_RECIPE;
                break;
            case RecipeFragmentSource.SEARCH_TRENDS:
                result = RecipeFragmentSource.SEARCH_TRENDS;
                break;
            case RecipeFragmentSource.AUTOCOMPLETE:
                result = RecipeFragmentSource.AUTOCOMPLETE;
                break;
            case RecipeFragmentSource.VIDEO_RECIPE_SHEET:
                result = RecipeFragmentSource.VIDEO_RECIPE_SHEET;
                break;
            case RecipeFragmentSource.VIDEO_PLAYER:
                result = RecipeFragmentSource.VIDEO_PLAYER;
                break;
            case RecipeFragmentSource.COOKBOOK:
                result = RecipeFragmentSource.COOKBOOK;
                break;
            case RecipeFragmentSource.HOME_ITEM:
                result = RecipeFragmentSource.HOME_ITEM;
                break;
            case RecipeFragmentSource.NONE:
                result = RecipeFragmentSource.NONE;
                break;
            case RecipeFragmentSource.SEARCH_RESULT:
            default:
                result = RecipeFragmentSource.SEARCH_RESULT;
        }
        return result;
    }

    /**
     * Only START_SOURCE_FRIDGE maps to FRIDGE_SEARCH_RESULT; search, brand and any other value
     * give SEARCH_RESULT.
     */
    @RecipeFragmentSource
    public static int getRecipeSourceFromSearchResultSource(@SearchResultFragmentSource int sourceFromSearchResult) {
        @RecipeFragmentSource
        int result;
        switch (sourceFromSearchResult) {
            case SearchResultFragmentSource.START_SOURCE_FRIDGE:
                result = RecipeFragmentSource.FRIDGE_SEARCH_RESULT;
                break;
            default:
                result = RecipeFragmentSource.SEARCH_RESULT;
        }
        return result;
    }


    /**
     * Known video codes pass through; 4 and anything unknown become RECIPE_SHEET_HEADER.
     */
    public static int getVideoFragmentSourceFromInt(int value) {
        int result;
        switch (value) {
            case VideoFragmentSource.HOME_ITEM:
                result = VideoFragmentSource.HOME_ITEM;
                break;
            case VideoFragmentSource.DEAL:
                result = VideoFragmentSource.DEAL;
                break;
            case VideoFragmentSource.PUSH:
                result = VideoFragmentSource.PUSH;
                break;
            case VideoFragmentSource.RECIPE_SHEET_THUMBNAIL:
                result = VideoFragmentSource.RECIPE_SHEET_THUMBNAIL;
                break;
            case VideoFragmentSource.VIDEOS:
                result = VideoFragmentSource.VIDEOS;
                break;
            case VideoFragmentSource.RECIPE_SHEET_HEADER:
            default:
                result = VideoFragmentSource.RECIPE_SHEET_HEADER;
        }
        return result;
    }

    /**
     * Substring tests run in the order push, deal, home and are case sensitive, so "home_push"
     * gives PUSH, while "Push" and null give RECIPE_SHEET_HEADER.
     */
    public static int getVideoFragmentSourceFromString(String value) {
        int result;

        if (value != null && value.contains("push")) {
            result = VideoFragmentSource.PUSH;
        } else if (value != null && value.contains("deal")) {
            result = VideoFragmentSource.DEAL;
        } else if (value != null && value.contains("home")) {
            result = VideoFragmentSource.HOME_ITEM;
        } else {
            result = VideoFragmentSource.RECIPE_SHEET_HEADER;
        }

        return result;
    }

    /**
     * PUSH and HOME_ITEM pass through; 2 and anything unknown become SWIPE.
     */
    public static int getDealFragmentSourceFromInt(int value) {
        int result;
        switch (value) {
            case DealFragmentSource.PUSH:
                result = DealFragmentSource.PUSH;
                break;
            case DealFragmentSource.HOME_ITEM:
                result = DealFragmentSource.HOME_ITEM;
                break;
            case DealFragmentSource.SWIPE:
            default:
                result = DealFragmentSource.SWIPE;
        }
        return result;
    }

    /**
     * Same substring rule as the video variant but with no deal case: "push" wins over "home", and
     * null or unmatched text gives SWIPE.
     */
    public static int getDealFragmentSourceFromString(String value) {
        int result;
        if (value != null && value.contains("push")) {
            result = DealFragmentSource.PUSH;
        } else if (value != null && value.contains("home")) {
            result = DealFragmentSource.HOME_ITEM;
        } else {
            result = DealFragmentSource.SWIPE;
        }
        return result;
    }

    /**
     * SEARCH and BRAND pass through; 2 and anything unknown become START_SOURCE_FRIDGE.
     */
    public static int getSearchResultFragmentSourceFromInt(int value) {
        int result;
        switch (value) {
            case SearchResultFragmentSource.START_SOURCE_SEARCH:
                result = SearchResultFragmentSource.START_SOURCE_SEARCH;
                break;
            case SearchResultFragmentSource.START_SOURCE_BRAND:
                result = SearchResultFragmentSource.START_SOURCE_BRAND;
                break;
            case SearchResultFragmentSource.START_SOURCE_FRIDGE:
            default:
                result = SearchResultFragmentSource.START_SOURCE_FRIDGE;
                break;
        }
        return result;
    }

}
