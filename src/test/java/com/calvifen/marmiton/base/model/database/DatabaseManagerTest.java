package com.calvifen.marmiton.base.model.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.calvifen.marmiton.base.model.entity.Recipe;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {

    @Test
    public void recipeIsStoredAndReadBack() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DatabaseManager manager = DatabaseManager.getInstance(context);

        manager.createOrUpdateRecipe(new Recipe(new JSONObject("{\"id\":42,\"title\":\"Tarte aux pommes\"}")));

        assertTrue(manager.hasRecipeWithId(42));
        assertEquals("Tarte aux pommes", manager.getRecipeWithId(42).getTitle());
    }
}
