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
}
