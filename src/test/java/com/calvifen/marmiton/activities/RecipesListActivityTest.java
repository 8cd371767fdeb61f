package com.calvifen.marmiton.activities;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvifen.marmiton.GenAServer;
import com.calvifen.marmiton.util.UrlGenerator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RecipesListActivityTest {

	@Test
	public void lastRecipesListShowsTheServersRecipes() throws Exception {
		GenAServer.start();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecipesListActivity.class)
				.putExtra("recipes_list_url", UrlGenerator.getLastRecipes().toString())
				.putExtra("recipes_list_title", "Dernières recettes");

		final RecipesListActivity activity = Robolectric.buildActivity(RecipesListActivity.class, intent).setup().get();

		GenAServer.await(() -> shows(activity.getWindow().getDecorView(), "Limonade maison"));
		assertTrue(shows(activity.getWindow().getDecorView(), "Sauce béchamel"));
	}

	private static boolean shows(View view, String text) {
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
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
