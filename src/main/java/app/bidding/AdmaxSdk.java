package app.bidding;

import android.app.Application;
import android.content.Context;

/**
 * The SDK's settings: the network (account) id, the bid provider, on/off, debug logging and the
 * handler that SDK errors go to. init reads the app's name and version for bid requests.
 */
public final class AdmaxSdk {
    public interface ErrorHandler {
        void onError(Throwable throwable);
    }

    private static boolean debugEnabled;
    private static boolean enabled;
    private static boolean initialized;
    private static String networkId = "";
    private static BidProvider provider = BidProvider.ADMAX;
    private static ErrorHandler errorHandler;
    private static Context context;

    private AdmaxSdk() {
    }

    public static void setDebugEnabled(boolean debug) {
        debugEnabled = debug;
    }

    static boolean isDebugEnabled() {
        return debugEnabled;
    }

    public static void setErrorHandler(ErrorHandler handler) {
        errorHandler = handler;
    }

    static void reportError(Throwable throwable) {
        ErrorHandler handler = errorHandler;
        if (handler != null && throwable != null) {
            handler.onError(throwable);
        }
    }

    public static void setNetworkId(String id) {
        networkId = id;
    }

    public static String getNetworkId() {
        return networkId;
    }

    public static void setProvider(BidProvider bidProvider) {
        provider = bidProvider;
    }

    public static BidProvider getProvider() {
        return provider;
    }

    public static void setEnabled(boolean on) {
        enabled = on;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setContext(Context applicationContext) {
        context = applicationContext;
    }

    public static Context getContext() {
        return context;
    }

    public static void init(Application application) {
        if (context == null) {
            context = application.getApplicationContext();
        }
        SdkInfo.initAppInfo(application);
        initialized = true;
        Logger.debug("AdmaxSdk", "initialized for network " + networkId + " with " + provider);
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
