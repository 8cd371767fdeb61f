/*
 * Callbacks and recipe details that AddToMyRecipeHelper expects from whoever owns it.
 */
package com.calvifen.marmiton.old.common;

public interface AddToMyRecipeHelperDelegate {

	void recipesAdded(AddToMyRecipeHelper helper);
	void recipesNotAdded(AddToMyRecipeHelper helper);
    String getRecipeId();
    String getRecipeTitle();

}
