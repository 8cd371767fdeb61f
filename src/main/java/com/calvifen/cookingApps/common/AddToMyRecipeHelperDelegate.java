/*
 * Gives AddToMyRecipeHelper the recipe's id and title, and declares callbacks for add results.
 */
package com.calvifen.cookingApps.common;

public interface AddToMyRecipeHelperDelegate {
	 String getRecipeId();
	 String getRecipeTitle();
	 void   recipesAdded(AddToMyRecipeHelper helper);
	 void   recipesNotAdded(AddToMyRecipeHelper helper);	
}
