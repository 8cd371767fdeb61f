/*
 * Coordinates ad loading for an activity. It keeps a list of SmartInfoProviders and listens to
 * their readiness events. When a provider turns ready, it starts a load for each of that
 * provider's view references that is not already complete or pending. After ad responses, resizes
 * and some view state events, notifySmartCallListener drops providers whose references have all
 * finished; once no provider is left waiting, it calls and then clears the SmartCallListeners. An
 * isSmartMaster flag is sent with each load, and the first load clears it and triggers
 * loadNetMetrix. An optional interstitial provider, whose readiness follows this object's own
 * flag, is managed through enableInterticial and notified from setSmartReady.
 */
package com.calvifen.common.smart.tools;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.calvifen.common.smart.listener.SmartCallListener;
import com.calvifen.common.smart.listener.SmartStatusChangeListener;
import com.calvifen.common.smart.object.NetmetrixAdViewReference;
import com.calvifen.common.smart.object.SmartAdViewReference;
import com.calvifen.common.smart.object.SmartInfo;
import com.calvifen.common.smart.object.SmartLoadingState;
import com.calvifen.common.smart.object.SmartStatusChangeEvent;
import com.calvifen.common.smart.provider.SmartInfoProvider;
import com.smartadserver.android.library.SASBannerView;
import com.smartadserver.android.library.SASInterstitialView;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.ui.SASAdView;

import java.util.LinkedList;

/**
 * A class that is able to manage smart-ready objects.
 */
public final class SmartActivityTools implements SmartStatusChangeListener {

    /**
     * Enable the use of netmetrix for analytics
     */
    private boolean isNetMetrixEnabled = true;

    /**
     * Timeout of the Smart requests, negative to use the default one
     */
    private int smartRequestTimeout = -1;

    /**
     * Is this activity ready to load smart-ad-server ads ?
     */
    private boolean isSmartReady = false;

    /**
     * A list of SmartInfoProviders
     */
    private LinkedList<SmartInfoProvider> smartInfoProviderList = new LinkedList<>();

    /**
     * The SmartInfoProvider used for the interstitials
     */
    private SmartInfoProvider interstitialProvider;

    /**
     * Starts true and is sent with every load. The first loadAd that reaches an ad view clears it.
     * It turns true again through resetSmartMaster, setSmartMaster or a ready event carrying the
     * force flag.
     */
    private boolean isSmartMaster = true;

    /**
     * These listeners are called once, when no provider is left waiting, and the list is then
     * cleared, so each must be added again for the next round.
     */
    private LinkedList<SmartCallListener> smartCallListeners = new LinkedList<>();

    /**
     * Used only to build the banner view that carries the request in loadNetMetrix.
     */
    private Context context;

    public SmartActivityTools(Context context) {
        super();

        this.context = context;
    }


    /**
     * Add a new SmartCallListener to the list of listeners
     *
     * @param listener the listener to add
     */
    public void addSmartCallListeners(SmartCallListener listener) {
        // Duplicates are ignored by equals, so a listener is called at most once per completion
        // round.
        if (!smartCallListeners.contains(listener)) {
            smartCallListeners.addLast(listener);
        }
    }


    /**
     * Adds a new SmartProvider to this activity.
     *
     * @param smartInfoProvider
     */
    public void addSmartInfoProvider(SmartInfoProvider smartInfoProvider) {

        // Only the first add lists the provider and subscribes this object to it, so adding a
        // provider that is already listed does nothing.
        if (!smartInfoProviderList.contains(smartInfoProvider)) {
            Log.d(getClass().getSimpleName(), "New SmartProvider added to the activity : " + smartInfoProvider);
            smartInfoProviderList.addLast(smartInfoProvider);

            // The subscription is what lets statusChanged start loads when the provider later
            // becomes ready.
            smartInfoProvider.addSmartStatusChangeListener(this);

        }
    }


    /**
     * Remove a SmartProvider to this activity.
     *
     * @param smartInfoProvider
     */
    public void removeSmartInfoProvider(SmartInfoProvider smartInfoProvider) {
        if (smartInfoProviderList != null && smartInfoProviderList.contains(smartInfoProvider)) {
            // Only the list entry goes. The subscription made in addSmartInfoProvider stays, but
            // statusChanged ignores events from providers that are no longer listed.
            smartInfoProviderList.remove(smartInfoProvider);
        }
    }

    /**
     * Tells if Netmetrix is enabled or not for this activity.
     *
     * @return true if enabled
     */
    protected boolean isNetmetrixEnabled() {
        return isNetMetrixEnabled;
    }

