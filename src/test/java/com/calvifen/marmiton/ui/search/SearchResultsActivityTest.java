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

    @Test
    public void keywordsDeepLinkListsTheMatchingRecipes() {
        TestServer.INSTANCE.start(RuntimeEnvironment.getApplication());
        final SearchResultsActivity activity = Robolectric.buildActivity(SearchResultsActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("marmiton://search_keywords?keywords=chocolat"))).setup().get();

        TestServer.INSTANCE.awaitMain(15_000, () -> AppRunner.find(activity.getWindow().getDecorView(), "Mousse au chocolat") != null);
        assertTrue(AppRunner.find(activity.getWindow().getDecorView(), "Ratatouille") == null);
    }

    @Test
    public void selectionDeepLinkListsAllItsRecipes() {
        TestServer.INSTANCE.start(RuntimeEnvironment.getApplication());
        final SearchResultsActivity activity = Robolectric.buildActivity(SearchResultsActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("marmiton://selection?id=1"))).setup().get();

        // Five recipes: two rows of two, the ad row, then the fifth on its own card at the end of the list.
        TestServer.INSTANCE.awaitMain(15_000, () -> AppRunner.find(activity.getWindow().getDecorView(), "Ratatouille") != null);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerview_search_results_results);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        TestServer.INSTANCE.awaitMain(15_000, () -> AppRunner.find(activity.getWindow().getDecorView(), "Risotto aux champignons") != null);
    }
}
