package com.calvifen.common.smart.swipe;

/**
 * An activity that hosts a SmartViewPager, so that its pages can tell whether they are the current page.
 */
public interface ActivitySmartViewPagerRegister {
	SmartViewPager getSmartViewPager();
}
