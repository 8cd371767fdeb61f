package com.calvifen.common.smart.swipe;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose SmartPagerAdapter may insert ad pages between the content pages. It tells its
 * OnSmartPageChangeListener whether the selected page is an ad page; swiping can be turned off (landscape, and
 * while a tutorial covers it).
 */
public class SmartViewPager extends ViewPager {
	private boolean swipeable = true;
	private boolean tutorialState = false;
	private OnSmartPageChangeListener smartListener;

	public SmartViewPager(Context context) {
		super(context);
	}

	public SmartViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setOnPageChangeListener(final OnPageChangeListener listener) {
		smartListener = listener instanceof OnSmartPageChangeListener ? (OnSmartPageChangeListener) listener : null;
		super.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				if (listener != null) {
					listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
				}
			}

			@Override
			public void onPageSelected(int position) {
				if (listener != null) {
					listener.onPageSelected(position);
				}
				if (smartListener != null) {
					smartListener.isSmartPage(isSmartPage());
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (listener != null) {
					listener.onPageScrollStateChanged(state);
				}
			}
		});
	}

	/** Whether the current page is an ad page of the adapter. */
	public boolean isSmartPage() {
		PagerAdapter adapter = getAdapter();
		return adapter instanceof SmartPagerAdapter && ((SmartPagerAdapter) adapter).isSmartPosition(getCurrentItem());
	}

	public void setSwipeable(boolean swipeable) {
		this.swipeable = swipeable;
	}

	public void setTutorialState(boolean tutorialState) {
		this.tutorialState = tutorialState;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return swipeable && !tutorialState && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return swipeable && !tutorialState && super.onTouchEvent(ev);
	}
}
