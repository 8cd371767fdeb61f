// Stand-in for the Ogury SDK: start keeps the configuration; ads load only after it. No network.
package com.ogury.sdk;

public class Ogury {
    private static OguryConfiguration configuration;

    public static void start(OguryConfiguration oguryConfiguration) {
        configuration = oguryConfiguration;
    }

    public static boolean isStarted() {
        return configuration != null;
    }
}
