package com.calvifen.common.smart;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calvifen.common.object.Smart;
import com.smartadserver.android.library.SASBannerView;

/**
 * A page of a SmartViewPager. newAdPage gives the ad page ("page à page" format) that the SmartPagerAdapter puts
 * between content pages: a banner loaded on the placement's swipe format.
 */
public abstract class SmartPapFragment extends SmartAbstractFragment {

	public static SmartPapFragment newAdPage(Smart smart) {
		AdPage page = new AdPage();
		Bundle args = new Bundle();
		args.putParcelable("smart", smart);
		page.setArguments(args);
		return page;
	}

	public static class AdPage extends SmartPapFragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			if (contentView == null) {
				SASBannerView banner = new SASBannerView(getActivity());
				contentView = banner;
				fragmentAbstractView.addView(banner);
				Smart smart = getSmartInfo();
				if (smart != null) {
					banner.loadAd(smart.getSiteId(), smart.getPageId(), smart.getFormatSwipe(), false, smart.getTarget(),
							new SmartAdResponseHandler(banner, getActivity()));
				}
			}
			loadContentView(null);
			return fragmentAbstractView;
		}

		@Override
		public void loadContentView(Object data) {
			smartState = com.calvifen.common.enums.SmartFragmentEnum.MANUAL;
			loadContentView();
		}

		@Override
		protected Smart getSmartInfo() {
			return getArguments() != null ? (Smart) getArguments().getParcelable("smart") : null;
		}
	}
}
