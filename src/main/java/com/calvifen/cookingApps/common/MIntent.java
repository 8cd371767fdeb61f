/*
 * Builds Intents that open the app's screens, taking each target activity class from the shared
 * RessourceIdentifiers. Recipe intents carry the recipe identifier under the key
 * CommonGCMIntentService also uses.
 */
package com.calvifen.cookingApps.common;

import android.app.Activity;
import android.content.Intent;

import com.calvifen.cookingApps.common_core.CommonGCMIntentService;
import com.calvifen.cookingApps.common_core.utils.RessourceIdentifiers;
import com.calvifen.cookingApps.datas.Recipe;

public class MIntent
{
	public static Intent goToHome(Activity act)
	{
		Intent i;
		i = new Intent(act, RessourceIdentifiers.getMyResourceIdentifiers().getHomeClass());
		return i;
	}
	
	/**
	 * Returns null for a null item, and also when a NullPointerException occurs, such as when no
	 * resource identifiers exist.
	 */
	public static Intent goToRecipe(Activity act, Recipe item, boolean comeFromHistorical)
	{
		Intent intent;
		if (item!=null) {	
			try {
				intent = new Intent(act, RessourceIdentifiers.getMyResourceIdentifiers().getRecipeClass());
				intent.putExtra(CommonGCMIntentService.RECIPE_ID_KEY, item.getIdentifier());
				
				return intent;
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
		
		return null;
	}

	/**
	 * Only a null identifier gives null; an empty string still yields an intent.
	 */
	public static Intent goToRecipe(Activity act, String rIdentifier, boolean comeFromHistorical)
	{
		Intent intent;
		if (rIdentifier!=null) {	
							intent = new Intent(act, RessourceIdentifiers.getMyResourceIdentifiers().getRecipeClass());
					intent.putExtra(CommonGCMIntentService.RECIPE_ID_KEY, rIdentifier);
			return intent;
		}
		
		return null;
	}

	public static Intent goToDetailSearch(Activity activity)
	{
		return new Intent(activity, RessourceIdentifiers.getMyResourceIdentifiers().getAdvancedSearchClass());
	}
	
	public static Intent goToMyRecipes(Activity activity)
	{
		return new Intent(activity, RessourceIdentifiers.getMyResourceIdentifiers().getMyRecipesClass());
	}
	
	public static Intent goToHistorical(Activity activity)
	{
		return new Intent(activity, RessourceIdentifiers.getMyResourceIdentifiers().getHistoricalClass());
	}
	
	public static Intent goToExtraMenu(Activity activity)
	{
		return new Intent(activity, RessourceIdentifiers.getMyResourceIdentifiers().getExtraMenuClass());
	}
	
	public static Intent goToMyIngredientsList(Activity activity)
	{
		return new Intent(activity, RessourceIdentifiers.getMyResourceIdentifiers().getMyIngredientsClass());
	}
}
