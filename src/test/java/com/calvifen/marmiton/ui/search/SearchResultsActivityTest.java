package com.calvifen.marmiton.ui.search;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testutil.TestServer;

@RunWith(RobolectricTestRunner.class)
public class SearchResultsActivityTest {

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void keywordsDeepLinkListsTheMatchingRecipes() {
        TestServer.INSTANCE.start(RuntimeEnvironment.getApplication());
        final SearchResultsActivity activity = Robolectric.buildActivity(SearchResultsActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("marmiton://search_keywords?keywords=chocolat"))).setup().get();

        TestServer.INSTANCE.awaitMain(15_000, () -> shows(activity.getWindow().getDecorView(), "Mousse au chocolat"));
        assertTrue(!shows(activity.getWindow().getDecorView(), "Ratatouille"));
    }
}
