package com.calvifen.common.smart.swipe;

import android.support.v4.view.ViewPager;

/**
 * Page changes of a SmartViewPager, plus whether the page now shown is an ad page.
 */
public abstract class OnSmartPageChangeListener implements ViewPager.OnPageChangeListener {
	public abstract void isSmartPage(boolean smartPage);
}
