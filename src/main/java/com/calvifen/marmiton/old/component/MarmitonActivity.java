package com.calvifen.marmiton.old.component;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.calvifen.marmiton.activities.NetMetrixActivity;

/**
 * Base of the old screens. It tells whether the screen comes back from the screen being turned off (so that the
 * ads are not reloaded for it), and whether it is running (between onResume and onPause).
 */
public abstract class MarmitonActivity extends NetMetrixActivity {
	protected boolean running = false;
	protected boolean startActivityForResult = false;
	private boolean comeFromScreenOff = false;
	private final BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			comeFromScreenOff = true;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
	}

	@Override
	protected void onResume() {
		super.onResume();
		running = true;
	}

	@Override
	protected void onPause() {
		running = false;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(screenOffReceiver);
		super.onDestroy();
	}

	public boolean isComeFromScreenOff() {
		return comeFromScreenOff;
	}

	public void resetComeFromScreenOff() {
		comeFromScreenOff = false;
	}
}
