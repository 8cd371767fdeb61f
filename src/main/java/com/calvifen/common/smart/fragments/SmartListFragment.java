package com.calvifen.common.smart.fragments;

import android.annotation.TargetApi;
import android.app.ListFragment;
import android.util.Log;

import com.calvifen.common.smart.activities.SmartActivityBase;
import com.calvifen.common.smart.adapter.SmartBaseAdapter;
import com.calvifen.common.smart.listener.SmartStatusChangeListener;
import com.calvifen.common.smart.provider.SmartInfoProvider;

/**
 * Extends the ListFragment to create a ListFragment that provides the Smart functionality.<br/>
 * It notifies its state to the SmartActivityBase and to the {@link SmartStatusChangeListener} that is registered.
 */
@TargetApi(11)
public abstract class SmartListFragment extends ListFragment implements SmartInfoProvider {
	/**
	 * Starts false, so listeners are only told once setSmartReady(true) is called.
	 */
	private boolean isSmartReady = false;
	/**
	 * Each fragment owns its instance, so listeners and the notified flag never cross fragments.
	 */
	private SmartFragmentTools smartFragmentTools = new SmartFragmentTools();
	
	protected SmartListFragment(){ 
		super();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Only runs while attached. Without an activity nothing is registered, and the ready
		// replay waits for a later resume.
		if (this.getActivity() != null) {
			// The fragment is registered first, then its adapter, so the activity sees both during
			// the resumed period.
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
			// Reverses onResume. getSmartAdapter() has to return the same instance as at resume
			// for that adapter to be removed.
			smartFragmentTools.onFragmentPaused(getActivity(), this, isSmartReady);
			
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
	protected void setSmartReady(boolean ready, boolean useTheForc) {
		// useTheForc is passed through as the event's force flag. An unchanged state is logged and
		// never forwarded.
		if (isSmartReady == ready) {
			Log.d(getClass().getSimpleName(), "Smart status haven't changed. Nothing to do.");
		} else {
			// Read before the field is replaced so the event holds the old and the new value.
			boolean previousSmartStatus = isSmartReady;
			isSmartReady = ready;
			notifySmartStateListener(this, previousSmartStatus, isSmartReady, useTheForc);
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
