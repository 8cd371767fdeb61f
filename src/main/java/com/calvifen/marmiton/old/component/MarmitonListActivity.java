package com.calvifen.marmiton.old.component;

import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * An old screen built around one list (the view with id android:id/list of its layout).
 */
public abstract class MarmitonListActivity extends MarmitonActivity {

	public ListView getListView() {
		return (ListView) findViewById(android.R.id.list);
	}

	public void setListAdapter(ListAdapter adapter) {
		getListView().setAdapter(adapter);
	}

	public ListAdapter getListAdapter() {
		return getListView().getAdapter();
	}
}
