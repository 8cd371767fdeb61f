package com.calvifen.marmiton.old.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.MenuItem;

import com.calvifen.marmiton.activities.R;
import com.calvifen.marmiton.old.common.MCommon;

import java.io.IOException;

/**
 * This class gathers element used to detect if the device has been shaked and then notify the registered listener
 * 
 */
public class ShakeListener implements SensorEventListener 
{
	/******************/
	/* static members */
	/******************/
	private static final int FORCE_THRESHOLD 	= 500;
	private static final int TIME_THRESHOLD 	= 100;
	private static final int SHAKE_TIMEOUT 		= 500;
	private static final int SHAKE_DURATION 	= 2000;
	private static final int SHAKE_COUNT 		= 3;
	
	private static boolean displaySound 		= true;
	private static MediaPlayer mediaPlayer 		= null;
	private static boolean comeFromInitialization = false;

	/********************/
	/* non static members */
	/********************/
	private SensorManager mSensorManager 	= null;
	private Context ctx 					= null;
	private long mLastForce, mLastShake, mLastTime;
	private float rollingX, rollingY, rollingZ, mLastX, mLastY, mLastZ;
	private OnShakeListener mShakeListener 	= null;
	 
	
	private int mShakeCount;


	
	/************************/
	/* method implementation*/
	/************************/
	
	/**
	 * This interface defines a single method used to notify to the listener that the phone has been shaked
	 * 
	 */
	public interface OnShakeListener {
        public void onShake();
    }
	
	/**
	 *  Constructor 
	 *  
	 * @param  context the context where the shake callback will be done
	 */
	public ShakeListener(Context context) {
		mSensorManager = null;
		ctx = null;
		mLastX = -1;
		mLastY = -1;
		mLastZ = -1;
		mShakeCount = 0;
		rollingX = 0;
		rollingY = 0;
		rollingZ = 0;
		mShakeListener = null;
		// Store context and initialize variables
		ctx = context;
		rollingX = 0;
		rollingY = 0;
		rollingZ = 0;
		
		if (mediaPlayer == null) {
			mediaPlayer = MediaPlayer.create(context, R.raw.shaker_sound);
			comeFromInitialization = true;
		}
		// Get sensor manager
		mSensorManager = (SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE);
		
		// Initialize the displaySound boolean according to the shared preferences value
		getSynchronizedDisplaySoundValue(ctx);
	}
	
	/**
	 * This method set the callback that will be raised when the phone should be shaked
	 * 
	 * @param  listener  the callback
	 */
	public void setShakeListener(OnShakeListener listener){
        mShakeListener = listener;
    }
	
	/**
	 * This method actualise the context used by the shakeListener
	 * 
	 * @param ctx	the context where the shakeListener is initialized
	 */
	public void refreshContext(Context ctx){
		this.ctx = ctx;
	}
	
	/**
	 * This method unregister the shakeListener
	 */
	public void disconnect(){
		// Unregister
		mSensorManager.unregisterListener(this);
	}
	
