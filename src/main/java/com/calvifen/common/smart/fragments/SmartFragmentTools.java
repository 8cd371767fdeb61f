package com.calvifen.common.smart.fragments;

import android.app.Activity;
import android.util.Log;

import com.calvifen.common.smart.activities.SmartActivityBase;
import com.calvifen.common.smart.listener.SmartStatusChangeListener;
import com.calvifen.common.smart.object.SmartStatusChangeEvent;
import com.calvifen.common.smart.provider.SmartInfoProvider;

import java.util.LinkedList;

/**
 * Holds the Smart logic shared by the Smart fragments.
 */
public class SmartFragmentTools {
	/**
	 * Becomes true only after an event actually reached at least one listener. It stays false
	 * while every notification found the list empty.
	 */
	private boolean notifyComplete = false;
	private LinkedList<SmartStatusChangeListener> smartStatusChangeListeners = new LinkedList<SmartStatusChangeListener>();
	
	public void onFragmentResumed(Activity parent, SmartInfoProvider source, boolean isSmartReady) {
		// Parents that are not a SmartActivityBase get no registration and no ready replay; only a
		// debug log.
		if(parent instanceof SmartActivityBase) {
			((SmartActivityBase)parent).addSmartInfoProvider(source);
			//If no notification has been sent yet and the smartstatus is ready, let's notify the listeners
			if (!notifyComplete & isSmartReady) {				
				// Replays a readiness no listener has heard yet. It is reported as a false to true
				// change without force.
				notifySmartStateListener(source, false, true, false);				
			}
		} else {
			Log.d(getClass().getSimpleName(), "To avoid bad behaviour, it strongly recommended to use an extension of SmartActivity for the FragmentActivity");
		}
	}
	
	public void onFragmentPaused(Activity parent, SmartInfoProvider source, boolean isSmartReady) {
		if(parent instanceof SmartActivityBase) {
			((SmartActivityBase)parent).removeSmartInfoProvider(source);
		} else {
			Log.d(getClass().getSimpleName(), "To avoid bad behaviour, it strongly recommended to use an extension of SmartActivity for the FragmentActivity");
		}
	}

	/**
	 * Notifies all the {@link SmartStatusChangeListener}
	 */
	public final void notifySmartStateListener(SmartInfoProvider source, boolean previousSmartStatus, boolean newSmartStatus, boolean usedForce) {
		// With no listeners this only warns, and notifyComplete stays false so the next resume can
		// replay the ready event.
		if (smartStatusChangeListeners.isEmpty()) {
			Log.w(getClass().getSimpleName(), "This fragment has no SmartStatusChangeListener. This may cause no call to Smart");
		} else {
			SmartStatusChangeEvent event = new SmartStatusChangeEvent(source, previousSmartStatus, newSmartStatus, usedForce);
			event.useTheForce(usedForce);
			// Listeners are called in registration order. They must not add or remove listeners
			// inside statusChanged, or this for-each iterator throws
			// ConcurrentModificationException.
			for (SmartStatusChangeListener listener : smartStatusChangeListeners) {
				listener.statusChanged(event);
			}
			//Only do something if we have listeners
			notifyComplete = true;
		}	
	}
	
	/**
	 * Registers a listener.<br/>
	 * Once registered, the listener will be notified on every call of {@link #notifySmartStateListener(SmartInfoProvider, boolean, boolean, boolean)}
	 * @param listener the smart listener to be notified.
	 */
	public final void addSmartStatusChangeListener(SmartStatusChangeListener listener) {
		// Duplicates are found with equals(), so each listener receives each event once.
		if(smartStatusChangeListeners.contains(listener)){
			Log.i(getClass().getSimpleName(),listener + " is already registered as a SmartStatusChangeListener. Nothing will be done");
		}else{
			smartStatusChangeListeners.add(listener);			
		}
	}
	
	/**
	 * Removes this listener from the registration list. 
	 * @param listener the smart listener to remove.
	 */
	public final void removeSmartStatusChangeListener(SmartStatusChangeListener listener) {
		if(!smartStatusChangeListeners.contains(listener)){
			Log.i(getClass().getSimpleName(),listener + " is not registered as a SmartStatusChangeListener. Nothing will be done");
		}
		// Removing an unregistered listener changes nothing; LinkedList.remove just returns false.
		smartStatusChangeListeners.remove(listener);
	}
}
