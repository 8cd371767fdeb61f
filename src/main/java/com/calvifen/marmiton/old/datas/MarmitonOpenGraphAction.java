/*
 * Open Graph action type that carries a RecipeGraphObject through its getter and setter.
 */
package com.calvifen.marmiton.old.datas;

import com.facebook.model.OpenGraphAction;

public interface MarmitonOpenGraphAction extends OpenGraphAction {
 
	RecipeGraphObject getRecipe();
    
	void setRecipe(RecipeGraphObject recipe);
 
}
