/*
 * Shows a list of recipes whose feed URL comes from intent extras or from a deeplink through
 * onDeeplinkReceive. A substring of the feed sets viewType and the analytics screen name. If the
 * layout's fragment is a RecipesListFragment and a feed is known, the fragment gets the feed and
 * the title is set. A CookbookFragment only gets the title, and any other case shows an error
 * toast and closes the activity.
 */
package com.calvifen.marmiton.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.calvifen.common.util.DeeplinkListener;
import com.calvifen.marmiton.R;
import com.calvifen.marmiton.enums.DrawerEntryEnum;
import com.calvifen.marmiton.fragment.CookbookFragment;
import com.calvifen.marmiton.fragment.RecipesListFragment;
import com.calvifen.marmiton.task.AnalyticsManager;
import com.calvifen.marmiton.util.UrlGenerator;

public class RecipesListActivity extends DrawerActivity implements DeeplinkListener {

    private String feed;
    private String screen;
    private String title;
    /**
     * This field is protected, so a subclass can set a different layout before onCreate inflates
     * it. That layout must hold a fragment with id recipes_list_fragment.
     */
    protected int layoutToInflate = R.layout.activity_recipes_list;
    private boolean dailyRecipesList = false;

    /**
     * View type, derived from the feed.
     */
    protected DrawerEntryEnum viewType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //2 possible "feed" source. Intent or Deeplink.
        Intent i = getIntent();
        Bundle bundle = i.getExtras();

        // Extras are ignored when feed already has a value, so a feed set before this point takes
        // precedence over the intent.
        if (bundle != null && this.feed == null) {
            feed = bundle.getString("recipes_list_url");
            title = bundle.getString("recipes_list_title");
        }

        if(feed != null){
            // The checks run in order and the first match wins. A feed that matches none leaves
            // viewType null and keeps any screen set earlier, and only the daily-history feed
            // marks the list as daily.
            if (feed.contains("GetRecipeSearch")) {
                viewType = DrawerEntryEnum.SEARCH;
                screen = "search-results";
            } else if (feed.contains("GetNewRecipeList")) {
                viewType = DrawerEntryEnum.LAST_RECIPES;
                screen = "last-recipes";
            } else if (feed.contains("GetNewPicturesRecipeList")) {
                viewType = DrawerEntryEnum.PHOTOS_RECIPES;
                screen = "recipes-w-photos";
            } else if(feed.contains("GetDailyRecipeHistory")) {
                viewType = DrawerEntryEnum.DAILY_RECIPES;
                screen = "daily-recipes";
                dailyRecipesList = true;
            } else if(feed.contains("GetRecipeListByPseudo")) {
                viewType = DrawerEntryEnum.USER_RECIPES;
                screen = "user-recipes-list";
            }
        }

        setContentView(layoutToInflate);

        Fragment recipesListFragment = getSupportFragmentManager().findFragmentById(R.id.recipes_list_fragment);
        // A RecipesListFragment with no feed falls through to the error branch, while a
        // CookbookFragment is accepted even when no feed is known.
        if (feed != null && recipesListFragment != null && recipesListFragment instanceof RecipesListFragment) {
            ((RecipesListFragment) recipesListFragment).updateContent(feed, screen);
            setTitle(title);
        }
        else if (recipesListFragment instanceof CookbookFragment) {
            setTitle(title);
        } else {
            Toast.makeText(this, getString(R.string.error_loading_recipes_list), Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * Return true if this RecipesListActivity contains daily recipes list.
     * @return true for a daily recipes list
     */
    public boolean isDailyRecipesList() {
        return dailyRecipesList;
    }

    public DrawerEntryEnum getViewType(){
        return viewType;
    }

    @Override
    public void onDeeplinkReceive(@NonNull String deeplink) {
        // The "feed" query value is decoded by Uri and given a host. "&SiteId=1" is appended with
        // a leading "&", so it joins a query string that the feed already has: feed=X gives
        // addHost(X)+"&SiteId=1".
        feed = UrlGenerator.addHost(Uri.parse(deeplink).getQueryParameter("feed"))+"&SiteId=1";
        title = Uri.parse(deeplink).getQueryParameter("title");
        // A googletag value set here is overwritten in onCreate when the feed matches one of the
        // known substrings.
        screen = Uri.parse(deeplink).getQueryParameter("googletag");

        if (deeplink.startsWith(getString(R.string.deeplink_scheme)))
            AnalyticsManager.getInstance().onReceiveDeeplink(getApplicationContext(), this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        final Intent intent = getIntent();
        if (intent.hasExtra("messageID") || intent.hasExtra("batchPushPayload") && intent.hasExtra("fromPush")) {
            // The feed URL is passed along, so the report says which list was opened from the
            // notification.
            AnalyticsManager.getInstance().onLaunchFromNotification(getApplicationContext(), getString(R.string.auf_notification_recipeslist), feed);
            intent.removeExtra("messageID");
            intent.removeExtra("fromPush");
        }
    }
}
