package com.calvifen.common.smart.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;

import com.calvifen.common.smart.activities.SmartActivityBase;
import com.calvifen.common.smart.fragments.SmartFragmentV4;
import com.calvifen.common.smart.fragments.SmartViewPagerAdFragment;
import com.calvifen.common.smart.listener.SmartCallListener;
import com.calvifen.common.smart.object.SmartAdViewReference;
import com.calvifen.common.smart.object.SmartLoadingState;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public abstract class SmartRotatingFragmentStatePageAdapter extends FragmentStatePagerAdapter
        implements SmartCallListener {

    private int lastGetItemPosition = -1;
    private boolean isAscending = true;

    private SparseArray<SmartViewPagerAdFragment> adFragments;
    private ArrayList<Integer> loadedAdPosition;
    private ArrayList<Integer> adToReloadPosition;

    private WeakReference<SmartActivityBase> activityBaseRef;
    private Context context;

    public SmartRotatingFragmentStatePageAdapter(FragmentManager fm,
            SmartActivityBase activityBase, Context context) {
        super(fm);
        this.adFragments = new SparseArray<SmartViewPagerAdFragment>();
        this.loadedAdPosition = new ArrayList<>();
        this.adToReloadPosition = new ArrayList<>();
        this.activityBaseRef = new WeakReference<>(activityBase);
        this.context = context;
    }

    /**
     * Return the {@link SmartViewPagerAdFragment} associated with the provided position.
     * As we are rotating the ads, it's totally possible that the provided ad fragment could have
     * been previously associated to a position, and replaced.
     *
     * @param position Position provided by the ViewPager holding the adapter
     * @return The ad fragment that can be associated
     */
    public abstract SmartViewPagerAdFragment getAdFragment(int position);

    /**
     * Method called if the provided position is not an ad position. Concrete adapter should return
     * here the non-smart fragment.
     *
     * @param position Position provided by the ViewPager holding the adapter
     * @return The item fragment for the corresponding position
     */
    public abstract Fragment getSmartItem(int position);

    /**
     * @return The number of items between two ad positions
     */
    public abstract int getRotatingOffset();

    /**
     * @return The number of items, without the ads
     */
    public abstract int getSmartCount();

    /**
     * Return the fragment that should be affected to this position.
     * Ad have priority, that's why we are checking if <code>position</code> is an ad position first.
     * If it's not the case, we are retrieving the right position by omitting the ads and calling
     * the method {@link #getSmartItem(int)}
     *
     * @param position Position provided by the ViewPager holding the adapter
     * @return The instance of the fragment for the provided position
     */
    @Override
    public Fragment getItem(int position) {

        // Order matters. Prefetch compares against the previous lastGetItemPosition and may flip
        // isAscending. The reload scan then uses the updated direction, and only afterwards is the
        // position recorded.
        prefetchAdFragment(position);

        computeAdToReloadPositions(position);

        lastGetItemPosition = position;
        // The default argument of SparseArray.get is evaluated first, so getAdFragment runs even
        // when a fragment is already cached for this position.
        return isAdPosition(position) ?
                adFragments.get(position, getAdFragment(position)) :
                getSmartItem(getItemPositionFromAdapterPosition(position));
    }

    @Override
    public int getCount() {
        return getSmartCount() + loadedAdPosition.size();
    }

    /**
     * Return always the {@link PagerAdapter#POSITION_NONE} value. As we always want to update the
     * ads, the fragment at the provided location should always be updated
     */
    @Override
    public final int getItemPosition(Object object) {
        // Returning POSITION_NONE makes every notifyDataSetChanged recreate all pages, so ad pages
        // reflect the latest load.
        return POSITION_NONE;
    }

    /**
     * Identifying user direction in the viewpager, we should deduce where the adfragment should be
     * fetched.
     * This method will only instantiate the adfragment that will be used and will let the concrete
     * implementation return the adfragment using {@link #getAdFragment(int)}.
     *
     * @param position Position in direction to which the ads should be prefetched
     */
    protected void prefetchAdFragment(int position) {

        //True if the viewpager is moving forward
        boolean forwardDirection = !(lastGetItemPosition > position + 1);

        // The first call after a direction change only records the new direction and prefetches
        // nothing.
        if ((isAscending && !forwardDirection) || (!isAscending && forwardDirection)) {
            isAscending = forwardDirection;
        } else {

            /**
             * Notes about the scrolling direction hack:
             *  -> Because we want to retrieve the ads that will be loaded based on the scrolling
             *  direction, we should compute the <code>nextPositionToLoad</code> (which will be the
             *  next ad fragment to instantiate if we are rotating & the next fragment will be an ad)
             *  -> We should also use a <code>scrollingFragmentPosition</code> value, set to
             *  <code>position</code> when we are scrolling forward, and to
             *  <code>nextPositionToLoad - 1</code> when we are scrolling backward.
             */
            int nextPositionToLoad = (isAscending) ? position + 1 : position - 1;
            //Hack for scrolling DOWN
            int scrollingFragmentPosition = (isAscending)
                    ? position : nextPositionToLoad - 1;

            //True if this is a position at which we should put an ad view.
            boolean isRotatingAdPosition
                    = nextPositionToLoad % (getRotatingOffset() + 1) == 0;

            if (nextPositionToLoad < getCount() && isRotatingAdPosition &&
                    ((adFragments.indexOfKey(scrollingFragmentPosition) < 0)
                            || adToReloadPosition.contains(scrollingFragmentPosition)
                    )) {


                final SmartViewPagerAdFragment adFragment = getAdFragment(scrollingFragmentPosition);

                adFragments.append(scrollingFragmentPosition, adFragment);
                // Without a live activity the fragment is still cached, but no ad is prefetched,
                // and its reload mark is cleared all the same.
                if (activityBaseRef != null && activityBaseRef.get() != null) {
                    activityBaseRef.get().addSmartCallListener(this);
                    adFragment.prefetchAd(context, activityBaseRef.get());
                }

                adToReloadPosition.remove(Integer.valueOf(scrollingFragmentPosition));
            }
        }
    }

    /**
     * Identify the ads that are out of user's interest based on the required scroll direction
     *
     * @param position viewpager position
     */
    protected void computeAdToReloadPositions(int position) {
        for (int i = 0; i < adFragments.size(); i++) {
            int currentSmartFragmentIndex = adFragments.keyAt(i);

            // Fragments more than one step behind the direction of travel are marked so the next
            // prefetch that reaches them loads a fresh ad.
            if (adToReloadPosition.contains(currentSmartFragmentIndex)) {
                continue;
            }
            if (isAscending && currentSmartFragmentIndex < position - 1) {
                adToReloadPosition.add(currentSmartFragmentIndex);
            } else if (!isAscending && currentSmartFragmentIndex > position + 1) {
                adToReloadPosition.add(currentSmartFragmentIndex);
            }

        }
    }

    /**
     * Retrieve the exact position of an item, by removing every ad position that is minor than
     * <i>the current</i> position.
     *
     * @param position Position in the viewpager
     * @return Position of the item
     */
    public int getItemPositionFromAdapterPosition(int position) {
        int positionWithNoSmart = position;
        // Subtracts every loaded ad at or before the position. Example: ads at 4 and 9 map
        // position 7 to item 6.
        for (int i = 0; i < loadedAdPosition.size(); i++) {
            if (loadedAdPosition.get(i) <= position) {
                positionWithNoSmart--;
            }
        }
        return positionWithNoSmart;
    }

    /**
     * Return <code>true</code> if the current position is in the positions of the ads successfully
     * loaded.
     *
     * @param position Position of the ad
     * @return {@code true} if an ad exists at this position, {@code false} otherwise
     */
    protected boolean isAdPosition(int position) {
        return loadedAdPosition.contains(position);
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Method called each time when one of the smartAdCall has been completed (either successfully
     * or not). It triggers the update of the adapter dataset and reset the count.
     */
    @Override
    public void smartCallCompleted() {
        if (activityBaseRef != null && activityBaseRef.get() != null
                && activityBaseRef.get() instanceof Activity) {
            ((Activity) activityBaseRef.get()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Rebuilt on the UI thread from the cached fragments in ascending key order. A
                    // fragment counts as an ad page when at least one of its references is
                    // COMPLETE. Each SmartViewPagerAdFragment must also be a SmartFragmentV4,
                    // because it is cast here.
                    loadedAdPosition.clear();

                    for (int i = 0; i < adFragments.size(); i++) {
                        SmartFragmentV4 smartFragment = (SmartFragmentV4) adFragments.valueAt(i);
                        int realFragmentPosition = adFragments.keyAt(i);
                        SmartAdViewReference[] references = smartFragment.getSmartViewReferences();

                        //If we found at least one ad in the adFragment that have been  rendered
                        //without any issue, we consider that the adPosition is part of the dataset
                        boolean isAnAdPosition = false;
                        out:
                        for (SmartAdViewReference reference : references) {
                            if (reference.getLoadingState() == SmartLoadingState.COMPLETE) {
                                isAnAdPosition = true;
                                break out;
                            }
                        }

                        if (isAnAdPosition) {
                            loadedAdPosition.add(realFragmentPosition);
                        } else {
                            loadedAdPosition.remove(Integer.valueOf(realFragmentPosition));
                        }
                    }

                    // getCount changes with loadedAdPosition, so the pager is told only after the
                    // list is complete.
                    notifyDataSetChanged();
                }
            });
        }
    }
}
