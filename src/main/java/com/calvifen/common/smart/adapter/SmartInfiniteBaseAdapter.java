package com.calvifen.common.smart.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.calvifen.common.smart.activities.SmartActivityBase;
import com.calvifen.common.smart.listener.SmartStatusChangeListener;
import com.calvifen.common.smart.object.SmartAdViewReference;
import com.calvifen.common.smart.object.SmartInfo;
import com.calvifen.common.smart.object.SmartLoadingState;
import com.calvifen.common.smart.object.SmartStatusChangeEvent;
import com.calvifen.common.smart.provider.SmartInfoProvider;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.ui.SASAdView;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.concurrent.Semaphore;

/**
 * This class determine how advertising should interleve content.<br>
 * <i>Example :
 * <li>If your list has 25 items and you set {@link #getAdPositionOffset()} to return 2, than {@link #getCount()}
 * will return 25 + {@link #getPrintedAdCount()}. Each ad will be located 2 items before another ad.</i>
 * <br>
 * <br>
 * Due to content and ads interleaving, many methods have 2 version, one to edit ads and the other to edit
 * content<br>
 * <ul>
 * <li>{@link #getView(int, android.view.View, android.view.ViewGroup)} | {@link #getSmartView(int, android.view.View, android.view.ViewGroup)}</li>
 * <li>{@link #getItem(int)} | {@link #getSmartItem(int)}</li>
 * </ul>
 *
 * @param <T> The class that represent a content item.
 *
 * @see BaseAdapter
 */
public abstract class SmartInfiniteBaseAdapter<T> extends BaseAdapter implements SmartInfoProvider {
    private static final int VIEW_TYPE_ITEM = 0;

    /** Notifies listeners about Smart setup state. */
    private LinkedList<SmartStatusChangeListener> smartStatusChangeListeners;
    /** Stores advertising Smart references. */
    private SparseArray<SmartAdViewReference> smartAdViewReferences;
    /** The context of this adapter. */
    private Context context;
    /** The Smart activity hosting this adapter. */
    private WeakReference<SmartActivityBase> smartActivityBaseRef;
    /** The ListView to which this adapter is bound to */
    private WeakReference<ListView> listViewRef;
    /** Protect parallel call to ad references. */
    private Semaphore mutex;
    /** Current Smart ready state. */
    private boolean isSmartReady = false;
    /** Used to keep track of the number of ad printed */
    private int printedAdCount = 0;

    /**
     * Create a new adapter.
     *
     * @param context The context of this adapter.
     */
    public SmartInfiniteBaseAdapter(Context context, SmartActivityBase activity, ListView listView) {
        this.context = context;
        smartStatusChangeListeners = new LinkedList<SmartStatusChangeListener>();
        smartAdViewReferences = new SparseArray<SmartAdViewReference>();
        // The activity and the list are held weakly so the adapter does not keep them alive. Every
        // use of them checks for null.
        smartActivityBaseRef = new WeakReference<SmartActivityBase>(activity);
        listViewRef = new WeakReference<ListView>(listView);
        // The semaphore has a single permit and is fair, so threads waiting on the ad references
        // are served in arrival order.
        mutex = new Semaphore(1, true);
    }

    /**
     * Get a {@link View} that displays the data at the specified position in the data set. You can either
     * create a View manually or inflate it from an XML layout file. When the View is inflated, the parent
     * View (GridView, ListView...) will apply layout parameters using
     * {@link #getSmartViewTypeCount()}.
     *
     * @param position    The position of the item within the adapter's data set of the item whose view we want.
     * @param convertView The old view to reuse, if possible. Note: You should check that this view is
     *                    non-null and of an appropriate type before using. If it is not possible to convert
     *                    this view to display the correct data, this method can create a new view. Heterogeneous
     *                    lists can specify their number of view types, so that this View is always of the right
     *                    type (see {@link #getSmartViewTypeCount()} and {@link #getSmartItemViewType(int)}).
     * @param parent      The parent that this view will eventually be attached to.
     *
     * @return A View corresponding to the data at the specified position.
     */
    public abstract View getSmartView(int position, View convertView, ViewGroup parent);

    /**
     * Get the data item associated with the specified position in the data set.
     *
     * @param position Position of the item whose data we want within the adapter's data set.
     *
     * @return The data at the specified position.
     */
    public abstract T getSmartItem(int position);

