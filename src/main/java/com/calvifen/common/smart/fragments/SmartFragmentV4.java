package com.calvifen.common.smart.fragments;

import android.support.v4.app.Fragment;
import android.util.Log;

import com.calvifen.common.smart.listener.SmartStatusChangeListener;
import com.calvifen.common.smart.provider.SmartInfoProvider;

/**
 * Unlike the other Smart fragments this one has no getSmartAdapter hook. Only the fragment itself
 * is registered with the activity.
 */
public abstract class SmartFragmentV4 extends Fragment implements SmartInfoProvider {
	/**
	 * Starts false, so no event is sent until setSmartReady(true).
	 */
	private boolean isSmartReady = false;
	/**
	 * Each fragment has its own instance; listeners and the notified flag are per fragment.
	 */
	private SmartFragmentTools smartFragmentTools = new SmartFragmentTools();
	
	protected SmartFragmentV4() {
		super();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Skipped when detached. A pending ready state is replayed at a later resume with an
		// activity.
		if (this.getActivity() != null) {
			smartFragmentTools.onFragmentResumed(getActivity(), this, isSmartReady);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if (this.getActivity() != null) {
			smartFragmentTools.onFragmentPaused(getActivity(), this, isSmartReady);
		}
	}	
	
	/**
	 * Sets the state of this fragment.<br/>
	 * Calling this method will set useTheForce to false.
	 * @param smartReady isSmartReady
	 */
	protected void setSmartReady(boolean smartReady) {
		setSmartReady(smartReady, false);
	}
	
	/**
	 * Sets the state of this fragment. If the state changes, every SmartStatusChangeListener is notified.
	 */
	protected void setSmartReady(boolean ready, boolean useTheForce) {
		// Setting the current value again is logged and not forwarded to listeners.
		if (isSmartReady == ready) {
			Log.d(getClass().getSimpleName(), "Smart status haven't changed. Nothing to do.");
		} else {
			// Kept before assignment so the event has both old and new state.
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
	
	
	@Override
	public boolean isReady() {
		return isSmartReady;
	}
}
