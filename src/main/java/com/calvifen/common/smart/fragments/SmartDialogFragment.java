package com.calvifen.common.smart.fragments;

import android.annotation.TargetApi;
import android.app.DialogFragment;
import android.util.Log;

import com.calvifen.common.smart.activities.SmartActivityBase;
import com.calvifen.common.smart.adapter.SmartBaseAdapter;
import com.calvifen.common.smart.listener.SmartStatusChangeListener;
import com.calvifen.common.smart.provider.SmartInfoProvider;

/**
 * Provide the Smart functionality to a DialogFragment.<br/>
 * It notifies its state to the SmartActivityBase and to the {@link SmartStatusChangeListener} that is registered.
 */
@TargetApi(11)
public abstract class SmartDialogFragment extends DialogFragment implements SmartInfoProvider {
	/**
	 * Starts false, so listeners hear nothing until a subclass calls setSmartReady(true).
	 */
	private boolean isSmartReady = false;
	/**
	 * Each fragment gets its own instance, so the listener list and the "already notified" flag
	 * are never shared between fragments.
	 */
	private SmartFragmentTools smartFragmentTools = new SmartFragmentTools();
	
	protected SmartDialogFragment(){ 
		super();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// This only runs while the fragment is attached. With no activity there is nothing to
		// register with, and the ready replay in onFragmentResumed waits for a later resume.
		if (this.getActivity() != null) {
			// The fragment is registered before its adapter, so both are known to the activity
			// while resumed.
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
			// Mirrors onResume. getSmartAdapter() must return the same instance here as at resume,
			// or the adapter added then stays registered.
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
		// Only real transitions reach listeners. Setting the current value again is logged and
		// dropped.
		if (isSmartReady == ready) {
			Log.d(getClass().getSimpleName(), "Smart status haven't changed. Nothing to do.");
		} else {
			// Captured before the field is overwritten, so the event carries both old and new
			// values, e.g. false then true.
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
