package com.calvifen.marmiton.old.activities;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.KeyEvent;

import com.calvifen.marmiton.activities.HomeActivity;
import com.calvifen.marmiton.activities.NetMetrixActivity;
import com.calvifen.marmiton.activities.RecipeActivity;
import com.calvifen.marmiton.old.ScreenReceiver;
import com.calvifen.marmiton.old.SoundManager;
import com.calvifen.marmiton.old.common.MCommon;
import com.calvifen.marmiton.old.utils.ShakeListener;
import com.calvifen.marmiton.util.UrlGenerator;

import java.net.URL;

/** ShakingActivity is extended by all activities
 * that can access to sounds of the application
 */
public abstract class ShakingActivity extends NetMetrixActivity
implements ShakeListener.OnShakeListener{
	
	protected boolean isShakeable = false;
	
	protected ShakeListener sListener = null;
	protected ScreenReceiver mReceiver = null;
	
	protected boolean avaible = false;

	/** All activities that extend this one
	 * can access to the global application sounds.
	 * There are the accelerometer capability, and multimedia sound,
	 * sharing with SoundManager
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//Ajout des thématiques dans cette liste
		avaible = this instanceof HomeActivity || this instanceof RecipeActivity;
		if(avaible){
			//get the shake listener
			sListener = new ShakeListener(getApplicationContext());
			
			//get the receiver
			mReceiver = new ScreenReceiver(this);
			
			//get the sound manager
			SoundManager.initSoundManager(getApplicationContext());
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		if(avaible){
			if(sListener!= null)	sListener.setShakeListener(this);
		}
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		if(avaible){
			// Marks the screen as unlocked. onPause clears this, and connectShakerBis connects
			// only while it is set.
			if(mReceiver!=null)	mReceiver.setUnlock(true);
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if(avaible){
			if(isShakeable && sListener != null){
				sListener.disconnect();
				
			}
		}
	}
	
	@Override
	protected void onResume() {
		// Computed before super.onResume and used by connectShakerBis just after.
		if(avaible){
			isShakeable = MCommon.isShakeable(this);
		}
		
		super.onResume();
	
		if(avaible){
			connectShakerBis();
		}
	}
	
	/** Connect the shake listener if the flag
	 * isShakeable is set
	 */
	protected void connectShakerBis(){
		if(isShakeable){
			IntentFilter filter = new IntentFilter(Intent.ACTION_USER_PRESENT);
			// Registered only when isShakeable, and onPause unregisters under the same flag. The
			// flag must not change between onResume and onPause, or unregisterReceiver throws
			// IllegalArgumentException.
			registerReceiver(mReceiver, filter);
			if (sListener != null && mReceiver.isUnlocked() && isShakeable){
				sListener.refreshContext(this);
				sListener.connect();
			}
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if(avaible){
			if(isShakeable){
				unregisterReceiver(mReceiver);
			}
			
			MCommon.handleApplicationClosing(getApplicationContext());
			
			if(mReceiver!=null)	mReceiver.setUnlock(false);
			if(sListener!=null)	sListener.disconnect();
		}
	}
	
	/** Connect the shake listener without
	 * checking the flag isShakeable
	 * Allow to make a temporarily connection
	 */
	public void connectShaker(){
		if(sListener != null){
			sListener.resetShakeSound(this);
			sListener.connect();
		}
	}
	
	@Override
	public void onShake() {
		if((isShakeable) && sListener != null){
			// Disconnecting first makes one shake open one recipe. The listener reconnects on the
			// next onResume.
			sListener.disconnect();
			reactionOnShake();
		}
	}
	
	protected void reactionOnShake(){
		
		Intent intent = new Intent(ShakingActivity.this,RecipeActivity.class);
		URL url = UrlGenerator.getRandomRecipe();
		// With no random recipe URL, nothing is started.
		if(url!=null){
			Bundle bundle = new Bundle();
			bundle.putString("recipe_url_pattern",url.toString());
			intent.putExtras(bundle);
			startActivity(intent);
			overridePendingTransition(0,0);
		}
	}

	/** All activities that extends this one
	 * can control the sound of the multimedia
	 * (media) sound
	 */
	@Override
	public boolean onKeyUp(int keyCode, @NonNull KeyEvent event) {
		boolean value = true;
		if(avaible){
			// Volume keys are handled on key up only. All other keys go to super.
			switch(keyCode){
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				SoundManager.lowMultimediaSound();
				break;
				case KeyEvent.KEYCODE_VOLUME_UP:
					SoundManager.raiseMultimediaSound();
				break;
				default:
					value = super.onKeyUp(keyCode, event);
			}
		}else{
			value = super.onKeyUp(keyCode, event);				
		}
		
		return value;
	}
}
