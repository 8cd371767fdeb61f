package com.calvifen.marmiton.activities;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.calvifen.marmiton.GenAServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RecipeActivityTest {

	@Test
	public void recipeOpenedFromTheWidgetShowsTheServersRecipe() throws Exception {
		GenAServer.start();
		// What the widget's tap hands on: the ids of its recipes and the one tapped.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecipeActivity.class)
				.putExtra("recipe_position", 1)
				.putIntegerArrayListExtra("recipes_id", new ArrayList<>(Arrays.asList(12, 3, 1)));

		final RecipeActivity activity = Robolectric.buildActivity(RecipeActivity.class, intent).setup().get();

		GenAServer.await(() -> GenAServer.shows(activity.getWindow().getDecorView(), "Mousse au chocolat"));
	}

	@Test
	public void aViewedRecipeIsInTheHistory() throws Exception {
		GenAServer.start();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecipeActivity.class)
				.putExtra("recipe_position", 0)
				.putIntegerArrayListExtra("recipes_id", new ArrayList<>(Arrays.asList(5)));
		final RecipeActivity recipe = Robolectric.buildActivity(RecipeActivity.class, intent).setup().get();
		GenAServer.await(() -> GenAServer.shows(recipe.getWindow().getDecorView(), "Gaspacho andalou"));

		final HistoricalActivity history = Robolectric.buildActivity(HistoricalActivity.class).setup().get();
		GenAServer.await(() -> GenAServer.shows(history.getWindow().getDecorView(), "Gaspacho andalou"));
	}

	@Test
	public void recipePagerAddsToCookbookAndShoppingListSharesAndPicksAPhoto() throws Exception {
		GenAServer.register("cook5", "Secret-123");
		com.calvifen.marmiton.androidApp.MarmitonApplication.getInstance()
				.setUser(new com.calvifen.marmiton.object.MarmitonUser("cook5", "Secret-123"));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecipeActivity.class)
				.putExtra("recipe_position", 0)
				.putIntegerArrayListExtra("recipes_id", new ArrayList<>(Arrays.asList(8)));
		final RecipeActivity recipe = Robolectric.buildActivity(RecipeActivity.class, intent).setup().get();
		GenAServer.await(() -> GenAServer.shows(recipe.getWindow().getDecorView(), "Tarte tatin"));

		// Cookbook: the dialog of the user's categories, then OK.
		recipe.findViewById(R.id.push_add_recipe).performClick();
		GenAServer.await(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog
				&& !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog));
		((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		GenAServer.await(() -> serverHas("GetCookbookByUserLogin", "cook5", "Tarte tatin"));

		// Shopping list: the recipe's ingredients.
		recipe.findViewById(R.id.push_add_ingredients).performClick();
		GenAServer.await(() -> serverHas("GetShoppingList", "cook5", "Tarte tatin"));

		// Share: a chooser around the recipe's page.
		recipe.findViewById(R.id.push_share).performClick();
		Intent chooser = Shadows.shadowOf(recipe).getNextStartedActivityForResult().intent;
		assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).endsWith("/recipes/r8"));

		// Photo: from the gallery, then the picture's check screen for this recipe.
		recipe.findViewById(R.id.push_add_photo).performClick();
		((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		Intent pick = Shadows.shadowOf(recipe).getNextStartedActivityForResult().intent;
		Shadows.shadowOf(recipe).receiveResult(pick, android.app.Activity.RESULT_OK,
				new Intent().setData(android.net.Uri.parse("content://media/external/images/media/1")));
		Intent check = Shadows.shadowOf(recipe).getNextStartedActivityForResult().intent;
		assertTrue(check.getComponent().getClassName().endsWith("MarmitonValidatePictureActivity"));
		assertTrue(check.getIntExtra("recipe_id", 0) == 8);
	}

	@Test
	public void aSiteLinkToAnotherPageOpensThatScreenOnce() throws Exception {
		GenAServer.start();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecipeActivity.class)
				.setData(android.net.Uri.parse("https://www.recipes.example/pratique/table-conversion"));
		final RecipeActivity recipe = Robolectric.buildActivity(RecipeActivity.class, intent).setup().get();

		assertTrue(Shadows.shadowOf(recipe).getNextStartedActivity().getComponent().getClassName().endsWith("EquivalencyGuideActivity"));
		assertTrue(Shadows.shadowOf(recipe).getNextStartedActivity() == null);
	}

	private static boolean serverHas(String service, String user, String text) {
		try {
			return GenAServer.get("/webservices/json.svc/" + service + "?SiteId=1&UserLogin=" + user + "&UserPassword=Secret-123").contains(text);
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}
}
