package com.calvifen.common.smart.fragments;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.util.Log;

import com.calvifen.common.smart.activities.SmartActivityBase;
import com.calvifen.common.smart.adapter.SmartBaseAdapter;
import com.calvifen.common.smart.listener.SmartStatusChangeListener;
import com.calvifen.common.smart.provider.SmartInfoProvider;

/**
 * The framework Fragment class needs API 11. The annotation tells lint that this class is only
 * used there.
 */
@TargetApi(11)
public abstract class SmartFragment extends Fragment implements SmartInfoProvider {
	/**
	 * False until a subclass reports readiness through setSmartReady.
	 */
	private boolean isSmartReady = false;
	/**
	 * This instance is per fragment, so its listener list and notified flag belong to this
	 * fragment alone.
	 */
	private SmartFragmentTools smartFragmentTools = new SmartFragmentTools();
	
	protected SmartFragment(){ 
		super();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Registration only happens while attached. The ready replay is deferred to a later resume
		// if no activity is present.
		if (this.getActivity() != null) {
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
		// Reverses onResume for both the fragment and its adapter. getSmartAdapter() must return
		// the same instance as at resume.
		if (this.getActivity() != null) {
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
	protected void setSmartReady(boolean ready, boolean useTheForce) {
		// Unchanged state is logged and not forwarded, so listeners see transitions only.
		if (isSmartReady == ready) {
			Log.d(getClass().getSimpleName(), "Smart status haven't changed. Nothing to do.");
		} else {
			// Saved before the field changes so listeners get the old and the new value.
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
