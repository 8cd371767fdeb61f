/*
 * Steps the music stream volume one notch down or up and shows the system volume UI.
 * initSoundManager must run first, or both adjust methods do nothing.
 */
package com.calvifen.marmiton.old;

import android.content.Context;
import android.media.AudioManager;

public class SoundManager {

    private static AudioManager aManager = null;

    public static void initSoundManager(Context ctx) {
        if (aManager == null) {
            // The first context passed in supplies the manager, and later calls keep it.
            aManager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
        }
    }

    public static void lowMultimediaSound() {
        if (aManager != null) {
            aManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
        }
    }

    public static void raiseMultimediaSound() {
        if (aManager != null) {
            aManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
        }
    }

}
