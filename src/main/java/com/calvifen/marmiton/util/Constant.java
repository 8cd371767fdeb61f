package com.calvifen.marmiton.util;

/**
 * Keys shared by the screens.
 */
public final class Constant {
	/** Extra holding the id (int) of the recipe a screen is about. */
	public static final String RECIPE_ID_KEY = "recipe_id";

	private Constant() {
	}
}
