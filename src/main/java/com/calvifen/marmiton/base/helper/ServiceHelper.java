/*
 * Reports whether a service of the given class appears in the ActivityManager's running-service
 * list, matched by fully qualified class name, with no cap on the list size.
 */
package com.calvifen.marmiton.base.helper;

import android.app.ActivityManager;
import android.content.Context;

public class ServiceHelper {

    public static boolean isMyServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
