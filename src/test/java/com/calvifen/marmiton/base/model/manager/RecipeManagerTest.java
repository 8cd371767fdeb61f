package com.calvifen.marmiton.base.model.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.calvifen.marmiton.base.model.WS.response.MarmitonResponse2;
import com.calvifen.marmiton.base.model.database.DatabaseManager;
import com.calvifen.marmiton.base.model.entity.Recipe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testutil.TestServer;

@RunWith(RobolectricTestRunner.class)
public class RecipeManagerTest {
    private ThreadManager.ManagerListener<Recipe> listener;

    @Test
    public void recipeComesFromTheWebServiceAndIsCached() {
        Context context = RuntimeEnvironment.getApplication();
        TestServer.INSTANCE.start(context);
        final Object[] result = new Object[1];

        // The managers hold their listeners weakly: the test keeps this one.
        listener = new ThreadManager.ManagerListener<Recipe>() {
            @Override
            public void onLoadSuccess(MarmitonResponse2<Recipe> response) {
                result[0] = response;
            }

            @Override
            public void onLoadError(int errorResponse) {
                result[0] = errorResponse;
            }
        };
        RecipeManager.getRecipe(context, 2, null, listener);
        TestServer.INSTANCE.awaitMain(15_000, () -> result[0] != null);

        assertTrue("error " + result[0], result[0] instanceof MarmitonResponse2);
        assertEquals("Ratatouille", ((MarmitonResponse2<Recipe>) result[0]).getItems().get(0).getTitle());
        TestServer.INSTANCE.awaitMain(15_000, () -> DatabaseManager.getInstance(context).hasRecipeWithId(2));
    }
}
