/*
 * Tracks whether the device is unlocked and, once the user unlocks it, reconnects the shaker of
 * the activity it was built with. The constructor seeds the flag from the keyguard state.
 * onReceive sets it on ACTION_USER_PRESENT and then calls connectShaker on the stored context if
 * it is a ShakingListActivity or ShakingActivity.
 */
package com.calvifen.cookingApps.common_core.utils;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.calvifen.cookingApps.common_core.ShakingActivity;
import com.calvifen.cookingApps.common_core.ShakingListActivity;

/**
 * Class used to manage the screen of the phone<br>
 * It modifies the booleans according the unlock or lock phone status
 *
 */
public class ScreenReceiver extends BroadcastReceiver {

	private boolean isDeviceUnlock = false;
	private Context ctx = null;
	private KeyguardManager kgManager = null;
	
	public ScreenReceiver(Context c_ctx) {
		super();
		this.ctx = c_ctx;
		this.kgManager = (KeyguardManager) ctx.getSystemService(Context.KEYGUARD_SERVICE);
		// inKeyguardRestrictedInputMode is true while the lock screen blocks input, so the flag
		// starts false on a locked device.
		this.isDeviceUnlock = !kgManager.inKeyguardRestrictedInputMode();
	}


	@Override
	public void onReceive(Context context, Intent intent) {
		Log.v("Home Screen","onReceive()");
	    if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
	       this.isDeviceUnlock = true;
	       if( this.ctx != null ){
	    	   // The checks form an else-if chain, so at most one connectShaker call runs per
	    	   // broadcast.
	    	   if( this.ctx instanceof ShakingListActivity){
	    		   ((ShakingListActivity)this.ctx).connectShaker();
	    	   }else if( this.ctx instanceof ShakingActivity){
	    		   ((ShakingActivity)this.ctx).connectShaker();
	    	   }
	       }  	      
	    }
	}

	public boolean isUnlocked(){
		return this.isDeviceUnlock;
	}

	public void setUnlock(boolean b_isDeviceUnlock){
		this.isDeviceUnlock = b_isDeviceUnlock;
	}

	public void finalize(){
		this.ctx = null;
		this.kgManager = null;
	}

}
