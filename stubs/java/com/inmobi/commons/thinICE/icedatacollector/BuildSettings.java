// Stand-in for the InMobi SDK's build settings (closed): a release build.
package com.inmobi.commons.thinICE.icedatacollector;

public final class BuildSettings {
    public static final boolean DEBUG = false;

    private BuildSettings() {
    }
}
