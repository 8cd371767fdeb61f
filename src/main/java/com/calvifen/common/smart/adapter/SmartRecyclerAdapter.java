package com.calvifen.common.smart.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import com.calvifen.common.smart.activities.SmartActivityBase;
import com.calvifen.common.smart.listener.SmartCallListener;
import com.calvifen.common.smart.listener.SmartStatusChangeListener;
import com.calvifen.common.smart.object.NetmetrixAdViewReference;
import com.calvifen.common.smart.object.SmartAdViewReference;
import com.calvifen.common.smart.object.SmartInfo;
import com.calvifen.common.smart.object.SmartLoadingState;
import com.calvifen.common.smart.object.SmartStatusChangeEvent;
import com.calvifen.common.smart.provider.SmartInfoProvider;
import com.smartadserver.android.library.model.SASNativeParallaxAdElement;
import com.smartadserver.android.library.ui.SASAdView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Semaphore;

/**
 * {@link RecyclerView.Adapter} tweaked to load and show smart ads
 */
public abstract class SmartRecyclerAdapter<VH extends SmartRecyclerAdapter.SmartViewHolder>
        extends RecyclerView.Adapter<SmartRecyclerAdapter.SmartViewHolder>
        implements SmartCallListener, SmartInfoProvider {

    /**
     * Subclass view types from getSmartItemViewType must never equal this value. Otherwise item
     * rows would be built as ad containers.
     */
    private static final int VIEW_TYPE_AD = -100;
    private static final int VIEW_TYPE_ITEM = 1;

    private Context context;

    /**
     * Set to true when the smart is ready to show.
     */
    private boolean isSmartReady = false;
    private LinkedList<SmartStatusChangeListener> smartStatusChangeListeners;

    /**
     * Keeps a reference on each ads, indexed by their position in the adapter
     */
    private HashMap<Integer, SmartAdViewReference> adsReferences;
    private List<Integer> smartPositions;
    private int maxWidth = 0;
    private int completeAdCount = 0;
    private ArrayList<SmartAdapterDataObserver> observers;

    public SmartRecyclerAdapter(Context context, SmartActivityBase smartActivityBase) {
        super();
        this.context = context;
        this.smartStatusChangeListeners = new LinkedList<>();
        this.observers = new ArrayList<>();

        if (smartActivityBase != null) {
            smartActivityBase.addSmartInfoProvider(this);
            smartActivityBase.addSmartCallListener(this);
        }

        mutex = new Semaphore(1, true);
    }

    /**
     * Concrete RecyclerView adapter must override this method to give an ID to a displayed smart item.
     * When the adapter enables AutoResize for Ads, it's important to use an unique ID for each item or
     * it will be impossible to distinguish an item and an ad
     *
     * @param position Position in the adapter
     * @return An ID for this specific position
     */
    public long getSmartItemId(int position) {
        //IMPORTANT !
        //If the current adapter enable auto resize, it's necessary to have unique ids, or
        //we won't be able to distinguish an item and an ad (both with the same ID)
        return 0;
    }

    /**
     * This method should return the number of displayed item in the recycler view.
     * It should not take care of the ads int the view.
     *
     * @return The number of item to display
     */
    public abstract int getSmartItemCount();

    /**
     * @see {@link RecyclerView.Adapter#getItemViewType(int)}
     * @param position Position of the item, without the ads
     * @return The view type of the item
     */
    public int getSmartItemViewType(int position) {
        return VIEW_TYPE_ITEM;
    }

    /**
     * @see #smartOnCreateViewHolder(android.view.ViewGroup, int)
     */
    public boolean enableAutoResizeAd() {
        return false;
    }

    public int getListViewWidth() {
        return maxWidth;
    }

    public void setListViewWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    @Override
    public final int getItemCount() {
        // completeAdCount comes from updateContent and is reset to 0 when the smart becomes not
        // ready.
        return getSmartItemCount() + completeAdCount;
    }

    /**
     * This method let you prepare your view in a concrete {@link VH} to handle the
     * smart ad integration.
     * You must store the <code>viewType</code> to access it easily if your layout is flexible.
     *
     * @param parent ViewParent of your Adapter
     * @param viewType Viewtype for the new view to be created. You can actually create generic
     *                 ads or different view in this method depending on this parameter.
     * @return {@link VH} object suited for the layout of your adapter item
     */
    abstract public VH smartOnCreateViewHolder(ViewGroup parent, int viewType);

    /**
     * @see #smartOnBindViewHolder(SmartRecyclerAdapter.SmartViewHolder, int)
     */
    @Override
    public final SmartViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        final SmartViewHolder holder;

        if (viewType == VIEW_TYPE_AD) {
            try {
                mutex.acquire();

                final FrameLayout layout = new FrameLayout(context);
                layout.setLayoutParams(new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT,
                        AbsListView.LayoutParams.WRAP_CONTENT));
                layout.setMinimumHeight(0);

                // The holder receives the map and list instances current at this moment. A later
                // updateContent assigns new instances to the adapter, and binding hands them to this holder.
                holder = new SmartBannerViewHolder(layout);
                ((SmartBannerViewHolder) holder).setAdsReferences(adsReferences);
                ((SmartBannerViewHolder) holder).setSmartPositions(smartPositions);
            } catch (InterruptedException e) {
                Log.e("SMART", "/!\\/!\\ -> The thread supposed to retrieve the view has been interrupted");
                return null;
            } finally {
                mutex.release();
            }
        } else {
            holder = smartOnCreateViewHolder(parent, viewType);
            holder.setAdsReferences(adsReferences);
            holder.setSmartPositions(smartPositions);
        }

        return holder;
    }

    /**
     * Concrete ViewHolder should update the provided viewHolder with the data located at the given position.
     * This method will handle the smart view and return a uniquely managed {@link VH} based on the right position
     * in the <code>dataset</code>;
     *
     * @param holder {@link SmartRecyclerAdapter.SmartViewHolder object}
     * @param position The adapter position to show
     */
    public abstract void smartOnBindViewHolder(VH holder, int position);

    /**
     * Preserve the Adapter's callign method, and delegate the update to
     * {@link #smartOnBindViewHolder(SmartRecyclerAdapter.SmartViewHolder, int)}
     * @param holder {@link SmartRecyclerAdapter.SmartViewHolder} of the concrete adapter
     * @param position Position that should be displayed as part of the ad.
     */
    @Override
    public final void onBindViewHolder(SmartViewHolder holder, int position) {
        if (holder instanceof SmartRecyclerAdapter.SmartBannerViewHolder) {
            try {

                final boolean currentIsAdPosition = isAdPosition(position);
                final int adapterCount = getSmartItemCount();
                final int totalCount = getItemCount();

                // Same slot test as getItemViewType, so a holder created as an ad row for an
                // unassigned trailing slot binds to the ad that was relocated there.
                if (!currentIsAdPosition && position >= adapterCount + getPrintedAdCount(position)
                        && position < totalCount) {
                    position = getNextAvailableAdToPresent(position);
                }

                mutex.acquire();
                holder.setAdsReferences(adsReferences);
                holder.setSmartPositions(smartPositions);

                if (adsReferences.containsKey(position)) {
                    //An ad is affected to this position

                    final SASAdView smartAdViewTmp = adsReferences.get(position)
                            .getAdView();
                    if (smartAdViewTmp != null) {
                        smartAdViewTmp.setVisibility(View.VISIBLE);
                    }

                    adsReferences.get(position).setLoadingState(SmartLoadingState.PRINTED);
                    // Marking the ad PRINTED keeps it counted by getPrintedAdCount for every later
                    // position.
                    final FrameLayout bannerContainer = ((SmartBannerViewHolder) holder).getItemView();
                    if (smartAdViewTmp != null) {
                        // Only an ad view that is already attached elsewhere is moved into this
                        // container. One attached here already stays as it is.
                        if (smartAdViewTmp.getParent() != null && smartAdViewTmp.getParent() != bannerContainer) {
                            ((ViewGroup) smartAdViewTmp.getParent()).removeView(smartAdViewTmp);
                            bannerContainer.addView(smartAdViewTmp);
                        }
                        smartAdViewTmp
                                .setExpandParentContainer(bannerContainer);

                        // Parallax ads get no expand parent container
                        if (smartAdViewTmp.getCurrentAdElement() instanceof SASNativeParallaxAdElement) {
                            smartAdViewTmp.setExpandParentContainer(null);
                        }
                    }

                } else {
                    Log.e("SMART", "/!\\/!\\ -> A strange error occurred while retrieving smart view");
                }
            } catch (InterruptedException e) {
                Log.e("SMART", "/!\\/!\\ -> The thread supposed to retrieve the view has been interrupted");
            } finally {
                mutex.release();
            }

        } else {
            // Non-ad rows are translated to the subclass's item index before binding.
            final int positionWithoutAd = getPositionWithoutAds(position);
            holder.setAdsReferences(adsReferences);
            holder.setSmartPositions(smartPositions);
            smartOnBindViewHolder((VH) holder, positionWithoutAd);
        }
    }

    /**
     *
     * @param observer {@link android.support.v7.widget.RecyclerView.AdapterDataObserver} observing
     *                                                                                   the current
     *                                                                                   adpater
     */
    @Override
    public void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        if (observer != null) {
            // Each registration adds its own wrapper. An observer registered twice has two
            // wrappers, and unregistering it removes both.
            final SmartAdapterDataObserver smartObserver = new SmartAdapterDataObserver(this, observer);
            observers.add(smartObserver);
            super.registerAdapterDataObserver(smartObserver);
        }
    }

    @Override
    public void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        if (observer != null) {
            Iterator<SmartAdapterDataObserver> iterator = observers.iterator();
            while (iterator.hasNext()) {
                SmartAdapterDataObserver adapterDataObserver = iterator.next();
                if (adapterDataObserver.getBaseObserver().equals(observer)) {
                    super.unregisterAdapterDataObserver(adapterDataObserver);
                    iterator.remove();
                }
            }
        }
    }

    @Override
    public final long getItemId(int position) {
        if (isAdPosition(position)) {
            // Every ad row shares this fixed id. With stable ids, getSmartItemId must return
            // unique values that never equal -99.
            return -99l;
        } else {
            return getSmartItemId(getPositionWithoutAds(position));
        }
    }

    @Override
    public final int getItemViewType(int position) {
        final boolean currentIsAdPosition = isAdPosition(position);
        final int adapterCount = getSmartItemCount();
        final int totalCount = getItemCount();

        boolean shouldShowAd = currentIsAdPosition;

        // The slots from item count plus already-counted ads up to getItemCount() are the extra
        // rows added by completeAdCount but not yet tied to an ad. Computing the type for one of
        // them moves a COMPLETE ad into it, so this method changes the ad maps and is not a pure
        // lookup.
        if (!currentIsAdPosition && position >= adapterCount + getPrintedAdCount(position)
                && position < totalCount) {
            final int availableAd = getNextAvailableAdToPresent(position);
            if (availableAd >= 0) {
                shouldShowAd = true;
            }
        }

        return shouldShowAd ? VIEW_TYPE_AD : getSmartItemViewType(getPositionWithoutAds(position));
    }

    /**
     * Maps an item index to its adapter index by stepping past each shown ad at or before it.
     * Relies on smartPositions being sorted ascending. Example: COMPLETE ads at 3 and 7 move item
     * 5 to 6 and item 6 to 8.
     */
    public final int getPositionByAddingAds(int position) {
        int newPosition = position;

        Set<Integer> adsPositions = null;
        if (adsReferences == null) {
            adsPositions = null;
        } else {
            adsPositions = adsReferences.keySet();
        }

        // The sorted key list is built lazily and reused until updateContent or setSmartReady sets
        // it to null.
        if (adsPositions != null) {
            if (smartPositions == null) {
                smartPositions = new ArrayList<Integer>(adsPositions);
                Collections.sort(smartPositions);
            }

            //For every ads
            for (int positionAd : smartPositions) {

                //If the shifted position is more than an ad position
                if (newPosition >= positionAd) {

                    //If this position is an ad position and the ad is ready to be printed
                    if (adsReferences.get(positionAd) != null
                            && (adsReferences.get(positionAd).getLoadingState() == SmartLoadingState.COMPLETE
                                    || adsReferences.get(positionAd).getLoadingState() == SmartLoadingState.PRINTED)) {
                        newPosition++;
                    }
                }
            }
        }

        return newPosition;
    }

    /**
     * Unlike the method above, this compares the unshifted position. Example: COMPLETE ads at 3
     * and 7 map position 8 to item 6. An ad position itself also yields a value, such as 3 mapping
     * to 2, so callers check isAdPosition first.
     */
    public final int getPositionWithoutAds(int position) {
        int newPosition = position;

        Set<Integer> adsPositions = null;
        if (adsReferences == null) {
            adsPositions = null;
        } else {
            adsPositions = adsReferences.keySet();
        }

        if (adsPositions != null) {
            if (smartPositions == null) {
                smartPositions = new ArrayList<Integer>(adsPositions);
                Collections.sort(smartPositions);
            }

            //For every ads
            for (int positionAd : smartPositions) {

                //If the current position is more than an ad position
                if (position >= positionAd) {

                    //If this position is an ad position and the ad is ready to be printed
                    if (adsReferences.get(positionAd) != null
                            && (adsReferences.get(positionAd).getLoadingState() == SmartLoadingState.COMPLETE
                            || adsReferences.get(positionAd).getLoadingState() == SmartLoadingState.PRINTED)) {
                        newPosition--;
                    }
                }
            }
        }

        return newPosition;
    }

    /**
     * @param position Position from which an ad is looked for
     * @return position of the ad you made available to be presented, or -1 if the given position is
     * unavailable
     */
    private int getNextAvailableAdToPresent(int position) {
        int nextAvailableForThisPosition = -1;
        int keyFreePosition = -1;

        if (adsReferences != null) {
            if (smartPositions == null) {
                Set<Integer> adsPositions = adsReferences.keySet();
                smartPositions = new ArrayList<Integer>(adsPositions);
                Collections.sort(smartPositions);
            }

            //For each stored ad
            for (int positionAd : smartPositions) {
                //If the current position is after the positionAds
                if (positionAd >= position && adsReferences.get(positionAd) != null) {
                    //If we found an ad that is available to be printed
                    if (adsReferences.get(positionAd).getLoadingState() == SmartLoadingState.COMPLETE) {
                        //We are looking for the next free position
                        keyFreePosition = position; //Start looking from this key position

                        // A key counts as taken only while it holds a reference that has not
                        // failed. A FAIL entry's key is treated as free, and the put below
                        // replaces that failed reference.
                        while (smartPositions.contains(keyFreePosition) &&
                                adsReferences.get(keyFreePosition) != null &&
                                adsReferences.get(keyFreePosition).getLoadingState() != SmartLoadingState.FAIL
                            ) {
                            keyFreePosition++;
                        }

                        //Update the internal smart position and the reference
                        smartPositions.remove(Integer.valueOf(positionAd));
                        if (!smartPositions.contains(keyFreePosition)) {
                            smartPositions.add(keyFreePosition);
                        }
                        Collections.sort(smartPositions);

                        final SmartAdViewReference smartAdViewReference = adsReferences.remove(Integer.valueOf(positionAd));
                        adsReferences.remove(Integer.valueOf(positionAd));
                        adsReferences.put(keyFreePosition, smartAdViewReference);

                        nextAvailableForThisPosition = keyFreePosition;
                        break;
                    }
                }
            }
        }

        return nextAvailableForThisPosition;
    }

    /**
     * Only COMPLETE or PRINTED references make an ad position. Keys in WAITING or FAIL are treated
     * as items.
     */
    public final boolean isAdPosition(int position) {
        boolean isAdPosition = false;

        if (adsReferences != null) {
            if (smartPositions == null) {
                Set<Integer> adsPositions = adsReferences.keySet();
                smartPositions = new ArrayList<Integer>(adsPositions);
                Collections.sort(smartPositions);
            }

            for (int positionAd : smartPositions) {
                if (position == positionAd) {
                    isAdPosition = adsReferences.get(position) != null
                            && (adsReferences.get(position).getLoadingState() == SmartLoadingState.COMPLETE
                            || adsReferences.get(position).getLoadingState() == SmartLoadingState.PRINTED);
                    break;
                }
            }
        }

        return isAdPosition;
    }

    private int getPrintedAdCount(int position) {
        int count = 0;

        if (adsReferences != null) {
            // Counts every PRINTED ad wherever it sits, plus COMPLETE ads keyed before the
            // position. Example: PRINTED at 2 and COMPLETE at 5 give 2 for position 8, and 1 for
            // position 4.
            for (int adsPos : adsReferences.keySet()) {
                if (adsReferences.get(adsPos).getLoadingState() == SmartLoadingState.PRINTED) {
                    count++;
                } else if (adsPos < position
                        && adsReferences.get(adsPos).getLoadingState() == SmartLoadingState.COMPLETE) {
                    count++;
                }
            }
        }

        return count;
    }

    @Override
    public abstract SmartInfo getSmartInfo();

    @Override
    public boolean isReady() {
        return isSmartReady;
    }

    @Override
    public final SmartAdViewReference[] getSmartViewReferences() {

        // Loads the subclass map on first use when no refresh has happened yet.
        if (adsReferences == null) {
            adsReferences = getAdsReferences();
        }

        SmartAdViewReference[] viewReferences = null;
        int i = 0;

        if (adsReferences == null) {
            viewReferences = new SmartAdViewReference[0];
        } else {
            // Sized from the whole map, but Netmetrix entries are skipped. The array therefore
            // ends with one null slot for each skipped entry, and slot order follows HashMap
            // iteration.
            viewReferences = new SmartAdViewReference[adsReferences.size()];

            for (int positionAd : adsReferences.keySet()) {
                final SmartAdViewReference tmpSmartViewReference = adsReferences.get(positionAd);
                if (tmpSmartViewReference instanceof NetmetrixAdViewReference) {
                    continue;
                }

                // An ad view lacking an expand container or an expand parent view is wrapped in a
                // new FrameLayout, and that layout becomes its expand container.
                if (!(tmpSmartViewReference.getAdView().getExpandParentContainer() != null
                        && tmpSmartViewReference.getAdView().getExpandParentView() != null)) {

                    FrameLayout layout = new FrameLayout(context);
                    layout.setLayoutParams(new AbsListView.LayoutParams(
                            AbsListView.LayoutParams.MATCH_PARENT,
                            AbsListView.LayoutParams.WRAP_CONTENT));
                    layout.setMinimumHeight(0);

                    if (tmpSmartViewReference.getAdView().getParent() != null) {
                        try {
                            ((ViewGroup) tmpSmartViewReference.getAdView().getParent())
                                    .removeView(tmpSmartViewReference.getAdView());
                            layout.addView(tmpSmartViewReference.getAdView());
                            tmpSmartViewReference.getAdView().setExpandParentContainer(layout);
                        } catch (Exception e) {
                            Log.d(getClass().getSimpleName(), "Error while removing view from it's parent", e);
                        }
                    } else {
                        layout.addView(tmpSmartViewReference.getAdView());
                        tmpSmartViewReference.getAdView().setExpandParentContainer(layout);
                    }

                }

                viewReferences[i++] = tmpSmartViewReference;
            }

            Log.d(getClass().getSimpleName(), "Smart adapter provide " + viewReferences.length + " smart references (" + viewReferences + ")");
        }

        return viewReferences;
    }

    /**
     * Call all the registered {@link SmartStatusChangeListener} in order. Responsible for a view
     * {@link com.calvifen.common.smart.listener.SmartCallListener}
     * @param smartProvider Smart provider that triggered the state change (<code>this</code>)
     * @param oldValue Previous ready state
     * @param newValue New ready state
     * @param expandable Whether the ads can be expanded
     */
    @Override
    public final void notifySmartStateListener(SmartInfoProvider smartProvider,
            boolean oldValue, boolean newValue, boolean expandable) {

        if (smartStatusChangeListeners == null || smartStatusChangeListeners.isEmpty()) {
            return;
        }

        final SmartStatusChangeEvent event =
                new SmartStatusChangeEvent(smartProvider, oldValue, newValue, expandable);

        // AutoResize is enable
        if (this.enableAutoResizeAd()) {
            // With auto-resize on, listeners receive option 1 and the current list width as
            // parameter.
            event.setOptions(1);
            event.setParam(getListViewWidth());
        }

        // Listeners run in registration order. A listener added twice is still called only once.
        for (SmartStatusChangeListener listener : smartStatusChangeListeners) {
            listener.statusChanged(event);
        }
    }

    @Override
    public final void addSmartStatusChangeListener(SmartStatusChangeListener listener) {
        if (smartStatusChangeListeners.contains(listener)) {
            Log.i(this.getClass().getSimpleName(), listener + " is already registered as a" +
                    " SmartStatusChangeListener. Nothing will be done");
        } else {
            smartStatusChangeListeners.add(listener);
        }
    }

    @Override
    public final void removeSmartStatusChangeListener(SmartStatusChangeListener listener) {
        if (!smartStatusChangeListeners.contains(listener)) {
            Log.i(this.getClass().getSimpleName(), listener + " is not registered as a" +
                    " SmartStatusChangeListener. Nothing will be done");
        }
        // Removal is attempted even when the listener is absent, which has no effect.
        smartStatusChangeListeners.remove(listener);
    }

    public void setSmartReady(boolean isReady) {
        setSmartReady(isReady, false);
    }

    public void setSmartReady(boolean isReady, boolean isExpandable) {
        Log.d(this.getClass().getSimpleName(), "Adapter did receive a smart ready state change. From " + this.isSmartReady + " to " + isReady);
        // Repeating the current state does nothing and fires no event.
        if (this.isSmartReady == isReady) {
            Log.d(this.getClass().getSimpleName(), "Smart status haven't changed. Nothing to do.");
            return;
        }

        // Listeners run before isSmartReady is updated, so isReady() still returns the old value
        // inside their callbacks.
        notifySmartStateListener(this, this.isSmartReady, isReady, isExpandable);

        // Only the ready-to-not-ready transition clears state. Non-Netmetrix ads go back to
        // WAITING, and getItemCount drops to the plain item count. No notifyDataSetChanged is
        // issued here.
        if (!isReady && this.isSmartReady == true) {
            if (adsReferences != null) {
                for (SmartAdViewReference smartAdViewReference : adsReferences.values()) {
                    if (!(smartAdViewReference instanceof NetmetrixAdViewReference))
                        smartAdViewReference.setLoadingState(SmartLoadingState.WAITING);
                }
            }

            adsReferences = null;
            completeAdCount = 0;
            smartPositions = null;
        }

        this.isSmartReady = isReady;
    }

    /**
     * Return all the ads that must be added once all the
     * {@link com.calvifen.common.smart.object.SmartAdInfo} have been retrieved. It can also
     * returned already loaded ads (i.e ads previously removed in a Holder but yet valid).
     * </br>
     * <b>IMPORTANT</b></br>
     * Netmetrix reference will be ignored, ads with {@link SmartLoadingState#PRINTED} or
     * {@link SmartLoadingState#COMPLETE} loading state will be added, and others will be ignored
     *
     * @return The ad references, indexed by their position in the adapter
     */
    public abstract HashMap<Integer, SmartAdViewReference> getAdsReferences();

    /**
     * Lock the Adapter, disallowing multiple <code>onCreate...</code> and
     * <code>onBind...</code> methods to access an HashTable or the smartReference.get(x).adView where the loading state
     * can change at any time. This lock is active when in a <i>synchronized</i> part of the method
     * {@link com.calvifen.common.smart.adapter.SmartRecyclerAdapter#onCreateViewHolder(android.view.ViewGroup, int)}
     * or
     * {@link com.calvifen.common.smart.adapter.SmartRecyclerAdapter#onBindViewHolder(com.calvifen.common.smart.adapter.SmartRecyclerAdapter.SmartViewHolder, int)}
     */
    private Semaphore mutex;

    /**
     * Every time this method will be called, the adapter content is refreshed with the smart ads.
     * It take also care of resetting the ad state
     *
     * @see SmartCallListener#smartCallCompleted()
     */
    @Override
    public void smartCallCompleted() {
        // notifyDataSetChanged has to run on the UI thread. When the context is not an Activity, a
        // completed call refreshes nothing.
        if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    smartNotifyDataSetChanged();
                }
            });
        }
    }

    private void updateContent() {
        try {
            mutex.acquire();

            // The map is copied, so moving keys later does not reshape the subclass's map. The
            // references themselves are shared, so the state changes below are visible to the
            // subclass. getAdsReferences must not return null here, because the HashMap copy
            // constructor throws on null.
            adsReferences = new HashMap<>(getAdsReferences());

            int completeAd = 0;
            //Set every printable reference to SmartLoadingState.COMPLETE to get the loading count
            for (SmartAdViewReference smartReference : adsReferences.values()) {
                if (smartReference instanceof NetmetrixAdViewReference) {
                    continue;
                }

                // PRINTED is reset to COMPLETE so every loaded ad counts again and can be placed
                // again after the refresh. WAITING and FAIL references stay in the map but add no
                // row.
                if (smartReference.getLoadingState() == SmartLoadingState.COMPLETE
                        || smartReference.getLoadingState() == SmartLoadingState.PRINTED) {
                    completeAd++;
                    smartReference.setLoadingState(SmartLoadingState.COMPLETE);
                }
            }

            completeAdCount = completeAd;
            // Cleared so the next position lookup rebuilds the sorted key list from the new map.
            smartPositions = null;
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            mutex.release();
        }
    }

    public void smartNotifyDataSetChanged() {
        // Counts and keys must be rebuilt before the RecyclerView is notified, because the
        // notification makes it query getItemCount and the view types straight away.
        updateContent();
        super.notifyDataSetChanged();
    }

    /**
     * ViewHolder compatible with usual {@link com.calvifen.common.smart.adapter.SmartRecyclerAdapter}.
     */
    public static abstract class SmartViewHolder extends RecyclerView.ViewHolder {

        private HashMap<Integer, SmartAdViewReference> adsReferences;
        private List<Integer> smartPositions;
        RecyclerView mOwnerRecyclerView;

        public SmartViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Use this method to get the adapter position taking into account the ads that might be
         * presented before this item
         *
         * @see {@link RecyclerView.ViewHolder#getAdapterPosition()}
         */
        public int getSmartAdapterPosition() {
            // Same stepping as getPositionWithoutAds, but against the map and list handed over
            // when this holder was created. When the holder has no adapter position (-1), no ad
            // key lies at or below it, so -1 comes back.
            final int adapterPosition = getAdapterPosition();
            int newPosition = adapterPosition;

            Set<Integer> adsPositions = null;
            if (adsReferences == null) {
                adsPositions = null;
            } else {
                adsPositions = adsReferences.keySet();
            }

            if (adsPositions != null) {
                if (smartPositions == null) {
                    smartPositions = new ArrayList<Integer>(adsPositions);
                    Collections.sort(smartPositions);
                }

                //For every ads
                for (int positionAd : smartPositions) {

                    //If the current position is more than an ad position
                    if (adapterPosition >= positionAd) {

                        //If this position is an ad position and the ad is ready to be printed
                        if (adsReferences.get(positionAd) != null
                                && (adsReferences.get(positionAd).getLoadingState() == SmartLoadingState.COMPLETE
                                || adsReferences.get(positionAd).getLoadingState() == SmartLoadingState.PRINTED)) {
                            newPosition--;
                        }
                    }
                }
            }

            return newPosition;
        }

        public void setSmartPositions(List<Integer> smartPositions) {
            this.smartPositions = smartPositions;
        }

        public void setAdsReferences(HashMap<Integer, SmartAdViewReference> adsReferences) {
            this.adsReferences = adsReferences;
        }
    }

    /**
     * Type {@link com.calvifen.common.smart.adapter.SmartRecyclerAdapter.SmartViewHolder} used by
     * the default implementation of the {@link com.calvifen.common.smart.adapter.SmartRecyclerAdapter}
     */
    public class SmartBannerViewHolder extends SmartViewHolder {

        private FrameLayout container;

        public SmartBannerViewHolder(View itemView) {
            super(itemView);
            // The item view must be a FrameLayout, because it is cast here.
            container = (FrameLayout) itemView;
        }

        public FrameLayout getItemView() {
            return container;
        }
    }
}
