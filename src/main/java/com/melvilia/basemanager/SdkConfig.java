package com.melvilia.basemanager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.altbeacon.beacon.Region;

import org.altbeacon.beacon.Identifier;

import config.BaseSdkConfig;

import throttle.DeviceUtils;

import java.util.Optional;

import collection.RegionList;

/**
 * Holds the SDK configuration read from the shared preferences and the application metadata.
 */
public class SdkConfig extends BaseSdkConfig {

    /** Production endpoint. */
    public static final Uri PROD_URL = Uri.parse("https://sdk.vendor.example/api");

    /** Development endpoint. */
    public static final Uri DEV_URL = Uri.parse("https://sdk-dev.vendor.example/api");

    /**
     * Not assigned anywhere else in this class, so isStarted() returns this initial false.
     */
    private boolean started = false;

    // Keys
    private String appId;
    private String appSecret;
    private String token;
    private String userAgent;
    private String packageName;
    private String appName;
    private String appVersion;
    private Point screenSize;
    private String sanitizedAppName;
    private boolean locationFlag;

    // Parameters
    private long bgScanPeriod;
    private long bgScanDuration;
    /**
     * Used instead of bgScanPeriod on Huawei devices from Android P; see getBgScanPeriod().
     */
    private long bgScanPeriodHuawei;
    private long fgScanDuration;
    private long fgScanPeriod;
    private long trackingAuthInterval;
    private RegionList regions;
    private int startRanging;
    private long debouncerDelay;

    // Public

    /**
     * Builds an SDK configuration object.
     *
     * @param context application context
     * @param appId application identifier
     * @param appSecret application secret
     * @param token installation token
     */
    public SdkConfig(final Context context, final String appId, String appSecret, String token) {
        // Stored parameters and regions load first; they read only the shared preferences, not the
        // fields set below.
        loadParameters(context);
        loadRegions(context);

        // Falls back to "unknown" when the package name is null.
        this.packageName = Optional.ofNullable(context.getPackageName()).orElse("unknown");
        this.appName = Optional.of(context.getResources().getText(context.getResources().getIdentifier("app_name", "string", context.getPackageName())).toString()).orElse("unknown");
        this.sanitizedAppName = DeviceUtils.stripAccents(this.appName);
        this.appVersion = getVersionName(context);
        this.locationFlag = DeviceUtils.hasBluetoothLe(context);
        DeviceUtils.getDisplayMetrics(context);
        this.screenSize = DeviceUtils.getScreenSize(context);

        this.appId = appId;
        this.appSecret = appSecret;
        this.token = token;
        // Must come after sanitizedAppName and appVersion are set. The format is "<system agent>
        // <name>/<version> sdkv/1.8.2", e.g. name "Cafe" and version "2.0" give "... Cafe/2.0
        // sdkv/1.8.2".
        this.userAgent = System.getProperty("http.agent") + " " + sanitizedAppName + "/" + appVersion + " sdkv/1.8.2";
    }


    /**
     * Returns the application name.
     *
     * @return app name
     */
    public String getAppName() {
        return appName;
    }

    /**
     * Returns authentication token.
     *
     * @return user token.
     */
    public String getToken() {return token;}

    /**
     * Returns the application secret key.
     *
     * @return app secret
     */
    public String getAppSecret() {
        return appSecret;
    }

    /**
     * Returns the version of the app.
     *
     * @return app version
     */
    public String getAppVersion() {
        return appVersion;
    }


    /**
     * Returns beacon background scan duration.
     *
     * @return bg scan duration in ms
     */
    public long getBgScanDuration() {
        return bgScanDuration;
    }

