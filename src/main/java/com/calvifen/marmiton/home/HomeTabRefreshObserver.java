/*
 * Callbacks that HomeFragment forwards to each created tab implementing them: recipe ids added or
 * removed from another source, and login, with its recipes response, or logout.
 */
package com.calvifen.marmiton.home;

import com.calvifen.marmiton.base.model.WS.response.MarmitonResponse2;
import com.calvifen.marmiton.base.model.entity.Recipe;

import java.util.ArrayList;

public interface HomeTabRefreshObserver {

    /**
     * Notify when recipes have been added/removed.
     */
    void onAddRecipes(ArrayList<Integer> recipeIds);

    void onRemoveRecipes(ArrayList<Integer> recipeIds);

    void notifyParentRecipeAdd(Integer recipeId);

    void notifyParentRecipeRemove(ArrayList<Integer> recipeIds);

    void onLogin(MarmitonResponse2<Recipe> recipes);

    void onLogout();

}
