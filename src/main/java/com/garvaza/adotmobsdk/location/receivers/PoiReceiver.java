package com.garvaza.adotmobsdk.location.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.garvaza.adotmobsdk.location.jobs.PoiJob;

public class PoiReceiver extends BroadcastReceiver {
    public PoiReceiver() {
        Log.d("PoiReceiver", "Receiver created");
    }

    /**
     * The incoming intent is ignored; each broadcast enqueues a PoiJob with an empty intent.
     */
    public void onReceive(Context context, Intent ignored) {
        Intent poIntent = new Intent(context, PoiJob.class);
        PoiJob.enqueue(context, poIntent);
    }
}
