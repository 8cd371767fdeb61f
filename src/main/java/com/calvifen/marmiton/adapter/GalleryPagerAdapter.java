/*
 * Supplies gallery pages to a SmartViewPager, building one GalleryFragment for each Picture in the
 * superclass's item list. Fragments are recorded by position when created and removed when
 * destroyed. As a result, getFragment returns a page's fragment only while it is held, and null
 * otherwise.
 */
package com.calvifen.marmiton.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.calvifen.common.smart.swipe.SmartPagerAdapter;
import com.calvifen.common.smart.swipe.SmartViewPager;
import com.calvifen.marmiton.fragment.GalleryFragment;
import com.calvifen.marmiton.object.Picture;

import java.util.ArrayList;
import java.util.HashMap;

public class GalleryPagerAdapter extends SmartPagerAdapter {

    private HashMap<Integer, GalleryFragment> mPageReferenceMap = new HashMap<>();

    public GalleryPagerAdapter(final FragmentManager fm, final ArrayList<Picture> pictures, final SmartViewPager viewPager) {
        super(fm, pictures, viewPager);
    }

    @Override
    public Fragment getAdapterItem(final int position) {
        // Each element is cast to Picture, matching the picture list given to the constructor.
        final GalleryFragment mFragment = GalleryFragment.newInstance((Picture)getItems().get(position), position);
        mPageReferenceMap.put(position, mFragment);
        return mFragment;
    }

    @Override
    public void destroyAdapterItem(int position) {
        mPageReferenceMap.remove(position);
    }

    public GalleryFragment getFragment(int key) {
        return mPageReferenceMap.get(key);
    }

}
