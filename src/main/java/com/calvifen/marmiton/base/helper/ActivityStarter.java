/*
 * Builds ACTION_VIEW intents whose data is an app deep link from DeeplinkHelper and whose
 * arguments travel in a nested Bundle under the extra key "bundle", then starts the target screen.
 * Most starters take a Fragment and do nothing when it or its activity is null; they launch
 * through the fragment so the result is delivered to that fragment. A few starters take an
 * Activity instead. Most starters call the no-op runSystemGarbageCollector and then a matching
 * private builder. Several follow the launch with a fade-in transition and no exit animation.
 */
package com.calvifen.marmiton.base.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.calvifen.marmiton.base.R;
import com.calvifen.marmiton.base.controller.search.SearchResultsFragmentDef;
import com.calvifen.marmiton.base.controller.search.SearchResultsFragmentDef.SearchType;
import com.calvifen.marmiton.base.controller.user.UserFragmentDef.UserPage;
import com.calvifen.marmiton.base.model.entity.Recipe;
import com.calvifen.marmiton.base.model.entity.Video;

import java.util.ArrayList;

/**
 * Starter helper, that basically creates an intent with data and starts an activity.
 */
public class ActivityStarter {

    /**
     * Flattens the recipes to their ids so only ints go into the intent; recipePosition indexes
     * that id list. Request code 29 is the same one the player starters use.
     */
    public static void startContentActivity(Fragment source, ArrayList<Recipe> recipes, int recipePosition, int source_id) {
        if (source != null && source.getActivity() != null) {
            Activity activity = source.getActivity();

            runSystemGarbageCollector();

            ArrayList<Integer> ids = new ArrayList<>();
            for (Recipe recipe : recipes) {
                ids.add(recipe.getRecipeId());
            }

            Intent intent = createContentIntent(activity, ids, recipePosition, source_id);
            source.startActivityForResult(intent, 29);
        }
    }

    /**
     * Single-recipe variant: a one-element list at position 0, so createContentIntent resolves the
     * deep link to exactly this recipeId.
     */
    public static void startContentActivity(Fragment source, int recipeId, int source_id) {
        if (source != null && source.getActivity() != null) {
            Activity activity = source.getActivity();

            ArrayList<Integer> ids = new ArrayList<>();
            ids.add(recipeId);

            runSystemGarbageCollector();

            Intent intent = createContentIntent(activity, ids, 0, source_id);
            source.startActivityForResult(intent, 29);
        }
    }

    /**
     * Picks the id at recipePosition for the deep link and falls back to -1 when the list is null
     * or the position is out of range. For example, ids [12, 40] with position 1 give 40, and
     * position 2 gives -1.
     */
    public static Intent createContentIntent(Context context, ArrayList<Integer> recipesId, int recipePosition, int source_id) {
        Intent intent = new Intent(Intent.ACTION_VIEW);

        int recipeId = -1;
        if(recipesId != null && recipePosition >= 0 && recipesId.size() > recipePosition)
            recipeId = (int) recipesId.get(recipePosition);

        intent.setData(Uri.parse(DeeplinkHelper.getContentActivityDeeplink(context, recipeId)));

        Bundle bundle = new Bundle();
        // The full list and the raw position go into the bundle unchanged, even when the position
        // was out of range, so the receiver gets more than the single id in the link.
        bundle.putIntegerArrayList("content_recipes_id", recipesId);
        bundle.putInt("content_position", recipePosition);
        bundle.putInt("start_source",source_id);
        intent.putExtra("bundle", bundle);
        return intent;
    }

    /**
     * Delegates with a null annotation text, which the builder then leaves out of the bundle.
     */
    public static void startAnnotationActivity(Fragment source, int recipeId, String annotationCategoryGuid) {
        startAnnotationActivity(source, recipeId, annotationCategoryGuid, null);
    }

