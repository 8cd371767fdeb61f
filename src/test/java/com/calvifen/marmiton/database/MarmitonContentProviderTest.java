package com.calvifen.marmiton.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;

import com.calvifen.marmiton.GenAServer;
import com.calvifen.marmiton.object.RecipeCategory;
import com.calvifen.marmiton.task.RecipeCategoryLoadTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MarmitonContentProviderTest {

	@Test
	public void cookbookCategoriesLoadedFromTheServerAreStoredAndReadBack() throws Exception {
		GenAServer.register("cook1", "Secret-123");
		GenAServer.get("/webservices/json.svc/AddRecipeToCookbook?SiteId=1&UserLogin=cook1&UserPassword=Secret-123&RecipeId=3");
		GenAServer.get("/webservices/json.svc/AddRecipeToCookbook?SiteId=1&UserLogin=cook1&UserPassword=Secret-123&RecipeId=1");
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final boolean[] ended = { false };

		new RecipeCategoryLoadTask(activity, categories -> ended[0] = true, "cook1", "Secret-123").execute();
		GenAServer.await(() -> ended[0]);

		Set<String> labels = new HashSet<>();
		try (Cursor cursor = activity.getContentResolver().query(MarmitonContentProvider.CONTENT_URI_RECIPE_CATEGORY,
				new String[] { "_id", "label", "token", "guid" }, null, null, null)) {
			while (cursor.moveToNext()) {
				labels.add(new RecipeCategory(cursor).getLabel());
			}
		}
		assertEquals(2, labels.size());
		assertTrue(labels.contains("Dessert") && labels.contains("Plat principal"));
	}

	@Test
	public void shoppingIngredientsAreStoredAndTicked() {
		android.content.ContentResolver resolver = Robolectric.buildActivity(Activity.class).setup().get().getContentResolver();
		String[] titles = { "citron", "sucre" };
		for (int i = 0; i < titles.length; i++) {
			android.content.ContentValues values = new android.content.ContentValues();
			values.put(IngredientTable.COLUMN_INGREDIENT_GUID, 101 + i);
			values.put(IngredientTable.COLUMN_INGREDIENT_TITLE, titles[i]);
			resolver.insert(MarmitonContentProvider.CONTENT_URI_INGREDIENT, values);
		}
		android.net.Uri sugar = android.net.Uri.withAppendedPath(MarmitonContentProvider.CONTENT_URI_INGREDIENT, "102");
		android.content.ContentValues ticked = new android.content.ContentValues();
		ticked.put(IngredientTable.COLUMN_INGREDIENT_SELECTED, 1);
		assertEquals(1, resolver.update(sugar, ticked, null, null));

		try (Cursor cursor = resolver.query(MarmitonContentProvider.CONTENT_URI_INGREDIENT, new String[] { "title" }, "selected = 1", null, null)) {
			assertTrue(cursor.getCount() == 1 && cursor.moveToFirst() && "sucre".equals(cursor.getString(0)));
		}
		// The ticked ones are cleared through the whole table's URI.
		assertEquals(1, resolver.delete(MarmitonContentProvider.CONTENT_URI_INGREDIENT, "selected = 1", null));
	}

	@Test
	public void aRecipeIsReadBackThroughTheUriItsInsertReturns() {
		android.content.ContentResolver resolver = Robolectric.buildActivity(Activity.class).setup().get().getContentResolver();
		android.content.ContentValues values = new android.content.ContentValues();
		values.put(RecipeTable.COLUMN_RECIPE_ID, 42);
		values.put(RecipeTable.COLUMN_RECIPE_GUID, "42");
		values.put(RecipeTable.COLUMN_RECIPE_PAGEURL, "http://localhost/recipes/42");
		values.put(RecipeTable.COLUMN_RECIPE_TITLE, "Tarte aux pommes");
		android.net.Uri recipe = resolver.insert(MarmitonContentProvider.CONTENT_URI_RECIPE, values);

		try (Cursor cursor = resolver.query(recipe, new String[] { RecipeTable.COLUMN_RECIPE_TITLE }, null, null, null)) {
			assertTrue(cursor.moveToFirst() && "Tarte aux pommes".equals(cursor.getString(0)));
		}
	}
}
