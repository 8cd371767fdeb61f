/*
 * Background job that reads a list of geofence transitions from the "geofences" extra. It passes
 * each one to GeolocationHandler.handleGeofence with its request id and entering flag. Work
 * reaches it through enqueueGeofence under job id 1340, which is distinct from LocationJob's 1337.
 */
package com.garvaza.geolocationsdk.location.jobs;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.garvaza.geolocationsdk.location.data.GeofenceParcelable;

import preferences.PreferencesHelper;

import geolocation.GeolocationHandler;

import java.util.ArrayList;

public class GeofenceJob extends JobIntentService {
    public GeofenceJob(){
        Log.d("GeofenceService", "Job instantiation");
    }

    /**
     * JobIntentService requires the same job id for every enqueue of this class, and it processes
     * the queued intents one at a time.
     */
    public static void enqueueGeofence(Context context, Intent intent) {
        enqueueWork(context, GeofenceJob.class, 1340, intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.d("GeofenceService", "Destroying");
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        final Context context = this.getApplicationContext();
        final PreferencesHelper psh = new PreferencesHelper(context);


        final GeolocationHandler manager = new GeolocationHandler(psh);
        if (intent != null){
            try{
                if (intent.hasExtra("geofences")){
                    ArrayList<GeofenceParcelable> geofences = intent.getParcelableArrayListExtra("geofences");

                    // Null entries are skipped. Any exception while reading or walking the list is
                    // caught below and only logged, so the rest of that intent's geofences are not
                    // handled.
                    for (GeofenceParcelable fence : geofences){
                        if (fence != null){
                            manager.handleGeofence(fence.getRequestId(), fence.isEntering());
                        }
                    }
                }
            }
            catch (Exception ex){
                Log.e("GeofenceService", "Get the Parcelable Object is not working");
            }
        }
    }
}
