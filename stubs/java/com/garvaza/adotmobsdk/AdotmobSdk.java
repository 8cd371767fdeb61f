// Stand-in for the Adotmob location SDK's entry class (absent from the shipped source): started
// and stopped with the screens.
package com.garvaza.adotmobsdk;

import android.content.Context;

public class AdotmobSdk {
    private static boolean running;
    private final Context context;

    public AdotmobSdk(Context context) {
        this.context = context;
    }

    public void start() {
        running = true;
    }

    public void stop() {
        running = false;
    }
}