    /**
     * Returns beacon background scan period.
     *
     * @return bg scan period in ms
     */
    public long getBgScanPeriod() {
        // The manufacturer match ignores case. The Huawei period applies only from API 28 (Android
        // P), and it defaults to 20 minutes instead of 5.
        if("huawei".equalsIgnoreCase(Build.MANUFACTURER.toLowerCase()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
            return bgScanPeriodHuawei;
        } else {
            return bgScanPeriod;
        }

    }

    /**
     * Returns beacon detection debouncer time.
     *
     * @return debouncer time in ms
     */
    public long getDebouncerDelay() {
        return debouncerDelay;
    }

    /**
     * Returns beacon foreground scan duration.
     *
     * @return fg scan duration in ms
     */
    public long getFgScanDuration() {
        return fgScanDuration;
    }

    /**
     * Returns beacon foreground scan period.
     *
     * @return fg scan period in ms
     */
    public long getFgScanPeriod() {
        return fgScanPeriod;
    }

    /**
     * Returns the SDK local application ID.
     *
     * @return app identifier
     */
    public String getAppId() {
        return appId;
    }

    /**
     * Returns Application bundle name (e.g., com.example.app).
     *
     * @return application bundle name
     */
    public String getPackageName() {
        return packageName;
    }

    /**
     * Returns regions to scan.
     *
     * @return region list
     */
    public RegionList getRegions() {
        return regions;
    }

    /**
     * Returns screen size of the application.
     *
     * @return screen size
     */
    public Point getScreenSize() {
        return screenSize;
    }

    /**
     * Indicates if the ranging is enabled.
     *
     * @return true if ranging is enabled, false otherwise
     */
    public boolean isRangingEnabled() {
        // Only the stored value 1 enables ranging; the default 0 and any other value disable it.
        return startRanging == 1;
    }


    /**
     * Returns tracking authentication interval in milliseconds.
     *
     * @return tracking auth interval
     */
    public long getTrackingAuthInterval() {
        return trackingAuthInterval;
    }

    /**
     * Returns SDK user agent string.
     *
     * @return user agent
     */
    public String getUserAgent() {
        return userAgent;
    }

    /**
     * Returns the started status of the app.
     *
     * @return true if started, false otherwise
     */
    public boolean isStarted() {
        return started;
    }

    /**
     * Returns the status of the location.
     *
     * @return true if location is enabled, false otherwise
     */
    public boolean hasLocationFlag() {
        return locationFlag;
    }

    /**
     * Builds one beacon region per stored region UUID.
     *
     * @return beacon regions to monitor
     */
    public ArrayList<Region> getBeaconRegions() {
        // Each region gets a distinct unique id, "k.region.0", "k.region.1", ..., in iteration
        // order. AltBeacon treats regions with the same unique id as one region, so the index must
        // grow. Null major and minor match any value. An empty region list gives an empty result.
        ArrayList<Region> list = new ArrayList<>();
        Iterator iterator = regions.iterator();
        int i = 0;
        while (iterator.hasNext()) {
            // Entries are cast to String, so a non-string entry fails here with
            // ClassCastException.
            String uuid = (String) iterator.next();
            list.add(new Region("k.region." + i, Identifier.parse(uuid), null, null));
            i++;
        }
        return list;
    }

    // Private

    /**
     * Returns application version name.
     *
     * @param context Android application context
     * @return version
     */
    @NonNull
    private String getVersionName(final Context context) {
        String appVersion;
        try {
            // A missing package and a null versionName both yield "unknown", so this never returns
            // null.
            appVersion = Optional.ofNullable(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName).orElse("unknown");
        } catch (PackageManager.NameNotFoundException e) {
            appVersion = "unknown";
        }
        return appVersion;
    }

    /**
     * Loads beacon regions from local storage.
     *
     * @param context Android application context
     */
    private void loadRegions(final Context context) {
        // Uses the same preferences file as loadParameters.
        SharedPreferences prefs = context.getSharedPreferences("k_sp", Context.MODE_PRIVATE);
        Set<String> defaultRegions = new HashSet<>(Arrays.asList("e6b7716e-df7a-4e61-9469-6b1a1f9a11fe", "cb77a7ef-e3f6-4375-baed-a107205dae7f", "af09fc2f-bc0a-4ca1-afbf-8f1c17496783", "79da019a-bb25-4b07-bdbf-489e350577b9", "cb8c1c19-86f9-4e56-b1a0-948cb4992581", "7e34161f-e71a-454a-9594-09b891584f4a", "aab7420a-c255-4ec2-bddf-045e619140dc", "94301127-8936-44ed-a472-f0bf610b1523"));
        // The default set applies only when the key is absent; a stored empty set is kept and
        // yields no regions.
        Set<String> regions = prefs.getStringSet("com_k_sdk_parameters_regions", defaultRegions);
        this.regions = RegionList.copyOf(regions);
    }

    /**
     * Loads SDK parameters from local storage.
     *
     * @param context Android application context
     */
    private void loadParameters(final Context context) {
        SharedPreferences prefs = context.getSharedPreferences("k_sp", Context.MODE_PRIVATE);

        // All durations are in milliseconds. Each default applies only when its key is missing,
        // and a value stored under another type makes the getter throw ClassCastException.
        this.bgScanDuration = prefs.getLong("com_k_sdk_parameters_bg_scan_duration", 10000);
        // 60 * 5 * 1000 = 300000 ms, which is 5 minutes.
        this.bgScanPeriod = prefs.getLong("com_k_sdk_parameters_bg_scan_period", 60 * 5 * 1000);
        // 60 * 1000 * 20 = 1200000 ms, which is 20 minutes.
        this.bgScanPeriodHuawei = prefs.getLong("com_k_sdk_parameters_bg_scan_period_huawei", 60 * 1000 * 20);
        float btResetSampling = prefs.getFloat("com_k_sdk_parameters_bt_reset_sampling", 10);
        // 60 * 60 * 24 * 7 * 1000 = 604800000 ms, which is 7 days and still within int range.
        long configEventCheckInterval = prefs.getLong("com_k_sdk_parameters_config_event_check_interval", 60 * 60 * 24 * 7 * 1000);
        // 60L * 60 * 24 * 30 * 13 * 1000 = 33696000000 ms, which is 390 days. The L keeps the
        // product in long, since it exceeds Integer.MAX_VALUE.
        this.trackingAuthInterval = prefs.getLong("com_k_sdk_parameters_tracking_auth_interval", 60L * 60 * 24 * 30 * 13 * 1000);
        this.fgScanDuration = prefs.getLong("com_k_sdk_parameters_fg_scan_duration", 15000);
        this.fgScanPeriod = prefs.getLong("com_k_sdk_parameters_fg_scan_period", 60000);
        long fgDuration = prefs.getLong("com_k_sdk_parameters_fg_duration", 35000);
        this.startRanging = prefs.getInt("com_k_sdk_parameters_start_ranging", 0);
        int maxRetryNb = prefs.getInt("com_k_sdk_parameters_max_retry_nb", 5);
        long baseRetry = prefs.getLong("com_k_sdk_parameters_base_retry", 1000);
        float retryBackoff = prefs.getFloat("com_k_sdk_parameters_retry_backoff", 1.3f);
        long maxRetryDelay = prefs.getLong("com_k_sdk_parameters_max_retry_delay", 5000);
        long dedupDelta = prefs.getLong("com_k_sdk_parameters_dedup_delta", 2 * 1000);
        this.debouncerDelay = prefs.getLong("com_k_sdk_parameters_debouncer_delay", 5 * 1000);
    }
}
