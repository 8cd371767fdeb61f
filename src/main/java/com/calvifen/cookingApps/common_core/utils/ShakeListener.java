/*
 * Detects shakes from accelerometer events. When enough strong motions arrive close together, it
 * plays a sound and calls the registered OnShakeListener. connect registers the listener with the
 * sensor manager and disconnect unregisters it, while onSensorChanged keeps the previous sample
 * and timing state between events. The MediaPlayer, its initialization flag and the sound on/off
 * setting are static, so all instances share one player and one setting. The constructor loads
 * that setting from the shakerSound preferences, and synchronizeMenuIconWithNewSoundStatus toggles
 * and saves it.
 */
package com.calvifen.cookingApps.common_core.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.MenuItem;

import com.calvifen.cookingApps.common.MCommon;

import java.io.IOException;

/**
 * Shaker implementation
 *
 */
public class ShakeListener implements SensorEventListener {
    /**
     * Speed is the change in the summed axis values divided by the elapsed ms, times 10000, and a
     * motion counts as strong only above this value.
     */
    private static final int FORCE_THRESHOLD = 500;
    private static final int TIME_THRESHOLD = 100;
    private static final int SHAKE_TIMEOUT = 500;
    private static final int SHAKE_DURATION = 2000;
    private static final int SHAKE_COUNT = 3;

    private SensorManager mSensorManager = null;
    private Context ctx = null;
    private static MediaPlayer mp = null;
    private static boolean comeFromInitialization = false; 
    private float mLastX=-1.0f, mLastY=-1.0f, mLastZ=-1.0f;
    private long mLastTime;
    private OnShakeListener mShakeListener;
    private int mShakeCount = 0;
    private long mLastShake;
    private long mLastForce;
    private static boolean displaySound = true;
    final private float kFilteringFactor = 0.2f;
    
    private float rollingX = 0f;
    private float rollingY = 0f;
    private float rollingZ = 0f;
    
    public interface OnShakeListener
    {
        public void onShake();
    }
    
    public ShakeListener(Context _ctx)
    {
        this.ctx = _ctx;
        this.rollingX = 0f;
        this.rollingY = 0f;
        this.rollingZ = 0f;
        // Only the first instance creates the player, and only once a RessourceIdentifiers
        // instance is set; later instances reuse the static player.
        if( mp == null && RessourceIdentifiers.getMyResourceIdentifiers() != null ){
        	mp = MediaPlayer.create( _ctx, RessourceIdentifiers.getMyResourceIdentifiers().getRawShakerSoundIdentifier() ); 
        	comeFromInitialization = true;
        }
        mSensorManager = (SensorManager) ctx.getSystemService( Context.SENSOR_SERVICE );
        getSynchronizedDisplaySoundValue(ctx); 
    }    
    
    public void setShakeListener(OnShakeListener listener)
    {
        mShakeListener = listener;
    }
    
    public void refreshContext( Context _ctx ){
    	this.ctx = _ctx;
    }
    
    public void disconnect(){
        mSensorManager.unregisterListener( this );
    }
    
    
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {		
	}
	
