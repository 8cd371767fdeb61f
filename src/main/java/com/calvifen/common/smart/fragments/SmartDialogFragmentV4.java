package com.calvifen.common.smart.fragments;

import android.support.v4.app.DialogFragment;
import android.util.Log;

import com.calvifen.common.smart.activities.SmartActivityBase;
import com.calvifen.common.smart.adapter.SmartBaseAdapter;
import com.calvifen.common.smart.listener.SmartStatusChangeListener;
import com.calvifen.common.smart.provider.SmartInfoProvider;

/**
 * Provide the Smart functionality to a DialogFragment.<br/>
 * It notifies its state to the SmartActivityBase and to the {@link SmartStatusChangeListener} that is registered.
 */
public abstract class SmartDialogFragmentV4 extends DialogFragment implements SmartInfoProvider {
	/**
	 * Starts false. Listeners are told nothing until setSmartReady(true) is called.
	 */
	private boolean isSmartReady = false;
	/**
	 * Each fragment gets a private instance, so listeners registered here only ever hear about
	 * this fragment.
	 */
	private SmartFragmentTools smartFragmentTools = new SmartFragmentTools();
	
	protected SmartDialogFragmentV4(){ 
		super();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// This is skipped when detached. A readiness reached earlier is then replayed on the next
		// resume that has an activity.
		if (this.getActivity() != null) {
			// The fragment is registered before its adapter, so the activity sees both while
			// resumed.
			smartFragmentTools.onFragmentResumed(this.getActivity(), this, isSmartReady);
			
			//Convenient adaptation for smart adapters
			if (getSmartAdapter() != null && this.getActivity() instanceof SmartActivityBase) {
				((SmartActivityBase) this.getActivity()).addSmartInfoProvider(getSmartAdapter());
			}
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Undoes onResume. The adapter removed here is whatever getSmartAdapter() returns now, so
		// it must be the instance added at resume.
		if (this.getActivity() != null) {
			smartFragmentTools.onFragmentPaused(this.getActivity(), this, isSmartReady);
			
			//Convenient adaptation for smart adapters
			if (getSmartAdapter() != null && this.getActivity() instanceof SmartActivityBase) {
				((SmartActivityBase) this.getActivity()).removeSmartInfoProvider(getSmartAdapter());
			}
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
		// Repeating the current state is logged and ignored, so listeners only ever receive
		// changes.
		if (isSmartReady == ready) {
			Log.d(getClass().getSimpleName(), "Smart status haven't changed. Nothing to do.");
		} else {
			// Read before assignment so the event reports the old value alongside the new one.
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
