package com.calvifen.common.smart;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The list of the ad-carrying screens (its adapter inserts the ad rows).
 */
public class SmartListView extends ListView {
	public SmartListView(Context context) {
		super(context);
	}

	public SmartListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SmartListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private SmartBaseAdapter smartAdapter() {
		android.widget.ListAdapter adapter = getAdapter();
		if (adapter instanceof android.widget.HeaderViewListAdapter) {
			adapter = ((android.widget.HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		return adapter instanceof SmartBaseAdapter ? (SmartBaseAdapter) adapter : null;
	}

	/** Loads the ad row of the list's SmartBaseAdapter for this placement. */
	public void loadSmartAd(com.calvifen.common.object.Smart smart) {
		SmartBaseAdapter adapter = smartAdapter();
		if (adapter != null) {
			adapter.loadSmartAd(smart);
		}
	}

	public void onDestroy() {
		SmartBaseAdapter adapter = smartAdapter();
		if (adapter != null) {
			adapter.onDestroy();
		}
	}
}
