package com.calvifen.marmiton.base.controller;

import android.support.v4.app.Fragment;

import java.util.ArrayList;

/**
 * Interface définissant les méthodes utilisées pour communiquer avec les différents fragments
 * lorsqu'un changement sur la liste des recettes se produit (ajout ou suppression de recettes).
 */
public interface RecipeChangeObserver {

    /**
     * ids lists the recipes involved; sender is the fragment that made the change.
     */
    void onAddRecipes(Fragment sender, ArrayList<Integer> ids);

    void onRemoveRecipes(Fragment sender, ArrayList<Integer> ids);
}
