/*
 * Base list activity that turns device shakes into a subclass's reactionOnShake, but only when the
 * shakeable setting is on and the ScreenReceiver reports the screen as unlocked. onCreate builds
 * the ShakeListener and registers the receiver for ACTION_USER_PRESENT, onStart makes this
 * activity the listener's callback, and onResume connects it. onPause clears the unlock flag and
 * disconnects, and onRestart sets the flag again. onDestroy releases the listener's sound resource
 * and unregisters the receiver.
 */
package com.calvifen.cookingApps.common_core;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;

import com.calvifen.cookingApps.common.MCommon;
import com.calvifen.cookingApps.common_core.utils.ScreenReceiver;
import com.calvifen.cookingApps.common_core.utils.ShakeListener;
import com.zemariamm.appirater.AppiraterListBase;

public abstract class ShakingListActivity  extends AppiraterListBase implements ShakeListener.OnShakeListener{

	protected boolean isShakeable = false;
	
	//listener in charge of detecting shakes via sensors
	protected ShakeListener sListener = null;	
	
	protected ScreenReceiver mReceiver = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		if(incrementeAppiRater)
			super.onCreate(savedInstanceState);
		else
			super.onCreateWithoutAppirating(savedInstanceState);
		
		isShakeable = MCommon.isShakeable(this);
		sListener = new ShakeListener(getApplicationContext());
		
		mReceiver = new ScreenReceiver(this);
		IntentFilter filter = new IntentFilter(Intent.ACTION_USER_PRESENT);
		// Registered here and unregistered only in onDestroy, so the receiver lives as long as the
		// activity.
		registerReceiver(mReceiver, filter);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		if(sListener != null)
			sListener.setShakeListener(this);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		if(mReceiver != null)
			mReceiver.setUnlock(true);
	}
	
	@Override
	protected void onStop() {
		//clean
		if(isShakeable && sListener != null)
			sListener.disconnect();
		
		super.onStop();
		
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// mReceiver is used without a null check, so this depends on onCreate having created it.
		if(sListener != null && isShakeable && mReceiver.isUnlocked()) {
			sListener.refreshContext(this);
			sListener.connect();
		}
	}
	
	@Override
	protected void onDestroy() {
		// releaseSoundResource is called on the ShakeListener class, not on sListener.
		ShakeListener.releaseSoundResource();
		if(mReceiver != null) {
			unregisterReceiver(mReceiver);
			mReceiver = null;
		}
		super.onDestroy();
	}
	

	@Override
	protected void onPause() {
		MCommon.handleApplicationClosing(this);
		if(isShakeable && sListener != null) {
			// Clearing the flag keeps the next onResume from reconnecting until onRestart sets it
			// again; it is only cleared when the activity is shakeable.
			mReceiver.setUnlock(false); 
			sListener.disconnect();
		}
		super.onPause();
	}
	
	/**
	 * La touche de recherche est ignorée ; la touche d'accueil marque l'application
	 * comme passée en arrière-plan
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if(keyCode == android.view.KeyEvent.KEYCODE_SEARCH){
			return false;
		}
		else if(keyCode == android.view.KeyEvent.KEYCODE_HOME){
			MCommon.applicationOnBackground = true;
			return super.onKeyUp(keyCode, event);	
		}
		else{//Check other cases...
			return super.onKeyUp(keyCode, event);	
		}
	}
	
	
	
	/**
	 * method in charge of initializing the Shaker feel!
	 */
	public void connectShaker(){
		if(isShakeable && sListener != null){
			sListener.resetShakeSound(this);
			sListener.connect();
		}
	}

	/**
	 * When SHAKER is detected....
	 */
	@Override
	public void onShake() {
		if(isShakeable && sListener != null){
			// Disconnecting first means each connection delivers a single shake; connectShaker
			// resets the sound and reconnects.
			sListener.disconnect();
			reactionOnShake();
	    }
	}
	
	/**
	 * method used to invoke specific actions by inheriting classes..
	 */
	protected abstract void reactionOnShake();
	
}