    /**
     * True to enable netmetrix for this activity (default:true)
     *
     * @param isNetMetrixEnabled
     */
    public void setNetmetrixEnabled(boolean isNetMetrixEnabled) {
        this.isNetMetrixEnabled = isNetMetrixEnabled;
    }

    /**
     * Set the timeout of the Smart requests, a negative value uses the default one
     *
     * @param smartRequestTimeout the timeout
     */
    public void setSmartTimeout(int smartRequestTimeout) {
        this.smartRequestTimeout = smartRequestTimeout;
    }

    /**
     * Request the Netmetrix Ad if analytics are enabled
     */
    private void loadNetMetrix(final SmartInfo smartInfo) {
        // Nothing is requested when the feature is disabled or there is no SmartInfo. The banner
        // view is not added to any layout here and only carries the request.
        if (isNetmetrixEnabled() && smartInfo != null) {
            Log.d(getClass().getSimpleName(), "Start a Smart request for Netmetrix");
            final SASBannerView dummyView = new SASBannerView(context);

            // isSmartMaster is read at call time. loadAd has already cleared it before calling
            // here, while statusChanged calls here before clearing it, so the two paths send
            // different values.
            dummyView.loadAd(
                    smartInfo.getSiteId(),
                    smartInfo.getPageId(),
                    smartInfo.getFormatNetmetrix(),
                    isSmartMaster,
                    smartInfo.getTarget(),
                    new SASAdView.AdResponseHandler() {

                        @Override
                        public void adLoadingFailed(Exception e) {
                            Log.d(SmartActivityTools.this.getClass().getSimpleName(), "Smart call failed with exception : " + e.getMessage());
                            // The result only re-runs the completion check, because this request
                            // has no view reference whose state could change.
                            notifySmartCallListener();
                        }

                        @Override
                        public void adLoadingCompleted(SASAdElement adElement) {
                            Log.d(SmartActivityTools.this.getClass().getSimpleName(), "Smart call complete with result : " + adElement);
                            notifySmartCallListener();
                        }
                    });
        }
    }

