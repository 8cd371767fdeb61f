// Stand-in for Google Mobile Ads / Ad Manager: a custom event adapter.
package com.google.android.gms.ads.mediation.customevent;

public interface CustomEvent {
}