    public static void startAnnotationActivity(Fragment source, int recipeId, String annotationCategoryGuid, String annotationText) {
        if (source != null && source.getActivity() != null) {

            runSystemGarbageCollector();

            Activity activity = source.getActivity();

            Intent intent = createAnnotationIntent(activity, recipeId, annotationCategoryGuid, annotationText);
            source.startActivityForResult(intent, 8);

            // The override comes right after the launch, which is when Android applies it to the
            // activity just started.
            activity.overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_none);
        }
    }

    private static Intent createAnnotationIntent(Activity activity, int recipeId, String annotationCategoryGuid, String annotationText) {
        Intent intent = new Intent(Intent.ACTION_VIEW);

        intent.setData(Uri.parse(DeeplinkHelper.getPostAnnotationDeeplink(activity)));

        Bundle bundle = new Bundle();
        bundle.putString("annotation_category_guid", annotationCategoryGuid);
        // The text key is written only when non-null, so a reader finds the key absent rather than
        // holding null.
        if(annotationText != null) {
            bundle.putString("annotation_text", annotationText);
        }
        bundle.putInt("annotation_recipe_id", recipeId);

        intent.putExtra("bundle", bundle);
        return intent;
    }

    /**
     * With a shared view, this launches with a scene transition named transition_layout_review;
     * without one, it suppresses the default window animation. Both paths use request code 7 and
     * end with the same fade override.
     */
    public static void startReviewActivity(Fragment source, View view, int recipeId, float rating, String recipeType) {
        if (source != null && source.getActivity() != null) {

            runSystemGarbageCollector();

            Activity activity = source.getActivity();

            Intent intent = createReviewIntent(activity, rating, recipeId, recipeType);
            if (view != null) {
                int requestCode = 7;
                ActivityOptionsCompat transitionActivityOptions =
                        ActivityOptionsCompat.makeSceneTransitionAnimation(activity, view, "transition_layout_review");
                source.startActivityForResult(intent, requestCode, transitionActivityOptions.toBundle());
                // Scene transitions take effect from Lollipop on, so only there is the source view
                // hidden after the launch; on earlier versions it stays visible.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) view.setVisibility(View.INVISIBLE);
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                source.startActivityForResult(intent, 7);
            }
            activity.overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_none);
        }
    }

    /**
     * Creates the intent to review a recipe.
     *
     * @param activity
     * @param ratingValue
     * @param recipeId
     * @param recipeType
     * @return
     */
    private static Intent createReviewIntent(Activity activity, float ratingValue, int recipeId, String recipeType) {
        Intent intent = new Intent(Intent.ACTION_VIEW);

        intent.setData(Uri.parse(DeeplinkHelper.getPostReviewDeeplink(activity)));

        Bundle bundle = new Bundle();
        bundle.putFloat("review_rating", ratingValue);
        bundle.putInt("review_recipe_id", recipeId);
        bundle.putString("review_recipe_type", recipeType);

        intent.putExtra("bundle", bundle);
        return intent;
    }

    /**
     * Starts playback at position 0 through the same builder, with the same request code 29 as the
     * content starters.
     */
    public static void startPlayerActivity(Fragment source, Video video, int source_id) {

        if (source != null && source.getActivity() != null) {

            runSystemGarbageCollector();

            Activity activity = source.getActivity();

            Intent intent = createPlayerIntent(activity, video, 0, source_id);
            source.startActivityForResult(intent, 29);
        }
    }

    public static void startPlayerActivity(Fragment source, Video video, int startPosition, int source_id) {

        if (source != null && source.getActivity() != null) {

            runSystemGarbageCollector();

            Activity activity = source.getActivity();

            Intent intent = createPlayerIntent(activity, video, startPosition, source_id);
            source.startActivityForResult(intent, 29);
        }
    }

    /**
     * Prefers the HLS url and falls back to the HD url only when HLS is null or empty; both are
     * stored under the same key, so the player receives exactly one url. The video type is written
     * as 1 for every video started here.
     */
    private static Intent createPlayerIntent(Activity activity, Video video, int startPosition, int source_id) {
        Intent intent = new Intent(Intent.ACTION_VIEW);

        intent.setData(Uri.parse(DeeplinkHelper.getVideoDeeplink(activity)));

        Bundle bundle = new Bundle();
        if (!TextUtils.isEmpty(video.getHlsURL())) {
            bundle.putString("player_video_url", video.getHlsURL());
        } else {
            bundle.putString("player_video_url", video.getHdURL());
        }
        bundle.putString("player_video_thumbnail", video.getThumbnail());
        bundle.putInt("player_video_id", video.getVideoId());
        bundle.putString("player_video_title", video.getTitle());
        bundle.putInt("player_video_type", 1);
        bundle.putInt("player_recipe_id", video.getRecipeId());
        bundle.putString("player_recipe_url", video.getPagedURL());
        bundle.putBoolean("player_favorite", video.isFavorite());
        bundle.putInt("player_source", source_id);
        bundle.putInt("player_start_position", startPosition);

        intent.putExtra("bundle", bundle);
        return intent;
    }

    /**
     * Defaults the page to USER_PAGE_LOGIN (0).
     */
    public static void startUserActivity(Fragment source, int requestCode, int connect) {
        startUserActivity(source, requestCode, UserPage.USER_PAGE_LOGIN, connect);
    }

    /**
     * Both ints go into the bundle unchecked as user_position and user_connect. The caller chooses
     * the request code, so each entry point can tell its result apart.
     */
    public static void startUserActivity(Fragment source, int requestCode, int position, int connect) {

        if (source != null && source.getActivity() != null) {

            runSystemGarbageCollector();

            Activity activity = source.getActivity();

            Intent intent = createUserIntent(activity, position, connect);
            source.startActivityForResult(intent, requestCode);

            activity.overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_none);
        }
    }


    private static Intent createUserIntent(Activity activity, int position, int connect) {
        Intent intent = new Intent(Intent.ACTION_VIEW);

        intent.setData(Uri.parse(DeeplinkHelper.getUserLoginDeeplink(activity)));

        Bundle bundle = new Bundle();
        bundle.putInt("user_position", position);
        bundle.putInt("user_connect", connect);

        intent.putExtra("bundle", bundle);
        return intent;
    }

    /**
     * The ProfileConnect values are 1 and 2, but whatever int is passed here is stored unchecked
     * under profile_connect.
     */
    public static void startProfileActivity(Fragment source, int requestCode, int profileConnect) {
        if (source != null && source.getActivity() != null) {
            runSystemGarbageCollector();

            Activity activity = source.getActivity();

            Intent intent = createProfileIntent(activity, profileConnect);
            source.startActivityForResult(intent, requestCode);
            activity.overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_none);
        }
    }


    private static Intent createProfileIntent(Activity activity, int profileConnect) {
        Intent intent = new Intent(Intent.ACTION_VIEW);

        intent.setData(Uri.parse(DeeplinkHelper.getUserProfileDeeplink(activity)));

        Bundle bundle = new Bundle();
        bundle.putInt("profile_connect", profileConnect);

        intent.putExtra("bundle", bundle);
        return intent;
    }

    /**
     * Launches from the activity itself, so that activity's onActivityResult receives request code
     * 27 with the recipe id sent under recipe_id.
     */
    public static void startPostPictureActivity(Activity activity, int recipeId) {
        runSystemGarbageCollector();

        Intent intent = createPostPictureIntent(activity, recipeId);
        activity.startActivityForResult(intent, 27);
    }

    private static Intent createPostPictureIntent(Activity activity, int recipeId) {
        Intent intent = new Intent(Intent.ACTION_VIEW);

        intent.setData(Uri.parse(DeeplinkHelper.getPostPictureDeeplink(activity)));

        Bundle bundle = new Bundle();
        bundle.putInt("recipe_id", recipeId);
        intent.putExtra("bundle", bundle);
        return intent;
    }

    /**
     * Sends no bundle; the contact screen is reached through its deep link alone.
     */
    public static void startContactFormActivity(Fragment source, int requestCode) {
        if (source != null && source.getActivity() != null) {

            runSystemGarbageCollector();

            Activity activity = source.getActivity();

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(DeeplinkHelper.getContactDeeplink(source.getActivity())));

            source.startActivityForResult(intent, requestCode);
            activity.overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_none);
        }
    }

    /**
     * Activity-based counterpart of the Fragment starters, with the same null guard and a request
     * code chosen by the caller.
     */
    public static void startLegalsActivity(Activity activity, int requestCode) {
        if (activity != null) {

            runSystemGarbageCollector();

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(DeeplinkHelper.getLegalsDeeplink(activity)));

            activity.startActivityForResult(intent, requestCode);
            activity.overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_none);
        }
    }

    /**
     * Plain query search: no saved search or selection (-1), no author, saving on, title and
     * subtitle ids 0, and the subtitle shown.
     */
    public static void startSearchResultsActivity(Fragment source, String searchQuery, int backSource) {
        startSearchResultsActivity(source, searchQuery, -1, -1, null, true, 0, 0, true, backSource);
    }

    /**
     * Goes through the overload that fixes the search type to full, the selection to -1 and the
     * author to null, with saving and the subtitle both on.
     */
    public static void startSearchResultsActivity(Fragment source, String searchQuery, int savedSearchId, int backSource) {
        startSearchResultsActivity(source, searchQuery, savedSearchId, true, 0, 0, true, backSource);
    }

    /**
     * Passes a null query and the author pseudo, with saving and the subtitle both turned off.
     */
    public static void startSearchResultsActivityForAuthor(Fragment source, String authorPseudo, int backSource) {
        startSearchResultsActivity(source, null, -1, -1, authorPseudo, false, 0, 0, false, backSource);
    }

    /**
     * Search results are started with plain startActivity and no request code, so unlike most
     * screens here nothing returns to the fragment.
     */
    public static void startSearchResultsActivity(Fragment source, String searchQuery, int savedSearchId,
                                                  boolean saveSearch, int title, int actionToShow, boolean showSubtitle, int backSource) {
        if (source != null && source.getActivity() != null) {

            runSystemGarbageCollector();

            Activity activity = source.getActivity();

            Intent intent = createSearchResultsIntent(activity, searchQuery, SearchType.SEARCH_TYPE_FULL, savedSearchId, -1, null,
                    saveSearch, title, actionToShow, showSubtitle, backSource);
            source.startActivity(intent);
        }
    }

    /**
     * Fills in SEARCH_TYPE_FULL and forwards every other argument to the typed overload below.
     */
    public static void startSearchResultsActivity(Fragment source, String searchQuery, int savedSearchId, int selectionId, String authorPseudo,
                                                  boolean saveSearch, int title, int actionToShow, boolean showSubtitle, int backSource) {
        startSearchResultsActivity(source, searchQuery, SearchType.SEARCH_TYPE_FULL, savedSearchId, selectionId, authorPseudo, saveSearch, title,
                actionToShow, showSubtitle, backSource);
    }

    /**
     * The only search starter that lets the caller choose the search type, for example
     * SEARCH_TYPE_INGREDIENTS (1).
     */
    public static void startSearchResultsActivity(Fragment source, String searchQuery, @SearchResultsFragmentDef.SearchType int searchType,
                                                  int savedSearchId, int selectionId, String authorPseudo,
                                                  boolean saveSearch, int title, int actionToShow, boolean showSubtitle, int backSource) {
        if (source != null && source.getActivity() != null) {

            runSystemGarbageCollector();

            Activity activity = source.getActivity();

            Intent intent = createSearchResultsIntent(activity, searchQuery, searchType, savedSearchId, selectionId,
                    authorPseudo, saveSearch, title, actionToShow, showSubtitle, backSource);
            source.startActivity(intent);
        }
    }

    /**
     * Every argument lands in the bundle as given, including a null query or author; actionToShow
     * is stored under the custom subtitle key.
     */
    private static Intent createSearchResultsIntent(Activity activity, String searchQuery, @SearchResultsFragmentDef.SearchType int searchType,
                                                    int savedSearchId, int selectionId, String authorPseudo,
                                                    boolean saveSearch, int title, int actionToShow, boolean showSubtitle, int backSource) {
        Intent intent = new Intent(Intent.ACTION_VIEW);

        intent.setData(Uri.parse(DeeplinkHelper.getSearchResultDeeplink(activity)));

        Bundle bundle = new Bundle();
        bundle.putString("search_results_search_query", searchQuery);
        bundle.putInt("search_results_search_type", searchType);
        bundle.putInt("search_results_custom_saved_search", savedSearchId);
        bundle.putInt("search_results_selection_id", selectionId);
        bundle.putString("search_results_author_pseudo", authorPseudo);
        bundle.putBoolean("search_results_should_save_search", saveSearch);
        bundle.putInt("search_results_custom_title", title);
        bundle.putInt("search_results_custom_subtitle", actionToShow);
        bundle.putBoolean("search_results_show_subtitle", showSubtitle);
        bundle.putInt("fragment_search_results_source", backSource);

        intent.putExtra("bundle", bundle);
        return intent;
    }

    public static void startOnboardingActivity(Activity activity) {
        if (activity != null) {
            runSystemGarbageCollector();

            Intent intent = createOnBoardingIntent(activity);
            activity.startActivity(intent);
        }
    }

    /**
     * Returns null for a null activity; the one caller in this class checks first, so that branch
     * is not reached from there.
     */
    private static Intent createOnBoardingIntent(Activity activity) {
        Intent intent = null;
        if (activity != null) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(DeeplinkHelper.getOnBoardingDeeplink(activity)));
        }
        return intent;
    }

    /**
     * Like onboarding, home is started without a request code, so no result comes back.
     */
    public static void startHomeActivity(Activity activity) {
        if (activity != null) {
            runSystemGarbageCollector();

            Intent intent = createHomeIntent(activity);
            activity.startActivity(intent);
        }
    }

    private static Intent createHomeIntent(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(DeeplinkHelper.getHomeDeeplink(activity)));
        return intent;
    }

    /**
     * Starts directly from the activity; the same recipe id is written under both
     * timer_source_recipe and timer_recipe, next to the starting time.
     */
    public static void startTimerActivity(Activity activity, int timerInitialTime, Recipe recipe) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(DeeplinkHelper.getTimerDeeplink(activity)));

        Bundle bundle = new Bundle();
        bundle.putInt("timer_source_recipe", recipe.getRecipeId());
        bundle.putInt("timer_recipe", recipe.getRecipeId());
        bundle.putInt("timer_initial_time", timerInitialTime);

        intent.putExtra("bundle", bundle);
        activity.startActivity(intent);
    }

    /**
     * dealId goes both into the deep link and into the bundle, along with the caller's source
     * value.
     */
    public static void startDealActivity(Activity activity, int dealId, int fromSource) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(DeeplinkHelper.getDealDeeplink(activity, dealId)));

        Bundle bundle = new Bundle();
        bundle.putInt("deal_id", dealId);
        bundle.putInt("source", fromSource);

        intent.putExtra("bundle", bundle);
        activity.startActivity(intent);
    }

    /**
     * Intentionally a no-op.
     */
    private static void runSystemGarbageCollector() {
    }
}
