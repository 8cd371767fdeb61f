/*
 * Pages through a list of deals, one DealFragment per page. It keeps a map from position to the
 * fragments it currently holds so callers can reach a live page. Building a page near either end
 * of the list asks the listener to load more deals.
 */
package com.calvifen.marmiton.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.calvifen.marmiton.fragment.DealFragment;
import com.calvifen.marmiton.object.Deal;

import java.util.ArrayList;
import java.util.HashMap;

public class DealFragmentPagerAdapter extends FragmentStatePagerAdapter {

    private final ArrayList<Deal> deals;
    private HashMap<Integer, DealFragment> mPageReferenceMap = new HashMap<>();
    private final AdapterListener listener;

    public DealFragmentPagerAdapter(final FragmentManager fm, final ArrayList<Deal> deals, final AdapterListener listener) {
        super(fm);
        this.deals = deals;
        this.listener = listener;
    }

    @Override
    public Fragment getItem(final int position) {
        // Fires for the last two positions: with 10 deals, positions 8 and 9 call loadNextItems.
        if (deals.size()-3 < position) {
            listener.loadNextItems();
        }
        // Positions 0, 1 and 2 call loadPrevItems; with four deals, position 2 triggers both
        // calls.
        if (3 > position) {
            listener.loadPrevItems();
        }
        final DealFragment mFragment = DealFragment.newInstance(deals.get(position), position);
        mPageReferenceMap.put(position, mFragment);
        return mFragment;
    }
    @Override
    public int getCount() {
        return deals != null ? deals.size() : 0;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        // Removing the entry makes getFragment return null for destroyed pages.
        mPageReferenceMap.remove(position);
    }

    public DealFragment getFragment(int key) {
        return mPageReferenceMap.get(key);
    }

    public Deal getDeal(int key) {
        return deals.get(key);
    }
}
