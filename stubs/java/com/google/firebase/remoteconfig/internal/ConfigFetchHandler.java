// Stand-in for Firebase Remote Config: the default minimum interval between fetches (12 hours, in seconds).
package com.google.firebase.remoteconfig.internal;

public class ConfigFetchHandler {
    public static final long DEFAULT_MINIMUM_FETCH_INTERVAL_IN_SECONDS = 12 * 60 * 60;
}
