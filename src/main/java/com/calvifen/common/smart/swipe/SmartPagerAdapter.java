package com.calvifen.common.smart.swipe;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.calvifen.common.object.Smart;
import com.calvifen.common.smart.SmartPapFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of content items. When the placement given with setSmartInfo has a swipe format, one ad page follows every
 * SWIPE_INTERVAL content pages; subclasses only build the content pages (positions among the items).
 */
public abstract class SmartPagerAdapter extends FragmentStatePagerAdapter {
	public static final int SWIPE_INTERVAL = 5;

	private final List<Object> items = new ArrayList<>();
	protected final SmartViewPager viewPager;
	private Smart smartInfo;

	public SmartPagerAdapter(FragmentManager fm, List<?> items, SmartViewPager viewPager) {
		super(fm);
		if (items != null) {
			this.items.addAll(items);
		}
		this.viewPager = viewPager;
	}

	public abstract Fragment getAdapterItem(int position);

	public abstract void destroyAdapterItem(int position);

	public void setSmartInfo(Smart smartInfo) {
		this.smartInfo = smartInfo;
		notifyDataSetChanged();
	}

	public Smart getSmartInfo() {
		return smartInfo;
	}

	public List<Object> getItems() {
		return items;
	}

	public void addAllItems(List<?> newItems) {
		items.addAll(newItems);
	}

	public int getSmartlessItemsCount() {
		return items.size();
	}

	private boolean hasSwipeAds() {
		return smartInfo != null && smartInfo.getFormatSwipe() != 0;
	}

	/** Whether the page at this pager position is an ad page. */
	public boolean isSmartPosition(int position) {
		return hasSwipeAds() && (position + 1) % (SWIPE_INTERVAL + 1) == 0;
	}

	/** The content position shown at this pager position (ad pages before it skipped). */
	public int getItemPosition(int position) {
		return hasSwipeAds() ? position - (position + 1) / (SWIPE_INTERVAL + 1) : position;
	}

	@Override
	public Fragment getItem(int position) {
		if (isSmartPosition(position)) {
			return SmartPapFragment.newAdPage(smartInfo);
		}
		return getAdapterItem(getItemPosition(position));
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if (!isSmartPosition(position)) {
			destroyAdapterItem(getItemPosition(position));
		}
		super.destroyItem(container, position, object);
	}

	@Override
	public int getCount() {
		int count = items.size();
		return hasSwipeAds() ? count + count / SWIPE_INTERVAL : count;
	}
}
