package com.calvifen.cookingApps.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.calvifen.cookingApps.common_core.utils.RessourceIdentifiers;

import java.util.Collections;

/**
 * One row telling that the search found no recipe (the app's "no result" text).
 */
public class NoResultForSearchAdapter extends ArrayAdapter<String> {
	public NoResultForSearchAdapter(Context context) {
		super(context, android.R.layout.simple_list_item_1,
				Collections.singletonList(context.getString(RessourceIdentifiers.getMyResourceIdentifiers().getNoResultSearchCellStringIdentifier())));
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}
}
