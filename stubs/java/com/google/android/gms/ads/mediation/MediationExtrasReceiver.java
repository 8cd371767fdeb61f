// Stand-in for Google Mobile Ads / Ad Manager: a mediation adapter that takes extras.
package com.google.android.gms.ads.mediation;

public interface MediationExtrasReceiver {
}