	/** 
	 *  When the accuracy is changed
	 *  
	 *  @param sensor			the sensor to be updated
	 *  @param accuracy			the current accuracy
	 */
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}	
	
	/** 
	 *  This method demand to calculate if the phone has been shaked or not
	 *  
	 *  @param event    event raised by the OS
	 */
	public void onSensorChanged(SensorEvent event) {
		// On ne fait le controle du shake que si l'application est visible
		float x, y, z;
		float speed;
		long now, diff;
		
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER && !MCommon.applicationOnBackground) {
			// Get time
			now = System.currentTimeMillis();
			// Check timeout and reset if the shake was too slow
			if ((now - mLastForce) > SHAKE_TIMEOUT) {
				mShakeCount = 0;
			}
			// Get sensor data
			x = event.values[0] - rollingX;
			y = event.values[1] - rollingY;
			z = event.values[2] - rollingZ;
			// Is it time to check shake ?
			diff = (now - mLastTime);
			if (diff > TIME_THRESHOLD) {
				// Check speed
				if (!MCommon.applicationOnBackground) {
					speed = Math.abs(x + y + z - mLastX - mLastY - mLastZ) / diff * 10000;
					float xChangement = Math.abs(mLastX - x);
					float yChangement = Math.abs(mLastY - y);
					float zChangement = Math.abs(mLastZ - z);

					Log.i("Shake - ", Float.toString(xChangement) + " " + Float.toString(yChangement) + " " + Float.toString(zChangement));
					if (speed > FORCE_THRESHOLD) {
						if ((++mShakeCount >= SHAKE_COUNT) && (now - mLastShake > SHAKE_DURATION)) {
							// Shake detected !
							mLastShake = now;
							mShakeCount = 0;
							// Fire an event (after double check if it hasn't been destroyed)
							if (mShakeListener != null) {

								if (mediaPlayer != null) {
									// We check if the sound should be played
									if (displaySound) {
										// Restart from the begining of the mediaPlayer file if the shake callback has already been done
										// Only if we are not processing after initialization, as prepare has already been done
										if (!comeFromInitialization) {
											try {
												mediaPlayer.prepare();
												// Next call will not be the first of the android experience
												comeFromInitialization = false;
											} catch (IllegalStateException e) {
												releaseSoundResource();
												mediaPlayer = MediaPlayer.create(ctx, R.raw.shaker_sound);
											} catch (IOException e) {
												releaseSoundResource();
												mediaPlayer = MediaPlayer.create(ctx, R.raw.shaker_sound);
											}
										} else {
											// Next call will not be the first of the android experience
											comeFromInitialization = false;
										}
										// Check we are in the good activity
										boolean isAutomatableActivity = MCommon.isShakeable(ctx);
										boolean isSoundAvailableOnCurrentActivity = MCommon.isShakeSoundEnable(ctx);
										
										if (!mediaPlayer.isPlaying()
												&& !MCommon.applicationOnBackground
												&& isAutomatableActivity
												&& isSoundAvailableOnCurrentActivity) {
											mediaPlayer.start();
										}
									}
								}
								// Check we are in the good activity
								if (!MCommon.applicationOnBackground) {
									mShakeListener.onShake();
								}
							}
						}
						mLastForce = now;
					}
					mLastTime = now;
					mLastX = x;
					mLastY = y;
					mLastZ = z;
				}
			}
		}
	}
	
	/**
	 * This method registers the shakeListener on the accelerometer
	 */
	public void connect(){
		// register
		mSensorManager.registerListener(
				this,
				mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);
	}
	
	/**
	 * This method releases the SensorManager when the object is finalized
	 */
	public void finalize(){
		mSensorManager = null;
	}
	
	/**
	 * This method set the right icon in the menu method according to the sound should be displayed or not
	 * 
	 * @param item the item to modify
	 */
	public static void setMenuIconWithSoundStatus(MenuItem item){
		if (item != null) {
			if (!displaySound) {
				item.setTitle(R.string.activate_shaker_sound);
			} else {
				item.setTitle(R.string.cut_shaker_sound);
			}
		}
	}
	
	/**
	 * This method set the right icon in the menu method according to the sound should be displayed or not
	 * 
	 * @param item the item to modify
	 * @param ctx  the context for shared preferences
	 */
	public static void synchronizeMenuIconWithNewSoundStatus(Context ctx, MenuItem item){
		// Modify the boolean
		displaySound = !displaySound;
		
		// We store the value of the boolean in the shared preferences, in order to know the right value in the other activities
		
		// Modify the icon
		setMenuIconWithSoundStatus(item);
		
		SharedPreferences settings = ctx.getSharedPreferences("shakerSound", Context.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();

			if (editor != null) {
				editor.putBoolean("displaySound", displaySound);

				editor.commit();
			}
		}
	}
	
	/**
	 * This method set the global boolean on the value in shared Preferences
	 * 
	 * @param ctx	the context for shared preferences
	 */
	private static void getSynchronizedDisplaySoundValue(Context ctx){
		SharedPreferences settings = ctx.getSharedPreferences("shakerSound", Context.MODE_PRIVATE);
		if (settings != null) {
			displaySound = settings.getBoolean("displaySound", true);
		}
	}
	
	/**
	 * This method releases the shared sound resource
	 */
	public static void releaseSoundResource(){
		if (mediaPlayer != null) {
			try {
				mediaPlayer.stop();
			} catch (IllegalStateException e) {
				Log.i("finalize - IllegalStateException", e.toString());
			} finally {
				mediaPlayer.release();
				comeFromInitialization = true;
				mediaPlayer = null;
				
			}
		}		
	}
	/**
	 * This method reinitializes the shake sound with the given context
	 * 
	 * @param ctx the context of the activity (needed by the mediaPlayer)
	 */
	public void resetShakeSound(Context ctx){
		this.ctx = ctx;
		// Onetime create the media player.
		releaseSoundResource();

		mediaPlayer = MediaPlayer.create(ctx, R.raw.shaker_sound);
	}
	
}
