package com.calvifen.common.smart.fragments;

import android.annotation.TargetApi;
import android.preference.PreferenceFragment;
import android.util.Log;

import com.calvifen.common.smart.activities.SmartActivityBase;
import com.calvifen.common.smart.adapter.SmartBaseAdapter;
import com.calvifen.common.smart.listener.SmartStatusChangeListener;
import com.calvifen.common.smart.provider.SmartInfoProvider;

/**
 * Extend the PreferenceFragment to create a PreferenceFragment that provides the Smart functionality
 */
@TargetApi(11)
public abstract class SmartPreferenceFragment extends PreferenceFragment implements SmartInfoProvider {
	/**
	 * Starts false. No listener is notified until setSmartReady(true).
	 */
	private boolean isSmartReady = false;
	/**
	 * Each fragment has its own instance, keeping listeners and the notified flag separate per
	 * fragment.
	 */
	private SmartFragmentTools smartFragmentTools = new SmartFragmentTools();
	
	protected SmartPreferenceFragment() {
		super();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Only acts while attached. The ready replay is postponed until a resume that has an
		// activity.
		if (this.getActivity() != null) {
			// The fragment is registered before the adapter, so the activity sees both while
			// resumed.
			smartFragmentTools.onFragmentResumed(getActivity(), this, isSmartReady);
			
			//Convenient adaptation for smart adapters
			if (getSmartAdapter() != null && this.getActivity() instanceof SmartActivityBase) {
				((SmartActivityBase) this.getActivity()).addSmartInfoProvider(getSmartAdapter());
			}
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if (this.getActivity() != null) {
			// Mirrors onResume. getSmartAdapter() must yield the same instance as at resume, or
			// that adapter is left registered.
			smartFragmentTools.onFragmentPaused(getActivity(), this, isSmartReady);
			
			//Convenient adaptation for smart adapters
			if (getSmartAdapter() != null && this.getActivity() instanceof SmartActivityBase) {
				((SmartActivityBase) this.getActivity()).removeSmartInfoProvider(getSmartAdapter());
			}
		}
	}	
	
	/**
	 * Sets the state of this fragment.<br/>
	 * Calling this method will set <b>useTheForce</b> to false.
	 * @param smartReady isSmartReady
	 */
	protected void setSmartReady(boolean smartReady) {
		setSmartReady(smartReady, false);
	}
	
	/**
	 * Sets the state of this fragment. If the state changes, every SmartStatusChangeListener is notified.
	 */
	protected void setSmartReady(boolean ready, boolean useTheForce) {
		// Repeated values are logged and ignored, so listeners only see transitions.
		if (isSmartReady == ready) {
			Log.d(getClass().getSimpleName(), "Smart status haven't changed. Nothing to do.");
		} else {
			// Captured before overwriting so the event carries the old state as well as the new
			// one.
			boolean previousSmartStatus = isSmartReady;
			isSmartReady = ready;
			notifySmartStateListener(this, previousSmartStatus, isSmartReady, useTheForce);
		}	
	}
	
	/**
	 * Notifies all the {@link SmartStatusChangeListener}
	 */
	@Override
	public void notifySmartStateListener(SmartInfoProvider source, boolean previousSmartStatus, boolean newSmartStatus, boolean usedForce) {
		smartFragmentTools.notifySmartStateListener(source, previousSmartStatus, newSmartStatus, usedForce);
	}
	
	
	/**
	 * Registers a listener for this fragment.<br/>
	 * Once registered, the listener will be notified whenever the Smart status changes.
	 * @param listener the smart listener to be notified.
	 */
	@Override
	public final void addSmartStatusChangeListener(SmartStatusChangeListener listener) {
		smartFragmentTools.addSmartStatusChangeListener(listener);
	}
	
	/**
	 * Removes this listener from this fragment registration list. 
	 * @param listener the smart listener to remove.
	 */
	@Override
	public final void removeSmartStatusChangeListener(SmartStatusChangeListener listener) {
		smartFragmentTools.removeSmartStatusChangeListener(listener);
	}
	
	//Adapted to manage list
	public SmartBaseAdapter<?> getSmartAdapter(){return null;}

	@Override
	public boolean isReady() {
		return isSmartReady;
	}

	
}
