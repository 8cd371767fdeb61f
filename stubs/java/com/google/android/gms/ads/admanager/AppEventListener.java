// Stand-in for Google Mobile Ads / Ad Manager: the listener of app events that an ad creative sends.
package com.google.android.gms.ads.admanager;

public interface AppEventListener {
    void onAppEvent(String name, String data);
}