	public void onSensorChanged( SensorEvent event ){
		
		if( event.sensor.getType() != Sensor.TYPE_ACCELEROMETER || MCommon.applicationOnBackground ){
			return;
		}

		long now = System.currentTimeMillis(); //Get le temps actuel
		// A streak restarts if more than SHAKE_TIMEOUT ms passed since the last strong motion, so
		// strong motions must come within 500 ms of each other to add up.
		if ((now - mLastForce) > SHAKE_TIMEOUT) { mShakeCount = 0;};


        float currentDataX = event.values[0]-rollingX;
        float currentDataY = event.values[1]-rollingY;
        float currentDataZ = event.values[2]-rollingZ;


		long diffTime = (now - mLastTime);
		if (diffTime > TIME_THRESHOLD && ! MCommon.applicationOnBackground ) {//Si le temps entre les SensorChanged est supérieur à TIME_THRESHOLD
			// Example: a summed change of 6 over 120 ms gives 6/120*10000 = 500, which is not
			// above the threshold; a change of 7 gives about 583, which counts.
			float speed = Math.abs(currentDataX + currentDataY + currentDataZ - mLastX - mLastY - mLastZ) / diffTime * 10000;
            float deltaX = Math.abs(mLastX-currentDataX);
            float deltaY = Math.abs(mLastY-currentDataY);
            float deltaZ = Math.abs(mLastZ-currentDataZ);

            Log.i("Shake - ",Float.toString(deltaX) + " " + Float.toString(deltaY) + " " + Float.toString(deltaZ));

			if (speed > FORCE_THRESHOLD) { //Si la vitesse dépasse FORCE_THRESHOLD
				// The pre-increment counts this motion first. The third motion in a streak fires,
				// unless a shake already fired within SHAKE_DURATION ms; in that case the count
				// keeps growing and fires on the first strong motion after 2000 ms.
				if ((++mShakeCount >= SHAKE_COUNT) && (now - mLastShake > SHAKE_DURATION)) { //Si assez de secousses et pas de secousse récente
					mLastShake = now;
					mShakeCount = 0;
					if (mShakeListener != null) {
						if( mp != null && displaySound ){
							// MediaPlayer.create returns a prepared player, and the flag is set
							// alongside it, so prepare runs only when the flag is false. If
							// prepare fails, the player is released and recreated.
							if( !comeFromInitialization ) {
								try {
									mp.prepare();
									comeFromInitialization = false;
								}catch (IllegalStateException | IOException e){
								    //only security
									releaseSoundResource();
									mp = MediaPlayer.create( this.ctx , RessourceIdentifiers.getMyResourceIdentifiers().getRawShakerSoundIdentifier() );
								}
							}

							// start is skipped while the sound still plays, so rapid shakes do not
							// restart it.
							if(  !mp.isPlaying() && ! MCommon.applicationOnBackground ) {
								mp.start();
							}
						}
						if( ! MCommon.applicationOnBackground ){
							mShakeListener.onShake();
						}
					}
				}
				// Refreshing this on every strong motion keeps the streak alive for the timeout
				// check above.
				mLastForce = now;
			}
			// The last values and time move on only after more than TIME_THRESHOLD ms, so speed
			// compares samples at least 100 ms apart rather than consecutive events.
			mLastTime = now;
			mLastX = currentDataX;
			mLastY = currentDataY;
			mLastZ = currentDataZ;
		}		
	}
	
    public void connect()
    {
        Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mSensorManager.registerListener( this , sensor, SensorManager.SENSOR_DELAY_NORMAL);
    }
    
    public void finalize(){
        mSensorManager = null;
    } 
    
    /**
     * The icon and title show the action the item will perform: with sound off they offer to
     * activate it, and with sound on they offer to cut it.
     */
    public static void setMenuIconWithSoundStatus( MenuItem item ){
    	if( item != null ){
    		if( ! displaySound ){
            	item.setIcon( android.R.drawable.ic_lock_silent_mode_off );   
            	item.setTitle( RessourceIdentifiers.getMyResourceIdentifiers().getActivateShakerSoundStringIdentifier() );
            }else{
            	item.setIcon( android.R.drawable.ic_lock_silent_mode );  
            	item.setTitle(RessourceIdentifiers.getMyResourceIdentifiers().getCutShakerSoundStringIdentifier());
            }
    	}    	
    }
    
    /**
     * The shared flag flips before the item is redrawn, and the new value is saved under
     * displaySound, which the constructor reads back with a default of true.
     */
    public static void synchronizeMenuIconWithNewSoundStatus( Context context, MenuItem item ){
    	displaySound = ! displaySound;
    	setMenuIconWithSoundStatus( item );

    	SharedPreferences settings = context.getSharedPreferences( "shakerSound", 0 );

        if( settings != null ){
        	SharedPreferences.Editor editor = settings.edit();
        	if( editor != null ){
        		editor.putBoolean( "displaySound", displaySound );
        		editor.commit();   
        	} 
        }    	
    }
    
    private static void getSynchronizedDisplaySoundValue(Context context){
    	SharedPreferences settings = context.getSharedPreferences( "shakerSound", 0 );    	
        if( settings != null ){
        	displaySound = settings.getBoolean( "displaySound", true );  
        }     	
    }
    
    
    /**
     * The finally block releases and clears the player even if stop throws in a state where
     * stopping is not allowed. It also sets the flag so that the next player, built by create, is
     * treated as prepared.
     */
    public static void releaseSoundResource(){
    	if( mp != null ){
    		try{
    			mp.stop();
    		}catch( IllegalStateException e ){
    			Log.i("finalize - IllegalStateException",e.toString());
    			//only security     		
    		}finally{
    			mp.release();
        		comeFromInitialization = true;
        		mp = null;
    		}

    	}
    }
    
    /**
     * The given context becomes this listener's context and is used to build a fresh shared
     * player.
     */
    public void resetShakeSound( Context _ctx ){
    	this.ctx = _ctx;
    	releaseSoundResource();
    	mp = MediaPlayer.create( _ctx, RessourceIdentifiers.getMyResourceIdentifiers().getRawShakerSoundIdentifier() );
    }
    


}
