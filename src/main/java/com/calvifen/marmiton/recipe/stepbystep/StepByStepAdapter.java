/*
 * Feeds a pager with one StepFragment per recipe step plus one trailing EmptyFragment page. It
 * also keeps a position-to-fragment map so that callers can reach a page the adapter currently
 * holds through getFragment.
 */
package com.calvifen.marmiton.recipe.stepbystep;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.calvifen.marmiton.base.model.entity.Step;
import com.calvifen.marmiton.recipe.gallery.EmptyFragment;

import java.util.ArrayList;

public class StepByStepAdapter extends FragmentStatePagerAdapter {

    private final ArrayList<Step> mSteps;
    private SparseArray<Fragment> mPageReferenceMap = new SparseArray<>();

    public StepByStepAdapter(FragmentManager fm, ArrayList<Step> mSteps) {
        super(fm);
        this.mSteps = mSteps;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;

        // The last position is the extra page that getCount adds. With 3 steps, positions 0 to 2
        // show steps and position 3 is the empty page.
        if (position == getCount() - 1) {
            fragment = EmptyFragment.newInstance();
        } else {
            fragment = StepFragment.newInstance(mSteps.get(position));
        }

        // The entry is removed again in destroyItem, so getFragment returns null for any page the
        // adapter is not holding.
        mPageReferenceMap.put(position, fragment);
        return fragment;
    }

    @Override
    public int getCount() {
        return mSteps.size() + 1;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        mPageReferenceMap.remove(position);
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    public Fragment getFragment(int position) {
        return mPageReferenceMap.get(position);
    }
}
