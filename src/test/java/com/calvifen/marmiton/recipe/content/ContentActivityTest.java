package com.calvifen.marmiton.recipe.content;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import start.AppRunner;
import testutil.TestServer;

@RunWith(RobolectricTestRunner.class)
public class ContentActivityTest {

    @Test
    public void recipeDeepLinkShowsTheRecipeFromTheServer() {
        TestServer.INSTANCE.start(RuntimeEnvironment.getApplication());
        final ContentActivity activity = Robolectric.buildActivity(ContentActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("marmiton://content?id=2"))).setup().get();

        TestServer.INSTANCE.awaitMain(15_000, () -> AppRunner.find(activity.getWindow().getDecorView(), "Ratatouille") != null);

        assertTrue(AppRunner.find(activity.getWindow().getDecorView(), "Ratatouille") != null);
    }
}
