package com.calvifen.cookingApps.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.calvifen.cookingApps.common_core.utils.RessourceIdentifiers;

import java.util.Collections;

/**
 * One row telling that "my recipes" holds no recipe (the app's "no recipe" text).
 */
public class NoRecipeAdapter extends ArrayAdapter<String> {
	public NoRecipeAdapter(Context context) {
		super(context, android.R.layout.simple_list_item_1,
				Collections.singletonList(context.getString(RessourceIdentifiers.getMyResourceIdentifiers().getNoRecipeInCatStringIdentifier())));
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}
}
