package com.calvifen.marmiton.widget;

/**
 * A recipe shown by the home-screen widget: its id, title and picture URL.
 */
public class WidgetItem {
	private final int recipeId;
	private final String text;
	private final String imageUrl;

	public WidgetItem(int recipeId, String text, String imageUrl) {
		this.recipeId = recipeId;
		this.text = text;
		this.imageUrl = imageUrl;
	}

	public int getRecipeId() {
		return recipeId;
	}

	public String getText() {
		return text;
	}

	public String getImageUrl() {
		return imageUrl;
	}
}
