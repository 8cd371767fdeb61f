package com.calvifen.marmiton.base.model.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.calvifen.marmiton.base.model.WS.response.RecipeSearchResponse;
import com.calvifen.marmiton.base.model.database.DatabaseManager;
import com.calvifen.marmiton.base.model.entity.SavedSearch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testutil.TestServer;

@RunWith(RobolectricTestRunner.class)
public class RecipeSearchManagerTest {
    private RecipeSearchManager.RecipeSearchManagerListener listener;

    @Test
    public void searchFindsTheRecipesAndCachesThem() {
        Context context = RuntimeEnvironment.getApplication();
        TestServer.INSTANCE.start(context);
        final Object[] result = new Object[1];
        listener = new RecipeSearchManager.RecipeSearchManagerListener() {
            public void onLoadSuccess(RecipeSearchResponse response) { result[0] = response; }
            public void onLoadError(int error) { result[0] = error; }
        };

        RecipeSearchManager.getRecipeSearch(context, new SavedSearch("ratatouille"), listener);
        TestServer.INSTANCE.awaitMain(15_000, () -> result[0] != null);

        assertTrue("error " + result[0], result[0] instanceof RecipeSearchResponse);
        assertEquals("Ratatouille", ((RecipeSearchResponse) result[0]).getRecipes().get(0).getTitle());
        assertEquals(1, ((RecipeSearchResponse) result[0]).getRecipes().size());
        assertTrue(DatabaseManager.getInstance(context).hasRecipeWithId(2));
    }
}
