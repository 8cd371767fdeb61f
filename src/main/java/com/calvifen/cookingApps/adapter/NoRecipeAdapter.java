package com.calvifen.cookingApps.adapter;

import android.content.Context;

import com.calvifen.cookingApps.common_core.utils.RessourceIdentifiers;

/**
 * One row telling that "my recipes" holds no recipe (the app's "no recipe" text).
 */
public class NoRecipeAdapter extends MessageRowAdapter {
	public NoRecipeAdapter(Context context) {
		super(context, RessourceIdentifiers.getMyResourceIdentifiers().getNoRecipeInCatStringIdentifier());
	}
}
