// Stand-in for Google Mobile Ads / Ad Manager: extras for an ad network.
package com.google.android.gms.ads.mediation;

public interface NetworkExtras {
}
