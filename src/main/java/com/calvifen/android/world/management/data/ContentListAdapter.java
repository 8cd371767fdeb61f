package com.calvifen.android.world.management.data;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * A list adapter whose cells are inflated from one layout; subclasses fill them in viewManagement.
 */
public abstract class ContentListAdapter<T> extends ArrayAdapter<T> {
	protected final Activity context;
	protected final int layoutIdentifierCell;

	public ContentListAdapter(Activity context, int layoutIdentifierCell, List<T> elements) {
		super(context, layoutIdentifierCell, elements);
		this.context = context;
		this.layoutIdentifierCell = layoutIdentifierCell;
	}

	/** A new cell inflated from the adapter's layout. */
	protected View getViewCell() {
		return context.getLayoutInflater().inflate(layoutIdentifierCell, null);
	}

	protected abstract View viewManagement(int position, View convertView, ViewGroup parent);

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return viewManagement(position, convertView, parent);
	}
}
