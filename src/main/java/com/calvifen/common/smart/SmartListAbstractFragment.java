package com.calvifen.common.smart;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A SmartAbstractFragment whose content is a SmartListView (smartListView) filled by a SmartBaseAdapter
 * (smartBaseAdapter), whose ad row loads with the page's ads.
 */
public abstract class SmartListAbstractFragment extends SmartAbstractFragment {
	protected SmartListView smartListView;
	protected SmartBaseAdapter smartBaseAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		if (smartListView == null) {
			smartListView = new SmartListView(getActivity());
			contentView = smartListView;
			contentView.setVisibility(View.GONE);
			fragmentAbstractView.addView(smartListView);
		}
		return fragmentAbstractView;
	}

	@Override
	public void loadSmartAd(com.calvifen.common.object.Smart smartInfo) {
		if (smartListView != null) {
			smartListView.loadSmartAd(smartInfo);
		}
	}

	@Override
	public void onDestroy() {
		if (smartListView != null) {
			smartListView.onDestroy();
		}
		super.onDestroy();
	}
}
