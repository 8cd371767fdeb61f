/*
 * Handles page selection on a deal ViewPager whose adapter holds every deal twice, so half the
 * page count is the number of deals. Reaching one of the last two or first three pages jumps,
 * without animation, half the count back or forward to the same deal, which makes swiping endless.
 * It then points the page indicator at the deal index and sends an analytics event whenever the
 * deal index changes, labelled by card format.
 */
package com.calvifen.marmiton.home.recipe;

import android.content.Context;
import android.support.v4.view.ViewPager;

import com.calvifen.marmiton.base.helper.analytics.GAHelper;
import com.rd.PageIndicatorView;

import java.lang.ref.WeakReference;
import java.util.Locale;

public class HomeDealSwipePageChangeListener implements ViewPager.OnPageChangeListener {

    private WeakReference<ViewPager> viewPagerRef;
    private WeakReference<PageIndicatorView> pageIndicatorViewRef;
    private WeakReference<Context> contextRef;

    private int previousGaPosition = -1;
    /**
     * False at start and right after a jump, so neither the first selection nor the selection
     * reported by the jump itself can jump again; any selection that does not jump sets it to
     * true.
     */
    private boolean isReorganisationAvailable = false;
    private int swipeCardFormat;

    public HomeDealSwipePageChangeListener(Context context, ViewPager viewPager, PageIndicatorView pageIndicatorView, int swipeCardFormat) {
        viewPagerRef = new WeakReference<>(viewPager);
        contextRef = new WeakReference<>(context);
        this.swipeCardFormat = swipeCardFormat;
        if(pageIndicatorView != null) {
            pageIndicatorViewRef = new WeakReference<>(pageIndicatorView);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        if(viewPagerRef != null && viewPagerRef.get() != null && viewPagerRef.get().getAdapter() != null) {
            int viewPagerCount = viewPagerRef.get().getAdapter().getCount();

            //Lazy loading positionning puis repositionnement sur l'item actuel || reorganisationAvailable
            int slideToItem = position;
            // With 4 deals the count is 8: selecting 6 jumps to 2 and selecting 1 jumps to 5, and
            // each pair shows the same deal.
            if (position > viewPagerCount - 3 && isReorganisationAvailable) {
                slideToItem = position - (viewPagerCount / 2);
                isReorganisationAvailable = false;
                viewPagerRef.get().setCurrentItem(slideToItem, false);
            } else if (position < 3 && isReorganisationAvailable) {
                slideToItem = position + viewPagerCount / 2;
                isReorganisationAvailable = false;
                viewPagerRef.get().setCurrentItem(slideToItem, false);
            } else {
                isReorganisationAvailable = true;
                slideToItem = position;
            }

            if (pageIndicatorViewRef != null && pageIndicatorViewRef.get() != null) {
                pageIndicatorViewRef.get().setSelection(slideToItem % (viewPagerCount / 2));
            }

            // Uses the selected position from before any jump, made one-based: position 6 of 8
            // gives page 3. The start value of -1 makes the first selection always send an event.
            int gaPosition = ((position % (viewPagerCount / 2)) + 1);
            if (gaPosition != previousGaPosition) {
                String page = String.format(Locale.getDefault(), "to-page-%d", gaPosition);
                previousGaPosition = gaPosition;
                if(contextRef != null && contextRef.get() != null) {
                    String label;
                    if(swipeCardFormat == 12) {
                        label = "did-scroll-large-swipe-cell";
                    }
                    else {
                        label = "did-scroll-medium-swipe-cell";
                    }
                    GAHelper.sendEvent(contextRef.get(), "home", "statistics", label, page);
                }
            }
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
