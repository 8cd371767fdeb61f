package com.calvifen.marmiton.activities;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvifen.marmiton.GenAServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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

		GenAServer.await(() -> shows(activity.getWindow().getDecorView(), "Mousse au chocolat"));
	}

	@Test
	public void aViewedRecipeIsInTheHistory() throws Exception {
		GenAServer.start();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecipeActivity.class)
				.putExtra("recipe_position", 0)
				.putIntegerArrayListExtra("recipes_id", new ArrayList<>(Arrays.asList(5)));
		final RecipeActivity recipe = Robolectric.buildActivity(RecipeActivity.class, intent).setup().get();
		GenAServer.await(() -> shows(recipe.getWindow().getDecorView(), "Gaspacho andalou"));

		final HistoricalActivity history = Robolectric.buildActivity(HistoricalActivity.class).setup().get();
		GenAServer.await(() -> shows(history.getWindow().getDecorView(), "Gaspacho andalou"));
	}

	private static boolean shows(View view, String text) {
		if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
			return view.isShown();
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				if (shows(group.getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}
}
