package adsdk;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Holds constant build details; AdDisplayManager logs them at class load and uses the version when
 * it registers.
 */
public class SdkInfo {

    /**
     * Instance of SDK Info (singleton)
     */
    @Nullable
    private static SdkInfo instance;

    /**
     * Version of the SDK
     */
    @NonNull
    public String getVersion() {
        return "7.14.0";
    }

    /**
     * Revision name
     */
    public String getRevision() {
        return "ad4c21dc";
    }

    /**
     * SDK platform name
     */
    @NonNull
    public String getPlatformName() {
        return "SDKAndroid";
    }

    /**
     * Debug build or not
     */
    public boolean isDebugBuild() {
        return false;
    }


    /**
     * Lazily created single instance; synchronized so concurrent first calls share it.
     */
    @NonNull
    public static synchronized SdkInfo getInstance() {
        if (SdkInfo.instance == null) {
            SdkInfo.instance = new SdkInfo();
        }

        return SdkInfo.instance;
    }
}
