package com.calvifen.marmiton.base.model.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.calvifen.marmiton.base.model.WS.response.MarmitonResponse2;
import com.calvifen.marmiton.base.model.database.DatabaseManager;
import com.calvifen.marmiton.base.model.entity.Recipe;
import com.calvifen.marmiton.recipe.content.ContentActivity;

import org.junit.Test;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import start.AppRunner;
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

        // Handed to the ingredient screen in a parcel, the ingredients keep their quantities: 1 aubergine.
        android.os.Parcel parcel = android.os.Parcel.obtain();
        parcel.writeParcelable(((MarmitonResponse2<Recipe>) result[0]).getItems().get(0), 0);
        parcel.setDataPosition(0);
        Recipe passed = parcel.readParcelable(Recipe.class.getClassLoader());
        assertEquals(1f, passed.getSubRecipes().iterator().next().getIngredients().iterator().next().getQuantityValue(), 0f);
    }
    @Test
    public void aServingsRangeCountsItsLowerNumberOfPeople() throws Exception {
        // A recipe served "4 à 6 personnes": its quantities are for 4, and its servings type is the unit.
        Recipe recipe = new Recipe(new org.json.JSONObject("{\"servings\": \"4 à 6 personnes\"}"));
        assertEquals(4, recipe.getServingsCount());
        assertEquals(" personnes", recipe.getServingsType());
    }

    @Test
    public void selectionAuthorAndSeasonListTheirRecipes() {
        Context context = RuntimeEnvironment.getApplication();
        TestServer.INSTANCE.start(context);
        final List<List<String>> titles = new ArrayList<>();
        listener = new ThreadManager.ManagerListener<Recipe>() {
            public void onLoadSuccess(MarmitonResponse2<Recipe> response) {
                List<String> page = new ArrayList<>();
                for (Recipe recipe : response.getItems()) page.add(recipe.getTitle());
                titles.add(page);
            }
            public void onLoadError(int error) { titles.add(Arrays.asList("error " + error)); }
        };

        // Selection 2 of the data set, the apéritif; then Chef Antoine's recipes; then the ones in season.
        RecipeManager.getRecipeSelection(context, 2, listener);
        TestServer.INSTANCE.awaitMain(15_000, () -> titles.size() == 1);
        RecipeManager.getRecipeByAuthor(context, "Chef Antoine", listener);
        TestServer.INSTANCE.awaitMain(15_000, () -> titles.size() == 2);
        RecipeManager.getLastSeasonSuggestions(context, 20, listener);
        TestServer.INSTANCE.awaitMain(15_000, () -> titles.size() == 3);

        assertEquals(Arrays.asList("Houmous express", "Gaspacho andalou", "Limonade maison"), titles.get(0));
        assertEquals(Arrays.asList("Quiche lorraine", "Mousse au chocolat", "Bœuf bourguignon", "Tarte tatin", "Sauce béchamel"), titles.get(1));
        // The stew is in season from October to February.
        boolean winter = Arrays.asList(10, 11, 12, 1, 2).contains(LocalDate.now().getMonthValue());
        assertEquals(titles.get(2).toString(), winter, titles.get(2).contains("Bœuf bourguignon"));
        assertTrue(titles.get(2).toString(), !titles.get(2).toString().contains("error"));
    }

    @Test
    public void aRecipeOpenedIsKeptInTheHistory() {
        Context context = RuntimeEnvironment.getApplication();
        TestServer.INSTANCE.start(context);
        final ContentActivity activity = Robolectric.buildActivity(ContentActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("marmiton://content?id=7"))).setup().get();
        TestServer.INSTANCE.awaitMain(15_000, () -> AppRunner.find(activity.getWindow().getDecorView(), "Salade niçoise") != null);

        final List<String> history = new ArrayList<>();
        listener = new ThreadManager.ManagerListener<Recipe>() {
            public void onLoadSuccess(MarmitonResponse2<Recipe> response) {
                for (Recipe recipe : response.getItems()) history.add(recipe.getTitle());
            }
            public void onLoadError(int error) { history.add("error " + error); }
        };
        // The screen stores the recipe with the time it was opened; the search tab lists the history, last opened first.
        TestServer.INSTANCE.awaitMain(30_000, () -> DatabaseManager.getInstance(context).hasRecipeWithId(7)
                && DatabaseManager.getInstance(context).getRecipeWithId(7).getHistory() > 0);
        RecipeManager.getRecipeHistory(context, 5, listener);
        TestServer.INSTANCE.awaitMain(30_000, () -> !history.isEmpty());
        assertEquals("Salade niçoise", history.get(0));
    }
}
