/*
 * Base activity that turns device shakes into a subclass action, but only when the shakeable
 * setting is on and the screen counts as unlocked. onCreate reads the setting from MCommon, builds
 * a ShakeListener on the application context and registers a ScreenReceiver for
 * ACTION_USER_PRESENT. onStart makes this activity the listener's callback, and onResume connects
 * the listener. onPause clears the receiver's unlock flag and disconnects, and onRestart sets the
 * flag again.
 */
package com.calvifen.cookingApps.common_core;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;

import com.calvifen.cookingApps.common.MCommon;
import com.calvifen.cookingApps.common_core.utils.ScreenReceiver;
import com.calvifen.cookingApps.common_core.utils.ShakeListener;
import com.zemariamm.appirater.AppiraterBase;

public abstract class ShakingActivity extends AppiraterBase implements ShakeListener.OnShakeListener{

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
		// The receiver is unregistered only in onDestroy, so it stays registered for the
		// activity's whole lifetime.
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
		super.onStop();
		//clean
		if(isShakeable && sListener != null)
			sListener.disconnect();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		connectShakerBis();
	}
	
	protected void connectShakerBis() {
		// mReceiver is dereferenced without a check, so this relies on onCreate having created it;
		// refreshContext points the listener at this activity before connecting.
		if(sListener != null && isShakeable && mReceiver.isUnlocked()) {
			sListener.refreshContext(this);
			sListener.connect();
		}
	}
	
	@Override
	protected void onDestroy() {
		if(mReceiver != null) {
			unregisterReceiver(mReceiver);
			mReceiver = null;
		}
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MCommon.handleApplicationClosing(this.getApplicationContext());
		if(isShakeable && sListener != null) {
			// Clearing the flag keeps the next onResume from reconnecting until it is set again,
			// as onRestart does.
			mReceiver.setUnlock(false); 
			sListener.disconnect();
		}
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
			// RecipeListActivity.onRestart reads this shared static flag and resets it to false.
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
			// Disconnecting before reactionOnShake makes each connection deliver one shake;
			// connectShaker or the next onResume reconnects.
			sListener.disconnect();
			reactionOnShake();
	    }
	}
	
	/**
	 * method used to invoke specific actions by inheriting classes..
	 */
	protected abstract void reactionOnShake();
	
}