    /**
     * How many item in your adapter ?
     *
     * @return The count of items in the list
     */
    public abstract int getSmartCount();

    /**
     * Tell how adverts should appears into this adapter
     *
     * @return The number of position between each ad position
     */
    public abstract int getAdPositionOffset();

    /**
     * @see android.widget.Adapter#getDropDownView(int, android.view.View, android.view.ViewGroup).This
     * method will be called only for non-ad position.
     */
    public View getSmartDropDownView(int position, View convertView, ViewGroup parent) {
        return null;
    }

    /**
     * Get the row id associated with the specified position in the list. This method will be called only for
     * non-ad position.
     *
     * @param position The position of the item within the adapter's data set whose row id we want.
     *
     * @return The id of the item at the specified position.
     */
    public long getSmartItemId(int position) {
        return 0;
    }

    /**
     * @see android.widget.Adapter#getItemViewType(int). This method will be called only for non-ad position.
     */
    public int getSmartItemViewType(int position) {
        return VIEW_TYPE_ITEM;
    }

    /**
     * @see android.widget.Adapter#getViewTypeCount(). This method will be called only for non-ad position.
     */
    public int getSmartViewTypeCount() {
        return 1;
    }

    /**
     * Tells if ad will be automatically resized to match the provided size. If this method return false, no
     * resize will be done. Return true if you want your ad to be resized as the same size as the
     * {@link android.widget.AbsListView} it is inserted in and use the size of the {@link
     * android.widget.AbsListView} as the resize size.
     */
    public boolean enableAutoResizeAd() {
        return true;
    }

    /**
     * Defines the width in pixel that is expected by the caller.<br> Some caller may not need to define this
     * width in those case use {@link AbsListView.LayoutParams#FILL_PARENT} or {@link
     * AbsListView.LayoutParams#WRAP_CONTENT}. Use this method and {@link #enableAutoResizeAd()} to
     * automatically fill the width of your list view.
     *
     * @see #addSmartStatusChangeListener(com.calvifen.common.smart.listener.SmartStatusChangeListener)
     * to know when it will be interesting to call this method.
     */
    public int getListViewWidth() {
        return AbsListView.LayoutParams.FILL_PARENT;
    }

