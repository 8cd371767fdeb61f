/*
 * Pages through a shared list of deals, creating one DealFragment per position. When a requested
 * page is near either end, it asks the listener for more deals. Live fragments are tracked by
 * position so callers can reach a page's fragment.
 */
package com.calvifen.marmiton.ui.deal;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.calvifen.marmiton.base.model.entity.Deal;

import java.util.ArrayList;

public class DealFragmentPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Kept by reference, so items the listener adds to this list become pages.
     */
    private final ArrayList<Deal> deals;

    private SparseArray<DealFragment> mPageReferenceMap = new SparseArray<>();

    private final AdapterListener listener;


    public DealFragmentPagerAdapter(FragmentManager supportFragmentManager, ArrayList<Deal> deals, AdapterListener listener) {
        super(supportFragmentManager);
        this.deals = deals;
        this.listener = listener;

    }

    @Override
    public Fragment getItem(int position) {
        // Two separate checks, so both can fire. With 10 deals, positions 8 and 9 trigger
        // loadNextItems and positions 0 to 2 trigger loadPrevItems; with 5 deals, position 2
        // triggers both.
        if(deals.size() - 3 < position) {
            listener.loadNextItems();

        } if(3 > position) {
            listener.loadPrevItems();
        }
        DealFragment dealFragment = DealFragment.newInstance(deals.get(position));
        mPageReferenceMap.put(position, dealFragment);
        return dealFragment;
    }

    @Override
    public int getCount() {
        return deals != null ? deals.size() : 0;
    }

    @Override
    public Parcelable saveState() {
        // Returning null means the pager saves no fragment state across recreation.
        return null;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        mPageReferenceMap.remove(position);
    }

    /**
     * Returns null for a position whose fragment was never created or has been destroyed.
     */
    public DealFragment getFragment(int key){
        return mPageReferenceMap.get(key);
    }

    public Deal getDeal(int position) {
        return deals.get(position);
    }
}
