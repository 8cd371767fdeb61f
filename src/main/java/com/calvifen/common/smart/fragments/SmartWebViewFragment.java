/*
 * Adds ad-readiness tracking to a WebViewFragment: a subclass flips a ready flag through
 * setSmartReady, and each real change is sent as an old/new pair to listeners kept by a
 * SmartFragmentTools helper. On resume and pause the helper is told the current flag. If a
 * subclass supplies an adapter and the host activity is a SmartActivityBase, that adapter is
 * registered with the activity on resume and unregistered on pause. The fragment only reports
 * readiness and supplies no adapter unless getSmartAdapter is overridden.
 */
package com.calvifen.common.smart.fragments;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.Log;
import android.webkit.WebViewFragment;

import com.calvifen.common.smart.activities.SmartActivityBase;
import com.calvifen.common.smart.adapter.SmartBaseAdapter;
import com.calvifen.common.smart.listener.SmartStatusChangeListener;
import com.calvifen.common.smart.provider.SmartInfoProvider;

/**
 * A fragment that is able to manage smart-ready objects.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public abstract class SmartWebViewFragment extends WebViewFragment implements SmartInfoProvider {

    /**
     * The smart webViewFragmentTools
     */
    private SmartFragmentTools smartFragmentTools;

    /**
     * Is this fragment ready to load smart-ad-server ads ?
     */
    private boolean isSmartReady=false;

    protected SmartWebViewFragment(){
        // Each instance owns its own helper, created in the constructor, so lifecycle callbacks
        // and listener calls never find it null.
        this.smartFragmentTools = new SmartFragmentTools();
    }


    @Override
    public void onResume() {
        super.onResume();
        // getActivity can return null when the fragment is detached, and then neither the helper
        // nor the activity is touched.
        if(getActivity()!=null) {
            this.smartFragmentTools.onFragmentResumed(getActivity(), this, isSmartReady);
            // Registration needs both a non-null adapter and a SmartActivityBase host, otherwise
            // only the helper is told. getSmartAdapter is called once for the test and again for
            // the call, so an override that builds a new object each time registers a different
            // instance from the one it tested.
            if (getSmartAdapter() != null && getActivity() instanceof SmartActivityBase) {
                ((SmartActivityBase) getActivity()).addSmartInfoProvider(getSmartAdapter());
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(getActivity()!=null) {
            this.smartFragmentTools.onFragmentPaused(getActivity(), this, isSmartReady);
            // Mirrors onResume, so the adapter is registered with the activity only while the
            // fragment is resumed.
            if (getSmartAdapter() != null && getActivity() instanceof SmartActivityBase) {
                ((SmartActivityBase) getActivity()).removeSmartInfoProvider(getSmartAdapter());
            }
        }
    }

    protected void setSmartReady(boolean isReady) {
        // Listeners are told about the change without the force flag.
        setSmartReady(isReady, false);
    }

    protected void setSmartReady(boolean isReady, boolean useTheForce) {
        // Repeating the same value only writes a debug log, so listeners hear real transitions
        // only: false then true twice gives one event.
        if (this.isSmartReady == isReady) {
            Log.d(getClass().getSimpleName(), "Smart status haven't changed. Nothing to do.");
        } else {
            // The old value is read before the field is overwritten so the event carries both, for
            // example (false, true) when the fragment becomes ready.
            final boolean youWereReady = this.isSmartReady;
            this.isSmartReady = isReady;

            notifySmartStateListener(this, youWereReady, this.isSmartReady, useTheForce);

        }
    }


    @Override
    public void notifySmartStateListener(SmartInfoProvider provider, boolean oldValue, boolean newValue, boolean souldUseTheForce) {
        // Listeners live in the helper, so every notification and listener change for this
        // fragment goes through that one list.
        this.smartFragmentTools.notifySmartStateListener(provider, oldValue, newValue, souldUseTheForce);
    }

    @Override
    public final void addSmartStatusChangeListener(SmartStatusChangeListener smartStatusChangeListener) {
        this.smartFragmentTools.addSmartStatusChangeListener(smartStatusChangeListener);
    }

    @Override
    public final void removeSmartStatusChangeListener(SmartStatusChangeListener smartStatusChangeListener) {
        this.smartFragmentTools.removeSmartStatusChangeListener(smartStatusChangeListener);
    }


    /**
     * Tells if this smartInfoProvider is ready to load ads. <br/>
     * ie : data ready, and View has been set
     *
     * @return true if data ready
     */
    @Override
    public boolean isReady() {
        return this.isSmartReady;
    }


    /**
     * Return the adapter defining the smart informations for the activity.<br/>
     * Null by default.
     *
     * @return a SmartBaseAdapter or null
     */
    public SmartBaseAdapter<?> getSmartAdapter() {
        return null;
    }
}
