/*
 * Bootstraps the display ad SDK as a process-wide singleton on top of BaseConfigManager.
 * getInstance creates the one instance, which adds the supported iabFrameworks list to the
 * inherited sdkParameters. initialize then hands a site-specific remote configuration request to
 * the inherited configure, checks that a required library is on the classpath, and registers the
 * SDK. When configuration arrives, handleConfiguration sets up remote logging from the ad
 * parameters before delegating to the base class. The remaining overrides mostly delegate to
 * BaseConfigManager, and shouldLog lets error-level messages through even when logging is
 * disabled.
 */
package adsdk;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.web.BaseConfigManager;
import app.web.CoreSdkInfo;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import n4.q_2;

import remoteconfig.ConfigRequest;

public class AdDisplayManager extends BaseConfigManager implements logging.LogPolicy, adconfig.AdConfigProvider {

    /**
     * Static AdDisplayManager instance
     */
    @Nullable
    private static AdDisplayManager instance;

    /**
     * Fixed value returned by getRequestTimeout; nothing in this class changes it.
     */
    private int requestTimeout = 10000;

    /**
     * activation flag
     */
    private boolean enabled = true;

    static {
        // Runs once when the class is loaded, so the version banner is logged before any instance
        // exists; each placeholder token is swapped for the display or core SDK version or
        // revision.
        Log.d("SASLibrary", "[SmartAdServer] Smart-Display-SDK DISPLAY_VERSION (DISPLAY_REVISION) / Smart-Core-SDK CORE_VERSION (CORE_REVISION)"
                .replace("DISPLAY_VERSION", SdkInfo.getInstance().getVersion())
                .replace("DISPLAY_REVISION", SdkInfo.getInstance().getRevision())
                .replace("CORE_VERSION", CoreSdkInfo.getInstance().getVersion())
                .replace("CORE_REVISION", CoreSdkInfo.getInstance().getRevision()));
    }

    AdDisplayManager()
    {
        super();
        // Kept in the inherited sdkParameters map, so it is part of the parameters the base
        // manager works with from construction onward.
        final List iabFrameworks = Arrays.asList(1, 2, 3, 4, 5, 7);
        sdkParameters.put("iabFrameworks", iabFrameworks);
    }

    /**
     * Get the AdDisplayManager Singleton
     * @return ads manager
     */
    @NonNull
    public static synchronized AdDisplayManager getInstance() {
        // Lazily creates the instance; the synchronized static method keeps two threads from each
        // building one.
        if (AdDisplayManager.instance == null) {
            AdDisplayManager.instance = new AdDisplayManager();
        }

        return AdDisplayManager.instance;
    }

    @NonNull
    private ConfigRequest buildConfigRequest(int siteId) {
        final String VERSIONID_PLACEHOLDER = "VERSIONID_PLACEHOLDER";
        final String SITEID_PLACEHOLDER = "SITEID_PLACEHOLDER";

        // Fills the version segment with 3043 and the site segment with the decimal site id, so
        // siteId 1234 gives a path ending in 3043/1234.
        final String baseUrl = "https://mobileconfig.sascdn.com/api/config/VERSIONID_PLACEHOLDER/SITEID_PLACEHOLDER".replace(VERSIONID_PLACEHOLDER, "3043").replace(SITEID_PLACEHOLDER, "" + siteId);

        ConfigRequest request = new ConfigRequest(this, baseUrl, null);

        return request;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        // obj is not an AdDisplayManager object.
        if (!(obj instanceof AdDisplayManager)) {
            return false;
        }

        // Equality is decided by BaseConfigManager once the type matches, so hashCode must stay
        // derived from super.hashCode to remain consistent.
        return super.equals(obj);
    }

    @Override
    protected void handleConfiguration(@NonNull Map<String, Object> ownerParameters, @Nullable Map<String, Object> adParameters) {
        // The logger entry is used only when it is a Map; any other value under that key is
        // ignored and the remote logger is left unconfigured.
        if (adParameters != null && adParameters.containsKey("logger") && adParameters.get("logger") instanceof Map) {
            remotelog.RemoteLogger.getInstance().configure((Map) adParameters.get("logger"));
        }
        // 3043 matches the version segment used in buildConfigRequest.
        super.processConfiguration(ownerParameters, adParameters, new remotelog.RemoteLogFactory(), 3043);
    }

    /**
     * Initializes the SDK for the given site id and loads its remote configuration.
     * @param context This activity context
     * @param siteId Siteid to use for getting the publisher's config
     */
    public synchronized void initialize(@NonNull Context context, @IntRange(from = 1) int siteId) throws BaseConfigManager.InitializationException {

        // Configuration is started before the dependency check, so a missing library fails
        // initialize after configure has already been called.
        this.configure(context, siteId, this.buildConfigRequest(siteId));

        // Check that the ExoPlayer library is present
        try {
            // Creating this object forces its class to load; when the library is absent,
            // NoClassDefFoundError is turned into a RuntimeException with a readable message.
            q_2 exoPlayer = new q_2();
        }
        catch (NoClassDefFoundError e) {
            throw new RuntimeException("Missing dependency to the ExoPlayer library required by the Smart Display SDK. For more information please check the documentation: https://documentation.smartadserver.com/displaySDK/android/gettingstarted.html.");
        }

        registration.SdkRegistration.getInstance().register(context, SdkInfo.getInstance().getVersion(), "Smartadserver");
    }

    @Override
    public boolean isConfigured() {
        return super.isConfigured();
    }

    @Override
    public boolean shouldLog(@NonNull logging.Logger.Level status) {
        // Error-level messages pass even when logging is disabled; every other level needs
        // isLoggingEnabled.
        return (isLoggingEnabled() || status == logging.Logger.Level.ERROR);
    }

    @Override
    @Nullable
    public Location getLocation() {
        return super.getLocation();
    }

    @Override
    public int hashCode() {
        // Objects.hash of one value gives 31 plus that value, so equal managers still hash
        // equally.
        return Objects.hash(super.hashCode());
    }

    @Override
    @Nullable
    public String getBaseUrl() {
        return super.getBaseUrl();
    }

    @Override
    public boolean isLoggingEnabled() {
        return super.isLoggingEnabled();
    }

    public int getRequestTimeout() {
        return requestTimeout;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
