package com.calvifen.cookingApps.datas;

import java.util.Comparator;

/**
 * Orders recipes by title, ignoring case (recipes without a title last).
 */
public class RecipeComparator implements Comparator<Recipe> {
	@Override
	public int compare(Recipe r1, Recipe r2) {
		String t1 = r1.getTitle();
		String t2 = r2.getTitle();
		if (t1 == null || t2 == null) {
			return t1 == null ? (t2 == null ? 0 : 1) : -1;
		}
		return t1.compareToIgnoreCase(t2);
	}
}
