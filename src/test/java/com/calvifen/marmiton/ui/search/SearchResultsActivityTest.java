package com.calvifen.marmiton.ui.search;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;

import com.calvifen.marmiton.base.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import start.AppRunner;
import testutil.TestServer;

@RunWith(RobolectricTestRunner.class)
public class SearchResultsActivityTest {

    /** The results screen opened by its deep link, against the stand-in server. */
    private static SearchResultsActivity open(String deepLink) {
        TestServer.INSTANCE.start(RuntimeEnvironment.getApplication());
        return Robolectric.buildActivity(SearchResultsActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink))).setup().get();
    }

    private static void awaitShown(SearchResultsActivity activity, String title) {
        TestServer.INSTANCE.awaitMain(15_000, () -> AppRunner.find(activity.getWindow().getDecorView(), title) != null);
    }

    @Test
    public void keywordsDeepLinkListsTheMatchingRecipes() {
        final SearchResultsActivity activity = open("marmiton://search_keywords?keywords=chocolat");

        awaitShown(activity, "Mousse au chocolat");
        assertTrue(AppRunner.find(activity.getWindow().getDecorView(), "Ratatouille") == null);
    }

    @Test
    public void selectionDeepLinkListsAllItsRecipes() {
        final SearchResultsActivity activity = open("marmiton://selection?id=1");

        // Five recipes: two rows of two, the ad row, then the fifth on its own card at the end of the list.
        awaitShown(activity, "Ratatouille");
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerview_search_results_results);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        awaitShown(activity, "Risotto aux champignons");
    }
}
