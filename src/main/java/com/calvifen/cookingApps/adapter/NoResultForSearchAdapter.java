package com.calvifen.cookingApps.adapter;

import android.content.Context;

import com.calvifen.cookingApps.common_core.utils.RessourceIdentifiers;

/**
 * One row telling that the search found no recipe (the app's "no result" text).
 */
public class NoResultForSearchAdapter extends MessageRowAdapter {
	public NoResultForSearchAdapter(Context context) {
		super(context, RessourceIdentifiers.getMyResourceIdentifiers().getNoResultSearchCellStringIdentifier());
	}
}
