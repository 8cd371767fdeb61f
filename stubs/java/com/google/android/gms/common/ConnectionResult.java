// Stand-in for Google Play Services' ConnectionResult: the status codes the SDK compares with.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
}