    /**
     * A method to load a SASAdView
     *
     * @param smartInfoProvider
     * @param smartViewReference
     */
    private void loadAd(final SmartInfoProvider smartInfoProvider, final SmartAdViewReference smartViewReference, final int option, final Object param) {

        // The handler sets the reference to COMPLETE or FAIL, and notifySmartCallListener counts
        // both states as finished.
        final SASAdView.AdResponseHandler responseHandler = new SASAdView.AdResponseHandler() {

            @Override
            public void adLoadingFailed(Exception e) {
                Log.d(SmartActivityTools.this.getClass().getSimpleName(), "Smart call failed with exception : " + e.getMessage());
                smartViewReference.setLoadingState(SmartLoadingState.FAIL);
                notifySmartCallListener();
            }

            @Override
            public void adLoadingCompleted(SASAdElement adElement) {
                Log.d(SmartActivityTools.this.getClass().getSimpleName(), "Smart call complete with result : " + adElement);
                smartViewReference.setLoadingState(SmartLoadingState.COMPLETE);

                // A resize happens only for a view that is not yet resized, and only when the
                // event carried option 1 with an Integer param; for example, option 1 with param
                // 320 resizes the view to width 320.
                if (smartViewReference.getAdView() != null && !smartViewReference.getAdView().isResized()) {
                    // let's resize the ad if needed
                    if (option == 1 && param != null && param instanceof Integer) {
                        resizeAd(smartViewReference.getAdView(), adElement, (Integer) param);
                    }
                }

                // This runs even when a resize was posted, and resizeAd runs the check again after
                // the layout change.
                notifySmartCallListener();
            }
        };

        // The provider's location, if it has one, is applied to the view before the request is
        // made.
        if (smartInfoProvider.getSmartInfo().getLocation() != null && smartViewReference.getAdView()!=null) {
                smartViewReference.getAdView().setLocation(smartInfoProvider.getSmartInfo().getLocation());
        }

        // PENDING is set even when the reference has no view. In that case no request is made, the
        // reference stays PENDING and its ready provider keeps the completion check waiting.
        smartViewReference.setLoadingState(SmartLoadingState.PENDING);
        if (smartViewReference.getAdView() != null) {

            // A negative timeout selects the library call without a timeout, and zero or more is
            // passed as the timeout argument.
            if (smartRequestTimeout < 0) {
                smartViewReference.getAdView().loadAd(smartInfoProvider.getSmartInfo().getSiteId(),
                        smartInfoProvider.getSmartInfo().getPageId(),
                        smartViewReference.getFormatId(),
                        isSmartMaster,
                        smartInfoProvider.getSmartInfo().getTarget(),
                        responseHandler);
            } else {
                smartViewReference.getAdView().loadAd(smartInfoProvider.getSmartInfo().getSiteId(),
                        smartInfoProvider.getSmartInfo().getPageId(),
                        smartViewReference.getFormatId(),
                        isSmartMaster,
                        smartInfoProvider.getSmartInfo().getTarget(),
                        responseHandler,
                        smartRequestTimeout);
            }

            // State events are switched on so the listener added below receives them.
            smartViewReference.getAdView().setEnableStateChangeEvent(true);
            smartViewReference.getAdView().addStateChangeListener(new SASAdView.OnStateChangeListener() {

                @Override
                public void onStateChanged(SASAdView.StateChangeEvent stateChangeEvent) {

                    // For type 2 the view is set to GONE through executeOnUIThread, and type 3
                    // only re-runs the completion check.
                    if (stateChangeEvent.getType() == 2) {

                        smartViewReference.getAdView().executeOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                if(smartViewReference!=null && smartViewReference.getAdView()!=null) {
                                smartViewReference.getAdView().setVisibility(View.GONE);
                                }
                            }
                        });

                    } else if (stateChangeEvent.getType() == 3) {
                        notifySmartCallListener();
                    }
                }
            });

            // si cette vue n'a pas encore été setSmartMaster, ce n'est pas en cours
            if (isSmartMaster) {
                // Only the first load that reaches a view clears the flag and fires the extra
                // request, and later loads send false until the flag is set again.
                isSmartMaster = false;
                loadNetMetrix(smartInfoProvider.getSmartInfo());
            }
        }
    }

    /**
     * synchronized on this object, so two callbacks cannot walk and shrink the provider list at
     * the same time.
     */
    private synchronized void notifySmartCallListener() {
        // The count starts at the number of providers and drops for each one that is finished (and
        // removed) or not ready. Example: with three providers, one finished, one not ready and
        // one still loading, the count ends at 1 and no listener is called.
        int listenerCount = smartInfoProviderList.size();
        // on contrôle si nous avons encore des éléments sur lesquels attendre un appel smart
        int i = 0;
        // i moves on only when nothing is removed, because removing shifts the next provider into
        // index i.
        while (!smartInfoProviderList.isEmpty() && i < smartInfoProviderList.size()) {
            SmartInfoProvider smartInfoProvider = smartInfoProviderList.get(i);
            if (smartInfoProvider.isReady()) {
                boolean areAllCallsCompleted = true;
                for (SmartAdViewReference smartAdViewReference : smartInfoProvider.getSmartViewReferences()) {
                    // Only COMPLETE and FAIL count as finished, and any other state keeps the
                    // provider waiting.
                    if (smartAdViewReference.getLoadingState() != SmartLoadingState.COMPLETE && smartAdViewReference.getLoadingState() != SmartLoadingState.FAIL) {
                        areAllCallsCompleted = false;
                        break;
                    }
                }
                if (areAllCallsCompleted) {
                    listenerCount--;
                    smartInfoProviderList.remove(smartInfoProvider);
                } else {
                    i++;
                }
            } else {
                // nous aurons à attendre l'appel de la méthode, nous décrementons donc le compteur
                listenerCount--;
                // A provider that is not ready stays in the list but does not hold back the
                // listeners.
                i++;
            }
        }

        // With no providers at all the count is 0, so the listeners are called at once.
        if (smartCallListeners != null && !smartCallListeners.isEmpty() && listenerCount == 0) {
            for (SmartCallListener smartCallListener : smartCallListeners) {
                smartCallListener.smartCallCompleted();
            }
            smartCallListeners.clear();
        }

    }

    @Override
    public void statusChanged(SmartStatusChangeEvent event) {

        // Events without a provider, or from a provider that is not listed, are only logged.
        if (event.getProvider() != null && smartInfoProviderList.contains(event.getProvider())) {

            if (event.getOldValue() == event.getNewValue()) {
                Log.d(getClass().getSimpleName(), "No modification occurred for the SmartInfoProvider " + event.getProvider().toString());
            } else if (event.getNewValue()) {
                // if we are not the smartMaster, then we become so when the activity asks for it
                if (!isSmartMaster && event.souldUseTheForce()) {
                    // The force flag restores master status, so the next load sends true and
                    // triggers loadNetMetrix again.
                    isSmartMaster = true;
                }
                // if the provider is ready, we execute a smart call
                final SmartAdViewReference[] smartViewReferences = event.getProvider().getSmartViewReferences();
                if (smartViewReferences != null && smartViewReferences.length > 0) {
                    for (SmartAdViewReference smartAdViewReference : smartViewReferences) {
                        // A NetmetrixAdViewReference calls loadNetMetrix only while the feature is
                        // enabled and this object is master. Otherwise it falls through to the
                        // next branch and is loaded like any other reference.
                        if (smartAdViewReference instanceof NetmetrixAdViewReference && isNetmetrixEnabled() && isSmartMaster) {

                            loadNetMetrix(event.getProvider().getSmartInfo());
                            isSmartMaster = false;

                        } else if (smartAdViewReference.getLoadingState() != SmartLoadingState.COMPLETE && smartAdViewReference.getLoadingState() != SmartLoadingState.PENDING) {
                            // References in COMPLETE or PENDING are skipped, so a repeated ready
                            // event does not reload them, while references in FAIL are loaded
                            // again.
                            loadAd(event.getProvider(), smartAdViewReference, event.getOptions(), event.getParam());
                        }
                    }
                }
            }
        } else {
            Log.d(getClass().getSimpleName(), "No provider defined for the SmartStatusChange, or provider unknown");
        }
    }

    /**
     * Method to force the resize of a view after a Smart call.
     *
     * @param adViewToResize
     * @param adElement
     */
    private void resizeAd(final SASAdView adViewToResize, final SASAdElement adElement, final int width) {

        if (adViewToResize != null) {

            adViewToResize.executeOnUIThread(new Runnable() {
                @Override
                public void run() {
                    adViewToResize.setVisibility(View.VISIBLE);
                    // Height follows the ad's portrait aspect ratio: a 320x50 creative at width
                    // 640 gives round(50/320*640) = 100 px. A width of 1 or less uses the screen
                    // width for the height and MATCH_PARENT (-1) for the layout width.
                    double aspectRatio = (double) adElement.getPortraitHeight() / adElement.getPortraitWidth();
                    int height = (int) Math.round(aspectRatio * (width > 1 ? width : adViewToResize.getResources().getDisplayMetrics().widthPixels));
                    // New params are built in the same family as the current ones so the parent
                    // layout accepts them. Margins and rules from the old params are not carried
                    // over, and unknown kinds fall back to AbsListView params.
                    if (adViewToResize.getLayoutParams() instanceof LinearLayout.LayoutParams) {

                        adViewToResize.setLayoutParams(new LinearLayout.LayoutParams(width > 1 ? width : -1, height));

                    } else if (adViewToResize.getLayoutParams() instanceof RelativeLayout.LayoutParams) {

                        adViewToResize.setLayoutParams(new RelativeLayout.LayoutParams(width > 1 ? width : -1, height));

                    } else if (adViewToResize.getLayoutParams() instanceof FrameLayout.LayoutParams) {

                        adViewToResize.setLayoutParams(new FrameLayout.LayoutParams(width > 1 ? width : -1, height));

                    } else if (adViewToResize.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {

                        adViewToResize.setLayoutParams(new ViewGroup.MarginLayoutParams(width > 1 ? width : -1, height));

                    } else {

                        adViewToResize.setLayoutParams(new AbsListView.LayoutParams(width > 1 ? width : -1, height));
                    }

                    // The check runs on the UI thread after the new layout params are set.
                    notifySmartCallListener();


                }
            });
        }
    }


    /**
     * Enable the interstitial for the current activity
     *
     * @param enabled         true if enabled
     * @param interstitalView the interstitial Object Reference
     * @param smartInfo       the object containing smart info
     * @param wakeUp          should we use the wakeUp pageId or the standard one
     */
    public void enableInterticial(boolean enabled, final SASInterstitialView interstitalView, final SmartInfo smartInfo, final boolean wakeUp) {
        if (enabled) {
            if (interstitialProvider != null) {
                // Any earlier interstitial provider is dropped from the list first, so only one is
                // monitored at a time.
                smartInfoProviderList.remove(interstitialProvider);
                interstitialProvider = null;
            }

            // creating the interstitial provider
            interstitialProvider = new SmartInfoProvider() {

                // Holds a single listener: adding replaces it, and removing clears it whatever
                // argument is passed.
                private SmartStatusChangeListener smartStatusChangeListener;

                private SmartAdViewReference interstitialReference;

                @Override
                public SmartInfo getSmartInfo() {
                    SmartInfo smartInfoToReturn = null;
                    if (smartInfo != null) {
                        // A fresh copy is returned on each call, with pageId replaced by
                        // pageIdWakeUp when wakeUp is set, so the shared smartInfo itself is never
                        // changed here.
                        smartInfoToReturn = new SmartInfo(smartInfo);
                        if (wakeUp) {
                            smartInfoToReturn.setPageId(smartInfo.getPageIdWakeUp());
                        }
                    }
                    return smartInfoToReturn;
                }

                @Override
                public SmartAdViewReference[] getSmartViewReferences() {
                    SmartAdViewReference[] returnedValues = new SmartAdViewReference[0];
                    if (interstitalView != null && smartInfo != null) {
                        // The reference is created once and reused so its loading state survives
                        // between calls; a new reference on each call would always look unloaded.
                        if (interstitialReference == null) {
                            interstitialReference = new SmartAdViewReference(interstitalView, smartInfo.getFormatInterstitial());
                        }
                        returnedValues = new SmartAdViewReference[]{interstitialReference};
                    } else {
                        // An empty array starts no load, and a ready provider with no references
                        // counts as finished in the completion check.
                        Log.e("Smart", "No interstitial view provided, or no smart info. Impossible to load the add");
                    }

                    return returnedValues;
                }

                @Override
                public void addSmartStatusChangeListener(SmartStatusChangeListener smartStatusChangeListener) {
                    this.smartStatusChangeListener = smartStatusChangeListener;
                }

                @Override
                public void removeSmartStatusChangeListener(SmartStatusChangeListener smartStatusChangeListener) {
                    this.smartStatusChangeListener = null;
                }

                @Override
                public void notifySmartStateListener(SmartInfoProvider provider, boolean oldValue, boolean newValue, boolean souldUseTheForce) {
                    if (smartStatusChangeListener != null) {
                        smartStatusChangeListener.statusChanged(new SmartStatusChangeEvent(provider, oldValue, newValue, souldUseTheForce));
                    }
                }

                @Override
                public boolean isReady() {
                    // Readiness comes from the enclosing object's isSmartReady, not from any state
                    // of this provider.
                    return SmartActivityTools.this.isSmartReady;
                }
            };

            // adding the interstitial provider
            addSmartInfoProvider(interstitialProvider);

        } else {
            // we remove the interstitial provider from the list of monitored providers
            if (interstitialProvider != null) {
                // Only the list entry and the field are cleared.
                smartInfoProviderList.remove(interstitialProvider);
                interstitialProvider = null;
            }
        }
    }

    /**
     * Set this activity readiness state
     *
     * @param isReady the readiness state
     */
    public void setSmartReady(boolean isReady) {
        // Setting the same value only writes a log, so the interstitial provider is notified on
        // real changes only.
        if (this.isSmartReady == isReady) {
            Log.d(getClass().getSimpleName(), "Smart status haven't changed. Nothing to do.");
        } else {
            final boolean youWereReady = this.isSmartReady;
            this.isSmartReady = isReady;

            // if an interstitial is registered, we force the notification
            if (interstitialProvider != null) {
                // newValue is always passed as true. A change to false therefore arrives as true
                // to true and statusChanged only logs it, while a change to true arrives as false
                // to true with the force flag and starts the interstitial load.
                interstitialProvider.notifySmartStateListener(interstitialProvider, youWereReady, true, true);
            }
        }
    }

    /**
     * Reset the smart master of this activity.<br/>
     * The activity goes back to a pristine state.<br/>
     */
    public void resetSmartMaster() {
        // Both flags are reset, and the provider list, listeners and interstitial provider are
        // left as they are.
        isSmartMaster = true;
        isSmartReady = false;
    }

    /**
     * Reset the smart master and configure the interstitial.<br/>
     *
     * @param enabled          true if enabled
     * @param interstitialView the interstitial Object Reference
     * @param smartInfo        the object containing smart info
     * @param wakeUp           should we use the wakeUp pageId or the standard one
     */
    public void resetSmartMaster(boolean enabled, SASInterstitialView interstitialView, SmartInfo smartInfo, boolean wakeUp) {
        // The reset runs first, so the interstitial provider is added while this object is not
        // ready, and its load starts only at the next setSmartReady(true).
        resetSmartMaster();
        if (enabled) {
            enableInterticial(true, interstitialView, smartInfo, wakeUp);
        }
    }

    public boolean isSmartMaster() {
        return isSmartMaster;
    }

    public void setSmartMaster(boolean isSmartMaster) {
        this.isSmartMaster = isSmartMaster;
    }

}
