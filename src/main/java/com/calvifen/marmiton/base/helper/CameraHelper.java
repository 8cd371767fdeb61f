/*
 * Reports whether the device offers a camera, a flash or autofocus, and switches the flash of an
 * open legacy Camera between torch and off. Each check returns false for a null context.
 */
package com.calvifen.marmiton.base.helper;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;

public class CameraHelper {

    public static boolean hasCamera(Context context) {
        // Requires both the declared camera feature and at least one camera reported by
        // Camera.getNumberOfCameras.
        return context != null
                && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)
                && Camera.getNumberOfCameras() > 0;
    }

    public static boolean hasFlashlight(Context context) {
        return context != null && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    public static boolean hasAutofocus(Context context) {
        return context != null && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS);
    }

    /**
     * Reads the current parameters, changes only the flash mode and writes them back; the change
     * takes effect only through setParameters. A null camera is ignored.
     */
    public static void updateFlashlight(Camera camera, boolean isOn) {
        if (camera != null) {
            if (isOn) {
                Camera.Parameters params = camera.getParameters();
                params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(params);
            } else {
                Camera.Parameters params = camera.getParameters();
                params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(params);
            }
        }
    }
}
