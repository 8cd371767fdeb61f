package com.calvifen.marmiton.base.helper.constants;

/**
 * Constants related to Intent extras.
 */
public class ExtraConstants {

    // Text to annotate into a category
    // Type : String
    public static final String INTENT_EXTRA_ANNOTATION_TEXT = "annotation_text";

    // Category where associate annotation in
    // Type : String
    public static final String INTENT_EXTRA_ANNOTATION_CATEGORY_GUID = "annotation_category_guid";
    // Recipe concerned by the annotation
    // Type : int
    public static final String INTENT_EXTRA_ANNOTATION_RECIPE_ID = "annotation_recipe_id";

    // Position of the recipe in the list
    // Type : int
    public static final String INTENT_EXTRA_CONTENT_POSITION = "content_position";
    // Current recipe displayed
    // Type : int
    public static final String INTENT_EXTRA_CONTENT_RECIPES_ID = "content_recipes_id";
    // Source of recipe navigation
    // Type : int
    public static final String INTENT_EXTRA_CONTENT_RECIPE_SOURCE = "start_source";

    // Source of the target fragment
    // Type : int
    public static final String INTENT_EXTRA_FRAGMENT_SOURCE = "source";
    // Target deal ID
    // Type : int
    public static final String INTENT_EXTRA_FRAGMENT_TARGET_DEAL_ID = "deal_id";

    // Favorite flag in player
    // Type : boolean
    public static final String INTENT_EXTRA_PLAYER_FAVORITE = "player_favorite";
    // Recipe ID in player
    // Type : int
    public static final String INTENT_EXTRA_PLAYER_RECIPE_ID = "player_recipe_id";
    // Recipe type in player (basic, simple, ...)
    // Type : int
    public static final String INTENT_EXTRA_PLAYER_RECIPE_TYPE = "player_recipe_type";
    // Recipe URL in player
    // Type : String
    public static final String INTENT_EXTRA_PLAYER_RECIPE_URL = "player_recipe_url";
    // Source of player
    // Type : int
    public static final String INTENT_EXTRA_PLAYER_SOURCE = "player_source";
    // Position on play
    // Type : int
    public static final String INTENT_EXTRA_PLAYER_START_POSITION = "player_start_position";
    // Video ID to play
    // Type : String
    public static final String INTENT_EXTRA_PLAYER_VIDEO_ID = "player_video_id";
    // Video Thumbnail in the player
    // Type : String
    public static final String INTENT_EXTRA_PLAYER_VIDEO_THUMBNAIL = "player_video_thumbnail";
    // Video title in the player
    // Type : String
    public static final String INTENT_EXTRA_PLAYER_VIDEO_TITLE = "player_video_title";
    // Video type in the player
    // Type : String
    public static final String INTENT_EXTRA_PLAYER_VIDEO_TYPE = "player_video_type";
    // Video URL on play
    // Type : String
    public static final String INTENT_EXTRA_PLAYER_VIDEO_URL = "player_video_url";

    // Recipe ID where to post a pictures
    // Type : int
    public static final String INTENT_EXTRA_POST_PICTURE_RECIPE_ID = "recipe_id";

    // Status of the profile (connected, logged out, disconnected)
    // Type : String
    public static final String INTENT_EXTRA_PROFILE_CONNECT = "profile_connect";

    // Id for adding a recipe in a basket
    // Type : int
    public static final String INTENT_EXTRA_RECIPE_ADDED = "recipe_added";

    // Id for removing a recipe of a basket
    // Type : int
    public static final String INTENT_EXTRA_RECIPE_REMOVED = "recipe_removed";

    // Rating by the current user before posting it
    // Type : int
    public static final String INTENT_EXTRA_REVIEW_RATING = "review_rating";
    // Recipe ID in review
    // Type : int
    public static final String INTENT_EXTRA_REVIEW_RECIPE_ID = "review_recipe_id";
    // Recipe type in review (basic, simple, ...)
    // Type : int
    public static final String INTENT_EXTRA_REVIEW_RECIPE_TYPE = "review_recipe_type";
    // Text of the reivew before posting it
    // Type : String
    public static final String INTENT_EXTRA_REVIEW_TEXT = "review_text";

    /**
     * Each value below is the Bundle key itself, so a put and a get match only when the strings
     * are equal. Renaming a constant is harmless, but editing its string silently breaks any
     * sender and reader still using the old text. Unlike the entries above, this block records no
     * value types. The expected type is fixed only by the code that puts and reads each extra.
     * Keys must also stay distinct from every other key placed in the same Intent or arguments
     * Bundle. Otherwise a later put overwrites an earlier one.
     */
    public static final String INTENT_EXTRA_SEARCH_RESULTS_AUTHOR_PSEUDO = "search_results_author_pseudo";
    /**
     * The string drops the "_id" suffix that the constant name carries. Keep the string as it is,
     * since both senders and readers match on it rather than on the name.
     */
    public static final String INTENT_EXTRA_SEARCH_RESULTS_CUSTOM_SAVED_SEARCH_ID = "search_results_custom_saved_search";
    public static final String INTENT_EXTRA_SEARCH_RESULTS_CUSTOM_SUBTITLE = "search_results_custom_subtitle";
    public static final String INTENT_EXTRA_SEARCH_RESULTS_CUSTOM_TITLE = "search_results_custom_title";
    public static final String INTENT_EXTRA_SEARCH_RESULTS_SEARCH_QUERY = "search_results_search_query";
    public static final String INTENT_EXTRA_SEARCH_RESULTS_SEARCH_TYPE = "search_results_search_type";
    public static final String INTENT_EXTRA_SEARCH_RESULTS_SELECTION_ID = "search_results_selection_id";
    /**
     * This flag and the subtitle flag below travel alongside the title and query. A reader that
     * finds no such key gets the default passed to its getter.
     */
    public static final String INTENT_EXTRA_SEARCH_RESULTS_SHOULD_SAVE_SEARCH = "search_results_should_save_search";
    public static final String INTENT_EXTRA_SEARCH_RESULTS_SHOW_SUBTITLE = "search_results_show_subtitle";
    /**
     * Unlike the rest of this block, the string carries a "fragment_" prefix. It therefore does
     * not collide with the plain "source" key used by INTENT_EXTRA_FRAGMENT_SOURCE, so both can
     * travel together.
     */
    public static final String INTENT_EXTRA_SEARCH_RESULTS_SOURCE = "fragment_search_results_source";

    // Duration for timer
    public static final String INTENT_EXTRA_TIMER_DURATION = "timer_duration";
    // initial time for the timer
    public static final String INTENT_EXTRA_TIMER_INITIAL_TIME = "timer_initial_time";
    // Recipe which started the timer
    // Type : Parcelable
    public static final String INTENT_EXTRA_TIMER_RECIPE = "timer_recipe";
    // Source screen ID of the recipe which started the timer
    // Type : int
    public static final String INTENT_EXTRA_TIMER_SOURCE_RECIPE = "timer_source_recipe";

    // Status of the user (connected, logged out, disconnected)
    // Type : String
    public static final String INTENT_EXTRA_USER_CONNECT = "user_connect";
    // Current position
    // Type : int
    public static final String INTENT_EXTRA_USER_POSITION = "user_position";
}
