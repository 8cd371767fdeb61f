/*
 * Wraps ViewPager page callbacks so subclasses get item positions instead of raw adapter
 * positions. Scroll and selection positions pass through the adapter's
 * getItemPositionFromAdapterPosition before reaching the abstract onSmart* methods. The adapter is
 * held by a weak reference, so this listener does not keep it alive, and once it has been
 * collected raw positions pass through unchanged. Scroll-state changes are forwarded as they are.
 */
package com.calvifen.common.smart.listener;

import android.support.v4.view.ViewPager;

import com.calvifen.common.smart.adapter.SmartRotatingFragmentStatePageAdapter;

import java.lang.ref.WeakReference;

/**
 * Listener fired when a smart-enabled view pager is scrolling
 */
public abstract class OnSmartPageChangeListener implements ViewPager.OnPageChangeListener {


    /**
     * The reference to the SmartRotatingFragmentStatePageAdapter usde by this listener
     */
    private WeakReference<SmartRotatingFragmentStatePageAdapter> adapterRef;

    /**
     * Listener constructor
     *
     */
    public OnSmartPageChangeListener(SmartRotatingFragmentStatePageAdapter adapter) {
        super();
        this.adapterRef = new WeakReference<SmartRotatingFragmentStatePageAdapter>(adapter);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        int nativeAdViewPosition;
        if (adapterRef != null && adapterRef.get() != null) {
            // Only the position is converted, while the offset and pixel values are passed on
            // unchanged.
            nativeAdViewPosition = adapterRef.get().getItemPositionFromAdapterPosition(position);
        } else {
            nativeAdViewPosition = position;
        }

        onSmartPageScrolled(nativeAdViewPosition, positionOffset, positionOffsetPixels);
    }

    public abstract void onSmartPageScrolled(int position, float positionOffset, int positionOffsetPixels);


    @Override
    public void onPageSelected(int position) {
        int nativeAdViewPosition;
        if (adapterRef != null && adapterRef.get() != null) {
            nativeAdViewPosition = adapterRef.get().getItemPositionFromAdapterPosition(position);
        } else {
            nativeAdViewPosition = position;
        }

        onSmartPageSelected(nativeAdViewPosition);
    }

    public abstract void onSmartPageSelected(int position);

    @Override
    public final void onPageScrollStateChanged(int state) {
        onSmartPageScrollStateChanged(state);
    }

    public abstract void onSmartPageScrollStateChanged(int state);
}
