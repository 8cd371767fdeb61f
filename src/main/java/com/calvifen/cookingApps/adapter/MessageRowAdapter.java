package com.calvifen.cookingApps.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.Collections;

/**
 * One disabled row showing one of the app's messages (its string id).
 */
class MessageRowAdapter extends ArrayAdapter<String> {
	MessageRowAdapter(Context context, int textId) {
		super(context, android.R.layout.simple_list_item_1, Collections.singletonList(context.getString(textId)));
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}
}
