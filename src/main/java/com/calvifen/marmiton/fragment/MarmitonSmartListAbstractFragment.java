/*
 * Base for list fragments. On the first onCreateView it inflates a pull-to-refresh layout holding
 * the smart list and adds it to fragmentAbstractView, and later calls reuse that list.
 * Pull-to-refresh is allowed only while the list is scrolled to its top and refreshListViewEnabled
 * is true. Ad loads go first to the list and then to the adapter.
 */
package com.calvifen.marmiton.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.calvifen.common.enums.SmartFragmentEnum;
import com.calvifen.common.object.Smart;
import com.calvifen.common.smart.SmartAbstractFragment;
import com.calvifen.common.smart.SmartListView;
import com.calvifen.marmiton.activities.R;
import com.calvifen.marmiton.adapter.MarmitonSmartBaseAdapter;

public abstract class MarmitonSmartListAbstractFragment extends SmartAbstractFragment implements SwipeRefreshLayout.OnRefreshListener {

	protected MarmitonSmartBaseAdapter smartBaseAdapter;
	protected SmartListView smartListView;
	protected SwipeRefreshLayout refreshLayout;
	protected boolean refreshListViewEnabled = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// View
		super.onCreateView(inflater, container, savedInstanceState);

		if (smartListView == null) {

			refreshLayout = (SwipeRefreshLayout) inflater.inflate(R.layout.fragment_smart_listview_layout, container, false);

			if (refreshLayout != null) {
				smartListView = (SmartListView) refreshLayout.findViewById(R.id.list_smart);

				smartListView.setOnScrollListener(new AbsListView.OnScrollListener() {
					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) {
					}

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
						// The top of the first visible child tells whether the list is at its top.
						// An empty list counts as 0. Example: a child top of -20 disables refresh,
						// and a top of 0 enables it if the flag allows.
						int topPadding = (smartListView == null || smartListView.getChildCount() == 0) ? 0 : smartListView.getChildAt(0).getTop();
						refreshLayout.setEnabled(topPadding >= 0 && refreshListViewEnabled);
					}
				});

				refreshLayout.setOnRefreshListener(this);

				if (smartListView == null) {
					return fragmentAbstractView;
				}

				// Add list to view
				fragmentAbstractView.addView(refreshLayout);
			}
		}

		return fragmentAbstractView;
	}

	/**
	 * The master flag is cleared after the first consumer. If it starts true, the list view loads
	 * with master true and the adapter then gets it as false. Without a list view, the adapter
	 * gets master true.
	 */
	@Override
	public void loadSmartAd(Smart smartInfo) {
		if (smartInfo != null) {

			if (smartListView != null) {
				smartListView.loadSmartAd(smartInfo);
				if (smartInfo.isMaster()) {
					smartInfo.setMaster(false);
				}
			}

			if (smartBaseAdapter != null) {
				smartBaseAdapter.loadSmartAd(smartInfo);
				if (smartInfo.isMaster()) {
					smartInfo.setMaster(false);
				}

			}
		}

		// A MANUAL state is kept as it is, and any other state becomes LOADED, even when smartInfo
		// is null.
		if (smartState != SmartFragmentEnum.MANUAL) {
			smartState = SmartFragmentEnum.LOADED;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (smartBaseAdapter != null) {
			smartBaseAdapter.onDestroy();
		}

		if (smartListView != null) {
			smartListView.onDestroy();
		}
	}

	/**
	 * Does nothing here unless a subclass overrides it.
	 */
	@Override
	public void onRefresh() {
	}
}
