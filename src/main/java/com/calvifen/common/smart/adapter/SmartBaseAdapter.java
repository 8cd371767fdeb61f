package com.calvifen.common.smart.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.calvifen.common.smart.activities.SmartActivityBase;
import com.calvifen.common.smart.listener.SmartCallListener;
import com.calvifen.common.smart.listener.SmartStatusChangeListener;
import com.calvifen.common.smart.object.SmartAdViewReference;
import com.calvifen.common.smart.object.SmartInfo;
import com.calvifen.common.smart.object.SmartLoadingState;
import com.calvifen.common.smart.object.SmartStatusChangeEvent;
import com.calvifen.common.smart.provider.SmartInfoProvider;
import com.smartadserver.android.library.ui.SASAdView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Semaphore;

/**
 * Adapter involving SmartAds.
 * The adapter's view can be refreshed when the activity call is finished.
 *
 */
public abstract class SmartBaseAdapter<T> extends BaseAdapter implements SmartCallListener, SmartInfoProvider {

    /**
     * Held weakly so the adapter does not keep the activity alive.
     */
    private WeakReference<SmartActivityBase> smartActivityBaseWeakRef;


    /**
     * Gives the ListView width passed to the status change event when {@link #enableAutoResizeAd()} is enabled.
     *
     * @return The width of the ListView. The default value is -1 (match parent).
     */
    public int getListViewWidth() {
        // MATCH_PARENT is -1.
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    /**
     * Answers wether the adpater extracts the size of the ListView to resize ad.
     *
     * @return <code>true</code> for resizing Ad according to {@link #getListViewWidth()}, <code>false</code> otherwise. The default value is <code>true</code>.
     */
    public boolean enableAutoResizeAd() {
        return true;
    }

    /**
     * Implement this method to return the view to display the items at the given <code>position</code> in the ListView.
     *
     * @param position
     *            Position of the ListView
     * @param convertView
     *            View that might be reused, null otherwise.
     * @param parent
     *            Parent {@link ViewGroup} of the view.
     * @return The view for the item at <code>position</code>
     */
    public abstract View getSmartView(int position, View convertView, ViewGroup parent);

    /**
     * Implement this method to return the drop-down view of the item at the given <code>position</code>.
     *
     * @param position
     *            Position of the ListView
     * @param convertView
     *            View that might be reused, null otherwise.
     * @param parent
     *            Parent {@link ViewGroup} of the view.
     * @return The drop-down view for the item at <code>position</code>
     */
    public View getSmartDropDownView(int position, View convertView, ViewGroup parent) {
        return null;
    }

    /**
     * Returns the smart object to assign to the item at <code>position</code>
     * @param position The listView position
     */
    public abstract T getSmartItem(int position);

    public long getSmartItemId(int smartItemId) {
        return 0;
    }

    public int getSmartItemViewType(int position) {
        return VIEW_TYPE_ITEM;
    }

    /**
     * Returns the smart item count that will be added to smart ads count
     *
     * @return
     * 	smart item count
     */
    public abstract int getSmartCount();

    public int getSmartViewTypeCount() {
        return 1;
    }

    /**
     * Return a map of adViewsRef by their corresponding position.
     *
     * @return The AdViewRef {@link HashMap}
     */
    public abstract HashMap<Integer, SmartAdViewReference> getAdsReferences();

    /**
     * Handles the loading state of the views
     */
    private boolean isSmartReady = false;

    /**
     * Stores ads position
     */
    private List<Integer> smartPositions;
    private HashMap<Integer, SmartAdViewReference> adsReferences;
    /**
     * Stores how many ads are complete
     */
    private int completeAdCount = 0;

    private LinkedList<SmartStatusChangeListener> smartStatusChangeListeners;

    private static final int VIEW_TYPE_AD = 0;
    private static final int VIEW_TYPE_ITEM = 1;

    /**
     * Sémaphore utilisée pour que les modifications à adsReferences soient atomiques
     */
    private Semaphore mutex;

    /**
     * Default implementation of the BaseAdapter.
     *
     * @param context
     * @param smartActivityBase
     */
    public SmartBaseAdapter(Context context, SmartActivityBase smartActivityBase) {
        this.context = context;
        smartStatusChangeListeners = new LinkedList<SmartStatusChangeListener>();
        // Registers this adapter with the activity at once. setSmartReady(true) registers it again
        // later.
        smartActivityBase.addSmartInfoProvider(this);
        smartActivityBase.addSmartCallListener(this);
        smartActivityBaseWeakRef = new WeakReference<>(smartActivityBase);
        // A single fair permit, used as a lock around adsReferences.
        mutex = new Semaphore(1, true);
    }

    /**
     * Modifies {@link BaseAdapter#getDropDownView(int, View, ViewGroup)} to add the detection of {@link SASAdView} integration.
     */
    @Override
    public final View getDropDownView(int position, View convertView, ViewGroup parent) {
        View vw;
        if (isAdPosition(position)) {
            // Drop-down ad rows return the ad view itself, not its container.
            vw = adsReferences.get(position).getAdView();
        } else {
            int position2 = getPositionWithoutAds(position);
            vw = getSmartDropDownView(position2, convertView, parent);
        }
        return vw;
    }

    @Override
    public final int getItemViewType(int position) {
        int type;
        if (isAdPosition(position)) {
            type = VIEW_TYPE_AD;
        } else {
            type = getSmartItemViewType(getPositionWithoutAds(position));
        }
        return type;
    }

    @Override
    public final int getViewTypeCount() {
        // Type 0 is reserved for ad rows. Subclass types should therefore avoid 0 and stay below
        // getSmartViewTypeCount() + 1; the defaults give 0 and 1.
        return getSmartViewTypeCount() + 1;
    }

    @Override
    public final int getCount() {
        // Only ads counted COMPLETE at the last updateContent add rows.
        int count = getSmartCount() + completeAdCount;
        return count;

    }

    @Override
    public final Object getItem(int position) {
        Object item;
        if (isAdPosition(position)) {
            item = ((adsReferences == null) ? null : adsReferences.get(position));
        } else {
            item = getSmartItem(getPositionWithoutAds(position));
        }
        return item;
    }

    @Override
    public final long getItemId(int position) {
        long itemId;
        if (isAdPosition(position)) {
            // Ad rows always report id -1.
            itemId = -1;
        } else {
            itemId = getSmartItemId(getPositionWithoutAds(position));
        }
        return itemId;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {

        View v = null;
        try {
            boolean isAdPosition = isAdPosition(position);
            int noAdCount = getSmartCount();
            int smartSize = getCount();
            // On vérifie qu'on est au dessus de la position la plus haute d'une pub disponible
            if (!isAdPosition && position >= noAdCount+getPrintedAdCount(position) && position < smartSize) {
                int nextPositionAvailable = getNextAvailableAdToPresent(position);
                if(nextPositionAvailable >= 0){
                    isAdPosition = true;
                    position = nextPositionAvailable;
                }
            }

            // Taken only after the relocation step. It guards the lookups and state changes on
            // adsReferences below.
            mutex.acquire();
            // An ad row always has a non-null entry here: isAdPosition checks it, and a relocated
            // ad was just put at this key.
            if (isAdPosition && adsReferences.get(position).getAdView() != null) {
                SASAdView adView;
                if (adsReferences.containsKey(position)) {
                    adView = adsReferences.get(position).getAdView();
                    adsReferences.get(position).setLoadingState(SmartLoadingState.PRINTED);
                } else {
                    adView = adsReferences.get(position).getAdView();
                    adsReferences.get(position).setLoadingState(SmartLoadingState.PRINTED);
                }
                // The ad is wrapped once in a full-width FrameLayout that wraps its content. Later
                // calls reuse that container.
                if(adView.getExpandParentContainer()==null || adView.getExpandParentView()==null){
                    FrameLayout container = new FrameLayout(context);
                    container.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
                    container.setMinimumHeight(0);
                    container.addView(adView);
                    adView.setExpandParentContainer(container);
                }
                // The row view is the container, not the ad view, and convertView is ignored for
                // ad rows.
                v = (View) adView.getParent();
                mutex.release();
            }else{
                // Data rows are handed to the subclass with their data index, not the list
                // position.
                position = getPositionWithoutAds(position);
                mutex.release();
                v = getSmartView(position, convertView, parent);;
            }

        } catch (InterruptedException e) {
            Log.e("SMART", "/!\\/!\\ -> The thread supposed to retrieve the view has been interrupted");
        }
        return v;
    }

    /**
     * Method to find the real position in of the data based on the android's one
     *
     * @param position
     *            Position in the listView
     * @return Index in the data source
     */
    public final int getPositionWithoutAds(int position) {
        // Subtracts one for each COMPLETE or PRINTED ad at or before this row. Example: ads at 2
        // and 5, both COMPLETE, turn row 6 into data index 4. WAITING and FAIL slots take no row.
        Set adsPositions = adsReferences == null ? null : adsReferences.keySet();
        if (adsPositions != null) {
            // smartPositions is a lazily built, sorted copy of the ad keys. It is cleared whenever
            // adsReferences is replaced.
            if (smartPositions == null) {
                smartPositions = new ArrayList<Integer>(adsPositions);
                Collections.sort(smartPositions);
            }
            for (int adPosition : smartPositions) {
                if (position >= adPosition && adsReferences.get(adPosition) != null &&
                        (adsReferences.get(adPosition).getLoadingState() == SmartLoadingState.COMPLETE ||
                                adsReferences.get(adPosition).getLoadingState() == SmartLoadingState.PRINTED)) {
                    position--;
                }
            }
        }
        return position;
    }

    /**
     * Moves the first COMPLETE ad at or after position to the first slot from position that no
     * live ad holds. It rekeys both adsReferences and smartPositions and returns the new row, or
     * -1 when no COMPLETE ad is left.
     */
    private int getNextAvailableAdToPresent(int position) {
        int result = -1;
        if (adsReferences != null) {
            if (smartPositions == null) {
                Set<Integer> adsPositions = adsReferences.keySet();
                smartPositions = new ArrayList<Integer>(adsPositions);
                Collections.sort(smartPositions);
            }

            for (int adPosition : smartPositions) {
                if (adPosition >= position && adsReferences.get(adPosition) != null &&
                        adsReferences.get(adPosition).getLoadingState() == SmartLoadingState.COMPLETE) {

                    // Skips slots held by ads that have not failed. A FAIL slot stops the scan and
                    // its reference is overwritten by the put below.
                    while(smartPositions.contains(position)){
                        if(adsReferences.get(position) != null &&
                                adsReferences.get(position).getLoadingState() != SmartLoadingState.FAIL){
                            position++;
                        }else{
                            break;
                        }
                    }

                    smartPositions.remove((Integer) adPosition);
                    if (!smartPositions.contains(position)) {
                        smartPositions.add((Integer) position);
                    }
                    //TODO regarder pour ne pas faire un tri intégral chaque fois ?
                    Collections.sort(smartPositions);
                    SmartAdViewReference previousRef = adsReferences.remove(adPosition);
                    adsReferences.remove(adPosition);
                    adsReferences.put(position, previousRef);
                    result = position;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Answers whether the adapter found the position parameter as an Ad position.
     *
     * @param position
     *            a position in the <code>ListView</code>
     * @return <code>true</code> is the element at <code>position</code> is a smart ad. <code>false</code> otherwise.
     */
    public final boolean isAdPosition(int position) {
        // True only for a key whose ad is COMPLETE or PRINTED. Keys of WAITING or FAIL ads are
        // treated as data rows.
        boolean res = false;
        if (adsReferences != null) {
            if (smartPositions == null) {
                Set<Integer> adsPositions = adsReferences.keySet();
                smartPositions = new ArrayList<Integer>(adsPositions);
                Collections.sort(smartPositions);
            }
            for (int adPosition : smartPositions) {
                if (position == adPosition) {
                    res = adsReferences.get(position) != null && (adsReferences.get(position).getLoadingState() == SmartLoadingState.COMPLETE ||
                            adsReferences.get(position).getLoadingState() == SmartLoadingState.PRINTED);
                    break;
                }
            }
        }
        return res;
    }

    /**
     * Counts every PRINTED ad wherever it is, plus COMPLETE ads before position.
     */
    private int getPrintedAdCount(int position) {
        int res = 0;
        if(adsReferences != null){
            for(int adPosition : adsReferences.keySet()){
                if(adsReferences.get(adPosition).getLoadingState() == SmartLoadingState.PRINTED){
                    res++;
                }else if(adPosition < position && adsReferences.get(adPosition).getLoadingState() == SmartLoadingState.COMPLETE){
                    res++;
                }
            }
        }
        return res;
    }

    /** ------------------------------------------------------------
	 *
	 * Section handling the {@link SmartInfoProvider} implementation
	 *
     ---------------------------------------------------------------*/

    @Override
    public final SmartAdViewReference[] getSmartViewReferences() {
        SmartAdViewReference[] ads;

        // if the internal ad map is not set yet, we just try to retrieve it
        if (adsReferences == null) {
            // The map is fetched lazily from the subclass. When it is still null, an empty array
            // is returned.
            adsReferences = getAdsReferences();
        }

        if (adsReferences == null) {
            ads = new SmartAdViewReference[0];
        }
        else {
            int size = adsReferences.size();
            ads = new SmartAdViewReference[size];
            int index = 0;
            for (int position : adsReferences.keySet()) {
                SmartAdViewReference adViewRef = adsReferences.get(position);

                // We parse the ad's view, to find out whether they are embedded in a container
                if(adViewRef.getAdView() != null && (adViewRef.getAdView().getExpandParentContainer()==null || adViewRef.getAdView().getExpandParentView()==null)){
                    FrameLayout container = new FrameLayout(context);
                    container.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
                    container.setMinimumHeight(0);
                    if(adViewRef.getAdView() != null){
                        // A View can have only one parent, so it is detached before being added to
                        // the new container. addView would throw otherwise.
                        if(adViewRef.getAdView().getParent() != null){
                            ((ViewGroup)adViewRef.getAdView().getParent()).removeView(adViewRef.getAdView());
                        }
                        container.addView(adViewRef.getAdView());
                        adViewRef.getAdView().setExpandParentContainer(container);
                    }
                }

                ads[index] = adViewRef;
                index++;
            }
            Log.d(this.getClass().getSimpleName(), "Smart adapter provide " + ads.length+" smart references (" + ads +")");
        }

        // We return the builtin form of adViewRef list.
        return ads;
    }

    @Override
    public final void notifySmartStateListener(SmartInfoProvider infoProvider, boolean oldValue, boolean newValue, boolean initStatus) {
        if (smartStatusChangeListeners == null || smartStatusChangeListeners.isEmpty()) {
            return;
        }
        SmartStatusChangeEvent event = new SmartStatusChangeEvent(infoProvider, oldValue, newValue, initStatus);

        if(enableAutoResizeAd()){
            // Auto-resize is signalled by options 1 with the width as param. Without it, the event
            // carries neither.
            event.setOptions(1);
            event.setParam(getListViewWidth());
        }

        for (SmartStatusChangeListener changeListener : smartStatusChangeListeners) {
            changeListener.statusChanged(event);
        }
    }


    @Override
    public final void addSmartStatusChangeListener(SmartStatusChangeListener listener) {
        // Duplicate registrations are ignored.
        if (smartStatusChangeListeners.contains(listener)) {
            Log.i(getClass().getSimpleName(), listener +
                    " is already registered as a SmartStatusChangeListener. Nothing will be done");
        }
        else {
            smartStatusChangeListeners.add(listener);
        }
    }


    @Override
    public final void removeSmartStatusChangeListener(SmartStatusChangeListener listener) {
        if (!smartStatusChangeListeners.contains(listener)) {
            Log.i(getClass().getSimpleName(), listener + " is not registered as a SmartStatusChangeListener" +
                    ". Nothing will be done");
        }
        // Removing an absent listener only logs.
        smartStatusChangeListeners.remove(listener);
    }

    public void setSmartReady(boolean isReady) {
        setSmartReady(isReady, false);
    }

    /**
     * This tells the BaseAdapter to update its state with the given <code>isReady</code>,
     * if it has changed (
     * <code>isReady != {@link #isReady()}</code>. Otherwise, don't do anything.
     * @param isReady Tells whether this provider is now ready (all operations have been tentatively completed, with or without success)
     * @param initStatus Passed on to the status change event
     */
    public void setSmartReady(boolean isReady, boolean initStatus) {
        Log.d(getClass().getSimpleName(), "Adapter did receive a smart ready state change. From "+isSmartReady+
                " to "+isReady);
        // An unchanged state sends no event and keeps the ad data.
        if (isSmartReady == isReady) {
            Log.d(getClass().getSimpleName(), "Smart status haven't changed. Nothing to do.");
            return;
        }

        // On se réenregistre auprès du SmartActivityBase une fois prêt
        if(isReady && smartActivityBaseWeakRef != null && smartActivityBaseWeakRef.get() != null){
            smartActivityBaseWeakRef.get().addSmartInfoProvider(this);
            smartActivityBaseWeakRef.get().addSmartCallListener(this);
        }

        // Listeners run before isSmartReady changes, so isReady() still returns the old value
        // inside their callbacks.
        notifySmartStateListener(this, isSmartReady, isReady, initStatus);
        // Going from ready to not ready resets every ad to WAITING and drops the map, count and
        // cached positions. The next getSmartViewReferences fetches the map again.
        if(!isReady && isSmartReady){
            if(adsReferences != null){
                Iterator<SmartAdViewReference> i = adsReferences.values().iterator();
                while(i.hasNext()){
                    i.next().setLoadingState(SmartLoadingState.WAITING);
                }
            }
            adsReferences = null;
            completeAdCount = 0;
            smartPositions = null;
        }
        isSmartReady = isReady;
    }

    @Override
    public boolean isReady() {
        return isSmartReady;
    }

    @Override
    public abstract SmartInfo getSmartInfo();


    /**
     * This method allows to refresh the list once all smart calls are completed
     */
    @Override
    public void smartCallCompleted() {
        // The refresh only happens when the context is an Activity. notifyDataSetChanged is posted
        // to the UI thread because list adapters must be notified there.
        if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    SmartBaseAdapter.this.notifyDataSetChanged();
                }
            });
        }
    }

    private Context context;

    private void updateContent(){
    	try {
			mutex.acquire();
			// A copy is made, so relocations by getNextAvailableAdToPresent change only this copy.
			// Each refresh starts again from the keys the subclass returns; without a map yet, it counts no ad.
			HashMap<Integer, SmartAdViewReference> references = getAdsReferences();
			adsReferences = references == null ? null : new HashMap<Integer, SmartAdViewReference>(references);
            Iterator<SmartAdViewReference> i = adsReferences == null ? Collections.<SmartAdViewReference>emptyIterator() : adsReferences.values().iterator();
            int res = 0;
            while (i.hasNext()) {
                SmartAdViewReference item = i.next();
                if (item.getLoadingState() == SmartLoadingState.COMPLETE ||
                        item.getLoadingState() == SmartLoadingState.PRINTED) {
                    res++;
                    // PRINTED ads go back to COMPLETE, so they are counted and can be placed again
                    // after the refresh.
                    item.setLoadingState(SmartLoadingState.COMPLETE);
                }
            }
            completeAdCount = res;
            // Forces the sorted key cache to be rebuilt from the new map.
            smartPositions = null;
		} catch (InterruptedException e) {
			e.printStackTrace();
		}finally{
			mutex.release();
		}

    }

    @Override
    public void notifyDataSetChanged() {
        // Runs before super, so counts and positions are current when the list queries the adapter
        // again.
        updateContent();
        super.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetInvalidated() {

        updateContent();
        super.notifyDataSetInvalidated();
    }

}