    @Override
    public final View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Ad rows are rendered by getView. Content positions are mapped to positions without
        // ads before they are delegated.
        return isAdReady(position) ? getView(position, convertView, parent) :
                getSmartDropDownView(getPositionWithoutAds(position), convertView, parent);
    }

    @Override
    public final int getItemViewType(int position) {
        // Ads use the last view type index, which equals getSmartViewTypeCount(). Subclass types
        // have to stay below that value.
        return (isAdReady(position)) ? getViewTypeCount() - 1 : getSmartItemViewType(getPositionWithoutAds(position));
    }

    @Override
    public final int getViewTypeCount() {
        // There is one extra view type, reserved for ad rows.
        return getSmartViewTypeCount() + 1; // 1 is the ad view
    }

    @Override
    public final int getCount() {
        // printedAdCount is a cached value and is only recomputed in notifyDataSetChanged and
        // notifyDataSetInvalidated. Until one of them runs, a newly completed ad does not change
        // the count.
        return getSmartCount() + printedAdCount;
    }

    @Override
    public final Object getItem(int position) {
        // At an ad slot this returns its SmartAdViewReference, or null when there is none.
        // Otherwise it returns the content item at the position with ads removed.
        return (isAdPosition(position)) ? (smartAdViewReferences != null && smartAdViewReferences.indexOfKey
                (position) >= 0 ? smartAdViewReferences
                .get(position) : null) : getSmartItem(getPositionWithoutAds
                (position));
    }

    @Override
    public final long getItemId(int position) {
        // Ad rows always report -1 as their id.
        return (isAdPosition(position)) ? -1 : getSmartItemId(getPositionWithoutAds(position));
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        try {
            if (isAdPosition(position)) {
                View view;
                if (isAdReady(position)) {
                    Log.e("SMART" , "YES AD IS READY : " + position);
                    mutex.acquire();
                    final SmartAdViewReference ref = smartAdViewReferences.get(position);
                    final SASAdView asView = ref.getAdView();
                    // Turn printed
                    ref.setLoadingState(SmartLoadingState.PRINTED);
                    if (asView != null) {
                        if (asView.getExpandParentContainer() == null || asView.getExpandParentView() == null) {
                            FrameLayout wrapper = new FrameLayout(context);
                            wrapper.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                                    AbsListView.LayoutParams.WRAP_CONTENT));
                            // If minimum height is not set to 0, Android keeps adding height to every new
                            // view added in the framelayout. This would result in a big frame containing only
                            // one item each at the bottom !
                            wrapper.setMinimumHeight(0);
                            wrapper.addView(asView);
                            asView.setExpandParentContainer(wrapper);
                        }
                        mutex.release();
                        // The ad row is the wrapper that contains the ad view, not the ad view
                        // itself. convertView is never reused for ad rows.
                        view = (View)ref.getAdView().getParent();
                        return view;
                    } else {
                        // The ad view was cleaned: drop the reference and load a new one
                        smartAdViewReferences.remove(position);
                        initSmartAdViewReference(position, parent);
                        mutex.release();
                    }
                } else {
                    // An existing reference is never re-created, so a slot whose ad is still
                    // pending does not start a second load. After this call the slot falls through
                    // and renders a content item.
                    initSmartAdViewReference(position, parent);
                }
            }
            mutex.acquire();
            // Retrieve position without ads.
            int newPosition = getPositionWithoutAds(position);
            mutex.release();
            return getSmartView(newPosition, convertView, parent);
        } catch (InterruptedException e) {
            // If the thread is interrupted while waiting on the mutex, the method returns null
            // instead of a view.
            Log.e(getClass().getSimpleName(), "/!\\/!\\ -> The thread supposed to retrieve the view has been interrupted");
        }
        return null;
    }

    /**
     * Reset the ad views whose position is outside the visible range of the list (extended by
     * {@link #getAdPositionOffset()}) and drop them from their references.
     */
    protected void cleanSmartAdViewReferences() {
        // This only runs once the list reports a last visible position above 0, which means it has
        // laid out more than its first row.
        if (listViewRef != null && listViewRef.get() != null && listViewRef.get().getLastVisiblePosition() > 0) {
            // The kept window is the visible range widened by the ad offset on both sides. With
            // rows 10 to 14 visible and an offset of 2, ads keyed 8 to 16 are kept.
            int firstVisiblePos = listViewRef.get().getFirstVisiblePosition() - getAdPositionOffset();
            int lastVisiblePos = listViewRef.get().getLastVisiblePosition() + getAdPositionOffset();

            for (int i = 0; i < smartAdViewReferences.size(); i++) {
                int key = smartAdViewReferences.keyAt(i);

                if ((key < firstVisiblePos) || (key > lastVisiblePos)) {
                    if (smartAdViewReferences.get(key).getAdView() != null) {
                        smartAdViewReferences.get(key).getAdView().reset();
                    }
                    // The reference stays in the array with its loading state unchanged; only its
                    // view is reset and detached.
                    smartAdViewReferences.get(key).setAdView(null);
                }
            }
        }
    }

    /**
     * Transform the position of an item in the list that includes ads position to his position in a list
     * exluding ads. This method should be used only if you maintain a list of data that should not include
     * any ads.
     *
     * @param position The position of this item in a list that includes ads.
     *
     * @return The position of this item in a list with no counts of ads.
     */
    public final int getPositionWithoutAds(int position) {
        // The method starts from the adapter position and subtracts one for each visited index
        // whose ad is ready.
        int newPosition = position;

        for (int i = getAdPositionOffset(); i <= position; i += getAdPositionOffset() + 1) {
            if (isAdReady(i)) {
                newPosition--;
            }
        }

        return newPosition;
    }

    /**
     * Do not override this method to prevent unwanted behaviour. Use {@link #getAdPositionOffset()} to
     * decide how to interleave ads into your list.
     *
     * @param position The position of this item in a list that includes ads.
     *
     * @return <code>true</code> if the position requiers an ad.
     */
    public final boolean isAdPosition(int position) {
        // An ad slot is every position whose remainder modulo offset + 1 equals the offset. With
        // an offset of 2, positions 2, 5 and 8 are ad slots. With an offset of 0, every position
        // is an ad slot.
        return position % (getAdPositionOffset() + 1) == getAdPositionOffset();
    }

    /**
     * Initialise the advertising display for the given position if not done yet. The first ad call is made
     * as the smart master call if the hosting activity has not performed it yet.
     *
     * @param position The position of this item in a list that includes ads.
     * @param parent   The parent of this view.
     */
    private void initSmartAdViewReference(final int position, ViewGroup parent) {
        // Create a view for this position if not created yet
        if (smartAdViewReferences.indexOfKey(position) < 0) {
            View view = LayoutInflater.from(context).inflate(getAdViewLayout(), parent, false);
            if (view instanceof SASAdView) {
                final SmartAdViewReference ref = new SmartAdViewReference((SASAdView)view, getAdFormatId());
                // Retrieve smart call status for both initial call and internal ad call
                boolean initFullCall = false;
                if (smartActivityBaseRef != null && smartActivityBaseRef.get() != null) {
                    // Only one ad per hosting activity is sent as the master call. The flag is set
                    // on the activity before loadAd, so any later slot sees it as already done.
                    initFullCall = !smartActivityBaseRef.get().isSmartMasterCallDone();
                    if (initFullCall) {
                        smartActivityBaseRef.get().setSmartMasterCallDone(initFullCall);
                    }
                }
                final boolean isMasterCall = initFullCall;
                // Set display look from minimize to pending
                ref.setLoadingState(SmartLoadingState.PENDING);
                // Init smart view
                ((SASAdView)view).loadAd(getSmartInfo().getSiteId(), getSmartInfo().getPageId(),
                        getAdFormatId(), isMasterCall, getSmartInfo().getTarget(),
                        new SASAdView.AdResponseHandler() {

                            @Override
                            public void adLoadingCompleted(SASAdElement adElement) {
                                Log.d(SmartInfiniteBaseAdapter.this.getClass().getSimpleName(),
                                        "Smart call complete with result : " + adElement);
                                // Set display look from pending to finish
                                ref.setLoadingState(SmartLoadingState.COMPLETE);
                                // Auto-resize is applied only once per ad view, and only when
                                // enableAutoResizeAd allows it.
                                if (ref.getAdView() != null && !ref.getAdView().isResized() && enableAutoResizeAd()) {
                                    resizeAd(ref.getAdView(), adElement, getListViewWidth());
                                }
                                // After a successful load the list is refreshed so the new ad is
                                // counted in getCount.
                                smartCallCompleted();
                            }

                            @Override
                            public void adLoadingFailed(Exception e) {
                                Log.d(SmartInfiniteBaseAdapter.this.getClass().getSimpleName(),
                                        "Smart call failed with exception : " + e
                                        .getMessage());
                                // Set display look from pending to failed
                                ref.setLoadingState(SmartLoadingState.FAIL);
                            }
                        });
                // The reference is stored only when the inflated root is an SASAdView.
                smartAdViewReferences.put(position, ref);
            } else {
                // No reference is stored in this branch, so every later getView on this slot
                // inflates the layout again and logs again.
                Log.e("SMART", "initSmartAdViewReference: The provided ad view resource layout id is " +
                        "not an SASAdViewInstance. Please use a SASAdViewReference as a root " +
                        "of your XML layout file.");
            }
        }
    }

    /**
     * Check if the advertise is ready to be displayed or not.
     *
     * @param position The position of this item in a list that includes ads.
     *
     * @return <code>true</code> if there is an ad to print on this position.
     */
    public final boolean isAdReady(int position) {
        // An ad counts as ready only in the COMPLETE or PRINTED state. PENDING and FAIL slots are
        // not ready, and getPrintedAdCount applies the same two states when it sizes the list.
        return isAdPosition(position) && smartAdViewReferences.indexOfKey(position) >= 0 ? smartAdViewReferences.get(position) != null && (smartAdViewReferences.get(position).getLoadingState() == SmartLoadingState.COMPLETE || smartAdViewReferences.get(position).getLoadingState() == SmartLoadingState.PRINTED) : false;
    }

    /**
     * Get the number of ads to print inside the list.
     *
     * @return The number of ads to display in the list.
     */
    private int getPrintedAdCount() {
        SmartLoadingState state;
        int count = 0;

        if (smartAdViewReferences != null) {
            for (int i = 0; i < smartAdViewReferences.size(); i++) {
                state = smartAdViewReferences.valueAt(i).getLoadingState();
                if ((state == SmartLoadingState.PRINTED) || (state == SmartLoadingState.COMPLETE)) {
                    count++;
                }
            }
        }

        return count;
    }

    public abstract int getAdViewLayout();

    @Override
    public abstract SmartInfo getSmartInfo();

    public abstract int getAdFormatId();

    @Override
    public final SmartAdViewReference[] getSmartViewReferences() {
        SmartAdViewReference[] references;
        if (smartAdViewReferences == null) {
            references = new SmartAdViewReference[0];
        } else {
            references = new SmartAdViewReference[smartAdViewReferences.size()];

            // j advances together with i, so every reference keeps its index in the returned
            // array.
            for (int i = 0, j = 0; i < smartAdViewReferences.size(); i++, j++) {
                SmartAdViewReference ref = smartAdViewReferences.valueAt(i);
                if (ref.getAdView() != null && (ref.getAdView().getExpandParentContainer() == null || ref.getAdView().getExpandParentView
                        () == null)) {
                    FrameLayout wrapper = new FrameLayout(context);
                    wrapper.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                            AbsListView.LayoutParams.WRAP_CONTENT));
                    // If minimum height is not set to 0, Android keeps adding height to every new view added
                    // in the framelayout. This would result in a big frame containing only one item each at
                    // the bottom !
                    wrapper.setMinimumHeight(0);
                    // A view can have only one parent, so the ad view is detached from its current
                    // parent before it is put into the new wrapper.
                    if (ref.getAdView().getParent() != null) {
                        ((ViewGroup)ref.getAdView().getParent()).removeView(ref.getAdView());
                    }
                    wrapper.addView(ref.getAdView());
                    ref.getAdView().setExpandParentContainer(wrapper);
                }
                references[j] = ref;
            }
            Log.d(getClass().getSimpleName(), "Smart adapter provide " + references.length + " " +
                    "smart references (" + references + ")");
        }

        return references;
    }

    @Override
    public final void notifySmartStateListener(SmartInfoProvider provider, boolean readyStateBefore,
            boolean readyStateAfter, boolean forceEvent) {
        // No event is built when no listener is registered. Listeners are called in registration
        // order.
        if (smartStatusChangeListeners != null && !smartStatusChangeListeners.isEmpty()) {
            SmartStatusChangeEvent event = new SmartStatusChangeEvent(provider, readyStateBefore,
                    readyStateAfter, forceEvent);

            // When auto-resize is on, the event carries the list width as its parameter.
            if (enableAutoResizeAd()) {
                // Ask the listener to set the list width
                event.setOptions(1);
                event.setParam(getListViewWidth());
            }

            for (SmartStatusChangeListener smartStatusChangeListener : smartStatusChangeListeners) {
                smartStatusChangeListener.statusChanged(event);
            }
        }
    }

    @Override
    public final void addSmartStatusChangeListener(SmartStatusChangeListener smartStatusChangeListener) {
        // Registering the same listener twice has no effect.
        if (smartStatusChangeListeners.contains(smartStatusChangeListener)) {
            Log.i(getClass().getSimpleName(), smartStatusChangeListener + " is already registered as a " +
                    "SmartStatusChangeListener. Nothing will be done");
        } else {
            smartStatusChangeListeners.add(smartStatusChangeListener);
        }
    }

    @Override
    public final void removeSmartStatusChangeListener(SmartStatusChangeListener smartStatusChangeListener) {
        if (!smartStatusChangeListeners.contains(smartStatusChangeListener)) {
            Log.i(getClass().getSimpleName(), smartStatusChangeListener + " is not registered as a " +
                    "SmartStatusChangeListener. Nothing will be done");
        }
        // Removing a listener that is not registered only logs a message; remove leaves the list
        // unchanged.
        smartStatusChangeListeners.remove(smartStatusChangeListener);
    }

    /**
     * Called when Smart Ready state change.
     *
     * @param newIsReadyState true if smart initialization was done with success, false otherwise.
     */
    public void setSmartReady(boolean newIsReadyState) {
        setSmartReady(newIsReadyState, false);
    }

    /**
     * Called when Smart Ready state change.
     *
     * @param newIsReadyState true if smart initialization was done with success, false otherwise.
     * @param forceNotify     true if smart event should be dispatched even if previous state is already
     *                        dispatched/reached.
     */
    public void setSmartReady(boolean newIsReadyState, boolean forceNotify) {
        Log.d(getClass().getSimpleName(), "Adapter did receive a smart ready state" + " change. From " +
                this.isSmartReady + " to " + newIsReadyState);
        // Do not check if in current state to allow this method full control over the notification
        notifySmartStateListener(this, this.isSmartReady, newIsReadyState, forceNotify);
        this.isSmartReady = newIsReadyState;
    }

    @Override
    public boolean isReady() {
        return isSmartReady;
    }

    public void smartCallCompleted() {

        // The refresh is posted only when the context is an Activity. For other contexts, a
        // completed ad is not counted until something else calls notifyDataSetChanged.
        if (context instanceof Activity) {
            ((Activity)context).runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // The count is refreshed before the clean-up and before observers are told, so the list
        // reads the new size.
        printedAdCount = getPrintedAdCount();
        cleanSmartAdViewReferences();
        super.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetInvalidated() {
        printedAdCount = getPrintedAdCount();
        super.notifyDataSetInvalidated();
    }

    /**
     * Resize the ad's {@link View} to the given width, keeping the portrait ratio of the ad element.
     *
     * @param adElement the current {@link com.smartadserver.android.library.model.SASAdElement}
     * @see com.smartadserver.android.library.model.SASAdElement#getPortraitHeight()
     * @see com.smartadserver.android.library.model.SASAdElement#getPortraitWidth()
     * @see View#setLayoutParams(android.view.ViewGroup.LayoutParams)
     * @see #enableAutoResizeAd()
     */
    private void resizeAd(final SASAdView adViewToResize, final SASAdElement adElement, final int newWidth) {
        if (adViewToResize != null) {
            // The layout change is run through the ad view's UI-thread executor because view
            // layout can only be changed on the UI thread.
            adViewToResize.executeOnUIThread(new Runnable() {

                @Override
                public void run() {
                    adViewToResize.setVisibility(View.VISIBLE);

                    // Height keeps the ad's portrait ratio at the new width. A 320 x 50 ad at
                    // width 1080 gives 50 / 320 * 1080 = 168.75, rounded to 169.
                    final double heightRatio = ((double)adElement.getPortraitHeight()) / adElement
                            .getPortraitWidth();
                    final int newHeight = newWidth > 1 ? (int)Math.round(heightRatio * newWidth) :
                            ViewGroup.LayoutParams.WRAP_CONTENT;

                    // New layout params have the same class as the current ones so the parent
                    // keeps accepting them. The Linear, Relative and Frame checks come first
                    // because those classes extend MarginLayoutParams and would otherwise match
                    // the MarginLayoutParams branch.
                    if (adViewToResize.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                        // A width of 1 or less is replaced by MATCH_PARENT.
                        adViewToResize.setLayoutParams(new LinearLayout.LayoutParams(newWidth > 1 ? newWidth :
                                ViewGroup.LayoutParams.MATCH_PARENT, newHeight));
                    } else if (adViewToResize.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                        adViewToResize.setLayoutParams(new RelativeLayout.LayoutParams(newWidth > 1 ? newWidth :
                                ViewGroup.LayoutParams.MATCH_PARENT, newHeight));
                    } else if (adViewToResize.getLayoutParams() instanceof FrameLayout.LayoutParams) {
                        adViewToResize.setLayoutParams(new FrameLayout.LayoutParams(newWidth > 1 ? newWidth :
                                ViewGroup.LayoutParams.MATCH_PARENT, newHeight));
                    } else if (adViewToResize.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                        adViewToResize.setLayoutParams(new ViewGroup.MarginLayoutParams(newWidth > 1 ? newWidth : ViewGroup.LayoutParams
                                .MATCH_PARENT, newHeight));
                    } else {
                        adViewToResize.setLayoutParams(new AbsListView.LayoutParams(newWidth > 1 ? newWidth : AbsListView.LayoutParams
                                .MATCH_PARENT, newHeight));
                    }
                }
            });
        }
    }
}
