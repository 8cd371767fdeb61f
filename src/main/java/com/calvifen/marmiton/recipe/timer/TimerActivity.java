/*
 * Hosts a TimerFragment and forwards countdown updates to it. onCreate reads the source recipe id
 * from the "bundle" extra. getMockupFragment reads the timer's recipe id and initial time from the
 * same extra and builds the fragment. The TimerBroadcastReceiver gets this activity as listener in
 * onResume and loses it in onPause, so updates reach the screen only while it is resumed. Back
 * navigation opens the timer's own recipe when it differs from the recipe the user came from.
 */
package com.calvifen.marmiton.recipe.timer;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

import com.calvifen.marmiton.base.controller.MockupFragmentActivity;
import com.calvifen.marmiton.base.helper.ActivityStarter;
import com.calvifen.marmiton.base.helper.Log;
import com.calvifen.marmiton.recipe.content.ContentActivity;

public class TimerActivity extends MockupFragmentActivity implements TimerBroadcastReceiver
        .TimerBroadcastReceiverListener {

    private TimerFragment timerFragment;
    private TimerBroadcastReceiver receiver;
    /**
     * Stays 0 when the intent has no bundle and is -1 when the bundle lacks the key. It is set in
     * getMockupFragment, not in onCreate.
     */
    private int associatedRecipeId;
    /**
     * Stays 0 without a bundle and is -1 when the bundle lacks "timer_source_recipe".
     */
    private int sourceRecipeId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d("MARMITON", "Activity - onCreate - (" + getClass().getSimpleName() + ")");

        // Created once, so onResume and onPause register and unregister the same instance.
        receiver = new TimerBroadcastReceiver();

        Intent intent = getIntent();
        Bundle args = intent.getBundleExtra("bundle");

        if (args != null) {
            sourceRecipeId = args.getInt("timer_source_recipe", -1);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.d("MARMITON", "Activity - onResume - (" + getClass().getSimpleName() + ")");

        IntentFilter intentFilter = new IntentFilter(TimerBroadcastReceiver.ACTION_UPDATE_TIMER);
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        // The listener is attached before registering, so the first broadcast already has a
        // target. onPause clears it before unregistering.
        receiver.setListener(this);
        registerReceiver(receiver, intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();

        Log.d("MARMITON", "Activity - onPause - (" + getClass().getSimpleName() + ")");

        receiver.setListener(null);
        unregisterReceiver(receiver);
    }

    /*
    Menu management
     */

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue = true;

        switch (item.getItemId()) {

            case android.R.id.home:
                onBackPressed();
                break;

            default:
                retValue = super.onOptionsItemSelected(item);
                break;
        }

        return retValue;
    }

    @Override
    public void onBackPressed() {
        // For example, a timer for recipe 12 opened from recipe 7 passes this test, so it starts
        // the content screen for recipe 12 and finishes itself. Opened from recipe 12, it falls
        // back to the normal back behaviour.
        if (associatedRecipeId >= 0 && associatedRecipeId != sourceRecipeId && timerFragment !=
                null) {
            // getParent is non-null only when this activity is embedded in another one.
            if (getParent() != null && getParent() instanceof ContentActivity) {
                getParent().finish();
            }

            ActivityStarter.startContentActivity(timerFragment, associatedRecipeId, 14);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected Fragment getMockupFragment() {
        Intent intent = getIntent();
        Bundle args = intent.getBundleExtra("bundle");
        // Stays 0 without a bundle and becomes -1 when the bundle lacks the key.
        int timerTime = 0;

        if (args != null) {
            associatedRecipeId = args.getInt("timer_recipe", -1);
            timerTime = args.getInt("timer_initial_time", -1);
        }

        timerFragment = TimerFragment.newInstance(associatedRecipeId, timerTime);
        return timerFragment;
    }

    /*
    TimerBroadcastReceiverListener callback
     */

    @Override
    public void onTimerUpdate(int timeStart, int timeLeft) {
        // Only the remaining time is passed on; timeStart is not used here.
        if (mockupFragment != null && mockupFragment instanceof TimerFragment) {
            ((TimerFragment) mockupFragment).updateTimer(timeLeft);
        }
    }

}
